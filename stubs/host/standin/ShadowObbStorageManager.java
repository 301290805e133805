/*
 * Mounts exist only in this instance's map, which all four OBB calls share.
 */
package standin;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * Device-storage stand-in for StorageManager's OBB calls, which Robolectric never answers. An
 * existing file mounts on a folder made for it; the listener hears the outcome before the call
 * returns.
 */
@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {
    private final Map<String, File> mounted = new HashMap<>();

    /**
     * Ignores key, which StorageManager uses to decrypt an encrypted OBB.
     */
    @Implementation
    protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
        int state = OnObbStateChangeListener.ERROR_ALREADY_MOUNTED;
        if (!new File(rawPath).isFile()) {
            state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
        } else if (!mounted.containsKey(rawPath)) {
            try {
                mounted.put(rawPath, Files.createTempDirectory("obb").toFile());
                state = OnObbStateChangeListener.MOUNTED;
            } catch (IOException e) {
                state = OnObbStateChangeListener.ERROR_INTERNAL;
            }
        }
        listener.onObbStateChange(rawPath, state);
        return true;
    }

    /**
     * Ignores force, which StorageManager uses to unmount an OBB still in use.
     */
    @Implementation
    protected boolean unmountObb(String rawPath, boolean force, OnObbStateChangeListener listener) {
        File folder = mounted.remove(rawPath);
        if (folder != null) {
            folder.delete();
        }
        listener.onObbStateChange(rawPath,
                folder != null ? OnObbStateChangeListener.UNMOUNTED : OnObbStateChangeListener.ERROR_NOT_MOUNTED);
        return true;
    }

    @Implementation
    protected boolean isObbMounted(String rawPath) {
        return mounted.containsKey(rawPath);
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) {
        File folder = mounted.get(rawPath);
        return folder == null ? null : folder.getPath();
    }
}
