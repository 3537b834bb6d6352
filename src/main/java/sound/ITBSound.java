/*
 * Declares the sound operations: setup and re-setup, playback by sound ID, pause, mute and stop
 * controls for single sounds or without an ID, a tick and shutdown.
 */
package sound;

/**
 * Sound interface that GCanvas drives; sound.mmapi.Sound implements it.
 */
public interface ITBSound {
	public void externalPause();

	public void forcePlay(int soundID);

	public void initialize(int dataID);

	public void mute(int soundID, boolean isMuted);

	public void pause();

	public void pause(int soundID);

	public void play(int soundID);

	public void playSolo(int soundID);

	public void reinitialize(int formatID, int sampleCount);

	public void setMute(boolean isMuted);

	public void shutDown();

	public void stop();

	public void stop(int soundID);

	public void tick();
}
