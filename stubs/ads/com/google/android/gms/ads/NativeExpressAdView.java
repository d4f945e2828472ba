/*
 * Stand-in for the ad service's native express ad view: like the stand-in AdView, a plain View of
 * its AdSize that shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
