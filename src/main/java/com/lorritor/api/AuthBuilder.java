/*
 * Runs face authentication on a background thread. auth takes one front-camera JPEG and uploads it
 * with the device params and the order id. On success it sends a JSON request with the returned
 * photo id and the settings to superRealAuth. The resulting string goes to the listener on the UI
 * thread: the order id on success, or a message otherwise. The static settings are shared by every
 * builder and are read only when the request is built. faceAuth also writes the global SessionInfo
 * access key.
 */
package com.lorritor.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.lorritor.LorriTorApi;
import com.lorritor.SessionInfo;
import com.lorritor.module.BaseResponse;
import com.lorritor.util.DeviceUtil;
import com.lorritor.util.FormatMessage;
import com.lorritor.util.ULog;
import com.lorritor.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face authentication for one partner order: a photo from the front camera is uploaded, then the
 * liveness request carries the order and the settings. OCR clarity, exposure detection and safe
 * mode are shared by all builders.
 */
public class AuthBuilder {
    private static final String TAG = "AuthBuilder";

    /**
     * Static and shared by every builder; 0 or false until set. Being read late, a change made
     * during a running flow can still reach its request.
     */
    private static int ocrClarityLevel;
    private static boolean exposureDetection;
    private static int liveSafeMode;

    private final String partnerOrderId;
    private final String authKey;
    private final String notifyUrl;
    private final OnResultListener listener;
    /**
     * Per instance; false unless set before faceAuth.
     */
    private boolean manualOCR;
    private boolean showConfirm;

    public AuthBuilder(String partnerOrderId, String authKey, String notifyUrl, OnResultListener listener) {
        this.partnerOrderId = partnerOrderId;
        this.authKey = authKey;
        this.notifyUrl = notifyUrl;
        this.listener = listener;
    }

    public static void setOCRClarityLevel(int level) {
        ocrClarityLevel = level;
    }

    /**
     * Stores the value sent as exposure_detection.
     */
    public static void isExposureDetection(boolean enable) {
        exposureDetection = enable;
    }

    public static void setLiveSafeMode(int mode) {
        liveSafeMode = mode;
    }

    public void isManualOCR(boolean enable) {
        manualOCR = enable;
    }

    public void isShowConfirm(boolean show) {
        showConfirm = show;
    }

    /**
     * Runs the flow off the UI thread; the listener gets the result on the UI thread.
     */
    public void faceAuth(final Activity activity) {
        // Set before the thread starts so background requests see it; it is global, so a later
        // builder's faceAuth replaces it.
        SessionInfo.setAccessKey(authKey);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Device params and requests use the application context, not the activity.
                final String result = auth(activity.getApplicationContext());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Returns one string for both outcomes: the order id on success, otherwise a fixed text, the
     * formatted service message or exception text.
     */
    private String auth(Context context) {
        byte[] photo = takePhoto();
        if (photo == null) {
            return "\u65e0\u6cd5\u6253\u5f00\u524d\u7f6e\u6444\u50cf\u5934";
        }
        Map<String, String> params = new HashMap<>();
        // Device params go in first, so the order id put after them replaces any entry with the
        // same key.
        DeviceUtil.INSTANCE.putParams(params, context);
        params.put("partner_order_id", partnerOrderId);
        BaseResponse upload = LorriTorApi.INSTANCE.uploadPhoto(photo, params);
        if (!upload.isSuccess()) {
            return FormatMessage.getInstance().formatMessage(upload);
        }

        JSONObject request = new JSONObject();
        try {
            request.put("partner_order_id", partnerOrderId);
            request.put("notify_url", notifyUrl);
            // The photo id from the upload answer ties the liveness request to the uploaded photo.
            request.put("id_photo", upload.getId_photo());
            request.put("show_confirm", showConfirm);
            request.put("manual_ocr", manualOCR);
            request.put("exposure_detection", exposureDetection);
            request.put("safe_mode", liveSafeMode);
            request.put("ocr_level", ocrClarityLevel);
        } catch (JSONException e) {
            return e.toString();
        }
        BaseResponse auth = LorriTorApi.INSTANCE.superRealAuth(context, request.toString());
        return auth.isSuccess() ? auth.getId_order() : FormatMessage.getInstance().formatMessage(auth);
    }

    /**
     * One JPEG from the front camera, or null when no camera opens or no picture comes.
     */
    private byte[] takePhoto() {
        Camera camera = Utils.openCamera(true, new Camera.CameraInfo());
        // A camera that won't open ends the flow with the fixed error text in auth.
        if (camera == null) {
            return null;
        }
        // A one-element array lets the picture callback hand back its data; the latch signals that
        // it has.
        final byte[][] photo = new byte[1][];
        final CountDownLatch taken = new CountDownLatch(1);
        try {
            // takePicture needs a running preview, so an off-screen texture serves as its target
            // and no view is shown.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    photo[0] = data;
                    taken.countDown();
                }
            });
            // Waits up to 10 s and ignores the timeout flag; on a timeout photo[0] stays null and
            // auth reports the camera error.
            taken.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            ULog.e(TAG, "takePicture " + e);
        } finally {
            // Runs on success, timeout and exception alike, so the camera is always released.
            camera.release();
        }
        return photo[0];
    }
}
