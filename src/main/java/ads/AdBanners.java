/*
 * Creates an ad view in code, sends it a fresh AdRequest and appends it to the LinearLayout the
 * caller passes in. The ad unit ids come from static fields, and interstitialAdUnitId is public so
 * MainActivity can set up its interstitial from it. Every call adds one more view, so two calls
 * put two ads in the container.
 */
package ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdBanners {
    private static String bannerAdUnitId = "YOUR_AD_UNIT_ID";
    private static String nativeAdUnitId = "YOUR_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Uses the standard AdSize.BANNER size of 320x50 dp; the load request goes out before the view
     * is attached.
     */
    public static void addBannerAd(Activity activity, LinearLayout secondBannerAdContainer){

        AdView adView = new AdView(activity);
        adView.setAdUnitId(bannerAdUnitId);
        adView.setAdSize(AdSize.BANNER);

        AdRequest adRequest=new AdRequest.Builder().build();

        //Load ad in the Ad Banner
        adView.loadAd(adRequest);

        //Add the AdBanner
        secondBannerAdContainer.addView(adView);
    }

    /**
     * Works like addBannerAd, except that the caller picks the size, for example 280x150.
     */
    public static void addNativeAd(Activity activity, LinearLayout adMobNativeContainer ,AdSize adSize){

        NativeExpressAdView adView = new NativeExpressAdView(activity);
        adView.setAdUnitId(nativeAdUnitId);
        adView.setAdSize(adSize);

        AdRequest adRequest=new AdRequest.Builder().build();

        //Load the native ad
        adView.loadAd(adRequest);

        //Add the native ad view
        adMobNativeContainer.addView(adView);
    }
}
