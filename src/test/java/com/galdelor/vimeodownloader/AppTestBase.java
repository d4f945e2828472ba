package com.galdelor.vimeodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.EditText;

import com.sawapps.video.downloader.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.VideoSite;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as a user does and waits for its background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void resetAppState() throws Exception {
        VideoSite.start();
        MainActivity.timestamps.clear();
        sharedFile.pendingUrl = "";
        MainActivity.resultPending = false;
        // a device has been up for a while: the buttons' 2-second guard lets the first click through
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Types the text into the link field and taps the show button; the dialog, if one opens. */
    static NewDownloadDialog typeLink(MainActivity activity, String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((EditText) activity.findViewById(R.id.webobo)).setText(text);
        activity.findViewById(R.id.btnshow).performClick();
        return awaitDialog(activity);
    }

    static NewDownloadDialog awaitDialog(MainActivity activity) throws Exception {
        idleUntil(() -> !activity.myProgressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return dialogOf(activity);
    }

    /** Opens a drawer item of the main screen and starts the screen it asks for. */
    static <T extends Activity> T openFromDrawer(MainActivity main, int item, Class<T> screen) {
        selectDrawerItem(main, item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static NewDownloadDialog dialogOf(FragmentActivity activity) {
        return (NewDownloadDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_info");
    }

    static void selectDrawerItem(MainActivity activity, int id) {
        MenuItem item = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
        activity.onNavigationItemSelected(item);
    }
}
