/*
 * Receives a source string, title and thumbnail from page JavaScript and passes them on after a
 * random pause. They reach the Handler given at construction as a message with what=1 whose obj is
 * an ArrayList holding one MediaItem. Both intercept methods behave the same way, and each call
 * starts its own thread, so several calls may arrive in any order.
 */
package sniffer;

import util.AppUtils;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.galdelor.vimeodownloader.MediaItem;

import java.util.ArrayList;
import java.util.Random;

public class VideoSourceBridge {
    private Handler handler;
    private Activity activity;
    public static String sourceUrl = "";

    public VideoSourceBridge(Activity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;
    }

    public void stop() {
    }
    public void start2() {
    }

    @JavascriptInterface
    public void onVideoSourcesItercept(final String source, final String title, final String thumb) {

        new Thread(){
            @Override
            public void run() {
                try {
                    int min=500, max=3000;
                    // The pause is min + (max-min) * nextDouble, so it runs from 500 ms up to just
                    // under 3000 ms; a nextDouble of 0.4 gives 500 + 2500 * 0.4 = 1500 ms.
                    int random= (int) (min+(max-min)*new Random().nextDouble());
                    sleep(random);
                    ArrayList<MediaItem> videos = new ArrayList<>();

                    // The pattern captures from the first "http" up to the next double quote,
                    // which pulls the link out of a quoted source attribute.
                    videos.add(new MediaItem(AppUtils.findFirstMatch(source, "(http[^\"]+)"),title,thumb));
                    handler.obtainMessage(1, videos).sendToTarget();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @JavascriptInterface
    public void onVideoSrcItercept(final String source, final String title, final String thumb) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int min=500, max=3000;
                    int random= (int) (min+(max-min)*new Random().nextDouble());
                    Thread.sleep(random);
                    ArrayList<MediaItem> videos = new ArrayList<>();

                    videos.add(new MediaItem(AppUtils.findFirstMatch(source, "(http[^\"]+)"),title,thumb));
                    handler.obtainMessage(1, videos).sendToTarget();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
