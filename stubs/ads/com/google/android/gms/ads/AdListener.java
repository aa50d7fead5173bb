/*
 * Stand-in for the AdMob SDK's AdListener (no registry here serves the SDK; ad services are not
 * rebuilt): only the callback that App uses.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
