/*
 * Shows the guide layout with an up arrow that closes the screen, and fills the admob_ads
 * container with one ad chosen at random on creation.
 */
package com.galdelor.vimeodownloader;

import util.AppUtils;
import ads.AdBanners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.google.android.gms.ads.AdSize;
import com.sawapps.video.downloader.R;

import java.util.Random;

public class Guide extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        // The null check covers themes that have no action bar, and all title and up-button setup
        // sits behind it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.guide));
            actionBar.setHomeButtonEnabled(true);
        }

        //adding ads
        try {
            // With n = 2, nextInt yields 0 or 1, so each case is picked about half the time.
            int min = 0, max = 1;
            int n = max - min + 1;
            int i = new Random().nextInt(n);
            int ran = min + i;

            switch (ran) {
                case 0:
                    //Add a normal small banner
                    AdBanners.addBannerAd(Guide.this, findViewById(R.id.admob_ads));
                    break;
                case 1:
                    //Check the device width
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // The native ad is used only when the width minus 70 dp still reaches 280 dp,
                    // which means at least 350 dp. A 360 dp screen gives 290 and gets the native
                    // ad, while a 320 dp screen gives 250 and falls through to the banner.
                    float dpWidth = AppUtils.pxToDp(displayMetrics.widthPixels,Guide.this);

                    //If the screen is wide enough, add a native ad of 280x150
                    if(dpWidth-70>=280){
                        AdBanners.addNativeAd(Guide.this, findViewById(R.id.admob_ads),new AdSize(280,150));
                        break;
                    }
                    //Add a normal small banner
                    AdBanners.addBannerAd(Guide.this, findViewById(R.id.admob_ads));
                    break;
            }
        } catch (Exception e) {
            // Any exception from the chosen path leads to one retry with a plain banner; a second
            // failure is dropped, and the container stays empty.
            try {
                AdBanners.addBannerAd(Guide.this, findViewById(R.id.admob_ads));
            } catch (Exception ignored) {
            }
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
