package sound;

/**
 * Compile-time switches and limits for the sound system. Java inlines static final primitives into
 * the classes that use them, so code that reads these must be rebuilt after a change.
 */
public interface SoundFeatures {
	
	// Load strategy options
	static final int		SOUND_LOAD_FROM_RESOURCE					= 0;
	static final int		SOUND_LOAD_FROM_FILE						= 1;
	static final int		SOUND_LOAD_FROM_FILE_NO_EXTENSION			= 2;
	static final int		SOUND_LOAD_FROM_URL							= 3;
	static final int		SOUND_LOAD_FROM_STREAM						= 4;
	
	//-------------------------------------------------
	// General sound options
	//-------------------------------------------------
	static final boolean	DEBUG_ENABLED								= false;
	
	// Initialize the Sound class together with the sound data
	static final boolean	SOUND_INIT_WITH_SOUND						= false;		
	
	// Handle the sound system specially during an external interrupt
	static final boolean	SOUND_DEALLOCATE_ON_INTERRUPT				= false;		
	
	// Operate the sound system in connection with an external application
	static final boolean	SOUND_EXTERNAL								= true;
	
	// How the game's volume works in reference to the sound system's volume
	static final boolean	SOUND_VOLUME_CHANGE_SUPPORTED				= true;		
	static final boolean	SOUND_VOLUME_CHANGE_BEFORE_PLAY				= false;
	
	// Whether to treat mute the same as pause
	static final boolean	SOUND_MUTE_AS_PAUSE							= false;
	
	// The method in which to load resources
	static final int		SOUND_LOAD_STRATEGY							= SOUND_LOAD_FROM_FILE_NO_EXTENSION;		
	
	//-------------------------------------------------
	// MMAPI limits
	//-------------------------------------------------
	static final int		SOUND_CHANNELS_CONCURRENT					= 8;
	/**
	 * Caps the channels Sound.play lets play at once. Past the cap, a new sound fades out all
	 * others and is replayed after SOUND_SCHEDULE_DELAY ticks.
	 */
	static final int		SOUND_PLAYER_MAX_PREFETCHED					= 8;
	/**
	 * Counted in Sound.tick calls. It must stay positive, because the countdown fires only when it
	 * reaches exactly zero.
	 */
	static final int		SOUND_SCHEDULE_DELAY						= 10;
	
	//-------------------------------------------------
	// MMAPI Formats
	//-------------------------------------------------
	static final boolean	SOUND_KEEP_EXTENSION						= true;

	//-------------------------------------------------
	// MMAPI Volume settings
	//-------------------------------------------------
	static final int		SOUND_VOLUME_MIN							= 0;
	static final int		SOUND_VOLUME_MAX							= 99;
	static final int		SOUND_VOLUME_DEFAULT						= 100;
	
	
	//-------------------------------------------------
	// File / Directory structures
	//-------------------------------------------------
	static final int		SOUND_FORMAT_MUSIC							= 9;
	static final int		SOUND_FORMAT_SFX							= 12;

	/**
	 * SoundChannel.setVolume reads a per-sound volume percentage separately; these IDs are not
	 * read by the classes shown.
	 */
	static final int		SOUND_VOLUME_FILE							= 0;
	static final int		SOUND_VOLUME_FILE_DEFAULT					= 0;
	static final int		SOUND_VOLUME_FILE_HALF						= 1;
	static final int		SOUND_VOLUME_FILE_ONE_AND_HALF				= 2;
	
	// There are various, incompatible ways to handle MIDI files. Specified here
	// are the values for the different MIDI styles that the Sound system can handle
	static final int		SOUND_MID_FILE								= 0;
	static final int		SOUND_MID_FILE_ALCATEL						= 1;
	static final int		SOUND_MID_FILE_LG							= 2;
	static final int		SOUND_MID_FILE_SAGEM						= 3;
	static final int		SOUND_MID_FILE_SIEMENS						= 4;
	static final int		SOUND_MID_FILE_SONYERICSSON					= 5;
	static final int		SOUND_MID_FILE_GENERIC						= SOUND_MID_FILE;
}
