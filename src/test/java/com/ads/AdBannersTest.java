/*
 * Checks that AdBanners.addBannerAd and AdBanners.addNativeAd each append one view to the given
 * container: a 320×50 banner, and a native ad of the AdSize passed in, both measured in pixels at
 * the test screen's density.
 */
package ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannersTest {
    @Test
    public void eachCallAddsOneAdViewOfItsSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        AdBanners.addBannerAd(activity, container);
        AdBanners.addNativeAd(activity, container, new AdSize(280, 150));
        // Two calls give two children, in the order of the calls.
        assertEquals(2, container.getChildCount());

        float density = activity.getResources().getDisplayMetrics().density;
        int[][] sizes = {{320, 50}, {280, 150}};
        for (int i = 0; i < 2; i++) {
            View ad = container.getChildAt(i);
            // An UNSPECIFIED spec lets each ad report its own size instead of a size the parent
            // imposes.
            ad.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Sizes are in dp, so the expected pixel size is dp × density, rounded; at a density
            // of 1.5, for example, 50 dp gives 75 px.
            assertEquals(Math.round(sizes[i][0] * density), ad.getMeasuredWidth());
            assertEquals(Math.round(sizes[i][1] * density), ad.getMeasuredHeight());
        }
    }
}
