/*
 * Robolectric tests of RTSPPlayerView and the IjkPlayerView it creates, played through
 * ShadowMediaPlayer. Media info registered for URL sets the clip's duration and preparation delay,
 * and the main looper's clock only moves when idle() is called. Events the component fires are
 * captured by an overridden fireEvent. The tests cover delayed start, replay after completion,
 * recovery once media becomes available, pause and resume with a user pause, and the screenshot
 * taken by the full-screen button.
 */
package tv.danmaku.ijk.media.player.rtspmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import tv.danmaku.ijk.media.player.videoview.MediaCodecType;
import tv.danmaku.ijk.media.player.videoview.Settings;
import tv.danmaku.ijk.media.player.videoview.media.IjkPlayerView;

@RunWith(RobolectricTestRunner.class)
public class RTSPPlayerViewTest {
    private static final String URL = "rtsp://127.0.0.1:8554/cam";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Map<String, Object>> events = new ArrayList<>();
    private RTSPPlayerView component;
    private IjkPlayerView view;

    @Before
    public void setUp() throws Exception {
        // Any fired event other than screenShot fails the assertion inside the component's own
        // call.
        component = new RTSPPlayerView(new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                assertEquals("screenShot", type);
                events.add(params);
            }
        }, null, null);
        view = component.createView();
        activity.setContentView(view);
    }

    private void media(int durationMs) {
        // MediaInfo takes duration and preparation delay; here preparation is immediate.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(URL)), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private void idle(int ms) {
        // Advances the paused main looper's clock, running every task that falls due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks the first view whose text matches; get(0) throws if none does.
     */
    private void click(String word) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void playsTheUrlPropertyAndReplaysAfterCompletion() throws Exception {
        // a stream that takes 800 ms to prepare: the loading indicator shows until it plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(URL)), new ShadowMediaPlayer.MediaInfo(2000, 800));
        // Relies on the loading indicator being the view's second child.
        View loading = view.getChildAt(1);
        component.updateProperty("url", URL);
        // Timeline: at 1000 ms it is not yet playing, at 1800 ms it plays, the 2000 ms clip ends
        // at 3800 ms, and by 5600 ms it is playing again.
        idle(1000);
        assertFalse(view.isPlaying());
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(800);
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, loading.getVisibility());
        idle(2000);
        assertFalse(view.isPlaying());
        idle(1800);
        assertTrue(view.isPlaying());
        // Destroy stops playback at once, without any idling.
        component.onActivityDestroy();
        assertFalse(view.isPlaying());
    }

    @Test
    public void retriesAfterAnError() throws Exception {
        // No media info is registered yet, so the first attempt does not play; once it is
        // registered, a later attempt plays within the next second.
        component.updateProperty("url", URL);
        idle(1000);
        assertFalse(view.isPlaying());
        media(60000);
        idle(1000);
        assertTrue(view.isPlaying());
    }

    @Test
    public void pauseResetsAndResumeReplaysUnlessPausedByTheUser() throws Exception {
        media(60000);
        component.updateProperty("url", URL);
        idle(1000);
        component.onActivityPause();
        assertFalse(view.isPlaying());
        // Resume schedules a delayed start, but the pause that follows before it runs must keep it
        // from starting.
        component.onActivityResume();
        // paused again before the delayed start: it does not start after the pause
        component.onActivityPause();
        idle(1000);
        assertFalse(view.isPlaying());
        component.onActivityResume();
        idle(1000);
        assertTrue(view.isPlaying());

        // Clicking this label sets the manual-pause flag, after which an activity pause and resume
        // must not restart playback even after 2 s; the other label starts it again.
        click("\u505c\u6b62");
        assertTrue(view.isManualPause());
        assertFalse(view.isPlaying());
        component.onActivityPause();
        component.onActivityResume();
        idle(2000);
        assertFalse(view.isPlaying());
        click("\u64ad\u653e");
        idle(1000);
        assertTrue(view.isPlaying());
    }

    @Test
    public void fullScreenButtonTakesAScreenshotWhilePlaying() throws Exception {
        media(60000);
        // Before any url is set, the click only shows a toast and fires no event.
        click("\u5168\u5c4f");
        assertEquals("\u89c6\u9891\u5c1a\u672a\u6210\u529f\u64ad\u653e", ShadowToast.getTextOfLatestToast());
        component.updateProperty("url", URL);
        idle(1000);
        click("\u5168\u5c4f");
        String path = (String) ((Map<?, ?>) events.get(0).get("detail")).get("filePath");
        File file = new File(path.substring("file://".length()));
        assertTrue(file.getParent().endsWith("/Download"));
        try (FileInputStream in = new FileInputStream(file)) {
            // FF D8 is the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // With hard decoding chosen, the next click shows a toast instead, so the event count
        // stays at 1.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(Settings.KEY_USING_MEDIA_CODEC, MediaCodecType.HARD).commit();
        click("\u5168\u5c4f");
        assertEquals("\u622a\u56fe\u4e0d\u652f\u6301\u786c\u89e3", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.size());
    }
}
