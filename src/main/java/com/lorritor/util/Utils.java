/*
 * Static helpers for storage paths, the keyboard, bitmaps, preferences, network state, the camera
 * and time stamps. They keep no state of their own. The only data shared between calls is the
 * "ud_cache" preferences file, where each saveSharedPref overload pairs with the getSharedPref
 * overload of the same value type.
 */
package com.lorritor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    /**
     * Prefers the external cache directory when storage is mounted and that directory exists, then
     * the internal cache, and returns an empty string when neither is available.
     */
    public static String getAppCachePath(Context context) {
        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                && context.getExternalCacheDir() != null)
            path = context.getExternalCacheDir().toString();
        else if (context.getCacheDir() != null) {
            path = context.getCacheDir().toString();
        }
        return path;
    }


    /**
     * With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays visible.
     */
    public static void hideInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 将byte[]转位bitmap
     */
    public static Bitmap bytes2Bitmap(byte[] bytes, BitmapFactory.Options options) {
        // Returns null for a null array; BitmapFactory also returns null when the bytes cannot be
        // decoded.
        if (bytes != null) {
            if (bytes.length >= 0) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        options); // ///把字节数组转化为位图
            }
        }
        return null;
    }

    /**
     * 将bitmap转位byte[]
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) { // 将位图转位字节
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 100, so any transparency in the bitmap is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();// 字节数组
    }

    /**
     * Treats the image as black and white only if, in every pixel, no two colour channels are more
     * than 50 apart. The scan stops at the first coloured pixel, and an empty bitmap counts as
     * black and white.
     */
    public static boolean isBlackWhite(Bitmap map) {
        int pixRed = 0;
        int pixGreen = 0;
        int pixBlue = 0;
        int rgbThreshold = 50;

        int height = map.getHeight();
        int width = map.getWidth();

        int color = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                color = map.getPixel(j, i);

                pixRed = Color.red(color);
                pixBlue = Color.blue(color);
                pixGreen = Color.green(color);

                if (getRGBDiff(pixRed, pixBlue, pixGreen) > rgbThreshold) {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Returns the largest difference between any two of the three channels, so the order of the
     * arguments does not matter. For 200, 180 and 120 the differences are 20, 80 and 60, giving
     * 80.
     */
    public static int getRGBDiff(int R, int G, int B) {
        int t1 = Math.max(Math.abs(R - G), Math.abs(R - G));
        int t2 = Math.max(Math.abs(R - B), Math.abs(G - B));
        return Math.max(t1, t2);
    }

    public static Bitmap base2Bitmap(String base64) throws Exception {
        // Base64.decode throws IllegalArgumentException on malformed input, and a valid string
        // that is not an image gives null.
        byte[] bb = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bb, 0, bb.length);
    }
    
    
    /**
     * apply writes to disk in the background. A read right after sees the new value from memory,
     * but the disk copy may lag.
     */
    public static void saveSharedPref(Context context, String key, String value) {
        context.getSharedPreferences("ud_cache", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
    
    public static void saveSharedPref(Context context, String key, long value) {
        context.getSharedPreferences("ud_cache", Context.MODE_PRIVATE)
                .edit().putLong(key, value).apply();
    }
    
    public static void saveSharedPref(Context context, String key, float value) {
        context.getSharedPreferences("ud_cache", Context.MODE_PRIVATE)
                .edit().putFloat(key, value).apply();
    }
    
    public static String getSharedPref(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences("ud_cache",
                Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }
    
    /**
     * Reading a key stored with a different type, such as a value saved as a string and read as a
     * long, throws ClassCastException.
     */
    public static long getSharedPref(Context context, String key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences("ud_cache",
                Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }
    
    public static float getSharedPref(Context context, String key, float defValue) {
        SharedPreferences prefs = context.getSharedPreferences("ud_cache",
                Context.MODE_PRIVATE);
        return prefs.getFloat(key, defValue);
    }

    /**
     * True as soon as any network reports CONNECTED; getAllNetworkInfo lists every network type,
     * not only the active one.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    
    /**
     * Returns null when no matching camera exists or Camera.open fails, which happens for example
     * when the camera is already in use.
     */
    public static Camera openCamera(boolean isFront, Camera.CameraInfo info) {
        Camera cam = null;
        
        int cameraID = getCameraID(isFront, info);
        if (cameraID >= 0) {
            try {
                
                cam = Camera.open(cameraID);
            } catch (Exception e) {
            }
        }
        
        return cam;
    }
    
    /**
     * With exactly one camera, id 0 is returned whatever isFront asks for. Otherwise the first
     * camera facing the requested way wins, and -1 means none does or there is no camera. info
     * ends up describing the last camera inspected, which is the chosen one on success.
     */
    public static int getCameraID(boolean isFront, Camera.CameraInfo info) {
        
        int cameraID = -1;
        
        if (null == info)
            info = new Camera.CameraInfo();
        
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 1) { // 只有1个摄像头时直接使用它
            Camera.getCameraInfo(0, info);
            cameraID = 0;
        } else {
            
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, info);
                if (isFront) {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraID = i;
                        break;
                    }
                } else {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraID = i;
                        break;
                    }
                }
            }
        }
        
        return cameraID;
    }
    
    
    /**
     * Formats the current time with the default locale and time zone; an invalid pattern throws
     * IllegalArgumentException.
     */
    public static String getCurrentTime(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(new Date(System.currentTimeMillis()));
    }
    
}
