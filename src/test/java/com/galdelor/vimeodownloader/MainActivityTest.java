package com.galdelor.vimeodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sawapps.video.downloader.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheMainScreenAndStoresFirstRunPreferences() {
        MainActivity activity = startMain();

        assertNotNull(activity.getSupportActionBar());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertTrue(((TextView) activity.findViewById(R.id.example)).getText().toString().startsWith("Example: https://vimeo.com/"));
        assertTrue(activity.findViewById(R.id.webobo).isShown());
        assertTrue(activity.findViewById(R.id.btnshow).isShown());
        assertTrue(activity.findViewById(R.id.btndl).isShown());
        LinearLayout ads = activity.findViewById(R.id.admob_ads);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        SharedPreferences prefs = activity.getSharedPreferences("videodownloader", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("isFistTime", true));
        assertFalse(prefs.getBoolean("pref_notification", true));
        assertTrue(prefs.getBoolean("pref_notificationdownloader", false));
        assertTrue(new File(prefs.getString("pref_dir", "")).isDirectory());
    }

    @Test
    public void textWithoutALinkAsksToCheckIt() {
        MainActivity activity = startMain();
        ((EditText) activity.findViewById(R.id.webobo)).setText("no link here");
        activity.findViewById(R.id.btnshow).performClick();

        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.myProgressDialog.isShowing());
    }
}
