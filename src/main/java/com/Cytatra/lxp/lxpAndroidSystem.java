/*
 * Wraps Android's StorageManager to query, mount and unmount OBB expansion files, turning the
 * platform's callback-based mount and unmount into blocking calls. Mount and Unmount raise a
 * shared volatile busy flag, hand a listener to the storage manager, then poll in one-millisecond
 * sleeps until the listener clears the flag. Mount also has the listener store the mounted path,
 * which it returns once the wait ends. All of this state is static, so the class holds the result
 * of one operation at a time.
 */
package com.Cytatra.lxp;

import android.app.Activity;
import android.content.Context;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

public class lxpAndroidSystem {
	public static class OBB {
		static private String       mountedPath    = null;
		static private Activity      activity       = null;
		static private StorageManager storageManager = null;
		/**
		 * Written by the listener callback and polled by the waiting caller, so it is volatile to
		 * keep the polling loop seeing the change.
		 */
		static private volatile boolean busy      = false;

		static public boolean IsMounted(Activity a, String filename) {
			storageManager = (StorageManager)a.getSystemService(Context.STORAGE_SERVICE);
			return	storageManager.isObbMounted(filename);
		}

		/**
		 * Blocks the calling thread until the mount callback fires, then returns the mounted path,
		 * or null if the state was neither MOUNTED nor ERROR_ALREADY_MOUNTED.
		 */
		static public String Mount(Activity a, String filename, String key) {
			mountedPath    = null;
			activity       = a;
			storageManager = (StorageManager)a.getSystemService(Context.STORAGE_SERVICE);
			// The flag is reset and then raised before mountObb is called, so a callback that
			// fires at once clears it before the wait starts rather than after.
			busy           = false;

			markBusy();
			storageManager.mountObb(filename, key, new OnObbStateChangeListener() {
				@Override
				public void onObbStateChange(String filename, int state) {
					lxpHelper.Log("OBB State Change : " + filename+"["+state+"]");
					if(state == OnObbStateChangeListener.MOUNTED ||
					   state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) {
						// Any other state leaves mountedPath at the null set on entry, which is
						// what Mount returns.
						mountedPath = storageManager.getMountedObbPath(filename);
					}
					// Every callback clears the flag, whatever the state, so the caller's wait
					// ends on failure as well as on success.
					markIdle();
				}
			});
			waitWhileBusy();
			return mountedPath;
		}

		static public void Unmount(Activity a, String filename, boolean forceUnmount) {
			storageManager = (StorageManager)a.getSystemService(Context.STORAGE_SERVICE);

			markBusy();
			storageManager.unmountObb(filename,  forceUnmount, new OnObbStateChangeListener() {
				@Override
				public void onObbStateChange(String filename, int state) {
					lxpHelper.Log("OBB State Change : " + filename+"["+state+"]");
					markIdle();
				}
			});
			waitWhileBusy();
		}

		static private void markBusy() {
			busy = true;
		}

		static private void markIdle() {
			busy = false;
		}

		/**
		 * An interrupt is only logged and the loop keeps polling, so interrupting the thread does
		 * not end the wait.
		 */
		static private void waitWhileBusy() {
			while (busy) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					lxpHelper.LogError(e.toString());
				}
			}
		}
	}
}
