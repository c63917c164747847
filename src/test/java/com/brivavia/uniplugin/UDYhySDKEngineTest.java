/*
 * Robolectric tests for the faceAuth entry point of UDYhySDKEngine. Each test builds a fresh
 * AuthServer and a set-up Activity wrapped in a WXSDKInstance, and registers a front-facing
 * camera. It then calls faceAuth with JSON options and checks what reaches the JSCallback. The
 * result arrives asynchronously, so values are collected in a list and awaitResult polls while
 * draining the main looper. Permission tests deliver the grant or denial to
 * onRequestPermissionsResult by hand. The last test checks that UDYhy_AppProxy.onCreate starts no
 * activity.
 */
package com.brivavia.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lorritor.server.AuthServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class UDYhySDKEngineTest {
    private AuthServer server;
    private Activity activity;
    private UDYhySDKEngine module;
    /**
     * Every value passed to the callback, in call order; tests assert its size to catch a callback
     * that fires more than once.
     */
    private final List<Object> results = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            results.add(data);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new AuthServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new UDYhySDKEngine();
        // mWXSDKInstance is assigned directly so that faceAuth sees the Activity as its context;
        // nonActivityContextIsReported swaps in the Application instead.
        module.mWXSDKInstance = new WXSDKInstance(activity);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing so the front-camera check passes;
        // noFrontCameraIsReported clears it again.
        ShadowCamera.addCameraInfo(0, front);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the common options from authKey, notificationUrl and outOrderId. A non-empty extra
     * must start with a comma: options(",\"safeMode\":2") yields the three keys followed by
     * "safeMode":2, and options("") just closes the object.
     */
    private static JSONObject options(String extra) {
        return JSONObject.parseObject("{\"authKey\":\"k1\",\"notificationUrl\":\"http://127.0.0.1/n\",\"outOrderId\":\"o-7\"" + extra + "}");
    }

    private void awaitResult() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, and idles the main looper each round
        // so callbacks posted there can run. It returns as soon as one result arrives and does not
        // fail on timeout, leaving that to the asserts.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads the request that faceAuth made and grants CAMERA in the shadow. It then reports the
     * grant to the module with the same request code and permissions, as the system would.
     */
    private ShadowActivity.PermissionsRequest grantRequested() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return request;
    }

    @Test
    public void faceAuthAsksForCameraThenGivesTheServiceOrderIdWithTheOptions() throws Exception {
        module.faceAuth(options(",\"showInfo\":false,\"safeMode\":2,\"clearnessType\":1"), callback);
        ShadowActivity.PermissionsRequest request = grantRequested();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        awaitResult();

        assertEquals(1, results.size());
        String orderId = (String) results.get(0);
        // The callback value is the service's order id, which is also the key under which the
        // server recorded the order.
        org.json.JSONObject order = server.orders.get(orderId);
        assertEquals("o-7", order.getString("partner_order_id"));
        assertEquals("http://127.0.0.1/n", order.getString("notify_url"));
        // showInfo false maps to show_confirm, safeMode to safe_mode and clearnessType to
        // ocr_level, and the server holds every value as a string; manual_ocr is true although the
        // options never set it.
        assertEquals("false", order.getString("show_confirm"));
        assertEquals("true", order.getString("manual_ocr"));
        assertEquals("2", order.getString("safe_mode"));
        assertEquals("1", order.getString("ocr_level"));
    }

    @Test
    public void grantedCameraStartsAtOnceAndServiceErrorsReachTheCallback() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is already granted, so no request is made. These minimal options lack outOrderId,
        // so the server's error message, ending in [partner_order_id], is handed to the callback
        // unchanged.
        module.faceAuth(JSONObject.parseObject("{\"authKey\":\"k1\"}"), callback);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        awaitResult();
        assertEquals("\u5546\u6237\u8bf7\u6c42\u53c2\u6570\u6821\u9a8c\u9519\u8bef[partner_order_id]", results.get(0));
    }

    @Test
    public void deniedCameraIsReported() throws Exception {
        module.faceAuth(options(""), callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A grant under the unrelated request code 7 must be ignored, so results holds only the
        // single denial message.
        module.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A fixed wait is used instead of awaitResult, which would return at once because a result
        // is already present; the pause gives any stray second callback time to appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals("the camera permission is denied", results.get(0));
    }

    @Test
    public void noFrontCameraIsReported() throws Exception {
        ShadowCamera.clearCameraInfo();
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        module.faceAuth(options(""), callback);
        awaitResult();
        assertEquals("\u65e0\u6cd5\u6253\u5f00\u524d\u7f6e\u6444\u50cf\u5934", results.get(0));
    }

    @Test
    public void nonActivityContextIsReported() {
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.faceAuth(options(""), callback);
        // The non-Activity check fails synchronously, so no waiting is needed before the assert.
        assertEquals("the context is not instanceof Activity", results.get(0));
    }

    @Test
    public void appHookStartsWithoutTouchingTheApplication() {
        new UDYhy_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
