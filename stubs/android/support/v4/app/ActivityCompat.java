/*
 * Stand-in for the Android support library's ActivityCompat (its registry is not reachable here):
 * the calls the code makes, handed on to the framework.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

/**
 * Unlike the support library, there is no pre-23 fallback.
 */
public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
