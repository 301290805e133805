package standin;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Licence-server stand-in for Google Play's licensing service. It takes checkLicense(nonce,
 * packageName, listener) and always answers not licensed; it holds no signing key and signs
 * nothing.
 */
public class LicensingServer extends Binder {
    private static final int NOT_LICENSED = 0x1;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.android.vending.licensing.ILicensingService");
        long nonce = data.readLong();
        String packageName = data.readString();
        IBinder listener = data.readStrongBinder();
        Parcel answer = Parcel.obtain();
        try {
            // verifyLicense(responseCode, signedData, signature)
            answer.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
            answer.writeInt(NOT_LICENSED);
            answer.writeString(NOT_LICENSED + "|" + nonce + "|" + packageName);
            answer.writeString(null);
            listener.transact(FIRST_CALL_TRANSACTION, answer, null, FLAG_ONEWAY);
        } finally {
            answer.recycle();
        }
        return true;
    }
}
