/*
 * Runs a face authentication flow from JavaScript and reports the outcome through a JS callback.
 * The public faceAuth stores the options and callback in fields and checks that the host context
 * is an Activity. On Android M and later it then asks for the camera permission before going on.
 * The private faceAuth reads the options, configures an AuthBuilder and starts it on that
 * Activity. When a permission prompt interrupts the flow, onRequestPermissionsResult resumes it
 * from the stored fields, so both entry paths end in the same call.
 */
package com.brivavia.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnResultListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

/**
 * @description uniapp版本人脸认证引擎
 */
public class UDYhySDKEngine extends WXSDKEngine.DestroyableModule {
	private static final String TAG = "UDYhySDKEngine";
	private JSONObject mOptions;
	private JSCallback mCallback;
	private AuthBuilder mAuthBuilder;
	private Activity act;
	/**
	 * Defaults used when an option key is absent. These fields are never reset, so a value given
	 * in one call stays in effect for later calls that omit the key.
	 */
	private boolean isShowConfirm = true;
	private boolean isManualOCR = true;
	private boolean isExposureDetection = true;
	private int safeMode = 0;
	private int ocr_level = 0;

	/**
	 * Keys read from the JS options object. The constant names differ from the key strings, for
	 * example OCR_LEVEL reads "clearnessType".
	 */
	private static final String PUB_KEY = "authKey";
	private static final String NOTIFY_URL = "notificationUrl";
	private static final String PARTNER_ORDER_ID = "outOrderId";
	private static final String SHOW_INFO = "showInfo";
	private static final String IS_MANUAL_OCR = "isManualOCR";
	private static final String IS_EXPOSURE_DETECTION = "isExposureDetection";
	private static final String SAFE_MODE = "safeMode";
	private static final String OCR_LEVEL = "clearnessType";

	@JSMethod(uiThread = true)
	public void faceAuth(JSONObject options, JSCallback callback) {
		// Kept in fields so the permission callback can resume with the same inputs after the
		// prompt.
		this.mOptions = options;
		this.mCallback = callback;
		Context context = mWXSDKInstance.getContext();
		if (context instanceof Activity) {
			act = (Activity) context;
			if (act != null) {
				// Below Android M the camera permission is granted at install time, so
				// authentication starts at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int permissionCamera = ActivityCompat.checkSelfPermission(act, android.Manifest.permission.CAMERA);
					if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
						// The flow stops here and continues in onRequestPermissionsResult, which
						// checks for this same request code 100.
						ActivityCompat.requestPermissions(act, new String[]{android.Manifest.permission.CAMERA}, 100);
					} else {
						faceAuth();
					}
				} else {
					faceAuth();
				}
			} else {
				mCallback.invoke("get activity failed");
			}
		} else {
			callback.invoke("the context is not instanceof Activity");
		}
	}

	private void faceAuth() {
		try {
			// Absent keys give null strings, which are passed to the AuthBuilder constructor
			// unchanged.
			String authKey = mOptions.getString(PUB_KEY);
			String notificationUrl = mOptions.getString(NOTIFY_URL);
			String outOrderId = mOptions.getString(PARTNER_ORDER_ID);
			if (mOptions.containsKey(SHOW_INFO)) {
				// A key that is present with a null value reads as false here, not as the default
				// true.
				isShowConfirm = mOptions.getBooleanValue(SHOW_INFO);
			}
			if (mOptions.containsKey(IS_MANUAL_OCR)) {
				isManualOCR = mOptions.getBooleanValue(IS_MANUAL_OCR);
			}
			if (mOptions.containsKey(IS_EXPOSURE_DETECTION)) {
				isExposureDetection = mOptions.getBooleanValue(IS_EXPOSURE_DETECTION);
			}

			if (mOptions.containsKey(SAFE_MODE)) {
				safeMode = mOptions.getIntValue(SAFE_MODE);
			}

			if (mOptions.containsKey(OCR_LEVEL)) {
				ocr_level = mOptions.getIntValue(OCR_LEVEL);
			}

			// The listener hands the result order ID straight to the JS callback.
			mAuthBuilder = new AuthBuilder(outOrderId, authKey, notificationUrl, new OnResultListener() {
				@Override
				public void onResult(String orderId) {
					mCallback.invoke(orderId);
				}
			});
			// Three settings go through static AuthBuilder calls and two through the instance; all
			// are applied before faceAuth(act) starts the flow.
			AuthBuilder.setOCRClarityLevel(ocr_level);
			AuthBuilder.isExposureDetection(isExposureDetection);
			AuthBuilder.setLiveSafeMode(safeMode);
			mAuthBuilder.isManualOCR(isManualOCR);
			mAuthBuilder.isShowConfirm(isShowConfirm);
			mAuthBuilder.faceAuth(act);
		} catch (Exception e) {
			// Any exception from reading options or starting authentication is returned to JS as
			// its toString text.
			e.printStackTrace();
			mCallback.invoke(e.toString());
		}
	}

	@Override
	public void destroy() {
		mAuthBuilder = null;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request 100 is handled; a denial is reported to the callback.
		if (requestCode == 100) {
			//判断返回值与申请的是否一致
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Resumes with the options and callback saved by the public faceAuth.
				faceAuth();
			} else {
				mCallback.invoke("the camera permission is denied");
			}
		}

	}
}
