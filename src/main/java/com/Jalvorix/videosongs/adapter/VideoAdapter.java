/*
 * Supplies RecyclerView rows from the item_video layout for a list of LatestModel entries. Each
 * row has a screen-wide 16:9 thumbnail, an HTML title and description, and a favourite icon. Taps
 * on both the thumbnail and the icon go through the view holder to the onFavouriteListener set by
 * setClickListener. The position is read from a view tag written at bind time. filter rewrites
 * moviesList in place from arraylist using a case-insensitive title match, then redraws
 * everything.
 */
package com.Jalvorix.videosongs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    private List<LatestModel> moviesList;

    private Context mContext;
    /**
     * Set only through setClickListener and called without a null check. It must be set before the
     * first tap.
     */
    private onFavouriteListener mClickListener;
    /**
     * The list that filter restores from and matches against: a copy of the list the adapter was
     * built with.
     */
    private ArrayList<LatestModel> arraylist = new ArrayList<LatestModel>();

    /**
     * One holder per inflated row. The holder itself is the click listener for both the thumbnail
     * and the favourite icon, and it tells them apart by view id.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView videoName, tvShotDesciption;
        ImageView thumbnail, imgFavourite;

        public MyViewHolder(View view) {
            super(view);
            videoName = (TextView) view.findViewById(R.id.videoName);
            tvShotDesciption = (TextView) view.findViewById(R.id.tvShotDesciption);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            imgFavourite = (ImageView) view.findViewById(R.id.imgFavourite);
            imgFavourite.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgFavourite:
                    // The position comes from the tag written in onBindViewHolder. A recycled
                    // holder therefore reports the row currently bound, not the one it was created
                    // for.
                    int pos = Integer.parseInt(view.getTag().toString());
                    mClickListener.onClick(pos);
                    break;

                case R.id.thumbnail:
                    int poss = Integer.parseInt(view.getTag().toString());
                    mClickListener.onItemVideoClick(poss);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Keeps the caller's list by reference, so filter's clear and add change the caller's list
     * too. The click listener is not set here.
     */
    public VideoAdapter(List<LatestModel> moviesList, Context mContext) {
        this.moviesList = moviesList;
        this.arraylist.addAll(moviesList);
        this.mContext = mContext;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row's layout params resolve
        // against the RecyclerView, which attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LatestModel item = moviesList.get(position);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        holder.thumbnail.setTag(position);
        // Height is 9/16 of the screen width. On a 1080 px wide screen that is (int) 607.5 = 607
        // px, with width 1080.
        holder.thumbnail.getLayoutParams().height = (int) (width * .5625);
        holder.thumbnail.getLayoutParams().width = width;
        holder.thumbnail.requestLayout();
        holder.tvShotDesciption.setText(Html.fromHtml(item.short_desc));
        holder.videoName.setText(Html.fromHtml(item.title));


        // An empty or null image selects the bundled no_thumbnail. Otherwise path is placed into
        // the YouTube thumbnail URL, and the image is cropped to the size set above.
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

        // These calls replace the text set a few lines earlier, so the row finally shows title and
        // description rather than short_desc.
        holder.videoName.setText(Html.fromHtml(item.title));
        holder.tvShotDesciption.setText(Html.fromHtml(item.description));

        // Only the exact string "1" marks a favourite. A null isFavourite throws here.
        if (item.isFavourite.equals("1")) {
            holder.imgFavourite.setImageResource(R.mipmap.like_select);
        } else {
            holder.imgFavourite.setImageResource(R.mipmap.like_unselect);
        }
        holder.imgFavourite.setTag(position);
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    public void setClickListener(onFavouriteListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface onFavouriteListener {
        void onClick(int pos);

        void onItemVideoClick(int pos);
    }

    /**
     * Lowercases the query with the default locale and clears moviesList. An empty query then
     * copies all of arraylist back. Otherwise an item is added when its lowercased title contains
     * the query: "Love" becomes "love" and matches "LOVE Hits". notifyDataSetChanged then rebinds
     * every row.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        moviesList.clear();
        L.e("arraylist.size::" + arraylist.size());
        if (charText.length() == 0) {
            moviesList.addAll(arraylist);
        } else {
            for (LatestModel wp : arraylist) {
                if (wp.title.toLowerCase(Locale.getDefault()).contains(charText)) {
                    moviesList.add(wp);
                }
            }
        }
        L.e("arraylist.size::" + arraylist.size());
        notifyDataSetChanged();
    }


}
