/*
 * Binds LatestModel entries to reusable list rows. Each row shows an HTML-formatted title and
 * short description, a screen-wide 16:9 thumbnail loaded with Picasso, and a favourite icon. A tap
 * on the icon reports the row position to the onFavouriteListener given at construction. filter
 * narrows the shown rows by a case-insensitive title match against a snapshot that updateFilter
 * copies from the current list, so updateFilter has to run after the data is loaded and before any
 * filtering.
 */
package com.Jalvorix.videosongs.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Jalvorix.videosongs.R;
import com.Jalvorix.videosongs.apputils.L;
import com.Jalvorix.videosongs.model.LatestModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter class to set data to list item
 */
public class FavouriteVideoAdapter extends ArrayAdapter<LatestModel> {

    /**
     * List property
     */
    private List<LatestModel> list;

    /**
     * Context
     */
    private Context mContext;


    /**
     * Layout inflator
     */
    private LayoutInflater inflater;

    /**
     * Layout ID
     */
    private int resourceId;

    /**
     * Gets the position of a tapped favourite icon. It is called without a null check, so it must
     * be set before a tap.
     */
    public onFavouriteListener listener;
    /**
     * Snapshot that filter rebuilds the shown list from. It stays empty until updateFilter copies
     * the current rows into it.
     */
    private ArrayList<LatestModel> arraylist = new ArrayList<LatestModel>();

    /**
     * Public constructor
     *
     * @param context  Context
     * @param resource Layout ID
     * @param objects  Item list
     */
    public FavouriteVideoAdapter(Context context, int resource, List<LatestModel> objects, onFavouriteListener listener) {
        super(context, resource, objects);

        mContext = context;

        // Keeps the same list reference that is passed to the base class. filter clears and
        // refills it in place, so the caller's list changes too.
        list = objects;

        resourceId = resource;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.listener = listener;
    }


    /**
     * Set the data to the list item
     *
     * @param position    Position of item
     * @param convertView View to inflate
     * @param parent      Parent ViewGroup
     * @return Inflated View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means there is no recycled row. The layout is inflated and its four
        // views are cached in a Holder stored as the tag, so a reused row skips the findViewById
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);
            holder = new Holder();
            holder.videoName = (TextView) convertView.findViewById(R.id.videoName);
            holder.tvShotDesciption = (TextView) convertView.findViewById(R.id.tvShotDesciption);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.imgFavourite = (ImageView) convertView.findViewById(R.id.imgFavourite);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // holder is null only when a reused view carries no Holder tag. In that case the row is
        // returned unbound.
        if (holder != null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            // The height is 0.5625 (9/16) of the screen width, giving a 16:9 box. For example, a
            // 1080 px wide screen gives (int) 607.5 = 607 px.
            holder.thumbnail.getLayoutParams().height = (int) (width * .5625);
            holder.thumbnail.getLayoutParams().width = width;
            holder.thumbnail.requestLayout();
            final LatestModel item = list.get(position);
            holder.tvShotDesciption.setText(Html.fromHtml(item.short_desc));
            holder.videoName.setText(Html.fromHtml(item.title));


            // An empty or null image selects the bundled no_thumbnail. Otherwise path is inserted
            // into the YouTube thumbnail URL, and the image is cropped to the box sized above. The
            // same drawable shows while it loads and if it fails.
            if (TextUtils.isEmpty(item.image)) {
                Picasso.with(mContext).load(R.mipmap.no_thumbnail).into(holder.thumbnail);
            } else {
                Picasso.with(mContext)
                        .load("http://img.youtube.com/vi/" + item.path + "/0.jpg")
                        .placeholder(R.mipmap.no_thumbnail)
                        .error(R.mipmap.no_thumbnail)
                        .centerCrop()
                        .resize(holder.thumbnail.getLayoutParams().width, holder.thumbnail.getLayoutParams().height)
                        .into(holder.thumbnail);

            }
            // Only the exact string "1" counts as a favourite, and any other value shows the
            // unselected icon. A null isFavourite throws here.
            if (item.isFavourite.equals("1")) {
                holder.imgFavourite.setImageResource(R.mipmap.like_select);
            } else {
                holder.imgFavourite.setImageResource(R.mipmap.like_unselect);
            }
            // The position goes in the tag because this icon is reused for other rows. The click
            // handler reads the tag instead of a captured value, so it reports the row currently
            // bound.
            holder.imgFavourite.setTag(position);
            holder.imgFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = Integer.parseInt(view.getTag().toString());
                    listener.onClick(pos);
                }
            });
        }
        return convertView;
    }

    /**
     * Lowercases the query with the default locale, then refills list from arraylist. An empty
     * query restores every item. Otherwise an item is kept when its lowercased title contains the
     * query: "Dance" becomes "dance" and matches "Best DANCE Songs". notifyDataSetChanged redraws
     * the rows afterwards.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        L.e("arraylist.size::" + arraylist.size());
        if (charText.length() == 0) {
            list.addAll(arraylist);
        } else {
            for (LatestModel wp : arraylist) {
                if (wp.title.toLowerCase(Locale.getDefault()).contains(charText)) {
                    list.add(wp);
                }
            }
        }
        L.e("arraylist.size::" + arraylist.size());
        notifyDataSetChanged();
    }

    /**
     * Replaces the snapshot with the current rows. filter clears list before refilling, so the
     * snapshot is the only copy it can restore from.
     */
    public void updateFilter() {
        arraylist.clear();
        arraylist.addAll(list);
    }

    /**
     * Holder class to avoid repeated view allocation
     */
    private static class Holder {
        TextView videoName, tvShotDesciption;
        ImageView thumbnail, imgFavourite;

    }

    public interface onFavouriteListener {
        void onClick(int pos);
    }

}
