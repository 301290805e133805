package com.Cytatra.LadyLayton.licensing;

/**
 * Receives the outcome of a licence check: allow and dontAllow carry a reason
 * (LicenseVerifier.LICENSED, NOT_LICENSED or RETRY), applicationError an error code.
 */
public interface LicenseListener {
    void allow( int reason );

    void dontAllow( int reason );

    void applicationError( int errorCode );
}
