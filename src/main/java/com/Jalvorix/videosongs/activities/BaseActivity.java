package com.Jalvorix.videosongs.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.Jalvorix.videosongs.R;
import com.google.android.gms.ads.AdView;

/**
 * What both screens share: the banner and sharing the app.
 */
public class BaseActivity extends AppCompatActivity {

    /** Puts a banner into the layout and loads it. */
    public void call(LinearLayout layout) {
        AdView adView = new AdView(this);
        layout.removeAllViews();
        layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        adView.loadAd();
    }

    /** Offers the app's store link to other apps. */
    public void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
                + "\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(share, getString(R.string.app_name)));
    }
}
