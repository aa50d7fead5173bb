/*
 * Lists the user's favourite videos, read from the host activity's database into the shared
 * activity.app.listfav, which the adapter displays directly. Tapping a row either opens
 * VideoDescriptiuonActivity right away or first tries to show an interstitial ad, with a receiver
 * that opens the row once the ad broadcast arrives. The heart callback onClick toggles the
 * favourite in the database, mirrors the flag into activity.app.list and reloads listfav. load()
 * resets the activity's toolbar and drawer for this screen and refreshes the list, and
 * nofoundStatus swaps between the list and the empty label after each reload.
 */
package com.Jalvorix.videosongs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Jalvorix.videosongs.App;
import com.Jalvorix.videosongs.R;
import com.Jalvorix.videosongs.activities.VideoDescriptiuonActivity;
import com.Jalvorix.videosongs.adapter.FavouriteVideoAdapter;
import com.Jalvorix.videosongs.apputils.AppConstant;
import com.Jalvorix.videosongs.apputils.AppUtils;
import com.Jalvorix.videosongs.apputils.L;
import com.Jalvorix.videosongs.model.LatestModel;

public class FavouriteFragment extends BaseFragment implements AdapterView.OnItemClickListener, FavouriteVideoAdapter.onFavouriteListener {
    private ListView lstVideo;
    private FavouriteVideoAdapter adapter;
    TextView tvNoItem;
    /**
     * Row position written by onItemClick and read back by adClosedReceiver, since the broadcast
     * carries no position.
     */
    int clickedIndex;


    /**
     * Registered only in next(), on the ad path, for App.ONSHOWADBRODCAST3.
     */
    BroadcastReceiver adClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.e("activity.app.ONSHOWADBRODCAST1");
            // The clicked row is taken from clickedIndex, which onItemClick stores before the ad path
            // starts, so the position survives until the ad-shown broadcast arrives.
            loadnext(clickedIndex);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when the ad path was never taken; the catch absorbs that.
        try {
            getActivity().unregisterReceiver(adClosedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        App.isLoad = false;
    }

/**
 * position indexes activity.app.listfav as it is now, so it must still be in range when the ad
 * broadcast arrives. Unregistering first keeps a later broadcast from opening the screen a second
 * time.
 */
public void loadnext(int position)
{
    try {
        getActivity().unregisterReceiver(adClosedReceiver);
    } catch (Exception e) {
        e.printStackTrace();
    }
    LatestModel latestModel = activity.app.listfav.get(position);
    Intent in = new Intent(getContext(), VideoDescriptiuonActivity.class);
    in.putExtra("model", latestModel);
    in.putExtra("position", position);
    startActivity(in);
}
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unless the ad policy is none, sets App.screenindex to 3 and registers the receiver before
     * any ad is shown, so the broadcast cannot be missed. App.ad_network picks which interstitial
     * is checked. If that ad is not ready, loadnext runs at once and removes the receiver that was
     * just registered.
     */
    public void next(final int index) {
        if (!AppConstant.isAdPolicyNone) {
            App.screenindex = 3;
            getActivity().registerReceiver(adClosedReceiver, new IntentFilter(App.ONSHOWADBRODCAST3));
            if (App.ad_network) {
                if (activity.app.mInterstitialAd.isReady()) {
                    App.getInstance().showAdinmobi();
                } else {
                    loadnext(index);
                }
            } else {
                if (App.getInstance().interstitial.isLoaded()) {
                    App.getInstance().showAd();
                } else {
                    loadnext(index);
                }
            }

        } else {
            loadnext(index);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_videolist, container, false);
        lstVideo = (ListView) rootView.findViewById(R.id.lstVideo);
        tvNoItem = (TextView) rootView.findViewById(R.id.tvNoItem);
        // Offline, no adapter or click listener is set, so adapter stays null, load() skips its
        // refresh, and the visibility of tvNoItem is left as the layout sets it.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showInternetNotAvailDialog(getActivity());
        } else {
            // Cleared first so the database read starts from an empty list.
            app.listfav.clear();
            activity.db.getFavouriteList(activity.app.listfav);
            // The adapter keeps this same list instance, so later clear, refill and
            // notifyDataSetChanged update the rows without a new adapter.
            adapter = new FavouriteVideoAdapter(getActivity(), R.layout.video_list_item, activity.app.listfav, this);
            lstVideo.setAdapter(adapter);
            lstVideo.setOnItemClickListener(this);
            nofoundStatus();

        }
        return rootView;
    }

    public void nofoundStatus() {
        if (activity.app.listfav.size() > 0) {
            tvNoItem.setVisibility(View.GONE);
            lstVideo.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.VISIBLE);
            lstVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        clickedIndex = index;
        if (AppConstant.isLoadAdWithPolicy) {
            next(index);
        } else {
            loadnext(index);
        }
    }

    @Override
    public void onClick(int position) {
        // position comes from the adapter and indexes listfav. Example: three favourites and the
        // heart on row 1 is tapped; its flag is "1", so it is deleted from the database, the
        // matching songId in app.list is cleared, and the reload leaves two rows.
        if (activity.app.listfav != null && activity.app.listfav.size() > 0) {
            if (activity.app.listfav.get(position).isFavourite.equals("1")) {
                activity.app.listfav.get(position).isFavourite = "0";
                activity.db.deleteFavourite(activity.app.listfav.get(position).songId);

                for (int i = 0; i < activity.app.list.size(); i++) {
                    if (activity.app.list.get(i).songId.equals(activity.app.listfav.get(position).songId)) {
                        activity.app.list.get(i).isFavourite = "0";
                    }
                }
                // The title is read here, before the list is cleared and reloaded below.
                Toast.makeText(getActivity(), activity.app.listfav.get(position).title + " has been removed from Favourite", Toast.LENGTH_SHORT).show();

            } else {
                activity.app.listfav.get(position).isFavourite = "1";
                activity.db.insertFavourite(activity.app.listfav.get(position));

                Toast.makeText(getActivity(), activity.app.listfav.get(position).title + " has been Added to Favourite", Toast.LENGTH_SHORT).show();

            }
            // Reloading from the database, rather than editing the list in place, makes a removed
            // item drop out of the list.
            activity.app.listfav.clear();
            activity.db.getFavouriteList(activity.app.listfav);
            adapter.notifyDataSetChanged();
        }
        nofoundStatus();
    }

    /**
     * App.isCatFound decides whether the home icon shows and whether the drawer can open.
     */
    public void load() {
        activity.imgBack.setVisibility(View.GONE);
        if (App.getInstance().isCatFound) {
            activity.imgHome.setVisibility(View.VISIBLE);
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            activity.imgHome.setVisibility(View.GONE);
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        if (adapter != null) {
            app.listfav.clear();
            activity.db.getFavouriteList(activity.app.listfav);
            adapter.notifyDataSetChanged();
            // With text in the search box the home icon stays hidden; otherwise the isCatFound
            // choice is applied again.
            if (TextUtils.isEmpty(activity.edSearchBox.getText())) {
                if (App.getInstance().isCatFound) {
                    activity.imgHome.setVisibility(View.VISIBLE);
                    activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            } else {
                activity.imgHome.setVisibility(View.GONE);
            }
            activity.rlsearch.setVisibility(View.GONE);
            activity.rlToolBar.setVisibility(View.VISIBLE);
            activity.imgSearch.setVisibility(View.GONE);
            activity.llbackground.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        // Runs even when adapter is null, so the empty label reflects whatever listfav holds at
        // this point.
        nofoundStatus();
    }
}
