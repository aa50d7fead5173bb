/*
 * Stand-in for the InMobi SDK's interstitial (no registry here serves the SDK; ad services are not
 * rebuilt): it is ready once loaded and, when shown, reports itself dismissed at once.
 */
package com.inmobi.ads;

import android.content.Context;

public class InMobiInterstitial {
    private final InterstitialAdListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        listener.onAdDismissed(this);
    }

    public interface InterstitialAdListener {
        void onAdDismissed(InMobiInterstitial ad);
    }
}
