/*
 * Runs an in-app browser on Vimeo search that spots video links and turns them into lists of
 * downloadable MP4 or HLS addresses. Links come from page navigations and finished loads seen by
 * the WebViewClient, and from the onVSI and onVSSI callbacks of the injected page script; every
 * one of them reaches handleMediaList on the UI thread. A direct video link is shown at once.
 * Otherwise the Vimeo player page for the link's trailing id is fetched by PageFetchTask, which
 * scans it for quoted .mp4 addresses, retries once with a desktop user agent, and falls back to
 * M3u8FetchTask when a playlist address was captured. Results collect in videoUrls and m3u8Urls
 * and appear through showResults in a NewDownloadDialog, deferred by the static isStarted and
 * hasPendingResult flags while the activity is stopped.
 */
package com.galdelor.vimeodownloader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sawapps.video.downloader.R;

import ads.AdBanners;
import util.AppUtils;
import util.StreamUtils;
import sniffer.JsScriptProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

@SuppressLint("AddJavascriptInterface")
public class vimeoapi2 extends AppCompatActivity {
    /**
     * Start page, set in setupWebView and reloaded by the home button.
     */
    private String homeUrl = "";
    ImageButton backButton;
    ImageButton homeButton;
    ImageButton forwardButton;
    ImageButton closeButton;
    WebView webView;
    ProgressDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Last response body from either fetch task; each handleResult overwrites it before parsing.
     */
    String pageSource;
    /**
     * Duplicate guards for handleMediaList: the last item URL and the last source URL already
     * processed, so repeated reports of the same link do not restart a fetch.
     */
    String lastPageUrl = "", lastSourceUrl = "";
    /**
     * 0 before the first player page fetch, 1 while the single desktop user agent retry is
     * running; every outcome of PageFetchTask.handleResult except that retry resets it to 0.
     */
    int retryCount = 0;
    /**
     * Direct MP4 addresses passed to the download dialog; PageFetchTask.handleResult replaces this
     * list rather than filling it.
     */
    ArrayList<String> videoUrls = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> m3u8Urls = new ArrayList<>();
    /**
     * Playlist address captured in handleMediaList when the item URL contains .m3u8, empty
     * otherwise; M3u8FetchTask replaces it with the address that finally answered, and relative
     * playlist entries are resolved against it.
     */
    String m3u8Url = "";
    /**
     * playerUrl is kept so the retry can refetch the same player page; videoTitle becomes the
     * dialog description.
     */
    private String playerUrl = "", videoTitle = "";
    LinearLayout toolbarLayout;

    /**
     * Static, so shared by every instance of this activity: isStarted is true between onStart and
     * onStop, and hasPendingResult records that results arrived while it was false, so onResume
     * can show them later.
     */
    static boolean isStarted = false, hasPendingResult = false;


    public void setupWebView() {
        homeUrl = "https://vimeo.com/search";
        // On API 17 and lower the WebView is given a fixed mobile Chrome user agent string instead
        // of its default one.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36");
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true); //zooming true
        webView.getSettings().setBuiltInZoomControls(true);
        // Caching is turned off so each visit reloads the page and the injected script sees fresh
        // markup.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        // Before API 17 page script could reach every public method through reflection, so the
        // bridge is only added where just the @JavascriptInterface methods are exposed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "set");
        }
        // Besides moving the progress bar, each progress update refreshes the back and forward
        // buttons, dimmed to 0.7 alpha when that history direction is empty; setAlpha needs API
        // 11, hence the HONEYCOMB check.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (webView.canGoBack()) {
                        backButton.setAlpha(1.0f);
                    } else {
                        backButton.setAlpha(0.7f);
                    }

                    if (webView.canGoForward()) {
                        forwardButton.setAlpha(1.0f);
                    } else {
                        forwardButton.setAlpha(0.7f);
                    }
                }
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // After each load the bar is hidden, the final URL itself is offered to
            // handleMediaList if it is a video outside YouTube and googlevideo, and the detection
            // script from JsScriptProvider is loaded into the page again, because a new page
            // discards the previous one's script.
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (AppUtils.isVideoUrl(url) && !url.contains("youtube.com") && !url.contains("googlevideo.com")) {
                    ArrayList<MediaItem> mediaItems = new ArrayList<>();
                    mediaItems.add(new MediaItem(url, view.getTitle() != null ? view.getTitle() : "Unknown", ""));
                    handleMediaList(mediaItems);
                }
                view.loadUrl(JsScriptProvider.getScript());
            }

            // Request based overload used from Lollipop on; its logic matches the String overload
            // below. Returning true cancels the WebView's own load, so intent links are dropped,
            // video links go to handleMediaList instead of opening, and YouTube or googlevideo
            // addresses show an inline notice page; any other URL returns false and loads
            // normally.
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest webResourceRequest) {
                super.shouldOverrideUrlLoading(webview, webResourceRequest);
                boolean res = false;
                if (webResourceRequest.getUrl().toString().startsWith("intent:")) {
                    res = true;
                } else if (AppUtils.isVideoUrl(webResourceRequest.getUrl().toString()) && !webResourceRequest.getUrl().toString().contains("youtube.com") && !webResourceRequest.getUrl().toString().contains("googlevideo.com")) {
                    ArrayList<MediaItem> mediaItems = new ArrayList<>();
                    mediaItems.add(new MediaItem(webResourceRequest.getUrl().toString(), webview.getTitle() != null ? webview.getTitle() : "Unknown", ""));
                    handleMediaList(mediaItems);
                    res = true;
                } else if (webResourceRequest.getUrl().toString().contains("youtube.com") || webResourceRequest.getUrl().toString().contains("googlevideo.com")) {
                    String summary = "<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>";
                    webview.loadData(summary, "text/html", "UTF-8");
                    res = true;
                }
                return res;
            }

            // Legacy overload for older API levels, with the same three intercept cases and the
            // same false result for ordinary pages.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean res = false;
                if (url.startsWith("intent:")) {
                    res = true;
                } else if (AppUtils.isVideoUrl(url) && !url.contains("youtube.com") && !url.contains("googlevideo.com")) {
                    ArrayList<MediaItem> mediaItems = new ArrayList<>();
                    mediaItems.add(new MediaItem(url, view.getTitle() != null ? view.getTitle() : "Unknown", ""));
                    handleMediaList(mediaItems);
                    res = true;
                } else if (url.contains("youtube.com") || url.contains("googlevideo.com")) {
                    String summary = "<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>";
                    view.loadData(summary, "text/html", "UTF-8");
                    res = true;
                }
                return res;
            }

        });

        // Load a page
        webView.loadUrl(homeUrl);
    }

    /**
     * Builds the embeddable player URL from the last path segment of pageUrl and fetches it in the
     * background. The pattern matches the trailing run of characters without a slash: for a URL
     * ending in /12345?x=1 that run is 12345?x=1, the split keeps 12345, and the request goes to
     * player.vimeo.com/video/12345 with the title, byline and portrait flags set to 0.
     */
    public void loadPlayerPage(String pageUrl, String method, String userAgent) {
        String id = AppUtils.findFirstMatch(pageUrl, "(((?!/).)+)$");
        id = id.contains("?") ? id.split("\\?")[0] : id;
        playerUrl = "https://player.vimeo.com/video/" + id + "?title=0&byline=0&portrait=0";
        // Parameters follow the order PageFetchTask reads them in: URL, HTTP method, user agent.
        new PageFetchTask().execute(new String[]{playerUrl, method, userAgent});
    }


    /**
     * Fetches a page on a background thread and parses it on the UI thread; the parsing updates
     * this activity's shared lists, retry counter and dialog.
     */
    class PageFetchTask extends AsyncTask<String, Void, String> {
        /**
         * params are URL, method and user agent. The body is read line by line with a newline
         * after each line; any failure while reading returns an empty string, and an IOException
         * while connecting is printed and yields whatever was read, which is empty.
         */
        protected String fetchPage(String... params) {
            StringBuilder body = new StringBuilder();
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            try {
                HttpURLConnection httpConn = (HttpURLConnection) new URL(params[0]).openConnection();
                httpConn.setRequestMethod(params[1].toUpperCase());
                httpConn.setRequestProperty("User-Agent", params[2]);
                httpConn.setUseCaches(false);
                httpConn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int responseCode = httpConn.getResponseCode();
                boolean isRedirect = false;
                // 301, 302 and 303 are followed by hand, once, to the Location header. The
                // built-in follow does not cross from http to https, so such a hop would otherwise
                // end here with the redirect response.
                if (responseCode != HttpURLConnection.HTTP_OK &&
                        (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                                || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                                || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                    isRedirect = true;
                }
                if (isRedirect) {
                    String newUrl = httpConn.getHeaderField("Location");
                    httpConn = (HttpURLConnection) new URL(newUrl).openConnection();
                    httpConn.setRequestMethod(params[1].toUpperCase());
                    // Only the redirected request gets 5500 ms connect and read timeouts, and it
                    // uses a fixed desktop Chrome user agent in place of params[2].
                    httpConn.setReadTimeout(5500);
                    httpConn.setConnectTimeout(5500);
                    httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpConn.setUseCaches(false);
                    httpConn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                    while (true) {
                        String readLine = reader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        body.append(readLine).append("\n");
                    }
                    reader.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    httpConn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return body.toString();
        }

        /**
         * Runs on the UI thread with the page body; it picks the first outcome that applies:
         * retry, show videos, fall back to the playlist, or report failure.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            pageSource = result;

            videoUrls.clear();
            // The body is unescaped first so escaped slashes in embedded JSON become plain URLs,
            // then every double-quoted string starting with http and containing .mp4 is collected;
            // the returned list replaces videoUrls.
            videoUrls = AppUtils.findAllMatches(AppUtils.unescape(pageSource), "\"(http([^\"]+)?\\.mp4([^\"]+)?)\"");
            // First empty result: retryCount becomes 1 and the same player URL is fetched again
            // with a desktop user agent. On the second empty pass retryCount is 1, so the checks
            // below decide instead, preventing an endless retry loop.
            if (retryCount == 0 && videoUrls.size() == 0) {
                // Retry once with a desktop user agent
                retryCount = 1;
                new PageFetchTask().execute(new String[]{playerUrl, "get", StreamUtils.getUserAgent("Desktop")});
            } else if (videoUrls.size() > 0) {
                retryCount = 0;
                if (isStarted) {
                    // adShowCount counts up to 10 and stops there; onCreate shows the interstitial
                    // and resets it to 0 once it reaches 10.
                    if (MainActivity.adShowCount != 10) {
                        MainActivity.adShowCount++;
                    }
                    showResults();
                } else {
                    // Showing a dialog while the activity is stopped can fail, so the result waits
                    // for onResume.
                    hasPendingResult = true;
                }
            } else if (!m3u8Url.isEmpty()) {
                retryCount = 0;
                new M3u8FetchTask().execute(new String[]{m3u8Url, "get", ""});
            } else {
                retryCount = 0;
                // Nothing usable: the loading dialog opened by handleMediaList is closed before
                // the message so the screen does not stay blocked.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "We didn't found your videos. can you try other Link ?. ", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }


    /**
     * Downloads an HLS playlist and turns its entries into absolute addresses for the download
     * dialog.
     */
    class M3u8FetchTask extends AsyncTask<String, Void, String> {
        /**
         * params are URL, method and body. With post the body is written first and the response
         * lines are joined without separators; with any other method lines keep their newlines,
         * which the playlist parser needs to tell entries apart. Failures return an empty string
         * as in PageFetchTask.
         */
        protected String fetchUrl(String... params) {
            StringBuilder body = new StringBuilder("");
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            try {
                HttpURLConnection httpConn = (HttpURLConnection) new URL(params[0]).openConnection();
                httpConn.setRequestMethod(params[1].toUpperCase());
                httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpConn.setUseCaches(false);
                httpConn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int responseCode = httpConn.getResponseCode();
                boolean isRedirect = false;
                if (responseCode != HttpURLConnection.HTTP_OK &&
                        (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                                || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                                || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                    isRedirect = true;
                }
                if (isRedirect) {
                    String newUrl = httpConn.getHeaderField("Location");
                    httpConn = (HttpURLConnection) new URL(newUrl).openConnection();
                    httpConn.setRequestMethod(params[1].toUpperCase());
                    httpConn.setReadTimeout(5500);
                    httpConn.setConnectTimeout(5500);
                    httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpConn.setUseCaches(false);
                    httpConn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                if (params[1].toLowerCase().equals("post")) {
                    try {
                        httpConn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                        while (true) {
                            String readLine = reader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            body.append(readLine);
                        }

                        reader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        httpConn.disconnect();
                    }
                } else {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                        while (true) {
                            String readLine = reader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            body.append(readLine).append("\n");
                        }
                        reader.close();
                        // Entries are resolved against the address that answered, after any redirect.
                        m3u8Url = httpConn.getURL().toString();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        httpConn.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return body.toString();
        }

        /**
         * An empty or unreadable playlist gives no entries and ends with the toast; otherwise
         * entries are made absolute and the list is shown or deferred as in PageFetchTask.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            pageSource = result;
            m3u8Urls = StreamUtils.parsePlaylistUrls(pageSource);
            if (m3u8Urls.size() > 0) {
                for (int i = 0; i < m3u8Urls.size(); i++) {
                    if (!m3u8Urls.get(i).startsWith("http")) {
                        try {
                            m3u8Urls.set(i, new URL(new URL(m3u8Url), m3u8Urls.get(i)).toString());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only the first entry is checked. If it is itself a .m3u8 address, the playlist
                // lists variant playlists and they are offered as they are.
                if (m3u8Urls.get(0).contains(".m3u8")) {
                    if (isStarted) {
                        if (MainActivity.adShowCount != 10) {
                            MainActivity.adShowCount++;
                        }
                        showResults();
                    } else {
                        hasPendingResult = true;
                    }
                } else {
                    // Otherwise the entries are media segments, so the whole list is replaced by
                    // the single playlist address, which is what gets downloaded.
                    m3u8Urls.clear();
                    m3u8Urls.add(m3u8Url);

                    if (isStarted) {
                        if (MainActivity.adShowCount != 10) {
                            MainActivity.adShowCount++;
                        }
                        showResults();
                    } else {
                        hasPendingResult = true;
                    }
                }
            } else {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return fetchUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }


    /**
     * Only the first item is read. A new URL that is itself a video replaces all result lists with
     * that one address and shows the dialog at once. Any other URL, when its source URL also
     * differs from the last one, starts the player page route through loadPlayerPage; repeats of
     * either are ignored.
     */
    void handleMediaList(ArrayList<MediaItem> mediaItems) {
        if (!lastPageUrl.equals(mediaItems.get(0).getUrl())) {
            if (!mediaItems.get(0).getUrl().isEmpty()) {
                if (AppUtils.isVideoUrl(mediaItems.get(0).getUrl())) {
                    lastPageUrl = mediaItems.get(0).getUrl();
                    this.m3u8Url = "";
                    m3u8Urls = new ArrayList<>();
                    videoUrls.clear();
                    videoUrls.add(lastPageUrl);
                    videoTitle = mediaItems.get(0).getTitle();
                    if (MainActivity.adShowCount != 10) {
                        MainActivity.adShowCount++;
                    }
                    showResults();
                } else if (!lastSourceUrl.equals(mediaItems.get(0).getSourceUrl())) {
                    lastSourceUrl = mediaItems.get(0).getSourceUrl();
                    // Kept as the HLS fallback for PageFetchTask.handleResult if the player page
                    // holds no MP4 address; cleared when the item URL is not a playlist so an
                    // earlier one is not reused.
                    m3u8Url = mediaItems.get(0).getUrl().contains(".m3u8") ? mediaItems.get(0).getUrl() : "";
                    try {
                        // The dialog is not cancelable, so it stays until a handleResult dismisses
                        // it or showResults closes it.
                        progressDialog.setMessage("Loading ...");
                        progressDialog.show();
                        loadPlayerPage(lastSourceUrl, "get", StreamUtils.getUserAgent("mobile"));
                    } catch (Exception e) { }
                }
            }
        }
    }

    /**
     * Opens the download dialog from the current lists, or shows a toast when all three are empty
     * once null and empty strings are removed.
     */
    void showResults() {
        if (imageUrls.size() > 0) {
            for (int i = 0; i < imageUrls.size(); i++) {
                imageUrls.set(i, AppUtils.unescape(imageUrls.get(i)));
            }
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Reversed before it is passed to the dialog, so the last playlist entry comes first.
        if (m3u8Urls.size() > 0) Collections.reverse(m3u8Urls);

        imageUrls.removeAll(Arrays.asList(null, ""));
        videoUrls.removeAll(Arrays.asList(null, ""));
        m3u8Urls.removeAll(Arrays.asList(null, ""));

        // Lists go into the Bundle under the keys imagelist, videolist and m3u8list, with the
        // title under desc, cut to its first 200 characters.
        if (videoUrls.size() > 0 || imageUrls.size() > 0 || m3u8Urls.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            NewDownloadDialog listDialog = new NewDownloadDialog();
            Bundle arg = new Bundle();
            arg.putStringArrayList("imagelist", imageUrls);
            arg.putStringArrayList("videolist", videoUrls);
            arg.putStringArrayList("m3u8list", m3u8Urls);
            if (videoTitle.length() > 200) {
                videoTitle = videoTitle.substring(0, 200);
            }
            arg.putString("desc", videoTitle);
            listDialog.setArguments(arg);
            // show can throw once the activity's state is saved; the fallback commits an empty
            // transaction allowing state loss and tries once more, then falls back to a toast.
            try {
                listDialog.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    listDialog.show(fm, "fragment_info");
                } catch (Exception e2) {
                    Toast.makeText(vimeoapi2.this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Wires the layout, toolbar and dialog before setupWebView, which needs webView and
     * progressBar already found. The button listeners read webView only when clicked, so assigning
     * it after they are registered is enough.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }
        setContentView(R.layout.vimeoapi2);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_vimeoapi));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Banner ad placed in the unitads view of this layout.
        AdBanners.addBannerAd(this, findViewById(R.id.unitads));

        toolbarLayout = findViewById(R.id.bar);
        backButton = findViewById(R.id.browserback);
        homeButton = findViewById(R.id.browserhome);
        forwardButton = findViewById(R.id.browsernext);
        closeButton = findViewById(R.id.barexit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Both history buttons start dimmed because a fresh WebView has no history;
            // onProgressChanged updates them afterwards.
            backButton.setAlpha(0.7f);
            forwardButton.setAlpha(0.7f);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(homeUrl);
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarLayout.setVisibility(View.GONE);
            }
        });

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.mprogress);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // The interstitial is shown only when it has loaded and the shared counter has reached its
        // cap of 10, which then restarts at 0.
        if (MainActivity.interstitialAd.isLoaded() && MainActivity.adShowCount == 10) {
            MainActivity.adShowCount = 0;
            MainActivity.interstitialAd.show();
        }

        setupWebView();
    }

    /**
     * Called by the injected page script through the set bridge on a WebView background thread,
     * not the UI thread. A new thread waits between 500 and 3000 ms, then builds one item from the
     * first run of text starting with http and ending before a double quote in source, and posts
     * handleMediaList to the UI thread, which it needs because it touches views and the result
     * lists.
     */
    @JavascriptInterface
    public void onVSI(final String source, final String title, final String thumb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait is 500 plus 2500 times a random fraction: a fraction of 0.4 gives
                    // 500 + 1000 = 1500 ms.
                    Thread.sleep((long) (500 + ((3000 - 500) * ((new Random()).nextDouble()))));
                    ArrayList<MediaItem> mediaItems = new ArrayList<>();
                    mediaItems.add(new MediaItem(AppUtils.findFirstMatch(source, "(http[^\"]+)"), title, thumb));
                    runOnUiThread(() -> handleMediaList(mediaItems));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same handling as onVSI, with the same random 500 to 3000 ms wait before the item reaches
     * handleMediaList on the UI thread.
     */
    @JavascriptInterface
    public void onVSSI(final String source, final String title, final String thumb) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep((long) (500 + ((3000 - 500) * ((new Random()).nextDouble()))));
                    ArrayList<MediaItem> mediaItems = new ArrayList<>();
                    mediaItems.add(new MediaItem(AppUtils.findFirstMatch(source, "(http[^\"]+)"), title, thumb));
                    runOnUiThread(() -> handleMediaList(mediaItems));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The action bar up arrow closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows results that arrived while the activity was stopped and clears the flag first, so
        // they are shown only once.
        if (isStarted & hasPendingResult) {
            hasPendingResult = false;
            showResults();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the fetch tasks show results directly from now on.
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // From now on the fetch tasks set hasPendingResult instead of showing the dialog.
        isStarted = false;
    }

}
