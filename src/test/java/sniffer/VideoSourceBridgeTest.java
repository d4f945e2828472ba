/*
 * Checks that source markup reported to VideoSourceBridge reaches the Handler. A source tag and a
 * quoted bare URL should each give one message, with what 1 and an obj that is a one-item list of
 * MediaItem holding the bare link.
 */
package sniffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdelor.vimeodownloader.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoSourceBridgeTest {
    @Test
    public void aReportedSourceReachesTheHandlerAsOneMediaItem() throws Exception {
        List<Message> received = new ArrayList<>();
        // Each message is copied because the looper recycles it after dispatch, which would clear
        // what and obj before the asserts.
        Handler handler = new Handler(Looper.getMainLooper(), m -> received.add(Message.obtain(m)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSourceBridge bridge = new VideoSourceBridge(activity, handler);

        bridge.onVideoSourcesItercept("<source src=\"https://cdn.example/v/1.mp4?t=2\" type=\"video/mp4\">", "Title", "poster.jpg");
        bridge.onVideoSrcItercept("\"https://cdn.example/v/2.mp4\"", "Other", "");
        // Polls up to 80 times 50 ms, about four seconds, idling the main looper each pass so
        // posted messages get delivered.
        for (int i = 0; i < 80 && received.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, received.size());
        List<String> urls = new ArrayList<>();
        for (Message m : received) {
            assertEquals(1, m.what);
            ArrayList<?> items = (ArrayList<?>) m.obj;
            assertEquals(1, items.size());
            urls.add(((MediaItem) items.get(0)).getUrl());
        }
        // containsAll is used since the messages may come in either order; the first link keeps
        // its query.
        assertTrue(urls.containsAll(List.of("https://cdn.example/v/1.mp4?t=2", "https://cdn.example/v/2.mp4")));
    }
}
