package tv.superawesome.sdk.advertiser;

import android.content.Context;

/**
 * Stand-in for the ad network's install verification, which is not here. With no ad network to
 * ask, every check answers false.
 */
public class SAVerifyInstall {

    /** Receives whether the install was verified. */
    public interface Interface {
        void saDidCountAnInstall(boolean success);
    }

    private static final SAVerifyInstall instance = new SAVerifyInstall();

    /** The shared instance. */
    public static SAVerifyInstall getInstance() {
        return instance;
    }

    /** Checks the install with the ad network: here, always not verified. */
    public void handleInstall(Context context, Interface listener) {
        listener.saDidCountAnInstall(false);
    }
}
