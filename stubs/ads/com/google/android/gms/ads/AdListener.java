/*
 * Stand-in for the ad service's AdListener: the callbacks an app overrides; the stand-in ads never
 * call them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
