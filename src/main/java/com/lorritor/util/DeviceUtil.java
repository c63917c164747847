/*
 * Gathers device and app identifiers and merges them into request payloads for the server. The
 * single INSTANCE caches each identifier in a field the first time it is read and returns the
 * cached value after that. A value that came back null, for example because a permission check
 * failed, is read again on the next call. createRequest and createOCRRequest add these fields, the
 * root check and the three public risk fields to the caller's JSON, then URL-encode most values
 * before pairing the body with a URL from Constants in an ApiRequest. putParams writes a smaller
 * set of the same fields into a plain map without encoding.
 */
package com.lorritor.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorritor.ApiRequest;
import com.lorritor.ProductFlagHelper;
import com.lorritor.SessionInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public enum DeviceUtil {
    INSTANCE;

    private static final String kSystemRootStateEnable = "1"; // root
    private static final String kSystemRootStateDisable = "0";// not root
    /**
     * Cache for the root check. Empty means it has not run yet; otherwise it holds "1" or "0" for
     * the rest of the process, so a su binary added later is not noticed.
     */
    private static String systemRootState = "";
    /**
     * These three public fields are written from outside and copied into every request that
     * createRequest and createOCRRequest build. While one is null, JSONObject.put removes that
     * key, so the request simply lacks it.
     */
    public JSONObject device_info;
    public String divid_risk;
    public String checkid_risk;

    /**
     * 检测Android Root权限
     */
    public static String isRootSystem() {
        // Returns the cached result, so the file system is probed only on the first call.
        if (!"".equals(systemRootState)) {
            return systemRootState;
        }
        try {
            File f = null;
            // Looks for a file named su in each of these five directories in turn. The first hit
            // marks the device as rooted, and any exception during the probe falls through to "0".
            final String kSuSearchPaths[] = {"/system/bin/", "/system/xbin/",
                    "/system/sbin/", "/sbin/", "/vendor/bin/"};
            for (int i = 0; i < kSuSearchPaths.length; i++) {
                f = new File(kSuSearchPaths[i] + "su");
                if (f != null && f.exists()) {
                    systemRootState = kSystemRootStateEnable;
                    return systemRootState;
                }
            }
        } catch (Exception e) {
        }
        systemRootState = kSystemRootStateDisable;
        return systemRootState;
    }

    private String app_id;
    private String machine_id;
    private String app_name;
    private String phone_number;
    private String imei;
    private String imsi;
    private String mac_address;
    private String ssid;

    /**
     * Guards only the machine id so that concurrent callers compute it once; the other cached
     * fields are read and written without it.
     */
    private Lock mLock = new ReentrantLock();

    /**
     * Fills the caller's map with the device fields and overwrites entries that have the same
     * keys. Unlike the request builders, it adds no session or risk fields and does no URL
     * encoding, and a missing identifier is handed to the map as null.
     */
    public void putParams(Map<String, String> params, Context application) {
        params.put("transcode", "1000");
        params.put("id_machine", getMachineId(application));   // 设备唯一标识。
        params.put("flag_chnl", "1");
        params.put("ver_sdk", "V4.0.LL190509.20190522");
        params.put("manufacturer", Build.MANUFACTURER);   // 手机品牌
        params.put("app_id", getAppId(application));
        params.put("app_name", getAppName(application));
        params.put("imei_mob", getIMEI(application));
        params.put("imsi_mob", getIMSI(application));
        params.put("mac_address", getMacAddress(application));
        params.put("wifi_name", getSSID(application));
        params.put("dri_name", Build.MODEL); //  手机型号
        params.put("and_root", isRootSystem());
    }

    /**
     * Parses paramString as a JSON object, which throws JSONException if the string is malformed.
     * The session, product and device fields are then added on top, so any caller key with the
     * same name is replaced.
     */
    public ApiRequest createRequest(Context context, String paramString, String transCode, String service) throws JSONException {
        JSONObject requestJson = new JSONObject(paramString);
        requestJson.put("transcode", transCode);
        requestJson.put("id_machine", getMachineId(context));  // 设备唯一标识。
        requestJson.put("platform", "1");
        requestJson.put("noProduct", ProductFlagHelper.getNoProduct(transCode));
        requestJson.put("access_key", SessionInfo.getAccessKey());
        requestJson.put("device_id", SessionInfo.getDeviceId());
        // When the session has no device id, an empty fp_msg is added; createOCRRequest puts the
        // session error code and message there instead.
        if (TextUtils.isEmpty(SessionInfo.getDeviceId())) {
            requestJson.put("fp_msg", "");
        }
        requestJson.put("flag_chnl", "1");
        requestJson.put("ver_sdk", "V4.0.LL190509.20190522");
        requestJson.put("manufacturer", Build.MANUFACTURER);   // 手机品牌
        requestJson.put("app_id", getAppId(context));
        requestJson.put("app_name", getAppName(context));
        requestJson.put("imei_mob", getIMEI(context));
        requestJson.put("imsi_mob", getIMSI(context));
        requestJson.put("mac_address", getMacAddress(context));
        requestJson.put("wifi_name", getSSID(context));
        requestJson.put("dri_name", Build.MODEL); //  手机型号
        requestJson.put("and_root", isRootSystem());
        requestJson.put("divid_risk",divid_risk);
        requestJson.put("checkid_risk",checkid_risk);
        requestJson.put("device_info",device_info);

        // URL-encodes each value in place as UTF-8 text, except for the three listed keys.
        // optString first turns non-string values into text, so the number 5 becomes "5", and "a
        // b" becomes "a+b". device_info stays a nested object in the output.
        Iterator<String> iterator = requestJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                if (!"timer_active".equals(key) && !"photo_active".equals(key) && !"device_info".equals(key)) {
                    requestJson.put(key, URLEncoder.encode(requestJson.optString(key, ""), "utf-8"));
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return new ApiRequest(Constants.getRequestUrl(service), requestJson.toString());
    }

    /**
     * Collects the same device fields as createRequest, but in a separate fp_info object nested
     * inside the caller's JSON. The caller's own values are left unencoded, and the URL comes from
     * the OCR lookup in Constants.
     */
    public ApiRequest createOCRRequest(Context context, String paramString, String transCode, String service) throws JSONException {
        ULog.i("DeviceUtil", "驾驶证OCR参数");
        JSONObject requestJson = new JSONObject(paramString);
        JSONObject fpInfoJson = new JSONObject();
        fpInfoJson.put("transcode", transCode);
        fpInfoJson.put("id_machine", getMachineId(context));  // 设备唯一标识。
        fpInfoJson.put("platform", "1");
        fpInfoJson.put("noProduct", ProductFlagHelper.getNoProduct(transCode));
        fpInfoJson.put("access_key", SessionInfo.getAccessKey());
        fpInfoJson.put("device_id", SessionInfo.getDeviceId());
        if (TextUtils.isEmpty(SessionInfo.getDeviceId())) {
            fpInfoJson.put("fp_msg", "errorCode " + SessionInfo.getErrorCode() + ", errorMsg " + SessionInfo.getErrorMsg());
        }
        fpInfoJson.put("flag_chnl", "1");
        fpInfoJson.put("ver_sdk", "V4.0.LL190509.20190522");
        fpInfoJson.put("manufacturer", Build.MANUFACTURER);   // 手机品牌
        fpInfoJson.put("app_id", getAppId(context));
        fpInfoJson.put("app_name", getAppName(context));
        fpInfoJson.put("imei_mob", getIMEI(context));
        fpInfoJson.put("imsi_mob", getIMSI(context));
        fpInfoJson.put("mac_address", getMacAddress(context));
        fpInfoJson.put("wifi_name", getSSID(context));
        fpInfoJson.put("dri_name", Build.MODEL); //  手机型号
        fpInfoJson.put("and_root", isRootSystem());
        fpInfoJson.put("divid_risk",divid_risk);
        fpInfoJson.put("checkid_risk",checkid_risk);
        fpInfoJson.put("device_info",device_info);

        Iterator<String> iterator = fpInfoJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                if (!"timer_active".equals(key) && !"photo_active".equals(key) && !"device_info".equals(key)) {
                    fpInfoJson.put(key, URLEncoder.encode(fpInfoJson.optString(key, ""), "utf-8"));
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Added after the encoding loop, so fp_info stays a nested object and replaces any fp_info
        // key the caller supplied.
        requestJson.put("fp_info",fpInfoJson);
        return new ApiRequest(Constants.getOCRRequestUrl(service), requestJson.toString());
    }

    /**
     * Before Android M, permissions are granted at install time, so this returns true; an
     * exception thrown by the check is also treated as granted.
     */
    private boolean isGrantedPermissions(Context c, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (ActivityCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } catch (Exception e) {
            }
        }
        return true;
    }


    private String getIMEI(Context context) {
        // Only a non-null result is cached. If READ_PHONE_STATE is missing, this returns null now
        // and tries again once the permission is granted.
        if (imei == null) {
            if (isGrantedPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = manager.getDeviceId();
            }
        }
        return imei;
    }

    private String getIMSI(Context context) {
        if (imsi == null) {
            if (isGrantedPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imsi = manager.getSubscriberId();
            }
        }
        return imsi;
    }

    /**
     * Computes the id once under mLock and returns the cached value afterwards, even if
     * permissions granted later would give a different input.
     */
    private String getMachineId(Context context) {
        try {
            mLock.lock();
            if (machine_id == null) {
                machine_id = getDeviceMachineId(context);
            }
            return machine_id;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Builds a stable id from IMEI followed by IMSI, falls back to the MAC address when both are
     * empty, and returns "NotGrant" when none of them is available. The string's hashCode fills
     * both halves of a UUID, so the same input always yields the same id. For a hash of
     * 0x12345678, the result is 00000000-1234-5678-1234-567812345678.
     */
    private String getDeviceMachineId(Context context) {
        String imei = getIMEI(context);
        String imsi = getIMSI(context);
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }
        String deviceId = imei + imsi;
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getMacAddress(context);
        }
        if (TextUtils.isEmpty(deviceId)) {
            return "NotGrant";
        }
        UUID deviceUUID = new UUID(deviceId.hashCode(), ((long) deviceId.hashCode() << 32) | deviceId.hashCode());
        return deviceUUID.toString();
    }

    private String getMacAddress(Context context) {
        if (mac_address == null) {
            // Reads only when the READ_PHONE_STATE check passes; a null connection info leaves the
            // cache empty so the next call retries.
            if (isGrantedPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    mac_address = wi.getMacAddress();
                }
            }
        }
        return mac_address;
    }

    private String getSSID(Context context) {
        if (ssid == null) {
            if (isGrantedPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                // Double quotes are removed, so an SSID reported as "Home" is cached as Home.
                if (wi != null)
                    ssid = wi.getSSID().replaceAll("\"", "");
            }
        }
        return ssid;
    }

    /**
     * Public, unlike the other getters. It is cached the same way and stays null while the
     * permission is missing or no number is available.
     */
    public String getPhoneNumber(Context context) {
        if (phone_number == null) {
            if (isGrantedPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                phone_number = tm.getLine1Number();
            }
        }
        return phone_number;
    }

    /**
     * The cast assumes the label is a String; the name is cached from the first context passed in.
     */
    private String getAppName(Context context) {
        if (app_name == null) {
            ApplicationInfo info = context.getApplicationInfo();
            app_name = (String) context.getPackageManager().getApplicationLabel(info);
        }
        return app_name;
    }

    private String getAppId(Context context) {
        if (app_id == null) {
            app_id = context.getPackageName();
        }
        return app_id;
    }

}
