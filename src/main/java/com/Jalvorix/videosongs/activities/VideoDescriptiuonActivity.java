/*
 * Shows one video's details from a LatestModel passed in the intent: its title, an HTML
 * description, a thumbnail sized to the screen, and a favourite toggle that updates the database
 * and the shared lists held on App. Tapping the thumbnail or the play icon goes through next(),
 * which either shows an interstitial ad or opens PlayerControlsDemoActivity with the path, title
 * and description. When AppConstant.isLoadAdWithPolicy is set, a shown ad leads to the player
 * through adClosedReceiver, so the receiver registered in onCreate is unregistered in onDestroy
 * under the same flag.
 */
package com.Jalvorix.videosongs.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Jalvorix.videosongs.App;
import com.Jalvorix.videosongs.R;
import com.Jalvorix.videosongs.apputils.AppConstant;
import com.Jalvorix.videosongs.apputils.AppUtils;
import com.Jalvorix.videosongs.apputils.DatabaseHelper;
import com.Jalvorix.videosongs.apputils.L;
import com.Jalvorix.videosongs.customecomponent.RoundedTransformation;
import com.Jalvorix.videosongs.model.LatestModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class VideoDescriptiuonActivity extends BaseActivity {
    private ImageView imgVideoThumb, imgVideoPlay, imgFavourite;
    private TextView txtDescription;

    /**
     * Copied from latestModel in onCreate; path, title and description are later passed on to the
     * player as intent extras.
     */
    private String title, image, path, description;
    LatestModel latestModel;
    TextView cat_title;
    public RelativeLayout rlToolBar, rlsearch;
    public ImageView imgBack, imgHome, imgShare, imgSearch;
    private TextView ivTitelToolbar;
    protected LinearLayout adMobLayout;
    public DatabaseHelper db;
    public App app;
    /**
     * Index into app.list when app.currentTab is 0, otherwise into app.listfav; it is 0 when the
     * intent has no "position" extra.
     */
    private int position;
    private String app_name;
    public FrameLayout llbackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        app = App.getInstance();
        db = new DatabaseHelper(getApplicationContext());

        // Only under this flag is adClosedReceiver registered for App.ONSHOWADBRODCAST2, and
        // App.screenindex is set to 2 before registering; onDestroy checks the same flag before
        // unregistering.
        if (AppConstant.isLoadAdWithPolicy) {
            App.screenindex = 2;
            registerReceiver(adClosedReceiver, new IntentFilter(App.ONSHOWADBRODCAST2));
        } else {
            App.isLoad = false;
        }
        adMobLayout = (LinearLayout) findViewById(R.id.lladverties);
        call(adMobLayout);
        // The layout has already been handed to call() at this point, and is then hidden when no
        // ad policy applies.
        if (AppConstant.isAdPolicyNone) {
            adMobLayout.setVisibility(View.GONE);
        }


        cat_title = (TextView) findViewById(R.id.cat_title);
        imgVideoThumb = (ImageView) findViewById(R.id.imgVideoThumb);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgVideoPlay = (ImageView) findViewById(R.id.imgVideoPlay);
        imgFavourite = (ImageView) findViewById(R.id.imgFavourite);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgShare = (ImageView) findViewById(R.id.imgShare);

        rlToolBar = (RelativeLayout) findViewById(R.id.rlToolBar);
        rlsearch = (RelativeLayout) findViewById(R.id.rlsearch);

        llbackground = (FrameLayout) findViewById(R.id.llbackground);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);

        imgSearch.setVisibility(View.GONE);
        rlsearch.setVisibility(View.GONE);
        rlToolBar.setVisibility(View.VISIBLE);
        llbackground.setBackgroundColor(getResources().getColor(R.color.transparent));
        imgHome.setVisibility(View.GONE);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The serialized model supplies every field shown on this screen, and its songId is the
        // key for all favourite lookups below.
        position = getIntent().getIntExtra("position", 0);
        latestModel = (LatestModel) getIntent().getSerializableExtra("model");
        path = latestModel.path;
        title = latestModel.title;
        image = latestModel.image;
        description = latestModel.description;
        ivTitelToolbar = (TextView) findViewById(R.id.ivTitelToolbar);
        ivTitelToolbar.setText(title);
        // Replacing null with an empty string means Html.fromHtml and the player's description
        // extra both get a non-null value.
        if (description == null) {
            description = "";
        }


        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        app_name = getResources().getString(R.string.app_name);


        cat_title.setText(Html.fromHtml(title));
        txtDescription.setText(Html.fromHtml(description));
        // The screen width sets the thumbnail box; for example, a 1080-pixel-wide screen gives a
        // height of (int)(1080 * 0.5625) = 607.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        // full-width 16:9 thumbnail
        imgVideoThumb.getLayoutParams().height = (int) (width * 0.5625);
        imgVideoThumb.getLayoutParams().width = width;
        imgVideoThumb.requestLayout();
        // image only decides whether a remote thumbnail is fetched; the URL is built from path.
        // resize() reads the box set just above, so that sizing has to come first. The bitmap goes
        // to target rather than straight into the view, so onBitmapLoaded can resize the view.
        if (TextUtils.isEmpty(image)) {
            Picasso.with(this).load(R.mipmap.no_thumbnail).into(imgVideoThumb);
        } else {
            Picasso.with(this)
                    .load("http://img.youtube.com/vi/" + path + "/0.jpg")
                    .placeholder(R.mipmap.no_thumbnail)
                    .centerCrop()
                    .resize(imgVideoThumb.getLayoutParams().width, imgVideoThumb.getLayoutParams().height)
                    .transform(new RoundedTransformation((int) getResources().getDimension(R.dimen.radius_row_item_image), 0))
                    .into(target);
        }


        // isAvalable gives an empty string when songId is not stored as a favourite, so the heart
        // icon starts from the database state, not from the model's isFavourite field.
        if (TextUtils.isEmpty(db.isAvalable(latestModel.songId))) {
            imgFavourite.setImageResource(R.mipmap.like_unselect);
        } else {
            imgFavourite.setImageResource(R.mipmap.like_select);
        }

        imgFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.e("");
                // The database is queried again on every tap, so repeated taps alternate between
                // adding and removing.
                if (TextUtils.isEmpty(db.isAvalable(latestModel.songId))) {
                    L.e("");
                    imgFavourite.setImageResource(R.mipmap.like_select);
                    // Tab 0 means position indexes app.list, so that entry is flagged and saved;
                    // otherwise the passed model is saved and put back into app.listfav at
                    // position, where a removal below takes it from, and every copy in app.list
                    // with a matching songId is flagged too.
                    if (app.currentTab == 0) {
                        L.e("");
                        app.list.get(position).isFavourite = "1";
                        db.insertFavourite(app.list.get(position));
                        Toast.makeText(VideoDescriptiuonActivity.this, app.list.get(position).title + " has been Added to Favourite", Toast.LENGTH_SHORT).show();


                    } else {
                        L.e("");
                        latestModel.isFavourite = "1";
                        db.insertFavourite(latestModel);
                        app.listfav.add(position, latestModel);
                        for (int i = 0; i < app.list.size(); i++) {
                            if (app.list.get(i).songId.equals(latestModel.songId)) {
                                app.list.get(i).isFavourite = "1";
                            }
                        }
                        Toast.makeText(VideoDescriptiuonActivity.this, latestModel.title + " has been Added to Favourite", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    L.e("");
                    // The row is deleted by songId first, then the in-memory lists are brought in
                    // line with it.
                    db.deleteFavourite(latestModel.songId);
                    imgFavourite.setImageResource(R.mipmap.like_unselect);

                    if (app.currentTab == 0) {
                        L.e("");
                        app.list.get(position).isFavourite = "0";
                        Toast.makeText(VideoDescriptiuonActivity.this, app.list.get(position).title + " has been removed from Favourite", Toast.LENGTH_SHORT).show();
                    } else {
                        L.e("");
                        for (int i = 0; i < app.list.size(); i++) {
                            if (app.list.get(i).songId.equals(latestModel.songId)) {
                                app.list.get(i).isFavourite = "0";
                            }
                        }
                        // Removal is by index, so position must still point at this model in
                        // app.listfav; the add branch reinserts it at that same index.
                        app.listfav.remove(position);
                        Toast.makeText(VideoDescriptiuonActivity.this, latestModel.title + " has been removed from Favourite", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        imgVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        imgVideoThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    /**
     * Kept in a field so the Picasso load has a reachable Target for as long as this activity
     * lives.
     */
    Target target = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            L.e("onPrepareLoad");
        }

        @Override
        public void onBitmapLoaded(Bitmap bmap, Picasso.LoadedFrom from) {
            L.e("onBitmapLoaded");
            // The launcher icon is set first and then replaced by the loaded bitmap at the end of
            // this method, once the view has been resized.
            imgVideoThumb.setImageResource(R.mipmap.ic_launcher);
            int heightBitmap = bmap.getHeight();
            int widthBitmap = bmap.getWidth();
            L.e("heightBitmap::" + heightBitmap);
            L.e("widthBitmap::" + widthBitmap);
            int width;
            int height;
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            width = metrics.widthPixels - (int) AppUtils.convertPixelToDp(16, VideoDescriptiuonActivity.this);
            height = metrics.heightPixels / 2;

            // Example with width 1040 and a 1920-pixel-tall screen (height cap 960): a 480x360
            // bitmap gives heightCal = 1040 * 0.75 = 780, which is under the cap, so the view
            // becomes 1040x780. A 360x480 bitmap gives about 1386, which is over the cap, so the
            // view becomes 960 high and (int)(960 * 0.75) = 720 wide.
            int heightCal;
            heightCal = (int) (width * ((float) heightBitmap / (float) widthBitmap));
            // The thumbnail is capped at half the screen height; when the scaled height would pass
            // that cap, the height is pinned to it instead and the width keeps the bitmap's aspect.
            if (height > heightCal) {
                imgVideoThumb.getLayoutParams().height = heightCal;
                imgVideoThumb.getLayoutParams().width = width;
            } else {
                imgVideoThumb.getLayoutParams().height = height;
                imgVideoThumb.getLayoutParams().width = (int) (height * ((float) widthBitmap / (float) heightBitmap));
            }
            imgVideoThumb.setImageBitmap(bmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            L.e("onBitmapFailed");
        }
    };
    /**
     * Fires when the ad broadcast arrives and opens the player, completing the ad path that next()
     * starts.
     */
    BroadcastReceiver adClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openPlayer();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and the exception is only printed.
        if (AppConstant.isLoadAdWithPolicy) {
            try {
                unregisterReceiver(adClosedReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            App.isLoad = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without policy-based loading, an ad is prepared each time the screen resumes;
        // App.ad_network chooses initInMobi or initAd.
        if (!AppConstant.isLoadAdWithPolicy) {
            if (App.ad_network) {
                App.getInstance().initInMobi();
            } else {
                App.getInstance().initAd();
            }
        }
    }

    /**
     * An ad is tried only when isAdPolicyNone is false and isLoadAdWithPolicy is true.
     * App.ad_network picks mInterstitialAd or interstitial, and an ad that is not ready falls back
     * to opening the player at once. All other flag combinations open the player directly.
     */
    public void next() {
        L.e("AppConstant.isAdPolicyNone::" + AppConstant.isAdPolicyNone);
        if (!AppConstant.isAdPolicyNone) {
            if (AppConstant.isLoadAdWithPolicy) {
                if (App.ad_network) {
                    // The ad is not followed by openPlayer here; the player opens later
                    // through adClosedReceiver.
                    if (App.getInstance().mInterstitialAd.isReady()) {
                        App.getInstance().showAdinmobi();
                    } else {
                        openPlayer();
                    }
                } else {
                    if (App.getInstance().interstitial.isLoaded()) {
                        App.getInstance().showAd();
                    } else {
                        openPlayer();
                    }
                }
            } else {
                openPlayer();
            }
        } else {
            openPlayer();
        }
    }

    /**
     * Reached either directly from next() or from adClosedReceiver; it passes path, title and
     * description under keys of the same names.
     */
    private void openPlayer() {
        Intent in = new Intent(VideoDescriptiuonActivity.this, PlayerControlsDemoActivity.class);
        in.putExtra("path", path);
        in.putExtra("title", title);
        in.putExtra("description", description);
        startActivity(in);
    }

}
