/*
 * Filters the requested permissions through ActivityCompat.checkSelfPermission and asks the system
 * only for those still missing, in one request tagged with REQUEST_CODE.
 */
package tv.danmaku.ijk.media.player.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks an activity for the permissions it does not hold yet:
 * {@code with(activity).permissions(...).result(result).request()}. When all are held the result
 * hears onGranted at once.
 */
public class PermissionReq {
    /**
     * The system returns the user's answer to the activity's onRequestPermissionsResult with this
     * code.
     */
    public static final int REQUEST_CODE = 1001;

    public interface Result {
        void onGranted();

        void onDenied(int requestCode);
    }

    private final Activity mActivity;
    private String[] mPermissions = new String[0];
    private Result mResult;

    private PermissionReq(Activity activity) {
        mActivity = activity;
    }

    public static PermissionReq with(Activity activity) {
        return new PermissionReq(activity);
    }

    public PermissionReq permissions(String... permissions) {
        // Replaces any earlier list; without this call the empty default makes request() report
        // onGranted at once.
        mPermissions = permissions;
        return this;
    }

    public PermissionReq result(Result result) {
        mResult = result;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (mResult != null) {
                mResult.onGranted();
            }
        } else {
            // Only the missing permissions are asked for; mResult is not called on this path, and
            // onDenied is never called within this class.
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
