/*
 * Turns a link that is typed, pasted from the clipboard or left in sharedFile.pendingUrl into a
 * player page address, then fetches that page on a background thread with PageFetchTask. It
 * extracts a thumbnail, a description and video URLs, and showResults filters them and hands them
 * to a NewDownloadDialog. These lists are instance fields shared by submitUrl, the task and
 * showResults. The static isForeground and resultPending flags defer a result that finishes while
 * the activity is stopped until onResume. The screen also holds a random ad, a self-reloading
 * interstitial and a navigation drawer.
 */
package com.galdelor.vimeodownloader;

import util.AppUtils;
import util.StreamUtils;
import ads.AdBanners;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.sawapps.video.downloader.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Back closes an open navigation drawer first; only when the drawer is closed does it fall
     * through to the default action, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer=findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }else {
            super.onBackPressed();
        }
    }

    EditText urlEdit;
    Button dlbutton;
    /**
     * Every caller shows it just before submitUrl, and onCreate makes it non-cancelable, so only
     * code dismisses it: either the invalid-link branch of submitUrl or showResults.
     */
    ProgressDialog myProgressDialog;
    TextView exampleText;

    /**
     * Static, so it outlives this instance; onCreate creates it and loads it for the first time,
     * and loadInterstitialAd must not run before that.
     */
    static InterstitialAd interstitialAd;
    /**
     * In the code here it starts at 10, and handleResult increments it only when it differs from
     * 10, so it stays at 10.
     */
    static int adShowCount = 10;

    /**
     * Clears the video list, image list and description left by the previous request, hides the
     * keyboard, checks the EditText text for a link and starts a fetch when it finds one.
     */
    void submitUrl() {
        videoUrls.clear();imageUrls.clear();description="";
        // getCurrentFocus returns null when no view has focus, and the keyboard can only be hidden
        // through a focused view's window token.
        View view = MainActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        url = urlEdit.getText().toString();

        if (AppUtils.findFirstMatch(url, "(http(s)?:\\/\\/[^\\s\"\']+)").isEmpty()) {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            // Keeps only the text after the last slash, then drops any query, so a link ending in
            // /123456?x=1 becomes 123456?x=1 and then 123456.
            url = AppUtils.findFirstMatch(url, "(((?!/).)+)$");
            if (url.contains("?")) {
                url = url.split("\\?")[0];
            }
            // The id goes after /video/ and is followed by the fixed query
            // title=0&byline=0&portrait=0; an id of 123456 gives
            // .../video/123456?title=0&byline=0&portrait=0.
            url = "https://player.vimeo.com/video/" + url + "?title=0&byline=0&portrait=0";

            // The arguments are the URL, the method and the body; "get" sends no body, and the
            // task's result reaches handleResult on the main thread.
            new PageFetchTask().execute(url, "get", "");
        }
    }

    Button showButton;
    /**
     * pageHtml holds the last fetched body, description holds the page's og:description, and url
     * holds the address last entered or built.
     */
    String pageHtml = "", description = "", url = "";

    /**
     * handleResult fills these lists and showResults replaces them with filtered new lists, so any
     * reference taken earlier does not see the filtering.
     */
    ArrayList<String> videoUrls = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> m3u8Urls = new ArrayList<>();

    /**
     * Static, so they describe whichever MainActivity instance last started or stopped; a result
     * that finishes while isForeground is false sets resultPending, and onResume delivers it.
     */
    static boolean isForeground = false;
    static boolean resultPending = false;

    private void loadInterstitialAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Filters the three URL lists, dismisses the progress dialog, and then either opens
     * NewDownloadDialog with the lists that remain or shows a no-result toast.
     */
    void showResults() {
        //filtering and validating

        imageUrls.removeAll(Arrays.asList(null, ""));
        // removeAll drops every null and every empty entry, not only the first one of each.
        videoUrls.removeAll(Arrays.asList(null, ""));
        m3u8Urls.removeAll(Arrays.asList(null, ""));

        ArrayList<String> filteredImages = new ArrayList<>();
        if (imageUrls.size() > 0) {
            for (int i = 0; i < imageUrls.size(); i++) {
                if (imageUrls.get(i).toLowerCase().startsWith("http")) {
                    filteredImages.add(AppUtils.unescape(imageUrls.get(i)));
                }
            }
        }
        imageUrls = filteredImages;
        ArrayList<String> filteredVideos = new ArrayList<>();
        for (int i = 0; i < videoUrls.size(); i++) {
            if (videoUrls.get(i).toLowerCase().startsWith("http")) {
                filteredVideos.add(videoUrls.get(i));
            }
        }
        videoUrls = filteredVideos;
        ArrayList<String> filteredM3u8 = new ArrayList<>();
        for (int i = 0; i < m3u8Urls.size(); i++) {
            if (m3u8Urls.get(i).toLowerCase().startsWith("http")) {
                filteredM3u8.add(m3u8Urls.get(i));
            }
        }
        m3u8Urls = filteredM3u8;

        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }

        // The dialog opens when any one list is non-empty, for example a thumbnail with no video
        // at all.
        if (videoUrls.size() > 0 || imageUrls.size() > 0 || m3u8Urls.size() > 0) {

            FragmentManager fm = getSupportFragmentManager();
            NewDownloadDialog downloadDialog = new NewDownloadDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imagelist", imageUrls);
            bundle.putStringArrayList("videolist", videoUrls);
            bundle.putStringArrayList("m3u8list", m3u8Urls);
            // The description is capped at 200 characters, so a 350-character text keeps its first
            // 200 and shorter text passes unchanged.
            if (description.length() > 200) {
                description = description.substring(0, 200);
            }
            bundle.putString("desc", description);
            downloadDialog.setArguments(bundle);

            // Add fragment and give it a tag
            try {
                // DialogFragment.show throws IllegalStateException once the activity has saved its
                // state. The fallback commits an empty transaction with state loss allowed and
                // retries once, and a second failure only shows a toast.
                downloadDialog.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    downloadDialog.show(fm, "fragment_info");
                } catch (Exception e2) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * params[0] is the URL, params[1] is the method name in any case, and params[2] is the POST
     * body; the body text, or an empty string on failure, goes to handleResult.
     */
    class PageFetchTask extends AsyncTask<String, Void, String> {
        protected String request(String... params) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder res = new StringBuilder();
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(params[1].toUpperCase());
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                // setFollowRedirects is static, so it changes the default for every
                // HttpURLConnection created later in the process.
                HttpURLConnection.setFollowRedirects(true);
                // getting code
                int responseCode = connection.getResponseCode();
                // getResponseCode has already sent the request. A 301, 302 or 303 is then followed
                // once by hand, which also covers a redirect between http and https that automatic
                // following does not cross.
                boolean redirect = false;
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        redirect = true;
                    }
                }
                if (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = connection.getHeaderField("Location");
                    // open the new connection again
                    connection = (HttpURLConnection) new URL(newUrl).openConnection();
                    // The replacement connection repeats the method and headers and adds 5500 ms
                    // connect and read timeouts; only this one hop is taken.
                    connection.setRequestMethod(params[1].toUpperCase());
                    connection.setReadTimeout(5500);
                    connection.setConnectTimeout(5500);
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // For POST the response lines are joined with no separator, while the GET branch
                // below adds a newline after each line. In both branches any failure while writing
                // or reading returns an empty string, and the finally block disconnects the
                // connection.
                if (params[1].toLowerCase().equals("post")) {
                    try {
                        connection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                        // writeBytes sends only the low eight bits of each char, so each character
                        // goes out as one byte.
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            res.append(inputLine);
                        }
                        in.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        connection.disconnect();
                    }
                } else {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            res.append(inputLine).append("\n");
                        }
                        in.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        connection.disconnect();
                    }
                }
            } catch (IOException e) {
                // An IOException thrown before reading, such as one from getResponseCode, ends up
                // here, and the still-empty builder yields an empty string.
                e.printStackTrace();
            }
            return res.toString();
        }

        /**
         * Runs on the main thread, fills imageUrls, description and videoUrls from the page, and
         * then either shows the result or marks it pending.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            pageHtml = result;

            // The og:image value is added without a check, and showResults removes empty entries
            // later.
            imageUrls.add(AppUtils.findFirstMatch(pageHtml, "property=\"og:image\" content=\"([^\"]+)\""));
            description = AppUtils.unescape(AppUtils.findFirstMatch(pageHtml, "property=\"og:description\" content=\"([^\"]+)\""));
            // Captures the text after "function(e,a){var t=" up to just before the first ";if",
            // because no matched character may start ";if"; for var t={...};if(...) it yields
            // {...}, the object parsed below.
            String source = AppUtils.findFirstMatch(pageHtml, "function\\(e,a\\)\\{var t=(((?!;if).)+)");
            try {
                JSONObject config = new JSONObject(AppUtils.unescape(source));
                // Each entry of the progressive array under request.files supplies one url. A
                // missing key, a match that is not JSON or an empty source throws and is ignored,
                // which leaves videoUrls empty for the fallback.
                int leng = config.getJSONObject("request").getJSONObject("files").getJSONArray("progressive").length();
                JSONArray progressive = config.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                if (leng > 0) {
                    for (int i = 0; i < progressive.length(); i++) {
                        videoUrls.add(progressive.getJSONObject(i).getString("url"));

                    }
                }
            } catch (Exception ignored) {

            }
            // fall back to scanning the page for mp4 links
            if (videoUrls.size() == 0) {
                // The fallback takes every quoted http string containing .mp4 in the unescaped
                // page and then strips backslashes, so a\/b.mp4 becomes a/b.mp4. It also replaces
                // the list object.
                videoUrls = AppUtils.findAllMatches(AppUtils.unescape(pageHtml), "\"(http([^\\s\"]+)?\\.mp4([^\\s\"]+)?)\"");
                for (int i = 0; i < videoUrls.size(); i++) {
                    videoUrls.set(i, videoUrls.get(i).replace("\\", ""));
                }
            }

            // Results are shown only between onStart and onStop, because showing the dialog after
            // the state is saved fails; otherwise onResume shows them later.
            if (MainActivity.isForeground) {
                if (adShowCount != 10) {
                    adShowCount++;
                }
                showResults();
            } else {
                resultPending = true;
            }
        }

        /**
         * doInBackground runs request off the main thread, and onPostExecute passes its string to
         * handleResult on the main thread.
         */
        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

    }

    public static ArrayList<Long> timestamps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //AD
        try {
            // Uses the same ad choice as the guide screen. 0 or 1 is picked with about even odds,
            // the 280x150 native ad is used only at 350 dp or wider, and any exception falls back
            // to a plain banner.
            int min = 0, max = 1;
            int n = max - min + 1;
            int i = new Random().nextInt(n);
            int ran = min + i;

            switch (ran) {
                case 0:
                    //Add a normal small banner
                    AdBanners.addBannerAd(MainActivity.this, findViewById(R.id.admob_ads));
                    break;
                case 1:
                    //Check the device width
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    float dpWidth = AppUtils.pxToDp(displayMetrics.widthPixels,MainActivity.this);

                    //If the screen is wide enough, add a native ad of 280x150
                    if(dpWidth-70>=280){
                        AdBanners.addNativeAd(MainActivity.this, findViewById(R.id.admob_ads),new AdSize(280,150));
                        break;
                    }
                    //Add a normal small banner
                    AdBanners.addBannerAd(MainActivity.this, findViewById(R.id.admob_ads));
                    break;
            }
        } catch (Exception e) {
            try {
                AdBanners.addBannerAd(MainActivity.this, findViewById(R.id.admob_ads));
            } catch (Exception ignored) {
            }
        }
        //Creating the folder in FIRST TIME
        SharedPreferences preferences = MainActivity.this.getSharedPreferences(getResources().getString(R.string.pref_appname), MODE_PRIVATE);

        // Runs only on the first launch, because the missing key defaults to true and is stored as
        // false below. On API 23 and up it creates the folder under the external storage root and
        // saves its path under pref_dir; mkdir creates only that last directory. A failure is
        // swallowed and the flag is still cleared, so creation is never retried.
        if (preferences.getBoolean("isFistTime", true)) {
            String appDirectoryName = getResources().getString(R.string.foldername);
            SharedPreferences.Editor prefsEditor = preferences.edit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    String path = Environment.getExternalStorageDirectory() + File.separator + appDirectoryName;
                    if (!new File(path).exists()) {
                        new File(path).mkdir();
                    }
                    prefsEditor.putString(getResources().getString(R.string.pref_dir), path);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            prefsEditor.putBoolean("isFistTime", false);
            // First-run defaults turn the main notification off and the downloader notification
            // on; apply writes them asynchronously.
            prefsEditor.putBoolean(getResources().getString(R.string.pref_notification), false);
            prefsEditor.putBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
            prefsEditor.apply();
        }

        exampleText = findViewById(R.id.example);
        // The two-argument fromHtml exists only from API 24, so older versions use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> https://vimeo.com/xxxxx" , android.text.Html.FROM_HTML_MODE_LEGACY));
        } else {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> https://vimeo.com/xxxxx"));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //init interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdBanners.interstitialAdUnitId);
        // Reloading in onAdClosed keeps a fresh interstitial loaded after each one is dismissed;
        // the first load follows right after setup.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();

        urlEdit = findViewById(R.id.webobo);
        dlbutton = findViewById(R.id.btndl);
        showButton = findViewById(R.id.btnshow);
        myProgressDialog = new ProgressDialog(MainActivity.this);
        // Being non-cancelable, the dialog cannot be closed by Back or by an outside touch; it
        // stays until submitUrl or showResults dismisses it.
        myProgressDialog.setCancelable(false);
        //recive the copiedUrl
        try {
            // A link left in sharedFile.pendingUrl is fetched once and then cleared, so the
            // onResume that follows onCreate does not fetch it again; a null value throws and is
            // swallowed.
            if (!sharedFile.pendingUrl.isEmpty()) {
                urlEdit.setText(StreamUtils.normalizeUrl(sharedFile.pendingUrl));
                url = urlEdit.getText().toString();
                myProgressDialog.setMessage("Loading...");
                myProgressDialog.show();
                submitUrl();
                sharedFile.pendingUrl = "";
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (!textView.getText().toString().isEmpty()) {
                    myProgressDialog.setMessage("Loading...");
                    myProgressDialog.show();
                    submitUrl();
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs; empty text starts no request.
                return false;
            }
        });
        dlbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preventing multiple clicks, using threshold of 2 seconds
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                    // elapsedRealtime ignores wall-clock changes. A click within 2000 ms of the
                    // last accepted one is dropped, and lastClickTime is shared with showButton. An
                    // accepted click at 10000 ms blocks both buttons, so a click at 11500 is
                    // ignored and one at 12100 goes through.
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The normalized clipboard text is written into the EditText, which is what
                // submitUrl reads.
                urlEdit.setText(StreamUtils.normalizeUrl(AppUtils.readClipboard(MainActivity.this)));
                url = urlEdit.getText().toString();

                myProgressDialog.setMessage("Loading...");
                myProgressDialog.show();
                submitUrl();
            }
        });
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preventing multiple clicks, using threshold of 2 seconds
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                url = StreamUtils.normalizeUrl(urlEdit.getText().toString());
                urlEdit.setText(url);

                myProgressDialog.setMessage("Loading...");
                myProgressDialog.show();
                submitUrl();

            }
        });
        //pick url from notification
        if (preferences.getBoolean(getResources().getString(R.string.pref_notification), true)) {
            // The preference is read with a default of true, but the first-run block stores false,
            // so the notification appears only once the preference has been set to true.
            try {
                AppUtils.showNotification(getResources().getString(R.string.app_name), "Click here to start download video!", R.mipmap.ic_launcher, MainActivity.this, MainActivity.class);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Used by both buttons' 2-second click guard; its starting value of 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Opens the chosen screen or external action, then always closes the drawer and reports the
     * item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.queue) {
            startActivity(new Intent(MainActivity.this, queue.class));
        } else if (id == R.id.vimeoapi) {
            startActivity(new Intent(MainActivity.this, vimeoapi2.class));
        } else if (id == R.id.guide) {
            startActivity(new Intent(MainActivity.this, Guide.class));
        } else if (id == R.id.myvideo) {
            startActivity(new Intent(MainActivity.this, recyclerview.class));
        } else if (id == R.id.settings) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        }else if (id == R.id.rateus) {
            try {
                // A market: link needs a store app to handle it; without one,
                // ActivityNotFoundException falls back to the web store page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.sharethisapp) {
            AppUtils.shareText("best downloader for #androidapps #vimeo \n https://play.google.com/store/apps/details?id=" + getPackageName() + " \n", MainActivity.this);
        } else if (id == R.id.moreapp) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getResources().getString(R.string.developer))));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.developer))));
            }
        } else if (id == R.id.quit) {
            // finish alone would leave the process running; System.exit(0) ends it, together with
            // static state such as interstitialAd and the flags.
            finish();
            System.exit(0);
        } else if (id == R.id.privacy) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://privacy.example/policy"));
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (id == R.id.feedback) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@mail.example?subject=" + Uri.encode(getPackageName())));
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.go:
                // Launches another installed app by its package name through AppUtils.openApp.
                AppUtils.openApp("com.vimeo.android.videoapp", getApplicationContext());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * onStart has already set isForeground, so a result deferred while the activity was stopped is
     * shown here; resultPending is cleared first so it is shown only once.
     */
    @Override
    public void onResume() {
        super.onResume();

        //recive the copiedUrl
        try {
            if (!sharedFile.pendingUrl.isEmpty()) {
                urlEdit.setText(StreamUtils.normalizeUrl(sharedFile.pendingUrl));
                url = urlEdit.getText().toString();
                myProgressDialog.setMessage("Loading...");
                myProgressDialog.show();
                submitUrl();
                sharedFile.pendingUrl = "";
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (isForeground & resultPending) {
            resultPending = false;
            showResults();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // isForeground marks the span between onStart and onStop, and handleResult checks it
        // before showing the dialog.
        isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

}
