/*
 * Numbered states from 0 to 13, each value distinct, given as int constants.
 */
package game;

public interface States {	

	/**
	 * Values are sequential with no gaps, so inserting a state in the middle would need every
	 * later constant renumbered.
	 */
	public static final int STATE_UNDEFINED = 0;
	public static final int STATE_SPLASH_INIT = 1;
	public static final int STATE_SPLASH_LOADING = 2;
	public static final int STATE_SPLASH_LOADING2 = 3;
	public static final int STATE_SPLASH_LANGUAGE = 4;
	public static final int STATE_SPLASH_SOUND = 5;
	public static final int STATE_SPLASH_DEVELOPER = 6;
	public static final int STATE_SPLASH_GAME = 7;
	public static final int STATE_MENU = 8;
	public static final int STATE_GAME = 9;
	public static final int STATE_REPLAY = 10;
	public static final int STATE_PAUSED = 11;
	public static final int STATE_FINISHED= 12;
	public static final int STATE_MENU_PAUSED = 13;
	
}
