/*
 * Checks the device details that InfoRetriever reports under a fixed screen configuration, with
 * fingerprint hardware present but nothing enrolled. It also checks that gathering them requests
 * the phone-state permission from the activity.
 */
package id.mit.android.enggano.serivicecore.util;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * w360dp-h640dp at xxhdpi, three times the base density or 480 dpi, gives 1080 by 1920 pixels,
 * which the report shows as 1920x1080.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class InfoRetrieverTest {

    @Test
    public void returnsDeviceDetailsAndAsksForPhoneState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints =
                Shadow.extract(activity.getSystemService(FingerprintManager.class));
        // Hardware is detected but no fingerprints are enrolled, a state reported as Not enrolled.
        fingerprints.setIsHardwareDetected(true);

        Map<String, String> info = InfoRetriever.getDeviceInfo(activity);

        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.get("os_version"));
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals(Build.BRAND, info.get("brand"));
        assertEquals("1920x1080", info.get("screen_size"));
        // Horizontal and vertical density are printed as floats, 480.0 each at xxhdpi.
        assertEquals("480.0x480.0", info.get("screen_density"));
        assertEquals("Not enrolled", info.get("fingerprint_support"));
        // The last permission request made on the activity must ask for READ_PHONE_STATE alone.
        assertArrayEquals(new String[] {READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
