/*
 * Tests the PermissionTool, ToastUtil and Utils helpers against Robolectric shadows. Areas covered
 * are permission requests and denial dialogs, the shared toast, and bitmap conversion and colour
 * checks. Further tests cover camera selection, cache paths, preferences and other device helpers.
 * Each test works on a freshly built Activity and asserts what the shadows recorded.
 */
package com.lorritor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void requestPermissionAsksFromTheFragmentOnlyForMissingOnes() {
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment immediately, so its permission requests are recorded on
        // the host activity's shadow.
        activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // CAMERA is already granted, so only RECORD_AUDIO is requested, under code 9; the call
        // returns true because it had to ask.
        assertTrue(PermissionTool.requestPermission(fragment, both, 9));
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once both permissions are granted nothing is requested and the call returns false.
        assertFalse(PermissionTool.requestPermission(fragment, both, 9));
    }

    @Test
    public void hasDeniedPermissionSkipsThePhoneState() {
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        // Results use -1 for denied and 0 for granted. A denied READ_PHONE_STATE is ignored, so
        // the first pair gives null; in the second pair the denied CAMERA is returned.
        assertEquals(null, PermissionTool.hasDeniedPermission(asked, new int[]{-1, 0}));
        assertEquals(Manifest.permission.CAMERA, PermissionTool.hasDeniedPermission(asked, new int[]{-1, -1}));
    }

    @Test
    public void deniedDialogNamesThePermissionAndItsButtonsAct() {
        final int[] cancelled = {0};
        PermissionTool.showPermissionDeniedDialog(activity, Manifest.permission.CAMERA, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled[0]++;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(com.lorritor.R.string.super_camera_permission_grant_denied),
                shadowOf(dialog).getMessage().toString());
        // The negative button runs the given listener; button clicks are dispatched through the
        // main looper, hence the idle before the count is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancelled[0]);

        // For the storage permission with a null listener, the positive button opens the app's
        // details settings screen.
        PermissionTool.showPermissionDeniedDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void toastIsSharedUntilCancelled() {
        // ToastUtil keeps one toast across calls, so any toast left from an earlier test is
        // cancelled first.
        ToastUtil.cancel();
        ToastUtil.show(activity, "a");
        Toast first = ShadowToast.getLatestToast();
        // A second show, here by string resource, reuses the same Toast object and only changes
        // its text.
        ToastUtil.show(activity, com.lorritor.R.string.super_cancel);
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals(activity.getString(com.lorritor.R.string.super_cancel), ShadowToast.getTextOfLatestToast());
        ToastUtil.cancel();
        // After cancel, a new Toast object is created.
        ToastUtil.showCenter(activity, "b");
        assertTrue(first != ShadowToast.getLatestToast());
    }

    @Test
    public void bitmapsBytesAndBase64RoundTrip() throws Exception {
        Bitmap grey = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        // A 4x4 grey bitmap is compressed to bytes and decoded back, both directly and through
        // Base64, and keeps its size.
        byte[] jpeg = Utils.bitmap2Bytes(grey);
        assertEquals(4, Utils.bytes2Bitmap(jpeg, null).getWidth());
        assertEquals(4, Utils.base2Bitmap(Base64.encodeToString(jpeg, Base64.DEFAULT)).getHeight());
        // Grey counts as black and white, and one red pixel out of 16 is enough to change that.
        assertTrue(Utils.isBlackWhite(grey));
        grey.setPixel(3, 3, Color.RED);
        assertFalse(Utils.isBlackWhite(grey));
        // getRGBDiff(200, 100, 120) gives 100, which equals the largest argument less the
        // smallest.
        assertEquals(100, Utils.getRGBDiff(200, 100, 120));
    }

    @Test
    public void cameraIdFollowsFacingUnlessThereIsOnlyOne() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // With a single back camera, its id 0 is returned even though the front is requested.
        ShadowCamera.addCameraInfo(0, back);
        assertEquals(0, Utils.getCameraID(true, null));
        ShadowCamera.addCameraInfo(1, back);
        // With two back cameras and no front one, the lookup gives -1.
        assertEquals(-1, Utils.getCameraID(true, null));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(2, front);
        // Adding a front camera at id 2 makes 2 the answer.
        assertEquals(2, Utils.getCameraID(true, null));
        assertNotNull(Utils.openCamera(false, null));
    }

    @Test
    public void deviceHelpersReadTheContext() {
        assertEquals(activity.getCacheDir().toString(), Utils.getAppCachePath(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without mounted external storage the internal cache directory is used; once storage is
        // mounted, the external cache directory is used.
        assertEquals(activity.getExternalCacheDir().toString(), Utils.getAppCachePath(activity));
        Utils.saveSharedPref(activity, "s", "v");
        Utils.saveSharedPref(activity, "l", 5L);
        Utils.saveSharedPref(activity, "f", 1.5f);
        assertEquals("v", Utils.getSharedPref(activity, "s", ""));
        // Each value is read back with its own type, given a default of the same type: a long 5
        // and a float 1.5.
        assertEquals(5L, Utils.getSharedPref(activity, "l", 0L));
        assertEquals(1.5f, Utils.getSharedPref(activity, "f", 0f), 0);
        assertTrue(Utils.isNetworkAvailable(activity));
        // Formatting with the pattern yyyy gives the current year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), Utils.getCurrentTime("yyyy"));

        View view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The InputMethodManager shadow records the keyboard as shown and then hidden; hideInput
        // takes the view's window token rather than the view.
        Utils.showInput(activity, view);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        Utils.hideInput(activity, view.getWindowToken());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
