package com.Cytatra.LadyLayton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.Cytatra.lxp.lxpHelper;
import com.Cytatra.lxp.lxpMediaPlayer;

import java.security.SecureRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.LicensingServer;

/**
 * The start: launches the game screen as Android does, makes the engine's first calls and takes
 * the activity through pause, stop and destroy, printing what each step did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() {
        // The host's part: a device with Play installed answers the licensing intent.
        Intent licensing = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                licensing, new ComponentName("com.android.vending", "LicensingService"), new LicensingServer());

        ActivityController<LL1Activity> controller = Robolectric.buildActivity(LL1Activity.class).setup();
        LL1Activity activity = controller.get();
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        System.out.println("LL1Activity system UI flags: 0x" + Integer.toHexString(flags)
                + " (fullscreen " + ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)
                + ", hide navigation " + ((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) + ")");
        System.out.println("native view: " + activity.GetNativeView().getClass().getName());
        // The media player was handed the activity: releasing a player clears keep-screen-on through it.
        new lxpMediaPlayer().Delete();

        // The engine's first calls: the salt, then the licence check.
        byte[] salt = new byte[20];
        new SecureRandom().nextBytes(salt);
        lxpHelper.SetSalt(salt);
        activity.StartLCheck();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("licence status: " + activity.GetLCheckStatus());

        controller.pause().stop().destroy();
        System.out.println("after pause, stop and destroy: destroyed " + activity.isDestroyed());

        assertTrue((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals("android.app.NativeActivity$NativeContentView", activity.GetNativeView().getClass().getName());
        assertEquals(3, activity.GetLCheckStatus());
        assertTrue(activity.isDestroyed());
    }
}
