package com.Cytatra.LadyLayton.licensing;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the values that LicenseStore keeps with an AES key made from the salt, the package name
 * and the device's ANDROID_ID, so that data written under one of them does not decode under
 * another.
 */
public class DeviceFingerprint {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec key;

    public DeviceFingerprint( byte[] salt, String packageName, String deviceId ) {
        try {
            MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
            digest.update( salt );
            // deviceId may be null; it then takes part as the text "null".
            digest.update( ( packageName + "\n" + deviceId ).getBytes( "UTF-8" ) );
            key = new SecretKeySpec( digest.digest(), 0, 16, "AES" );
        } catch( java.lang.Exception e ) {
            throw new IllegalStateException( e );
        }
    }

    /**
     * Encodes value as stored under name: a random IV followed by the cipher text of name and
     * value, in Base64.
     */
    public String encode( String value, String name ) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes( iv );
            Cipher cipher = Cipher.getInstance( CIPHER );
            cipher.init( Cipher.ENCRYPT_MODE, key, new IvParameterSpec( iv ) );
            byte[] body = cipher.doFinal( ( name + "\n" + value ).getBytes( "UTF-8" ) );
            byte[] data = new byte[iv.length + body.length];
            System.arraycopy( iv, 0, data, 0, iv.length );
            System.arraycopy( body, 0, data, iv.length, body.length );
            return Base64.encodeToString( data, Base64.NO_WRAP );
        } catch( java.lang.Exception e ) {
            throw new IllegalStateException( e );
        }
    }

    /**
     * Returns the value stored under name, or null when data is null or was not written under
     * this fingerprint and name.
     */
    public String decode( String data, String name ) {
        if( data == null ) {
            return null;
        }
        try {
            byte[] raw = Base64.decode( data, Base64.NO_WRAP );
            Cipher cipher = Cipher.getInstance( CIPHER );
            cipher.init( Cipher.DECRYPT_MODE, key, new IvParameterSpec( raw, 0, IV_LENGTH ) );
            String text = new String( cipher.doFinal( raw, IV_LENGTH, raw.length - IV_LENGTH ), "UTF-8" );
            String prefix = name + "\n";
            return text.startsWith( prefix ) ? text.substring( prefix.length() ) : null;
        } catch( java.lang.Exception e ) {
            // Another key gives a padding error or text without the name.
            return null;
        }
    }
}
