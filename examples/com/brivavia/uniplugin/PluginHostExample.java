package com.brivavia.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lorritor.server.AuthServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.danmaku.ijk.media.player.rtspmodule.RTSPModule;
import tv.danmaku.ijk.media.player.rtspmodule.RTSPPlayerView;

/**
 * Does the uni-app host's part for the plug-in: creates the activity and the host instance, calls
 * the app hook, then the plug-in's modules as JS would, forwarding permission results, and prints
 * what comes back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    @Test
    public void faceAuth() throws Exception {
        // setup() takes the activity through create, start and resume, so it is live when the
        // module requests permissions from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        // The app hook runs before any module call, as it would at application start.
        new UDYhy_AppProxy().onCreate(activity.getApplication());
        // Created before the module call and stopped at the end; its orders map is printed
        // afterwards to show what it kept.
        AuthServer server = new AuthServer();
        // Robolectric has no cameras by default; registering id 0 as front-facing lets a lookup
        // for a front camera find one.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        UDYhySDKEngine module = new UDYhySDKEngine();
        // The host normally injects this instance; it must be set by hand before any module call.
        module.mWXSDKInstance = instance;
        // The same keys the JS caller passes, parsed with fastjson as the bridge would deliver
        // them.
        JSONObject options = JSONObject.parseObject("{\"authKey\":\"demo-key\",\"notificationUrl\":\"http://127.0.0.1/notify\","
                + "\"outOrderId\":\"order-20261212\",\"showInfo\":false,\"safeMode\":1}");
        // The wait loop below ends as soon as this list is non-empty.
        final List<Object> results = new ArrayList<>();
        System.out.println("faceAuth " + options);
        module.faceAuth(options, new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("faceAuth callback: " + data);
                results.add(data);
            }
        });

        // Reads the last requestPermissions call recorded on the shadow activity; if the module
        // made none this is null and the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("permissions requested " + Arrays.toString(request.requestedPermissions) + " code " + request.requestCode);
        // Updates the shadow's permission state so later permission checks return granted;
        // Robolectric does not call the module back, hence the forwarding below.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // Forwards the result as the host activity would, echoing the request code the module
        // chose.
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Polls at most 200 × 50 ms = 10 s, idling the main looper each round so callbacks posted
        // to it run; it stops early once a result arrives.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("orders kept by the service: " + server.orders.keySet());
        server.stop();
    }

    @Test
    public void rtsp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // fireEvent is overridden to print every event and check the file it names.
        UniSDKInstance instance = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                System.out.println("event " + type + " " + params);
                String path = String.valueOf(((Map<?, ?>) params.get("detail")).get("filePath")).substring("file://".length());
                // available() is read before read(), so the printed count covers the whole file; a
                // JPEG gives "FFD8", and head[0] shows as 00 when nothing could be read.
                byte[] head = new byte[2];
                try (FileInputStream in = new FileInputStream(path)) {
                    System.out.println("  file holds " + in.available() + " bytes, starting "
                            + String.format("%02X%02X", in.read(head) > 0 ? head[0] : 0, head[1]) + " (JPEG starts FFD8)");
                } catch (Exception e) {
                    System.out.println("  file unreadable: " + e);
                }
            }
        };

        RTSPModule module = new RTSPModule();
        module.mUniSDKInstance = instance;
        // No permission result is forwarded in this test; the request recorded just after only
        // shows what startRTSP asked for.
        module.startRTSP(new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("startRTSP callback: " + data);
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("startRTSP requested " + Arrays.toString(request.requestedPermissions));

        String url = "rtsp://127.0.0.1:8554/live";
        // ShadowMediaPlayer fails any data source without registered media info; this one has a
        // 600000 ms duration and a 100 ms preparation delay, keyed on the same activity and Uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(600000, 100));
        RTSPPlayerView component = new RTSPPlayerView(instance, null, null);
        // Setting the view as content attaches it to the activity's window.
        activity.setContentView(component.createView());
        component.updateProperty("url", url);
        // Advances the paused main looper's clock 1200 ms, well past the 100 ms preparation delay,
        // so scheduled player callbacks run before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        System.out.println("playing " + url + ": " + component.getHostView().isPlaying());

        ArrayList<View> full = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text views whose text contains the escaped label, ignoring
        // case; get(0) below throws if none matched.
        component.getHostView().findViewsWithText(full, "\u5168\u5c4f", View.FIND_VIEWS_WITH_TEXT);
        System.out.println("clicking the full-screen button");
        full.get(0).performClick();
        // Called as the host would when the activity is destroyed.
        component.onActivityDestroy();
    }
}
