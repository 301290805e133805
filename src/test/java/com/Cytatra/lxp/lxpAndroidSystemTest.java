/*
 * Mounts a temporary file through lxpAndroidSystem.OBB and checks the result. The mount path must
 * be a directory. Mounting the same file a second time returns the same path. After an unmount,
 * IsMounted is false. A file that does not exist gives null instead of a path.
 */
package com.Cytatra.lxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Cytatra.LadyLayton.LL1Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class lxpAndroidSystemTest {

    @Test
    public void obbMountsOnceQueriesAndUnmounts() throws Exception {
        LL1Activity activity = Robolectric.buildActivity(LL1Activity.class).setup().get();
        // An empty temporary file is accepted as the OBB in this test.
        String obb = File.createTempFile("main", ".obb").getPath();

        String path = lxpAndroidSystem.OBB.Mount(activity, obb, null);
        assertTrue(new File(path).isDirectory());
        assertTrue(lxpAndroidSystem.OBB.IsMounted(activity, obb));
        // A second Mount of a file that is already mounted returns the existing path.
        assertEquals(path, lxpAndroidSystem.OBB.Mount(activity, obb, null));

        lxpAndroidSystem.OBB.Unmount(activity, obb, false);
        assertFalse(lxpAndroidSystem.OBB.IsMounted(activity, obb));
        // A missing file gives null rather than an exception.
        assertNull(lxpAndroidSystem.OBB.Mount(activity, obb + ".missing", null));
    }
}
