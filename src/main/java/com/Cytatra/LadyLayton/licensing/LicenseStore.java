package com.Cytatra.LadyLayton.licensing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the licence server's last answer and until when it holds in SharedPreferences, encoded
 * through the device fingerprint.
 */
public class LicenseStore {
    private static final String PREFERENCES = "com.Cytatra.LadyLayton.licensing";
    private static final String KEY_RESPONSE = "lastResponse";
    private static final String KEY_VALID_UNTIL = "validUntil";

    private final SharedPreferences preferences;
    private final DeviceFingerprint fingerprint;

    public LicenseStore( Context context, DeviceFingerprint fingerprint ) {
        this.preferences = context.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE );
        this.fingerprint = fingerprint;
    }

    /**
     * Keeps the answer (LicenseVerifier.LICENSED or NOT_LICENSED) and the time in milliseconds
     * until which it holds.
     */
    public void save( int response, long validUntil ) {
        preferences.edit()
                .putString( KEY_RESPONSE, fingerprint.encode( String.valueOf( response ), KEY_RESPONSE ) )
                .putString( KEY_VALID_UNTIL, fingerprint.encode( String.valueOf( validUntil ), KEY_VALID_UNTIL ) )
                .apply();
    }

    /**
     * True while the last answer was licensed and still holds.
     */
    public boolean allowAccess() {
        return read( KEY_RESPONSE ) == LicenseVerifier.LICENSED && System.currentTimeMillis() <= read( KEY_VALID_UNTIL );
    }

    // A value that is missing or does not decode under this fingerprint counts as none (0).
    private long read( String key ) {
        String value = fingerprint.decode( preferences.getString( key, null ), key );
        return value == null ? 0 : Long.parseLong( value );
    }
}
