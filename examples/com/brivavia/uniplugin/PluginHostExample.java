package com.brivavia.uniplugin;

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
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/**
 * Does the uni-app host's part for the plug-in: creates the activity and the host instance, calls
 * the app hook, then the plug-in's modules as JS would, forwarding permission results, and prints
 * what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    @Test
    public void faceAuth() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        new UDYhy_AppProxy().onCreate(activity.getApplication());
        AuthServer server = new AuthServer();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        UDYhySDKEngine module = new UDYhySDKEngine();
        module.mWXSDKInstance = instance;
        JSONObject options = JSONObject.parseObject("{\"authKey\":\"demo-key\",\"notificationUrl\":\"http://127.0.0.1/notify\","
                + "\"outOrderId\":\"order-20261212\",\"showInfo\":false,\"safeMode\":1}");
        final List<Object> results = new ArrayList<>();
        System.out.println("faceAuth " + options);
        module.faceAuth(options, new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("faceAuth callback: " + data);
                results.add(data);
            }
        });

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("permissions requested " + Arrays.toString(request.requestedPermissions) + " code " + request.requestCode);
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("orders kept by the service: " + server.orders.keySet());
        server.stop();
    }
}
