/*
 * Robolectric tests of the permission request made by RTSPModule.startRTSP. With an
 * Activity-backed UniSDKInstance it should ask only for the permissions not yet granted, and with
 * no instance or a non-Activity context it should ask for nothing. Each test reads the shadow
 * activity's last permission request.
 */
package tv.danmaku.ijk.media.player.rtspmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTSPModuleTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RTSPModule module = new RTSPModule();

    @Test
    public void startRTSPAsksForMissingPermissions() {
        // Only read storage is granted, so the request should hold camera and write storage, in
        // that order.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.startRTSP(null);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void startRTSPAsksNothingWhenAllAreGranted() {
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.startRTSP(null);
        // Null means no permission request was made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void startRTSPWithoutAnActivityDoesNothing() {
        // The first call runs with mUniSDKInstance unset, and the second with the application
        // context, which is not an Activity.
        module.startRTSP(null);
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        module.startRTSP(null);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
