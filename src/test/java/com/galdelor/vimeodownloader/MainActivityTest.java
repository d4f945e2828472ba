/*
 * Tests the main screen: the first-run state and preferences, and how links reach the download
 * dialog. A link can come from the typed field, the clipboard, a handed-over pending link, or a
 * result that arrives while the screen is stopped. The tests also cover the drawer items, the back
 * button, the toolbar menu item and the start notification. Most tests start a fresh activity and
 * read outcomes through Robolectric shadows for started intents, toasts and notifications.
 * assertShowsVideo is the shared check that a dialog matches a catalog video.
 */
package com.galdelor.vimeodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sawapps.video.downloader.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import site.VideoSite;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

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
        // Each default passed to these reads is the opposite of the expected value, so every
        // assertion passes only if first run stored the key.
        assertFalse(prefs.getBoolean("isFistTime", true));
        assertFalse(prefs.getBoolean("pref_notification", true));
        assertTrue(prefs.getBoolean("pref_notificationdownloader", false));
        // The stored download folder must already exist as a directory after first run.
        assertTrue(new File(prefs.getString("pref_dir", "")).isDirectory());
    }

    /** Checks the dialog shows the thumbnail, the description and one row a quality of the catalog's video. */
    static void assertShowsVideo(NewDownloadDialog dialog, String id) {
        VideoSite.Video video = VideoSite.CATALOG.get(id);
        View view = dialog.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.linearimage1).getVisibility());
        // Only the first image row is used; the second stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.linearimage2).getVisibility());
        // The dialog has three fixed video rows, and row i is visible only when the video has more
        // than i qualities. For example, a video with two qualities shows rows 1 and 2 and hides
        // row 3.
        int[] rows = {R.id.linearvideo1, R.id.linearvideo2, R.id.linearvideo3};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(i < video.qualities.length ? View.VISIBLE : View.GONE, view.findViewById(rows[i]).getVisibility());
        }
        assertEquals(video.description, ((TextView) view.findViewById(R.id.copytext)).getText().toString());
        assertTrue(view.findViewById(R.id.btncopytext).isShown());
    }

    @Test
    public void aTypedLinkOpensTheDialogAndBadLinksGiveTheirToasts() throws Exception {
        MainActivity activity = startMain();
        // The link is cut out of the surrounding words: the query string stays, the trailing word
        // is dropped, and the field is rewritten to hold only the link.
        assertShowsVideo(typeLink(activity, "Watch this: https://vimeo.com/76979871?share=copy please"), "76979871");
        assertEquals("https://vimeo.com/76979871?share=copy", ((EditText) activity.findViewById(R.id.webobo)).getText().toString());

        activity = startMain();
        // Text with no link gives no dialog, and typeLink returns null.
        assertNull(typeLink(activity, "no link here"));
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());

        // An id with no catalog entry passes the link check but yields no result, which gives a
        // different toast. The field's Go action starts the fetch here instead of the show button.
        activity = startMain();
        ((EditText) activity.findViewById(R.id.webobo)).setText("https://vimeo.com/999");
        ((EditText) activity.findViewById(R.id.webobo)).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertNull(awaitDialog(activity));
        assertEquals("There is No result to show. please try Other Link!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownloadButtonTakesTheLinkFromTheClipboard() throws Exception {
        MainActivity activity = startMain();
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "Look https://vimeo.com/1084537"));
        // The download button reads the clipboard, pulls the link out of the clip text, and puts
        // it in the field as well as opening the dialog.
        activity.findViewById(R.id.btndl).performClick();
        assertShowsVideo(awaitDialog(activity), "1084537");
        assertEquals("https://vimeo.com/1084537", ((EditText) activity.findViewById(R.id.webobo)).getText().toString());
    }

    @Test
    public void aHandedOverLinkIsFetchedOnce() throws Exception {
        // A link left in sharedFile.pendingUrl before the activity starts is fetched during setup
        // and then reset to an empty string.
        sharedFile.pendingUrl = "https://vimeo.com/1084537";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertShowsVideo(awaitDialog(controller.get()), "1084537");
        assertEquals("", sharedFile.pendingUrl);

        // Because the pending link was cleared, pausing and resuming starts no second fetch. No
        // progress dialog shows, and the single fragment, the dialog, remains.
        controller.pause().resume();
        assertFalse(controller.get().myProgressDialog.isShowing());
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aResultThatArrivesWhileStoppedIsShownOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.webobo)).setText("https://vimeo.com/1084537");
        activity.findViewById(R.id.btnshow).performClick();
        // The screen is stopped before the fetch finishes, so the result must be held back. The
        // static resultPending flag is set once it arrives, and no dialog is shown.
        controller.pause().stop();
        idleUntil(() -> MainActivity.resultPending);
        assertNull(dialogOf(activity));

        // Resuming shows the held result and clears the flag.
        controller.start().resume();
        assertShowsVideo(awaitDialog(activity), "1084537");
        assertFalse(MainActivity.resultPending);
    }

    @Test
    public void drawerItemsSendTheirIntentsQuitEndsAndBackClosesTheDrawerFirst() {
        MainActivity activity = startMain();
        String store = "https://play.google.com/store/";
        // Each row holds a drawer item id, the intent action it should send and the data string it
        // should carry.
        Object[][] items = {
                {R.id.rateus, Intent.ACTION_VIEW, "market://details?id=com.sawapps.video.downloader"},
                {R.id.moreapp, Intent.ACTION_VIEW, "market://search?q=pub:SawApps"},
                {R.id.privacy, Intent.ACTION_VIEW, "https://privacy.example/policy"},
                {R.id.feedback, Intent.ACTION_SENDTO, "mailto:feedback@mail.example?subject=com.sawapps.video.downloader"}};
        for (Object[] item : items) {
            selectDrawerItem(activity, (Integer) item[0]);
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(item[1], sent.getAction());
            assertEquals(item[2], sent.getDataString());
        }
        selectDrawerItem(activity, R.id.sharethisapp);
        // Sharing goes through a chooser, so the real share intent is the extra inside the started
        // intent.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(store + "apps/details?id=com.sawapps.video.downloader"));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so the first back press has an open drawer to close.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The close animates, so the loop advances the looper 20 ms and settles the drawer each
        // round, up to 100 rounds, about two seconds of simulated time.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closed the drawer; the second, with the drawer shut, finishes
        // the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        MainActivity quitting = startMain();
        // The empty checkPermission keeps this manager from blocking anything else. checkExit
        // turns a process exit into an exception the test can catch and read the status from.
        SecurityManager exitCatcher = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitCatcher);
        try {
            selectDrawerItem(quitting, R.id.quit);
            fail("quit did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removes the manager even if the assertion fails, so later code can exit normally.
            System.setSecurityManager(null);
        }
        assertTrue(quitting.isFinishing());
    }

    @Test
    public void goOpensTheSitesAppOrItsStorePage() {
        String app = "com.vimeo.android.videoapp";
        MainActivity activity = startMain();
        // With the site's app not installed, the Go item opens its store page; the intent is read
        // from the application's shadow.
        shadowOf(activity).clickMenuItem(R.id.go);
        assertEquals("market://details?id=" + app, shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        ComponentName launcher = new ComponentName(app, app + ".Main");
        // Registers a launcher activity for the app, with a MAIN and LAUNCHER filter, so the same
        // item now starts that activity instead.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        shadowOf(activity).clickMenuItem(R.id.go);
        assertEquals(launcher, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void theStartNotificationIsOffAfterFirstRunAndOpensTheMainScreenWhenOn() {
        MainActivity first = startMain();
        NotificationManager notifications = (NotificationManager) first.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // commit writes at once, so the next startMain already sees the setting turned on.
        first.getSharedPreferences("videodownloader", Context.MODE_PRIVATE).edit().putBoolean("pref_notification", true).commit();
        startMain();
        // The first activity posted nothing, so the first notification listed is the one this
        // start posted.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
