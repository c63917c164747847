/*
 * Offers a uni-app module method that runs only when the host context is an Activity. It checks
 * the camera and external storage read and write permissions, and if any one of them is missing it
 * asks for all three in a single request through PermissionReq.
 */
package tv.danmaku.ijk.media.player.rtspmodule;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import tv.danmaku.ijk.media.player.permission.PermissionReq;

public class RTSPModule extends UniModule {
    @UniJSMethod(uiThread = true)
    public void startRTSP(UniJSCallback js) {

        // The cast to Activity further down needs this check, so a null instance or a non-Activity
        // context returns without asking.
        if(null == mUniSDKInstance || !(mUniSDKInstance.getContext() instanceof Activity)){
            return;
        }
        Context context =  mUniSDKInstance.getContext();
        // A single missing permission is enough to send the request, and when all three are
        // granted nothing happens.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED ||  ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            PermissionReq.with((Activity) context).permissions(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE).result(new PermissionReq.Result() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(int requestCode) {
                }
            }).request();
        }
    }
}
