package com.lorritor;

/**
 * What the current auth session sends with each request. The access key is the partner's auth
 * key; no device fingerprint is taken here, so the device id and its error stay unset.
 */
public class SessionInfo {
    /**
     * Static, so there is one session per process: a new faceAuth replaces the key for every later
     * request.
     */
    private static String accessKey;
    private static String deviceId;
    private static String errorCode;
    private static String errorMsg;

    public static String getAccessKey() {
        return accessKey;
    }

    public static void setAccessKey(String key) {
        accessKey = key;
    }

    /**
     * No code in this class sets the device id or the error fields, so these getters always return
     * null.
     */
    public static String getDeviceId() {
        return deviceId;
    }

    public static String getErrorCode() {
        return errorCode;
    }

    public static String getErrorMsg() {
        return errorMsg;
    }
}
