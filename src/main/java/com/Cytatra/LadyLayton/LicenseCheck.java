/*
 * Wraps a LicenseVerifier for one activity. The constructor combines lxpHelper's salt, the package
 * name and the device ANDROID_ID into a DeviceFingerprint, builds a LicenseStore on the
 * application context, and creates the verifier with lxpHelper's RSA public key. startVerification
 * passes the listener to checkAccess, and stopVerification destroys the verifier; LL1Activity
 * builds a new instance for every check.
 */
package com.Cytatra.LadyLayton;

import android.provider.Settings;

import com.Cytatra.LadyLayton.licensing.DeviceFingerprint;
import com.Cytatra.LadyLayton.licensing.LicenseListener;
import com.Cytatra.LadyLayton.licensing.LicenseStore;
import com.Cytatra.LadyLayton.licensing.LicenseVerifier;
import com.Cytatra.lxp.lxpHelper;

import java.lang.ref.WeakReference;

public class LicenseCheck {

    private LicenseVerifier verifier;
    private WeakReference<LL1Activity> activityRef;

    LicenseCheck( LL1Activity activity )
    {
        activityRef = new WeakReference<LL1Activity>( activity );
        final String deviceId = Settings.Secure.getString( activity.getContentResolver(), Settings.Secure.ANDROID_ID );
        byte[]  salt = lxpHelper.GetSalt();
        String public_ = lxpHelper.GetRsaPublicKey();
        final DeviceFingerprint deviceFp = new DeviceFingerprint( salt, activity.getPackageName(), deviceId );
        final LicenseStore store = new LicenseStore( activity.getApplicationContext(), deviceFp );
        verifier = new LicenseVerifier( activity.getApplicationContext(),store, public_ );
    }

    public void stopVerification() {
        verifier.destroy();
    }

    public void startVerification( LicenseListener licenseListener ) {
        verifier.checkAccess( licenseListener );
    }
}
