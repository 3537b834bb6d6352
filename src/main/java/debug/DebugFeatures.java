/*
 * Holds compile-time constants that switch debug features and set logging; Debug implements this
 * interface to use them unqualified, and log(String, int) compares each message level with
 * LOG_LEVEL.
 */
package debug;

public interface DebugFeatures {

	/*
	 * In-depth debugging
	 */
	public static final boolean ENABLED = true;

	public static final boolean PROFILE_ENABLED = false;

	/*
	 * DeveloperOptions
	 */
	public static final boolean DEVELOPER = false;
	public static final int DEVELOPER_NAME = 0;

	/*
	 * Console
	 */
	public final static boolean CONSOLE = false;
	public final static int CONSOLE_LINES = 5;

	/*
	 * Log Levels
	 */
	public final static int LOGLEVEL_ERROR = 0;
	public final static int LOGLEVEL_WARNINGS = 1;
	/**
	 * Lower numbers are more severe; a message passes when its level is at or below LOG_LEVEL, so
	 * this default setting lets errors, warnings and default messages through but not verbose
	 * ones.
	 */
	public final static int LOGLEVEL_DEFAULT = 2;
	public final static int LOGLEVEL_VERBOSE = 3;

	/*
	 * Log level
	 */
	public static final int LOG_LEVEL = LOGLEVEL_DEFAULT;

	/*
	 * Log output
	 */
	public static final boolean REDRAW_AFTER_LOG = false; // Redraw screen after logging
	public static final int SLEEP_TIME_AFTER_LOG = 0; // Sleep xx milliseconds after logging

	/*
	 * Cheat mode
	 */
	public static final boolean CHEATS_ENABLED = false;
	public static final boolean CHEATS_TOUCH_ONLY = false;
	public final static int CHEAT_TOUCH_TAPS = 21;
	public static final int CHEAT_TOUCH_TIMEOUT = 1000;
	public static final boolean DEBUG_MEMORY = false;
}
