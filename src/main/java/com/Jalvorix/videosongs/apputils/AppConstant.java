package com.Jalvorix.videosongs.apputils;

/**
 * Ad switches: isAdPolicyNone turns every ad off; isLoadAdWithPolicy sets the interstitial up once
 * at start (App) and routes the details and player screens through it; adEffectForVideo shows one
 * on even pages of the video list.
 */
public class AppConstant {
    public static final boolean isAdPolicyNone = false;
    public static final boolean isLoadAdWithPolicy = true;
    public static final boolean adEffectForVideo = true;
}
