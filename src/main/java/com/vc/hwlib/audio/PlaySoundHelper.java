/*
 * Plays one AudioTask at a time through a MediaPlayer as a notification ringtone, tearing down any
 * player left from an earlier call first. play builds, prepares and starts a fresh player. Unless
 * the preference says to ignore the proximity sensor, play also starts a once-a-second poll that
 * moves output between earpiece and speaker. releaseMp and onError stop both the player and the
 * poll. The player, handler and runnable are instance state shared by these methods, while
 * isNotificationSoundPlaying is a static flag that only the polling branch sets and releaseMp
 * clears.
 */
package com.vc.hwlib.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.display.ProximityScreenLockHelper;
import com.vc.hwlib.sensors.ProximitySensor;

import java.io.IOException;

public class PlaySoundHelper implements MediaPlayer.OnErrorListener {

	private static final boolean PRINT_LOG = false;

	private Handler mHandler;
	private Runnable mRunnable;
	private MediaPlayer mMp;
	private PreferencesManager pm = new PreferencesManager(App.getAppContext());
	/**
	 * Set true only when play starts proximity polling and cleared by releaseMp; a play that skips
	 * polling leaves its earlier value.
	 */
	public static boolean isNotificationSoundPlaying;

	/**
	 * Cancels the pending poll first so it stops switching audio routes once the sound ends, and
	 * clears the listeners before release so no callback reaches this object afterwards. mMp
	 * becomes null, so a second call only repeats the callback removal.
	 */
	public void releaseMp() {
		if (mHandler != null && mRunnable != null)
			mHandler.removeCallbacks(mRunnable);

		isNotificationSoundPlaying = false;

		if(mMp != null) {
			mMp.reset();
			mMp.setOnCompletionListener(null);
			mMp.setOnPreparedListener(null);
			mMp.setOnErrorListener(null);

			mMp.release();
			mMp = null;
		}
	}

	public void play(AudioTask task) {
		if (task != null) {
			// stop the proximity polling left over from a previous play
			if (mHandler != null && mRunnable != null)
				mHandler.removeCallbacks(mRunnable);

			// The old player may be in an error state where stop throws; reset and release still
			// run, so it is freed before mMp is replaced.
			if(mMp != null) {
				try {
					mMp.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace(); // the player was left in its error state
				}
				mMp.reset();
				mMp.setOnCompletionListener(null);
				mMp.setOnPreparedListener(null);
				mMp.setOnErrorListener(null);
				mMp.release();
			}

			mMp = new MediaPlayer();
			mMp.reset();
			setDataSource(task, mMp);

			final AudioManager am = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mMp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
			} else
				mMp.setAudioStreamType(AudioManager.STREAM_RING);

			// A loopCount of 0 loops forever; any other value plays the sound once from this
			// method.
			mMp.setLooping(task.loopCount == 0);
			mMp.setOnErrorListener(this);
			// A partial wake lock keeps the CPU running during playback with the screen off.
			mMp.setWakeMode(App.getAppContext(), PowerManager.PARTIAL_WAKE_LOCK);

			if (!pm.isIgnoreProximitySensor()) {
				// A Handler built this way binds to the calling thread's Looper, so play must run
				// on a thread that has one; releaseMp removes callbacks through this same handler.
				mHandler = new Handler();
				isNotificationSoundPlaying = true;

				// polls the proximity sensor and switches between earpiece and speaker
				mRunnable = new Runnable() {
					private final ProximityScreenLockHelper mScreenLockHelper = ProximityScreenLockHelper.getInstance();
					private boolean mLastState;
					private boolean mFirstRun = true;

					public void run() {
						if(ProximitySensor.isProximitySensorEnabled()) {
							final boolean isProxNear = mScreenLockHelper.isProximityNear();

							// Seeding mLastState with the opposite of the first reading forces the
							// first poll to apply a route: near at start gives mLastState false,
							// the states differ, and the earpiece is selected.
							if(mFirstRun) {
								mLastState = !isProxNear;
								mFirstRun = false;
							}

							if (mLastState != isProxNear) {
								if (isProxNear) {
									am.setMode(AudioManager.MODE_IN_COMMUNICATION);
									am.setSpeakerphoneOn(false);
								} else {
									am.setMode(AudioManager.MODE_NORMAL);
									am.setSpeakerphoneOn(true);
								}
								mLastState = isProxNear;
							}
						}

						// Reschedules itself every 1000 ms even while the sensor is disabled,
						// until releaseMp or the next play removes it.
						mHandler.postDelayed(this, 1000);
					}
				};
				mHandler.postDelayed(mRunnable, 1000);
			}

			try {
				// prepare is synchronous; if setDataSource failed it throws here, the error is
				// only printed and the player stays unstarted.
				mMp.prepare();
				mMp.start();

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the raw resource resId when path is null, otherwise the path; any failure is only
	 * printed, leaving the player without a source.
	 */
	private void setDataSource(AudioTask task, MediaPlayer mp) {
		if (task.path == null) {
			try {
				AssetFileDescriptor afd = App.getAppContext().getResources().openRawResourceFd(task.resId);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor is closed once setDataSource has been called with it.
				afd.close();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			try {
				mp.setDataSource(task.path);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		releaseMp();
		return true;
	}

	private static class LoopOnCompletionListener implements MediaPlayer.OnCompletionListener {
		private int mLoopCount;
		private final MediaPlayer mMp;

		public LoopOnCompletionListener(int loopCount, MediaPlayer mp) {
			mLoopCount = loopCount;
			mMp = mp;
		}

		@Override
		public void onCompletion(final MediaPlayer mp) {
			try {
				if (mLoopCount > 0 && mMp == mp){
					mLoopCount--;
					mMp.stop();
					mMp.seekTo(0);
					mMp.start();
				} else{
					mMp.stop();
					mLoopCount = 0;
				}
			} catch (Exception e) {
				mMp.stop();
				mLoopCount = 0;
			}
		}
	}
}
