/*
 * Helpers around Android runtime permissions. requestPermission asks only for those of the given
 * permissions that are still missing. hasDeniedPermission reads the permission and grant arrays
 * that Android returns for such a request. showPermissionDeniedDialog explains a refusal and
 * offers the app's system settings page. The first two work on plain arrays and return values,
 * while the dialog is bound to an Activity and its string resources.
 */
package com.lorritor.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.lorritor.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionTool {



    private final static String TAG = "PermissionTool";



    /**
     * 获取权限
     * @param fragment  调用权限弹窗方法的fragment
     * @param permissions   需要获取的权限
     * @param reqCode     请求码
     */
    public static boolean requestPermission(Fragment fragment, String[] permissions, int reqCode) {
        // Returns true only when a request was actually launched, that is on Android M or later
        // with at least one permission missing. It returns false below M, when everything is
        // already granted, or when any call inside throws.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result;
                // Collects only the permissions not yet granted, so the system is asked for just
                // those, in the order given.
                List<String> currentPermissions = new ArrayList<>(permissions.length);
                for (String permission:permissions) {
                    //       该方法返回的value值：
                    //1、如果对应的权限被授权，返回false,则不做处理
                    //2、第一次调用方法并且该权限没有被授权，返回false,则不做处理
                    //3、之前调用方法，并且用户勾选了"是否提示"但仍然没有授权，该方法返回true
                    boolean shouldShowRequestPermissionRationale
                            = ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission);
                    result = ActivityCompat.checkSelfPermission(fragment.getActivity(), permission);
                    boolean noHas = ActivityCompat.checkSelfPermission(fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED;
                    ULog.i(TAG, "noHas " + noHas);
                    ULog.i(TAG, "result "+result);
                    ULog.i(TAG,"permission "+permission);
                    if (noHas){
                        currentPermissions.add(permission);
                    }

                }
                ULog.i(TAG,"permission size "+currentPermissions.size());
                if (currentPermissions.size() != 0) {
                    // The request goes through the host Activity, so the result is delivered to
                    // that Activity's onRequestPermissionsResult together with reqCode.
                    ActivityCompat.requestPermissions(fragment.getActivity(), currentPermissions.toArray(new String[currentPermissions.size()]), reqCode);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否有权限未授权
     */
    public static  String hasDeniedPermission(String[] permissions, int[] grantResults) {
        // Walks only as far as the shorter array and skips READ_PHONE_STATE. It returns the first
        // other permission whose result is not granted, or null when there is none. For [CAMERA,
        // READ_PHONE_STATE] with [granted, denied], it returns null.
        int length = Math.min(permissions.length, grantResults.length);
        for (int i = 0; i < length; i++) {
            if (i < permissions.length
                    && permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                continue;
            }
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return permissions[i];
            }
        }
        return null;
    }
    /**
     * 权限申请失败
     * @param activity  activity
     * @param permission  申请的权限
     * @param clickListener   点击取消的回调
     */
    public static void showPermissionDeniedDialog(final Activity activity, String permission, final DialogInterface.OnClickListener clickListener) {
        // Only camera, external storage write, audio recording and phone state have messages; any
        // other permission gets an empty message.
        String message = "";

        if (permission.equals(Manifest.permission.CAMERA)){
            message = activity.getString(R.string.super_camera_permission_grant_denied);
        }else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            message = activity.getString(R.string.super_write_permission_grant_denied);
        }else if (permission.equals(Manifest.permission.RECORD_AUDIO)){
            message = activity.getString(R.string.super_record_permission_grant_denied);
        }else if (permission.equals(Manifest.permission.READ_PHONE_STATE)){
            message = activity.getString(R.string.super_phone_permission_grant_denied);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.super_setting,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                // Opens this app's details page in system settings, where the user
                                // can grant the permission by hand.
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                                dialog.cancel();

                            }
                        })
                .setNegativeButton(R.string.super_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Dismisses the dialog first, then passes the same dialog and
                                // button id to the caller's listener, which may be null.
                                dialog.cancel();
                                if (null != clickListener){
                                    clickListener.onClick(dialog, id);
                                }

                            }
                        });
        final Dialog dialog  = builder.create();
        dialog.show();
    }

}
