/*
 * Checks three parts of the licence check: the activity's check when no licensing service can be
 * bound, the verifier's answer to a public key that does not decode, and how stored licence values
 * are tied to a device fingerprint. Before each test, lxpHelper is given the same eight-byte salt
 * that the fingerprint test builds its fingerprints with.
 */
package com.Cytatra.LadyLayton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Cytatra.LadyLayton.licensing.DeviceFingerprint;
import com.Cytatra.LadyLayton.licensing.LicenseListener;
import com.Cytatra.LadyLayton.licensing.LicenseStore;
import com.Cytatra.LadyLayton.licensing.LicenseVerifier;
import com.Cytatra.lxp.lxpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private final byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };

    @Before
    public void setSalt() {
        // Runs before every test, so each test starts with this salt in lxpHelper, whatever
        // another test set before it.
        lxpHelper.SetSalt(salt);
    }

    @Test
    public void noLicensingServiceIsStatus4AndASecondCheckStopsTheFirst() {
        LL1Activity activity = Robolectric.buildActivity(LL1Activity.class).setup().get();
        // The check is started twice with no looper run in between. Only one service connection is
        // left unbound afterwards, so the second call ended the first call's binding.
        activity.StartLCheck();
        activity.StartLCheck();
        // Status 1 is read before the looper runs. At that point the failed bind has not been
        // reported yet.
        assertEquals(1, activity.GetLCheckStatus());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // Idling delivers the bind result. With nothing answering the licensing intent, the check
        // settles on status 4.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.GetLCheckStatus());
    }

    @Test
    public void aKeyThatDoesNotDecodeIsAnApplicationError() {
        // Uses a one-element array so the anonymous listener can store the code. It stays 0, and
        // the assertion fails, if applicationError is never called.
        final int[] error = { 0 };
        DeviceFingerprint fingerprint = new DeviceFingerprint(salt, "com.Cytatra.LadyLayton", null);
        LicenseStore store = new LicenseStore(RuntimeEnvironment.getApplication(), fingerprint);
        new LicenseVerifier(RuntimeEnvironment.getApplication(), store, "not a key").checkAccess(new LicenseListener() {
            public void allow(int reason) { }
            public void dontAllow(int reason) { }
            public void applicationError(int errorCode) { error[0] = errorCode; }
        });
        assertEquals(LicenseVerifier.ERROR_INVALID_PUBLIC_KEY, error[0]);
    }

    @Test
    public void storedDataReadUnderAnotherFingerprintCountsAsNone() {
        // Encodes "256" under this salt, package, device string and the key name "lastResponse".
        String stored = new DeviceFingerprint(salt, "com.Cytatra.LadyLayton", "device").encode("256", "lastResponse");
        assertEquals("256", new DeviceFingerprint(salt, "com.Cytatra.LadyLayton", "device").decode(stored, "lastResponse"));
        // Each line below changes exactly one input: the device string, the package, the salt, and
        // then the key name. Any one change makes decode return null rather than a wrong value.
        assertNull(new DeviceFingerprint(salt, "com.Cytatra.LadyLayton", "other").decode(stored, "lastResponse"));
        assertNull(new DeviceFingerprint(salt, "other.package", "device").decode(stored, "lastResponse"));
        assertNull(new DeviceFingerprint(new byte[] { 9 }, "com.Cytatra.LadyLayton", "device").decode(stored, "lastResponse"));
        assertNull(new DeviceFingerprint(salt, "com.Cytatra.LadyLayton", "device").decode(stored, "validUntil"));
    }
}
