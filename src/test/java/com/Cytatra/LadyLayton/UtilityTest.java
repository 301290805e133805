/*
 * Checks that Utility writes log entries under the tag "LXP" only while debug is enabled, that two
 * secure random longs differ, and that the analytics calls run without throwing.
 */
package com.Cytatra.LadyLayton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.Cytatra.LadyLayton.analytics.PartyTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void logsOnlyWhileDebugIsOnAndRandomLongsDiffer() {
        ShadowLog.clear();
        Utility.Log("hidden");
        Utility.SetDebugEnable(true);
        Utility.Log("shown");
        Utility.LogError("error");
        Utility.SetDebugEnable(false);
        Utility.LogError("hidden");
        // Only the two calls made while debug was on count. LogError is silenced as well once
        // debug is switched off.
        assertEquals(2, ShadowLog.getLogsForTag("LXP").size());
        // Two independent 64-bit draws would be equal only by a very rare chance.
        assertNotEquals(Utility.GetSecureRandomLong(), Utility.GetSecureRandomLong());

        // Analytics calls are accepted and dropped.
        PartyTrack.start(RuntimeEnvironment.getApplication());
        PartyTrack.payment("gems", 1.99, "USD", 1);
        PartyTrack.event(1);
    }
}
