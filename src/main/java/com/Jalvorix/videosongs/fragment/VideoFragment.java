/*
 * Shows a paged, searchable list of videos for one category id, held in the shared
 * activity.app.list that the adapter renders. callVideoListApi and reloadData post a request with
 * code 10, and onTaskCompleted parses the JSON reply, marks favourites from activity.db, and
 * replaces or extends the list. The scroll listener asks for the next page near the end, and the
 * search box restarts paging with a keyword filter. The fields currentPage, isLoading, isLastPage
 * and text are shared by all of these. A tapped item may first show an interstitial, and
 * adClosedReceiver then opens the detail screen for the stored position.
 */
package com.Jalvorix.videosongs.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.Jalvorix.videosongs.App;
import com.Jalvorix.videosongs.R;
import com.Jalvorix.videosongs.activities.VideoDescriptiuonActivity;
import com.Jalvorix.videosongs.adapter.VideoAdapter;
import com.Jalvorix.videosongs.apputils.AppConstant;
import com.Jalvorix.videosongs.apputils.AppUtils;
import com.Jalvorix.videosongs.apputils.L;
import com.Jalvorix.videosongs.apputils.RequestApiController;
import com.Jalvorix.videosongs.model.LatestModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFragment extends BaseFragment implements VideoAdapter.onFavouriteListener, RequestApiController.AsyncTaskCompleteListener {

    public VideoAdapter mAdapter;
    public RecyclerView rvVideo;
    public String id;
    public String title;
    public TextView tvNoItem;
    public LinearLayoutManager mLayoutManager;

    /**
     * Only gates scrolling: the listener pages only once the list holds at least this many rows;
     * the value is not sent with the request.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Server's "totalrecs" count, compared with the list size to detect the last page.
     */
    private int totalrecord = 0;
    private boolean isLastPage = false;
    /**
     * Incremented before each request by callVideoListApi, so a value of 0 makes the next request
     * ask for page 1.
     */
    private int currentPage = 0;
    private boolean isLoading = false;
    /**
     * Remembered so load() can restore the search bar or toolbar when the fragment is shown again.
     */
    private boolean isOpenSearchBox = false;

    /**
     * Index into activity.app.list of the last tapped item, read later by openDescription.
     */
    public int position;
    /**
     * Current search keyword; sent as filter_keyword only when non-empty.
     */
    private String text;

    /**
     * Shows the "no item" label instead of the list whenever the shared list is empty.
     */
    public void nofoundStatus() {
        if (activity.app.list.size() > 0) {
            tvNoItem.setVisibility(View.GONE);
            rvVideo.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.VISIBLE);
            rvVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects an arguments bundle with "id" and "title"; id becomes the cid parameter of every
        // request.
        id = getArguments().getString("id");
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        rvVideo = (RecyclerView) rootView.findViewById(R.id.rvVideo);
        tvNoItem = (TextView) rootView.findViewById(R.id.tvNoItem);
        // The adapter is given activity.app.list, the same list onTaskCompleted fills, and each
        // change to it is followed by notifyDataSetChanged.
        mAdapter = new VideoAdapter(activity.app.list, getActivity());
        mAdapter.setClickListener(this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        rvVideo.setLayoutManager(mLayoutManager);
        rvVideo.setItemAnimator(new DefaultItemAnimator());
        rvVideo.setAdapter(mAdapter);
        rvVideo.addOnScrollListener(recyclerViewOnScrollListener);

        activity.imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search bar in place of the toolbar, shows the keyboard and focuses the
                // box.
                isOpenSearchBox = true;
                activity.rlsearch.setVisibility(View.VISIBLE);
                activity.rlToolBar.setVisibility(View.GONE);
                activity.llbackground.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                activity.edSearchBox.requestFocus();

            }
        });

        activity.ivCloseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                L.e("");
                // Clears the keyword and resets paging to 0, so the request below asks for
                // unfiltered page 1, whose reply replaces the list.
                closeSearchForcefully();
                callVideoListApi();
            }
        });

        activity.edSearchBox.clearFocus();
        activity.edSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a search action with non-empty trimmed text starts a search; otherwise
                // false is returned and the list is left as it is.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    text = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        currentPage = 0;
                        isLastPage = false;
                        // The list is emptied at once and currentPage reset, so callVideoListApi
                        // requests page 1 of the filtered results.
                        activity.app.list.clear();
                        mAdapter.notifyDataSetChanged();
                        callVideoListApi();
                        hideKeyboard(getActivity());
                        return true;
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();


            L.e("isLoading:::" + isLoading);
            L.e("isLastPage:::" + isLastPage);
            L.e("visibleItemCount:::" + visibleItemCount);
            L.e("totalItemCount:::" + totalItemCount);
            L.e("firstVisibleItemPosition:::" + firstVisibleItemPosition);

            // load the next page once the end of the list is visible
            if (!isLoading && !isLastPage) {
                // Example: with 10 rows, 4 visible and the first at 6, 4 + 6 >= 10 so the next
                // page loads. firstVisibleItemPosition >= 0 rules out the -1 returned with no
                // rows, and the PAGE_SIZE check stops paging after a short first page.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= PAGE_SIZE) {
                    callVideoListApi();
                }
            }
        }
    };

    /**
     * Leaves the search bar with an empty keyword and currentPage 0, so the next callVideoListApi
     * omits filter_keyword and asks for page 1; the list itself is not cleared and no request is
     * sent here.
     */
    public void closeSearchForcefully() {
        isOpenSearchBox = false;
        activity.edSearchBox.setText("");
        text = activity.edSearchBox.getText().toString().trim();
        L.e("");
        currentPage = 0;
        isLastPage = false;
        hideKeyboard(getActivity());
        activity.rlsearch.setVisibility(View.GONE);
        activity.rlToolBar.setVisibility(View.VISIBLE);
        activity.llbackground.setBackgroundColor(getResources().getColor(R.color.transparent));

    }

    /**
     * Registered by onItemVideoClick for the App.ONSHOWADBRODCAST1 broadcast; each arrival opens
     * the detail screen for the stored position.
     */
    public BroadcastReceiver adClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openDescription();
        }
    };

    private void openDescription() {
        L.e("");
        // Unregistering first means one registration opens the screen at most once. The exception
        // is caught because this method is also called when the receiver was never registered,
        // such as when no ads are allowed.
        try {
            getActivity().unregisterReceiver(adClosedReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Reads the stored position, and passes both the model and its index to the detail screen.
        LatestModel model = activity.app.list.get(position);
        Intent in = new Intent(getContext(), VideoDescriptiuonActivity.class);
        in.putExtra("model", model);
        in.putExtra("position", position);
        startActivity(in);
    }

    private void callVideoListApi() {
        // isLoading blocks further scroll-triggered requests until onTaskCompleted clears it.
        isLoading = true;
        currentPage = currentPage + 1;
        // On even pages (2, 4, ...), if ads are allowed for videos, an interstitial is shown when
        // one is ready; which object is checked depends on App.ad_network. The request is sent
        // whatever happens here.
        if ((currentPage % 2 == 0) && !AppConstant.isAdPolicyNone && AppConstant.adEffectForVideo) {
            if (App.ad_network) {
                if (this.app.mInterstitialAd.isReady()) {
                    this.app.mInterstitialAd.show();
                }
            } else {
                if (App.getInstance().interstitial.isLoaded()) {
                    this.app.interstitial.show();
                }
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("url", "http://api.example/APIs/videos/Actors/Bollywood/Jalvorix/");
        map.put("cid", id + "");
        map.put("time", String.valueOf(AppUtils.getTimeStamp()));
        map.put("apackage", getActivity().getApplicationContext().getPackageName());
        map.put("cpage", currentPage + "");
        if (!TextUtils.isEmpty(text))
            map.put("filter_keyword", text);
        // Request code 10 routes the reply to the matching case in onTaskCompleted.
        new RequestApiController(getActivity(), map, true, 10, "POST", this);
    }

    @Override
    public void onTaskCompleted(String response, boolean requestLoading, int requestCode) {
        switch (requestCode) {
            case 10:
                // isLoading is cleared for every reply, so a failed request does not keep the
                // scroll listener from requesting further pages.
                isLoading = false;
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("status").equals("Success")) {
                            JSONArray videos = json.getJSONArray("Videos");
                            if (videos.length() > 0) {
                                // totalrecord changes only when the page has rows, so an empty
                                // reply keeps the previous total.
                                totalrecord = Integer.parseInt(json.getString("totalrecs"));
                            }
                            if (json != null) {
                                // The reply to page 1 replaces the list, including after a new
                                // search or category; later pages append to it.
                                if (currentPage == 1)
                                    activity.app.list.clear();
                                for (int i = 0; i < videos.length(); i++) {
                                    LatestModel model = new LatestModel();
                                    JSONObject videoJson = videos.getJSONObject(i);
                                    // id is the row's index within this page and restarts at 0 on
                                    // every page; songId holds the server id.
                                    model.id = i + "";
                                    model.songId = videoJson.getString("id");
                                    model.title = videoJson.getString("title");
                                    model.path = videoJson.getString("path");
                                    model.image = videoJson.getString("image");
                                    model.imageurl = "http://img.youtube.com/vi/" + model.path + "/0.jpg";
                                    model.description = videoJson.getString("description");
                                    model.short_desc = videoJson.getString("short_desc");

                                    // A non-empty result from the favourites table marks the row
                                    // as favourite ("1"), otherwise "0".
                                    String iddb = activity.db.isAvalable(model.songId);
                                    if (!TextUtils.isEmpty(iddb)) {
                                        model.isFavourite = "1";
                                    } else {
                                        model.isFavourite = "0";
                                    }
                                    activity.app.list.add(model);
                                }
                            }

                            // Example: with totalrecs 25 and replies of 10, 10 and 5 rows, the
                            // size reaches 25 after the third reply and paging stops.
                            if (activity.app.list.size() >= totalrecord) {
                                isLastPage = true;
                            }

                            mAdapter.notifyDataSetChanged();
                            nofoundStatus();
                        } else {
                            // A non-"Success" status shows the server's msg and leaves the list
                            // unchanged.
                            Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rows added before the bad field are shown, not left unknown to the list.
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for null responses and parse failures too, so the progress dialog is always
                // dismissed for this request code.
                AppUtils.removeSimpleProgressDialog();
                break;
        }
    }

    @Override
    public void onError(Object object, boolean requestLoading, int requestCode) {

    }


    /**
     * Restores the toolbar for this fragment when it is shown. The home button appears only when
     * categories were found and search is closed; with no categories the drawer is locked shut.
     */
    public void load() {
        activity.imgBack.setVisibility(View.GONE);
        if (App.getInstance().isCatFound) {
            if (isOpenSearchBox) {
                activity.imgHome.setVisibility(View.GONE);
            } else {
                activity.imgHome.setVisibility(View.VISIBLE);
            }

        } else {
            activity.imgHome.setVisibility(View.GONE);
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The search bar state is restored only once the view has been created, which is when
        // mAdapter is set.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            activity.imgSearch.setVisibility(View.VISIBLE);
            if (isOpenSearchBox) {
                activity.rlsearch.setVisibility(View.VISIBLE);
                activity.rlToolBar.setVisibility(View.GONE);
                activity.llbackground.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                activity.rlsearch.setVisibility(View.GONE);
                activity.rlToolBar.setVisibility(View.VISIBLE);
                activity.llbackground.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        }


    }

    /**
     * Toggles the favourite flag of the tapped row: "1" becomes "0" and the row is deleted from
     * the table by songId; any other value becomes "1" and the whole model is inserted.
     */
    @Override
    public void onClick(int position) {
        if (activity.app.list != null && activity.app.list.size() > 0) {
            if (activity.app.list.get(position).isFavourite.equals("1")) {
                activity.app.list.get(position).isFavourite = "0";
                activity.db.deleteFavourite(activity.app.list.get(position).songId);
                Toast.makeText(getActivity(), activity.app.list.get(position).title + " has been removed from Favourite", Toast.LENGTH_SHORT).show();
            } else {
                activity.app.list.get(position).isFavourite = "1";
                activity.db.insertFavourite(activity.app.list.get(position));
                Toast.makeText(getActivity(), activity.app.list.get(position).title + " has been Added to Favourite", Toast.LENGTH_SHORT).show();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemVideoClick(int position) {
        // The position is stored because openDescription may run later, from the broadcast after
        // the ad.
        this.position = position;
        // When ads are allowed, the receiver is registered before an ad is shown so the closing
        // broadcast can open the screen. If no ad is ready, the screen opens at once and
        // openDescription unregisters the receiver.
        if (!AppConstant.isAdPolicyNone) {
            App.screenindex = 1;
            // the video screen opens once the ad broadcast arrives
            getActivity().registerReceiver(adClosedReceiver, new IntentFilter(App.ONSHOWADBRODCAST1));
            if (App.ad_network) {
                if (this.activity.app.mInterstitialAd.isReady()) {
                    App.getInstance().showAdinmobi();
                } else {
                    openDescription();
                }
            } else {
                if (App.getInstance().interstitial.isLoaded()) {
                    App.getInstance().showAd();
                } else {
                    openDescription();
                }
            }
        } else {
            openDescription();
        }
    }

    /**
     * Hides the soft keyboard through the focused view's window token. When nothing has focus, a
     * new View is used so there is still a view to call getWindowToken on.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Switches to another category. currentPage is set straight to 1 and page 1 is requested
     * without going through callVideoListApi, so there is no interstitial check and no
     * filter_keyword. The reply replaces the list because currentPage is 1.
     */
    public void reloadData(String id, String title) {
        closeSearchForcefully();
        this.id = id;
        this.title = title;
        isLoading = true;
        currentPage = 1;
        activity.ivTitelToolbar.setText(title);
        Map<String, String> map = new HashMap<>();
        map.put("url", "http://api.example/APIs/videos/Actors/Bollywood/Jalvorix/");
        map.put("cid", id + "");
        map.put("time", String.valueOf(AppUtils.getTimeStamp()));
        map.put("apackage", getActivity().getApplicationContext().getPackageName());
        map.put("cpage", currentPage + "");
        new RequestApiController(getActivity(), map, true, 10, "POST", this);

    }
}
