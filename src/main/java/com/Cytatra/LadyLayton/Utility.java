/*
 * Static helpers: a global debug flag that gates Log and LogError output under the "LXP" tag, and
 * a random long from a new SecureRandom on each call.
 */
package com.Cytatra.LadyLayton;

import android.util.Log;

import java.security.SecureRandom;

public class Utility {
    private static boolean debugEnabled = false;

    public static boolean GetDebugEnable() {
        return debugEnabled;
    }

    public static void SetDebugEnable(boolean enable) {
        debugEnabled = enable;
    }

    public static long GetSecureRandomLong() {
        SecureRandom random = new SecureRandom();
        return random.nextLong();
    }

    /**
     * Messages are dropped unless SetDebugEnable(true) was called first.
     */
    public static void Log( String msg ){
        if( debugEnabled )
            Log.d("LXP", msg );
    }

    public static void LogError( String msg ){
        if( debugEnabled )
            Log.e("LXP", msg );
    }
}
