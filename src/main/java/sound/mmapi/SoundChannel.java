/*
 * Wraps one Player for a single sound ID and tracks its playing, paused and muted state. It also
 * holds a fade level in fixed point, where 1024 means full volume. The fade only moves in tick(),
 * driven by Sound. When the fade drops to 0 the player is paused or stopped, depending on mPaused.
 * The level sent to the player is mVolume scaled by the fade, and it is pushed to VolumeControl
 * only when it changes. Non-looped channels listen for end of media to clear mIsPlaying; looped
 * channels register no listener.
 */
package sound.mmapi;

import core.RM;
import core.math.FM;

import debug.Debug;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import sound.SoundFeatures;

public class SoundChannel implements PlayerListener {

	private Player		mPlayer;
	private int			mDataID;
	private int			mSoundID;
	private int			mVolume;
	private int			mSetVolume			= -1;
	private int			mPriority;
	private int			mFadeStep;
	private int			mFade;
	private int			mFlags;
	private boolean		mIsLooped;
	private boolean		mPaused;
	private boolean		mIsPlaying;
	private boolean		mMuted;

	SoundChannel() {
	}

	private void fadeIn() {
		// A fade-in starts only from silence or by reversing a fade-out, so one already under way
		// is not reset.
		if ((mFade == 0) || (mFadeStep < 0)) {
			final int fadeInTicks = RM.getValue(mDataID, mSoundID, 1);
			if (fadeInTicks > 1) {
				// Example: 8 ticks gives a step of 128, reaching 1024 after 8 ticks; 0 or 1 tick
				// jumps straight to full.
				mFadeStep = 1024 / fadeInTicks;
			}
			else {
				mFade = 1024;
				mFadeStep = 0;
			}
		}
	}
	
	private int getVolume() {
		// Example: mVolume 80 and mFade 512 give (80*512)>>10 = 40.
		return (mVolume * mFade) >> 10;
	}
	
	private void pausePlayer() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();			
			}
			catch (final Exception e) {
				Debug.log(e.getMessage());
			}
		}
	}
	
	private void updateVolume() {
		if (isPlaying()) {
			final int vol = (getVolume() * 100) / 100;
			// mSetVolume caches the last level sent; -1 forces the first call to set it.
			if (vol != mSetVolume) {
				try {
					final VolumeControl volumeControl = (VolumeControl) mPlayer.getControl("VolumeControl");
					if (volumeControl != null) {
						volumeControl.setLevel(vol);
					}
				}
				catch (final Exception e) {
					Debug.log(e);
				}
				mSetVolume = vol;
			}
		}
	}
	
	void deallocate() {
		if (mPlayer != null) {
			// Stop playing, if needed
			try {
				mPlayer.stop();
			}
			catch (final Exception e) {
				Debug.log(e.getMessage());
			}

			// Wait for the Player to stop
			while (mPlayer.getState() == Player.STARTED) {
				try {
					Thread.sleep(50);
				}
				catch (final Exception e) {
				}
			}

			// Deallocate it
			try {
				mPlayer.deallocate();
			}
			catch (final Exception e) {
			}

			// Remove the listener
			if (!mIsLooped) {
				try {
					mPlayer.removePlayerListener(this);
				}
				catch (final Exception e) {
				}
			}

			// Release the player
			try {
				mPlayer.close();
			}
			catch (final Exception e) {
			}
			mPlayer = null;
		}

		mVolume = 0;
		mSetVolume = -1;
		mFade = 0;
		mFadeStep = 0;
		mPaused = false;
		mIsPlaying = false;
	}
	
	synchronized void doPlay() {
		try {
			if (mPlayer != null) {
				// Stop the current playback before restarting from the beginning
				stop();

				fadeIn();
				try {
					// Restarts from the beginning; play() on a paused channel resumes without
					// this.
					mPlayer.setMediaTime(0);
				}
				catch (final Exception e) {
					Debug.log(e);
				}
				
				if (mIsLooped) {
					mPlayer.setLoopCount(-1);
				}
				else {
					mPlayer.setLoopCount(1);
				}
				mPlayer.start();

				mIsPlaying = true;
				
				updateVolume();
			}
		}
		catch (final Exception e) {
			Debug.log(e);
		}
	}

	void fadeOut(int fadeTime) {
		// A negative step means a fade-out is already running, and it is not restarted.
		if (mFadeStep >= 0) {
			if (fadeTime < 0) {
				fadeTime = RM.getValue(mDataID, mSoundID, 2);
			}

			// Just stop it if the fade out time is invalid!
			if (fadeTime > 0) {
				// Example: 4 ticks gives a step of -256, so tick reaches 0 after 4 ticks and then
				// pauses or stops the channel.
				mFadeStep = -(1024 / fadeTime);
			}
			else if (mPaused) {
				pausePlayer();
			}
			else {
				stop();
			}
		}
	}

	protected void free() {
		if (mPlayer != null) {
			if (!mIsLooped) {
				mPlayer.removePlayerListener(this);
			}
			mPlayer = null;
		}
	}
	

	int getActiveTune() {
		if (isPlaying()) {
			return mSoundID;
		}
		return -1;
	}

	Player getPlayer() {
		return mPlayer;
	}
	
	int getPriority() {
		if (isPlaying()) {
			return mPriority;
		}
		return -1;
	}

	void init(final Sound sound, final int dataID, final int soundID) {
		mDataID = dataID;
		mSoundID = soundID;
		mFlags = RM.getValue(mDataID, mSoundID, 6);
		mPlayer = sound.createPlayer(mSoundID);
		mPriority = RM.getValue(mDataID, mSoundID, 5);
		// Flag bit 2 marks a looping sound
		mIsLooped = ((mFlags & 2) != 0);
		
		if (!mIsLooped && (mPlayer != null)) {
			mPlayer.addPlayerListener(this);
		}
	}
	
	boolean isPaused() {
		return mPaused;
	}
	
	boolean isPlaying() {
		return mIsPlaying;
	}

	void mute(final boolean isMuted) {
		if (isMuted && !mMuted) {
			stop();
		}
		mMuted = isMuted;
	}
	
	void pause() {
		if (isPlaying()) {
			mPaused = true;
			fadeOut(-1);
		}
	}
	
	void play() {
		if (!mMuted) {
			if (mPaused) {
				try {
					// A paused channel fades back in unless a fade-in is already running.
					if (mFadeStep <= 0) {
						fadeIn();
					}

					mPaused = false;
					mIsPlaying = true;
					if (mIsLooped) {
						mPlayer.setLoopCount(-1);
					}
					else {
						mPlayer.setLoopCount(1);
					}
					mPlayer.start();
				}
				catch (final Exception e) {
					Debug.log(e);
				}
			}
			else if (isPlaying()) {
				fadeIn();
			}
			else {
				doPlay();
			}
		}
	}

	public synchronized void playerUpdate(final Player player, final String event, final Object eventData) {
		if (!mIsLooped && (player == mPlayer)) {
			
			// Single play samples stop being tracked once they end
			if (!mIsLooped && event.equals(PlayerListener.END_OF_MEDIA)) {
				mFade = 0;
				// A negative step with zero fade makes the next fadeIn start from silence.
				mFadeStep = -1;
				mIsPlaying = false;
			}
		}
	}

	void setVolume(final int volume) {
		// Example: a configured value of 50 and a requested volume of 100 give 50 before FM.clamp
		// with the volume bounds.
		mVolume = FM.clamp((RM.getValue(mDataID, mSoundID, 4) * volume) / 100, SoundFeatures.SOUND_VOLUME_MIN, SoundFeatures.SOUND_VOLUME_MAX);
		updateVolume();
	}

	void stop() {
		pausePlayer();
		mIsPlaying = false;
		mPaused = false;
	}
	
	synchronized void tick() {
		if (isPlaying()) {
			if (mFadeStep != 0) {
				mFade = FM.clamp(mFade + mFadeStep, 0, 1024);
				
				// Check for fade end
				if ((mFade <= 0) || (mFade >= 1024)) {
					mFadeStep = 0;
					if (mFade <= 0) {
						if (mPaused) {
							pausePlayer();
						}
						else {
							stop();
						}
					}
				}
				updateVolume();
			}
		}
	}
	
	void unPause() {
		mPaused = false;		
	}
}
