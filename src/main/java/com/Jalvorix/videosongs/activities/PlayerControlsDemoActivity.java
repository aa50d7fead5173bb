package com.Jalvorix.videosongs.activities;

import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;
import android.widget.TextView;

import com.Jalvorix.videosongs.R;

/**
 * Plays the video whose YouTube id is the "path" extra in the embed page, under its title and
 * above its description.
 */
public class PlayerControlsDemoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ((TextView) findViewById(R.id.playerTitle)).setText(Html.fromHtml(getIntent().getStringExtra("title")));
        ((TextView) findViewById(R.id.playerDescription)).setText(Html.fromHtml(getIntent().getStringExtra("description")));
        WebView webView = (WebView) findViewById(R.id.playerWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("path"));
    }
}
