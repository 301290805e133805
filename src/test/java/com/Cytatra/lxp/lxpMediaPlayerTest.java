/*
 * Tests lxpMediaPlayer over Robolectric's MediaPlayer shadow, where every source reports a
 * two-second clip. Playback needs both a loaded source and a surface from CreateSurface. Play
 * turns on keep-screen-on for the activity window built before each test, and Pause or Stop turns
 * it off. The second test checks that loads of missing media fail and leave the player without
 * media.
 */
package com.Cytatra.lxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import com.Cytatra.LadyLayton.LL1Activity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class lxpMediaPlayerTest {
    private LL1Activity activity;
    private File media;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(LL1Activity.class).setup().get();
        media = File.createTempFile("movie", ".pack");
        // The file is left empty: the duration comes from the info provider, not from the file's
        // content.
        new FileOutputStream(media).close();
        // The host's decoder: every source here is a 2-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // 2000 ms of duration and no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
    }

    private boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void packFileRangePlaysOntoATextureWithTheScreenKeptOn() {
        lxpMediaPlayer player = new lxpMediaPlayer();
        // Loads 1024 bytes starting at offset 16 of the pack file. This succeeds before any
        // surface exists.
        assertTrue(player.LoadPackFile(media.getPath(), 16, 1024));
        // Play is refused until CreateSurface has run, even though the media is loaded.
        assertFalse("no surface yet", player.Play());
        assertEquals(2000, player.GetDuration());
        assertTrue(player.CreateSurface(7));
        assertTrue(player.IsEnableControl());

        assertTrue(player.Play());
        assertTrue(player.IsPlaying());
        assertTrue(screenKeptOn());
        assertTrue(player.Seek(500));
        // The seek takes effect once the looper runs. After that, the position reads 500 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, player.GetCurrent());
        assertTrue(player.SetLooping(true));
        assertTrue(player.IsLooping());
        // A volume above 1 is still accepted.
        assertTrue(player.SetVolume(1.5f));
        assertTrue(player.Pause());
        assertFalse(player.IsPlaying());
        // Pausing clears the keep-screen-on flag, and stopping after a fresh Play clears it again.
        assertFalse(screenKeptOn());
        assertTrue(player.Play());
        assertTrue(player.Stop());
        assertFalse(screenKeptOn());

        player.Delete();
        // After Delete, the player reports -1 for duration and refuses to play.
        assertEquals(-1, player.GetDuration());
        assertFalse(player.Play());
    }

    @Test
    public void loadingFailsForMissingMedia() {
        lxpMediaPlayer player = new lxpMediaPlayer();
        assertTrue(player.LoadFile(activity, media.getPath()));
        assertEquals(2000, player.GetDuration());
        // A failed load comes after a successful one. From the -1 position read at the end, the
        // failed loads leave no media in the player.
        assertFalse(player.LoadFile(activity, media.getPath() + ".missing"));
        assertFalse(player.LoadAssets(activity, "missing.mp4"));
        assertFalse(player.LoadPackFile(media.getPath() + ".missing", 0, 1));
        assertEquals(-1, player.GetCurrent());
    }
}
