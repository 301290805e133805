package com.Cytatra.LadyLayton.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import com.Cytatra.LadyLayton.Utility;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Asks Google Play's licensing service whether this user holds a licence, checks the signed
 * answer against the app's public key and keeps it in the LicenseStore.
 */
public class LicenseVerifier {
    // Reasons given to the listener, the licensing library's policy codes.
    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;
    public static final int RETRY = 0x0123;

    // Application errors given to the listener.
    public static final int ERROR_INVALID_PACKAGE_NAME = 1;
    public static final int ERROR_NON_MATCHING_UID = 2;
    public static final int ERROR_NOT_MARKET_MANAGED = 3;
    public static final int ERROR_INVALID_PUBLIC_KEY = 5;

    // Response codes of the licensing service.
    private static final int RESPONSE_LICENSED = 0x0;
    private static final int RESPONSE_NOT_LICENSED = 0x1;
    private static final int RESPONSE_LICENSED_OLD_KEY = 0x2;
    private static final int RESPONSE_NOT_MARKET_MANAGED = 0x3;
    private static final int RESPONSE_SERVER_FAILURE = 0x4;
    private static final int RESPONSE_OVER_QUOTA = 0x5;
    private static final int RESPONSE_CONTACTING_SERVER = 0x101;
    private static final int RESPONSE_INVALID_PACKAGE_NAME = 0x102;
    private static final int RESPONSE_NON_MATCHING_UID = 0x103;

    private static final String SERVICE = "com.android.vending.licensing.ILicensingService";
    private static final String SERVICE_PACKAGE = "com.android.vending";
    private static final String RESULT_LISTENER = "com.android.vending.licensing.ILicenseResultListener";
    private static final long TIMEOUT_MILLIS = 10 * 1000;

    private final Context context;
    private final LicenseStore store;
    private final String encodedPublicKey;
    private final Handler handler = new Handler( Looper.getMainLooper() );
    // The service gave no answer: not in time, or not at all (not bound, no binder, call failed).
    private final Runnable noAnswer = new Runnable() {
        public void run() {
            LicenseListener listener = takeListener();
            if( null != listener ) {
                retry( listener );
            }
        }
    };

    private PublicKey publicKey = null;
    private LicenseListener pending = null;
    private ServiceConnection connection = null;
    private long nonce = 0;

    public LicenseVerifier( Context context, LicenseStore store, String encodedPublicKey ) {
        this.context = context;
        this.store = store;
        this.encodedPublicKey = encodedPublicKey;
    }

    /**
     * Allows at once while the store still allows; otherwise asks the licensing service and
     * answers the listener once it replies, fails or does not reply in time.
     */
    public void checkAccess( LicenseListener listener ) {
        if( store.allowAccess() ) {
            listener.allow( LICENSED );
            return;
        }
        try {
            byte[] key = Base64.decode( encodedPublicKey, Base64.DEFAULT );
            publicKey = KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( key ) );
        } catch( java.lang.Exception e ) {
            listener.applicationError( ERROR_INVALID_PUBLIC_KEY );
            return;
        }
        boolean bound;
        synchronized( this ) {
            pending = listener;
            connection = new Connection();
            bound = context.bindService( new Intent( SERVICE ).setPackage( SERVICE_PACKAGE ), connection, Context.BIND_AUTO_CREATE );
            if( bound ) {
                handler.postDelayed( noAnswer, TIMEOUT_MILLIS );
            } else {
                connection = null;
            }
        }
        if( !bound ) {
            noAnswer.run();
        }
    }

    /**
     * Unbinds from the service and drops the pending check; a later answer is ignored.
     */
    public void destroy() {
        takeListener();
    }

    // Ends the pending check and returns its listener, or null when none is pending.
    private synchronized LicenseListener takeListener() {
        LicenseListener listener = pending;
        pending = null;
        handler.removeCallbacks( noAnswer );
        if( null != connection ) {
            context.unbindService( connection );
            connection = null;
        }
        return listener;
    }

    // No answer to go by: the stored answer decides while it holds.
    private void retry( LicenseListener listener ) {
        if( store.allowAccess() ) {
            listener.allow( LICENSED );
        } else {
            listener.dontAllow( RETRY );
        }
    }

    private void onResponse( int responseCode, String signedData, String signature ) {
        LicenseListener listener = takeListener();
        if( null == listener ) {
            return;
        }
        switch( responseCode ) {
            case RESPONSE_LICENSED:
            case RESPONSE_LICENSED_OLD_KEY:
            case RESPONSE_NOT_LICENSED:
                long validUntil = validUntil( responseCode, signedData, signature );
                if( validUntil >= 0 && responseCode != RESPONSE_NOT_LICENSED ) {
                    store.save( LICENSED, validUntil );
                    listener.allow( LICENSED );
                } else {
                    // A signed refusal replaces an earlier licence; an answer that fails the checks is not kept.
                    if( validUntil >= 0 ) {
                        store.save( NOT_LICENSED, 0 );
                    }
                    listener.dontAllow( NOT_LICENSED );
                }
                break;
            case RESPONSE_SERVER_FAILURE:
            case RESPONSE_OVER_QUOTA:
            case RESPONSE_CONTACTING_SERVER:
                retry( listener );
                break;
            case RESPONSE_INVALID_PACKAGE_NAME:
                listener.applicationError( ERROR_INVALID_PACKAGE_NAME );
                break;
            case RESPONSE_NON_MATCHING_UID:
                listener.applicationError( ERROR_NON_MATCHING_UID );
                break;
            case RESPONSE_NOT_MARKET_MANAGED:
                listener.applicationError( ERROR_NOT_MARKET_MANAGED );
                break;
            default:
                listener.dontAllow( NOT_LICENSED );
                break;
        }
    }

    /**
     * Checks the signature of the answer and that it was made for this request, package and
     * version: "code|nonce|package|versionCode|userId|timestamp[:extras]". Returns the time until
     * which it holds (the extra VT, else 0), or -1 when it fails a check.
     */
    private long validUntil( int responseCode, String signedData, String signature ) {
        try {
            Signature verifier = Signature.getInstance( "SHA1withRSA" );
            verifier.initVerify( publicKey );
            verifier.update( signedData.getBytes( "UTF-8" ) );
            if( !verifier.verify( Base64.decode( signature, Base64.DEFAULT ) ) ) {
                return -1;
            }
            int colon = signedData.indexOf( ':' );
            String[] fields = ( colon < 0 ? signedData : signedData.substring( 0, colon ) ).split( "\\|" );
            int versionCode = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode;
            if( fields.length < 6 || Integer.parseInt( fields[0] ) != responseCode || Long.parseLong( fields[1] ) != nonce
                    || !fields[2].equals( context.getPackageName() ) || Integer.parseInt( fields[3] ) != versionCode ) {
                return -1;
            }
            if( colon >= 0 ) {
                for( String extra : signedData.substring( colon + 1 ).split( "&" ) ) {
                    if( extra.startsWith( "VT=" ) ) {
                        return Long.parseLong( extra.substring( 3 ) );
                    }
                }
            }
            return 0;
        } catch( java.lang.Exception e ) {
            return -1;
        }
    }

    private class Connection implements ServiceConnection {
        public void onServiceConnected( ComponentName name, IBinder service ) {
            synchronized( LicenseVerifier.this ) {
                if( connection != this ) {
                    return;
                }
                nonce = Utility.GetSecureRandomLong();
            }
            if( null == service ) {
                noAnswer.run();
                return;
            }
            // checkLicense(long nonce, String packageName, ILicenseResultListener listener), one-way.
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken( SERVICE );
                data.writeLong( nonce );
                data.writeString( context.getPackageName() );
                data.writeStrongBinder( new ResultListener() );
                service.transact( IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY );
            } catch( RemoteException e ) {
                noAnswer.run();
            } finally {
                data.recycle();
            }
        }

        public void onServiceDisconnected( ComponentName name ) {
        }
    }

    // The service answers verifyLicense(int responseCode, String signedData, String signature).
    private class ResultListener extends Binder {
        @Override
        protected boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
            if( code != FIRST_CALL_TRANSACTION ) {
                return super.onTransact( code, data, reply, flags );
            }
            data.enforceInterface( RESULT_LISTENER );
            final int responseCode = data.readInt();
            final String signedData = data.readString();
            final String signature = data.readString();
            // Answers arrive on a binder thread; they are handled on the main thread, like the timeout.
            handler.post( new Runnable() {
                public void run() {
                    onResponse( responseCode, signedData, signature );
                }
            } );
            return true;
        }
    }
}
