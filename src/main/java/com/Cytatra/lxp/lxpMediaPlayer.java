/*
 * Wraps one MediaPlayer that renders video into an OpenGL texture through a SurfaceTexture,
 * loading from an asset, a file path or a byte range of a larger file. A Load method prepares the
 * player, then CreateSurface attaches a SurfaceTexture built on the caller's texture id. Play,
 * Pause, Stop, Seek, SetLooping and SyncImage act only once both exist and return false otherwise.
 * Play keeps the screen on through the activity given to init, while Pause, Stop and Delete turn
 * that off. init must run before those calls, because setScreenKeepOn dereferences the static
 * reference.
 */
package com.Cytatra.lxp;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class lxpMediaPlayer {
	/**
	 * Weak, so the player does not keep the activity alive; once it is collected, setScreenKeepOn
	 * does nothing.
	 */
	private static WeakReference<lxpNativeActivity> activityRef = null;

	private AssetFileDescriptor assetFd      = null;
	private MediaPlayer         player       = null;
	private SurfaceTexture      surfaceTexture = null;
	/**
	 * Kept open while the player reads from its file descriptor and closed in ReleasePlayer.
	 */
	private FileInputStream     packStream   = null;

	private void setScreenKeepOn(boolean isKeep) {
		lxpNativeActivity a = activityRef.get();
		if(a != null) {
			a.SetScreenKeepOn(isKeep);
		}
	}

	static public void init(lxpNativeActivity activity) {
		activityRef = new WeakReference<lxpNativeActivity>(activity);
	}

	public boolean CreateSurface(int texture_id) {
		boolean r = false;

		if(player == null) {
			r = false;
		}
		else {
			// Detaches and frees any previous texture before binding the new one.
			ReleaseSurface();

			surfaceTexture = new SurfaceTexture(texture_id);
			Surface surface = new Surface(surfaceTexture);
			player.setSurface(surface);
			surface.release();

			r = true;
		}

		return r;
	}

	public void Delete() {
		ReleaseSurface();
		ReleasePlayer();
		setScreenKeepOn(false);
	}

	public long GetCurrent() {
		// Reports -1 when no player is loaded; the same holds for the duration and size getters
		// below.
		return player == null ? -1 : player.getCurrentPosition();
	}

	public long GetDuration() {
		return player == null ? -1 : player.getDuration();
	}

	public int GetVideoHeight() {
		return player == null ? -1 : player.getVideoHeight();
	}

	public int GetVideoWidth() {
		return player == null ? -1 : player.getVideoWidth();
	}

	public boolean IsEnableControl() {
		return player != null && surfaceTexture != null;
	}

	public boolean IsLooping() {
		return player == null ? false : player.isLooping();
	}

	public boolean IsPlaying() {
		return player == null ? false : player.isPlaying();
	}

	public boolean LoadAssets(Activity activity, String filename) {
		// Each loader releases the previous player and its file handles first, so at most one
		// source is open at a time.
		ReleasePlayer();

		boolean r = false;

		try {
			player  = new MediaPlayer();
			assetFd = activity.getAssets().openFd(filename);
			// Offset and length pick out the asset's bytes within the descriptor openFd returns.
			player.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
			player.prepare();
			r = true;
		}
		catch(java.lang.Exception e) {
			// The player and assetFd made here are released at once.
			ReleasePlayer();
			r      = false;
		}

		return r;
	}

	public boolean LoadFile(Activity activity, String filename) {
		boolean r = false;
		ReleasePlayer();
		try {
			File file = new File(filename);
			// A path that does not exist returns false with player left null.
			if(file.exists() == true) {
				// MediaPlayer.create returns a prepared player, or null when it cannot open the file.
				player = android.media.MediaPlayer.create(activity, Uri.parse(filename));
				r      = player != null;
			}
		}
		catch(java.lang.Exception e) {
			player = null;
		}
		return r;
	}

	public boolean LoadPackFile(String filename, long offset, long size) {
		ReleasePlayer();

		boolean r = false;

		try {
			player     = new MediaPlayer();
			packStream = new FileInputStream(filename);
			// Plays only the size bytes starting at offset within the pack file.
			player.setDataSource(packStream.getFD(), offset, size);
			player.prepare();
			r = true;
		}
		catch(java.lang.Exception e) {
			ReleasePlayer();
			r      = false;
		}

		return r;
	}

	public boolean Pause() {
		boolean r = false;

		if(IsEnableControl()) {
			player.pause();
			setScreenKeepOn(false);
			r = true;
		}

		return r;
	}

	public boolean Play() {
		boolean r = false;

		if(IsEnableControl() == false) {
			r = false;
		}
		else {
			player.start();
			setScreenKeepOn(true);
			r = true;
		}
		return r;
	}

	/**
	 * Leaves the SurfaceTexture alone; Delete calls ReleaseSurface first, while the player still
	 * exists to detach from.
	 */
	public void ReleasePlayer() {
		if(player != null) {
			player.release();
			player = null;
		}

		if(assetFd != null) {
			try {
				assetFd.close();
			}
			catch(java.lang.Exception e) {
			}
			assetFd = null;
		}

		if(packStream != null) {
			try {
				packStream.close();
			}
			catch(java.lang.Exception e) {
			}
			packStream = null;
		}
	}

	public void ReleaseSurface() {
		if(player != null) {
			// Detaches the player before the texture is released, so the player no longer holds
			// the surface being freed.
			player.setSurface(null);
		}

		if(surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
	}

	public boolean Seek(long milliSeconds) {
		boolean r = false;

		if(IsEnableControl() == false) {
			r = false;
		}
		else {
			// Milliseconds are cast to int, as seekTo requires.
			player.seekTo((int)milliSeconds);
			r = true;
		}
		return r;
	}

	public boolean SetLooping(boolean flag) {
		boolean r = false;

		if(IsEnableControl() == false) {
			r = false;
		}
		else {
			player.setLooping(flag);
			r = true;
		}
		return r;
	}

	public boolean SetVolume(float volume) {
		boolean r = false;

		// Only needs a loaded player, not a surface, so volume can be set before CreateSurface.
		if(player == null) {
			r = false;
		}
		else {
			// Clamped to 0..1 and applied to both channels; 1.5 becomes 1.0 and -0.2 becomes 0.0.
			float vol = Math.max(Math.min(volume, 1.0f), 0.0f);
			player.setVolume(vol, vol);
			r = true;
		}

		return r;
	}

	public boolean Stop() {
		boolean r = false;
		if(IsEnableControl()) {
			player.stop();
			setScreenKeepOn(false);
			r = true;
		}
		return r;
	}

	public boolean SyncImage() {
		boolean r = false;
		if(IsEnableControl() == false) {
			r = false;
		}
		else {
			try {
				// Latches the newest decoded frame into the texture; an exception is ignored and
				// the method still returns true.
				surfaceTexture.updateTexImage();
			}
			catch(java.lang.Exception e) {
			}
			r = true;
		}
		return r;
	}
}
