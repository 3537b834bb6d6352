/*
 * Keeps one SoundChannel per sound ID and decides whether a play request reaches its channel.
 * Nothing reaches a channel while the system is muted, while another channel is the solo, or while
 * the concurrency limit is full. initialize must run first: until it does, mChannels is null and
 * mDataID stays -1. tick() must be called regularly. It advances each playing channel's fade,
 * recounts mNumPlaying, drops a solo whose channel has stopped, and counts down a deferred play.
 * When the limit is hit, play stops every channel with a fade-out and retries the request
 * SOUND_SCHEDULE_DELAY ticks later.
 */
package sound.mmapi;

import com.sellaza.RedBullMotoCross.xyzApplication;

import core.RM;

import debug.Debug;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import sound.ITBSound;
import sound.SoundFeatures;

public class Sound implements ITBSound {
	
	/**
	 * Stays -1 until initialize, and tick skips all work while it is negative.
	 */
	private int				mDataID				= -1;
	private SoundChannel[]	mChannels;
	private int				mVolume				= SoundFeatures.SOUND_VOLUME_DEFAULT;
	private boolean			mMuted;
	/**
	 * Recounted only in tick, so play compares against the count from the last tick, not the live
	 * state.
	 */
	private int				mNumPlaying;
	/**
	 * When set, play ignores every other channel; cleared by stop(int), externalPause, or tick
	 * once the channel stops playing.
	 */
	private SoundChannel	mSolo;
	/**
	 * Ticks left before mScheduled is played, for example 10 after schedulePlay, reaching 0 on the
	 * tenth tick.
	 */
	private int				mScheduledDelay		= -1;
	/**
	 * Sound ID waiting for a deferred play, or -1 when none is pending.
	 */
	private int				mScheduled			= -1;

	private static String[] sFormats;
	private static String[] sExtensions;
	
	// MIME types and file extensions, indexed by format ID
	static {
		sFormats = new String[13];		
		sFormats[0] = "audio/midi";
		sFormats[1] = "audio/x-mid";
		sFormats[2] = "audio/sp-midi";
		sFormats[4] = "audio/amr";
		sFormats[3] = "audio/x-wav";
		sFormats[9] = "audio/mpeg";
		sFormats[10] = "audio/x-caf";
		sFormats[11] = "audio/x-vag";
		sFormats[12] = "audio/ogg";
		
		sExtensions = new String[13];
		sExtensions[0] = ".mid";
		sExtensions[1] = ".mid";
		sExtensions[2] = ".mid";
		sExtensions[4] = ".amr";
		sExtensions[3] = ".wav";
		sExtensions[9] = ".mp3";
		sExtensions[10] = ".caf";
		sExtensions[11] = ".vag";
		sExtensions[12] = ".ogg";
	}
	
	private void clearScheduled() {
		mScheduled = -1;
		mScheduledDelay = -1;
	}
	
	public static void globalStaticReset() {
		sFormats = null;
		sExtensions = null;
		
		sFormats = new String[13];		
		sFormats[0] = "audio/midi";
		sFormats[1] = "audio/x-mid";
		sFormats[2] = "audio/sp-midi";
		sFormats[4] = "audio/amr";
		sFormats[3] = "audio/x-wav";
		sFormats[9] = "audio/mpeg";
		sFormats[10] = "audio/x-caf";
		sFormats[11] = "audio/x-vag";
		sFormats[12] = "audio/ogg";
		
		sExtensions = new String[13];
		sExtensions[0] = ".mid";
		sExtensions[1] = ".mid";
		sExtensions[2] = ".mid";
		sExtensions[4] = ".amr";
		sExtensions[3] = ".wav";
		sExtensions[9] = ".mp3";
		sExtensions[10] = ".caf";
		sExtensions[11] = ".vag";
		sExtensions[12] = ".ogg";
	}
	
	/**
	 * 
	 * @param player
	 */
	private void prefetchPlayer(final Player player) {
		try {
			player.prefetch();
		}
		catch (final Exception e) {
			Debug.log("error prefetching player: " + e.getMessage());
		}
	}
	
	/**
	 * 
	 * @param player
	 * @return
	 */
	private boolean realizePlayer(final Player player) {
		boolean ret = false;
		try {
			player.realize();
			ret = true;
		}
		catch (final MediaException e) {
			// On failure the heap is collected and the player is still returned unrealized;
			// prefetch is then attempted anyway.
			Debug.log("realize failed - calling gc()", e);			
			System.gc();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 
	 * @param soundID
	 */
	private void schedulePlay(final int soundID) {
		mScheduledDelay = SoundFeatures.SOUND_SCHEDULE_DELAY;
		mScheduled = soundID;
	}
	

	/**
	 * 
	 * @param soundID
	 * @return
	 */
	protected Player createPlayer(final int soundID) {
		Player player = null;
		// The value at index 3 is the format ID that selects the MIME type and extension; the
		// value at index 0 names the resource.
		final int formatID = RM.getValue(mDataID, soundID, 3);
		final int nameID = RM.getValue(mDataID, soundID, 0);
		try {
			// SOUND_LOAD_STRATEGY is a compile-time constant, so with the current settings only
			// the no-extension branch runs, passing "" as the extension.
			switch(SoundFeatures.SOUND_LOAD_STRATEGY) {
				case SoundFeatures.SOUND_LOAD_FROM_FILE:
					player = Manager.createPlayer(RM.getResfileName(nameID, sExtensions[formatID]));
					break;
				case SoundFeatures.SOUND_LOAD_FROM_FILE_NO_EXTENSION:
					player = Manager.createPlayer(RM.getResfileName(nameID, ""));
					break;
				case SoundFeatures.SOUND_LOAD_FROM_URL:
					player = Manager.createPlayer(RM.getResfileURL(nameID, sExtensions[formatID]));
					break;
				case SoundFeatures.SOUND_LOAD_FROM_STREAM:
					player = Manager.createPlayer(xyzApplication.getResourceAsStreamWrapper(RM.getResfileName(nameID, sExtensions[formatID])), sFormats[formatID]);
					break;
				default:
					throw new IllegalArgumentException("Unknown midi loading strategy!");
			}
		}
		catch (final Exception e) {
			// Any creation failure leaves player null, and the channel then holds no player.
			Debug.log(e);
		}
		
		if (player != null) {
			realizePlayer(player);
			prefetchPlayer(player);

			// Single play is the default; doPlay and play set the real loop count from the
			// channel's loop flag before each start.
			player.setLoopCount(1);
		}

		return player;
	}
	
	public void externalPause() {
		if (mChannels != null) {
			final int len = mChannels.length;
			for (int i = 0; i < len; i++) {
				// Stops the players at once, with no fade, unlike stop().
				mChannels[i].stop();
			}
			mSolo = null;
		}		
	}

	/**
	 * 
	 * @param soundID
	 */
	public void forcePlay(final int soundID) {
		mChannels[soundID].doPlay();
	}
	
	/**
	 * 
	 * @param dataID
	 */
	public void initialize(final int dataID) {
		mDataID = dataID;
		final int size = RM.getHeight(mDataID);
		// One channel per row, indexed by sound ID, and each channel builds its player during
		// init.
		mChannels = new SoundChannel[size];
		for (int i = 0; i < size; i++) {
			mChannels[i] = new SoundChannel();
			mChannels[i].init(this, mDataID, i);
		}
	}
	
	/**
	 * Check if the passed in format ID is actually a midi format.  Does not take 
	 * into account Nokia binary files or any such format.
	 *  
	 * @param formatID
	 * @return
	 */
	boolean isMidi(final int formatID) {
		return ((formatID == 0) || (formatID == 1) || (formatID == 2));
	}
	
	/**
	 * 
	 * @param soundID
	 * @param isMuted
	 */
	public void mute(final int soundID, final boolean isMuted) {
		mChannels[soundID].mute(isMuted);
	}
	
	public void pause() {
		final int len = mChannels.length;
		for (int i = 0; i < len; i++) {
			mChannels[i].pause();
		}
	}
	
	/**
	 * 
	 * @param soundID
	 */
	public void pause(final int soundID) {
		mChannels[soundID].pause();		
	}
	
	/**
	 * 
	 * @param soundID
	 */
	public void play(final int soundID) {
		if (!mMuted) {
			final SoundChannel channel = mChannels[soundID];
			// A solo blocks other sounds, but the solo channel itself may still be replayed.
			if ((mSolo == null) || (channel == mSolo)) {
				if (mNumPlaying >= SoundFeatures.SOUND_CHANNELS_CONCURRENT) {
					// If we already have the limit of concurrently playing
					// tunes, then punt
					if (!channel.isPlaying()) {
						// Stops every channel and retries this sound later, once the fade-outs
						// have freed their slots.
						stop();
						schedulePlay(soundID);
					}
					else if (channel.isPaused()) {
						channel.setVolume(mVolume);
						channel.play();
					}
				}
				else {
					channel.setVolume(mVolume);
					channel.play();
				}
			}
		}
	}
	
	/**
	 * 
	 * @param soundID
	 */
	public void playSolo(final int soundID) {
		// Set before play so the solo check in play lets this channel through.
		mSolo = mChannels[soundID];
		play(soundID);
		
		final int len = mChannels.length;
		for (int i = 0; i < len; i++) {
			if (i != soundID) {
				// Each other channel fades by 1024/15 = 68 per tick; channels that are not playing
				// do not advance, since tick only processes playing channels.
				mChannels[i].fadeOut(15);
			}
		}
	}
	
	/**
	 * 
	 * @param formatID
	 * @param sampleCount
	 */
	public void reinitialize(final int formatID, final int sampleCount) {
		final int size = RM.getHeight(mDataID);
		// The old channels release their players before new ones are made.
		shutDown();
		mChannels = new SoundChannel[size];
		for (int i = 0; i < size; i++) {
			mChannels[i] = new SoundChannel();
			mChannels[i].init(this, mDataID, i);
		}
	}
	
	/**
	 * 
	 * @param isMuted
	 */
	public void setMute(final boolean isMuted) {
		if (isMuted && !mMuted) {
			// Only the change from unmuted to muted stops playback; unmuting does not resume
			// anything.
			stop();
		}
		mMuted = isMuted;
	}	
	
	public void shutDown() {
		if (mChannels != null) {
			final int len = mChannels.length;
			for (int i = 0; i < len; i++) {
				mChannels[i].deallocate();
				mChannels[i] = null;
			}
			mChannels = null;
		}
	}
	
	public void stop() {
		if (mChannels != null) {
			SoundChannel channel;
			final int len = mChannels.length;
			for (int i = 0; i < len; i++) {
				channel = mChannels[i];
				if (channel.isPlaying()) {
					// Clearing the paused flag makes the fade end in a full stop rather than a
					// pause, so the channel cannot later resume.
					channel.unPause();
					channel.fadeOut(-1);
				}
			}
		}
		clearScheduled();
	}

	/**
	 * 
	 * @param soundID
	 */
	public void stop(final int soundID) {
		if ((mChannels != null) && (soundID >= 0) && (soundID < mChannels.length)) {
			final SoundChannel channel = mChannels[soundID];
			if (channel.isPlaying()) {
				channel.fadeOut(-1);
			}
			if (channel == mSolo) {
				mSolo = null;
			}
			if (mScheduled == soundID) {
				clearScheduled();
			}
		}
	}

	public void tick() {
		if (mDataID >= 0) {
			SoundChannel channel;
			final int len = mChannels.length;
			mNumPlaying = 0;
			for (int i = 0; i < len; i++) {
				channel = mChannels[i];
				if (channel.isPlaying()) {
					channel.tick();
					mNumPlaying++;
				}
				else if (channel == mSolo) {
					mSolo = null;
				}
			}
			
			// A pending play fires only when the countdown hits exactly 0, and it passes through
			// play again, so mute and solo still apply.
			if (mScheduled >= 0) {
				mScheduledDelay--;
				if (mScheduledDelay == 0) {
					final int scheduled = mScheduled;
					clearScheduled();
					Debug.log("Scheduled play: " + scheduled);
					play(scheduled);
				}
			}
		}
	}

}
