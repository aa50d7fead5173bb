package com.Jalvorix.videosongs;

import android.app.Application;
import android.content.Intent;

import com.Jalvorix.videosongs.apputils.AppConstant;
import com.Jalvorix.videosongs.model.LatestModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.ads.InMobiInterstitial;

import java.util.ArrayList;

/**
 * Holds what the screens share: the video list, the favourites, the selected tab, the ad counter
 * and the interstitial of the chosen ad network. When an interstitial closes, the screen waiting
 * for it (screenindex) is told by the broadcast ONSHOWADBRODCAST<screenindex>.
 */
public class App extends Application {
    public static final String FRAGMENTSELECTION = "com.Jalvorix.videosongs.FRAGMENTSELECTION";
    public static final String ONSHOWADBRODCAST = "com.Jalvorix.videosongs.ONSHOWADBRODCAST";
    public static final String ONSHOWADBRODCAST1 = ONSHOWADBRODCAST + 1;
    public static final String ONSHOWADBRODCAST2 = ONSHOWADBRODCAST + 2;
    public static final String ONSHOWADBRODCAST3 = ONSHOWADBRODCAST + 3;

    /** true: InMobi (mInterstitialAd); false: AdMob (interstitial). */
    public static boolean ad_network = false;
    public static int screenindex;
    public static boolean isLoad;

    private static App instance;

    public ArrayList<LatestModel> list = new ArrayList<LatestModel>();
    public ArrayList<LatestModel> listfav = new ArrayList<LatestModel>();
    public int currentTab;
    public int countAdd;
    public boolean isCatFound = true;
    public InMobiInterstitial mInterstitialAd;
    public InterstitialAd interstitial;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Under this policy the screens don't set ads up on resume, so it is done once here.
        if (AppConstant.isLoadAdWithPolicy) {
            if (ad_network) {
                initInMobi();
            } else {
                initAd();
            }
        }
    }

    private void onAdClosed() {
        sendBroadcast(new Intent(ONSHOWADBRODCAST + screenindex));
    }

    /** AdMob interstitial. */
    public void initAd() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                App.this.onAdClosed();
                interstitial.loadAd();
            }
        });
        interstitial.loadAd();
    }

    /** InMobi interstitial. */
    public void initInMobi() {
        mInterstitialAd = new InMobiInterstitial(this, new InMobiInterstitial.InterstitialAdListener() {
            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                onAdClosed();
                ad.load();
            }
        });
        mInterstitialAd.load();
    }

    public void showAd() {
        interstitial.show();
    }

    public void showAdinmobi() {
        mInterstitialAd.show();
    }
}
