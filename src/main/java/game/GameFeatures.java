/*
 * Build-time feature switches and tuning values for the game, held as constants in one interface
 * so other classes can read them by name or by implementing it. Many settings come as a group:
 * option codes (such as ANIMATION_QUALITIES_HIGH), one selected value (ANIMATION_QUALITY) that
 * equals one of those codes, and booleans that mirror the choice. All are compile-time constants,
 * so Java copies their values into the classes that read them. After changing one, rebuild every
 * class that uses it, not just this file.
 */
package game;

public interface GameFeatures {
    /**
     * Animation quality: ANIMATION_QUALITY 0 selects ANIMATION_QUALITIES_HIGH, which is why only
     * ANIMATION_QUALITY_HIGH is true. Codes run from 0 for high to 2 for low, so a smaller code
     * means better quality.
     */
    static final boolean ANIMATION_QUALITY_HIGH = true;
    static final boolean ANIMATION_QUALITY_LOW = false;
    static final boolean ANIMATION_QUALITY_MEDIUM = false;
    static final int ANIMATION_QUALITY = 0;
    static final int ANIMATION_QUALITIES_HIGH = 0;
    static final int ANIMATION_QUALITIES_LOW = 2;
    static final int ANIMATION_QUALITIES_MEDIUM = 1;
    static final int ANIMATION_SCALE_3D = 1803;
    static final boolean BACKGROUND_PARALLAX = false;
    static final boolean BACKGROUND_SOLID = false;
    static final int BACKGROUND_SOLID_COLOR = 9742791;
    static final int CAMERA_RIGHT_LIMIT_0_1 = -1;
    static final int CAPTION_SPACING_Y = 4;
    static final boolean CONSUME_FIRE_AFTER_PROCESSING_SOFTKEYS = false;
    /**
     * The debug flags are all false. Where code tests a constant false in an if, javac leaves out
     * the guarded block, so turning one on changes what gets built, not just a runtime setting.
     */
    static final boolean DEBUG_ENABLED = false;
    static final boolean DEBUG_HEIGHTMAP = false;
    static final boolean DEBUG_REPLAY = false;
    static final boolean DISPLAY_SOUND_LOADING = false;
    static final boolean ENLARGE_ACHIEVEMENT_TEXT_AREA = false;
    static final boolean EXTERNALIZE_TEXTURES = false;
    static final boolean FLASHES_SUPPORTED = true;
    static final boolean FONT_IMAGE_FORMAT_TRANSPARENT = false;
    /**
     * FONT_SIZE 6 selects FONT_SIZE_AUTO, a code placed after the fixed sizes FONT_SIZE_XS (0) to
     * FONT_SIZE_XXL (5).
     */
    static final int FONT_SIZE = 6;
    static final int FONT_SIZE_AUTO = 6;
    static final int FONT_SIZE_L = 3;
    static final int FONT_SIZE_M = 2;
    static final int FONT_SIZE_S = 1;
    static final int FONT_SIZE_XL = 4;
    static final int FONT_SIZE_XS = 0;
    static final int FONT_SIZE_XXL = 5;
    static final boolean FOREGROUND_SUPPORTED = true;
    static final int FORWARD_LEAN_X_VALUE_FOR_TOUCH = 0;
    static final boolean FULL_VERSION = true;
    static final int GAME_SPEED = 1331;
    static final boolean GFX_DYNAMIC = false;
    /**
     * GFX_SIZE 4 selects GFX_SIZE_XL. It uses the same 0 to 5 scale as the font sizes but has no
     * automatic option.
     */
    static final int GFX_SIZE = 4;
    static final int GFX_SIZE_L = 3;
    static final int GFX_SIZE_M = 2;
    static final int GFX_SIZE_S = 1;
    static final int GFX_SIZE_XL = 4;
    static final int GFX_SIZE_XS = 0;
    static final int GFX_SIZE_XXL = 5;
    static final boolean GHOST_ENABLED = true;
    static final boolean HANDLE_SOFTKEY_INPUT_BEFORE_KEYPAD = false;
    static final boolean HEIGHTMAPS_COMPRESSED = false;
    static final boolean HUD_PULSING = true;
    static final boolean HUD_TRICKS_IMAGE_ONCE = false;
    /**
     * Image quality does not follow the mirrored-boolean pattern. IMAGE_QUALITY 0 selects
     * IMAGE_QUALITIES_ULTRA_HIGH, which has no boolean of its own, so all four IMAGE_QUALITY_*
     * flags are false. Codes run from 0 (ultra high) to 4 (ultralow).
     */
    static final boolean IMAGE_QUALITY_HIGH = false;
    static final boolean IMAGE_QUALITY_LOW = false;
    static final boolean IMAGE_QUALITY_MEDIUM = false;
    static final boolean IMAGE_QUALITY_ULTRALOW = false;
    static final int IMAGE_QUALITY = 0;
    static final int IMAGE_QUALITIES_HIGH = 1;
    static final int IMAGE_QUALITIES_LOW = 3;
    static final int IMAGE_QUALITIES_MEDIUM = 2;
    static final int IMAGE_QUALITIES_ULTRALOW = 4;
    static final int IMAGE_QUALITIES_ULTRA_HIGH = 0;
    static final boolean KEYPAD_WORKS_AS_DPAD = false;
    /**
     * The trick keys reuse the driving keys' values: KEY_TRICK_DOWN equals KEY_BRAKE,
     * KEY_TRICK_LEFT equals KEY_LEAN_BACK, KEY_TRICK_RIGHT equals KEY_LEAN_FORWARD and
     * KEY_TRICK_FIRE equals KEY_NITRO. Only KEY_TRICK_UP has a value of its own. Changing one
     * member of a pair leaves the other as it was.
     */
    static final int KEY_BRAKE = 16392;
    static final int KEY_LEAN_BACK = 1040;
    static final int KEY_LEAN_FORWARD = 4100;
    static final int KEY_NITRO = 2080;
    static final int KEY_TRICK_DOWN = 16392;
    static final int KEY_TRICK_FIRE = 2080;
    static final int KEY_TRICK_LEFT = 1040;
    static final int KEY_TRICK_RIGHT = 4100;
    static final int KEY_TRICK_UP = 258;
    static final boolean LANGUAGE_SELECTION_MENU = true;
    /**
     * LOCATIONS_SUPPORTED 2 selects LOCATIONS_SUPPORT_ALL. That matches LOCATION_MULTIPLE true,
     * LOCATION_SINGLE false and all four per-location flags true.
     */
    static final int LOCATIONS_SUPPORTED = 2;
    static final int LOCATIONS_SUPPORT_1 = 0;
    static final int LOCATIONS_SUPPORT_2 = 1;
    static final int LOCATIONS_SUPPORT_ALL = 2;
    static final boolean LOCATION_01_SUPPORTED = true;
    static final boolean LOCATION_02_SUPPORTED = true;
    static final boolean LOCATION_03_SUPPORTED = true;
    static final boolean LOCATION_04_SUPPORTED = true;
    static final boolean LOCATION_MULTIPLE = true;
    static final boolean LOCATION_SINGLE = false;
    static final boolean MENU_BACKGROUND_DEMO = true;
    static final boolean MENU_BACKGROUND_NICE = true;
    static final boolean MENU_BACK_ITEMS = false;
    static final boolean MENU_BIKE_SELECTION_IMAGES = true;
    static final boolean MENU_CAPTION_ICONS = true;
    static final int MENU_COLOR_CENTER_FILL = -1620021147;
    static final int MENU_COLOR_SELECTION_BAR = -1334006;
    static final int MENU_COLOR_TOP_FILL = -4276546;
    static final boolean MENU_EXIT_CONFIRMATION = false;
    static final boolean MENU_EXIT_SOFTKEY = true;
    static final boolean MENU_SELECT_SOFTKEYS = false;
    static final boolean MENU_SOFTKEYS = true;
    static final int MESH_CHUNK_SIZE = 8;
    static final boolean MINIMIZE_TEXTURE_MEMORY = false;
    /**
     * Every MISSION_* value is 0, so none of them can be told apart by value.
     */
    static final int MISSION_23 = 0;
    static final int MISSION_24 = 0;
    static final int MISSION_32 = 0;
    static final int MISSION_33 = 0;
    static final int MISSION_41 = 0;
    static final int MISSION_44 = 0;
    static final int MISSION_45 = 0;
    static final int MISSION_46 = 0;
    static final int MISSION_47 = 0;
    static final int MISSION_48 = 0;
    /**
     * Model quality follows the animation pattern: MODEL_QUALITY 0 selects MODEL_QUALITIES_HIGH (0
     * high, 2 low), and only MODEL_QUALITY_HIGH is true.
     */
    static final boolean MODEL_QUALITY_HIGH = true;
    static final boolean MODEL_QUALITY_LOW = false;
    static final boolean MODEL_QUALITY_MEDIUM = false;
    static final int MODEL_QUALITY = 0;
    static final int MODEL_QUALITIES_HIGH = 0;
    static final int MODEL_QUALITIES_LOW = 2;
    static final int MODEL_QUALITIES_MEDIUM = 1;
    /**
     * More-games settings form two groups, and each type must stay in step with its booleans.
     * MORE_GAMES_TYPE 1 selects MORE_GAMES_TYPE_CLASSIC (0 none, 2 Android), matching
     * MORE_GAMES_CLASSIC. MORE_GAMES_IMPLEMENTATION_TYPE 1 selects the _GLU code, matching
     * MORE_GAMES_IMPLEMENTATION_GLU.
     */
    static final boolean MORE_GAMES_ANDROID = false;
    static final boolean MORE_GAMES_CLASSIC = true;
    static final boolean MORE_GAMES_ENABLED = true;
    static final boolean MORE_GAMES_IMPLEMENTATION_DCHOC = false;
    static final boolean MORE_GAMES_IMPLEMENTATION_GLU = true;
    static final int MORE_GAMES_IMPLEMENTATION_TYPE = 1;
    static final int MORE_GAMES_IMPLEMENTATION_TYPE_DCHOC = 0;
    static final int MORE_GAMES_IMPLEMENTATION_TYPE_GLU = 1;
    static final int MORE_GAMES_TYPE = 1;
    static final int MORE_GAMES_TYPE_ANDROID = 2;
    static final int MORE_GAMES_TYPE_CLASSIC = 1;
    static final int MORE_GAMES_TYPE_NONE = 0;
    static final boolean OPTIMIZE_RESULTS_SCREEN_SIZE = false;
    static final boolean PARTICLES_SUPPORTED = true;
    /**
     * PHYSICS_TYPE 1 below selects PHYSICS_VERLET_3D, matching PHYSICS_3D true and PHYSICS_2D
     * false.
     */
    static final boolean PHYSICS_2D = false;
    static final boolean PHYSICS_3D = true;
    /**
     * PHYSICS_SIZE 9 selects PHYSICS_SIZE_L. These codes go up as the size goes down (L 9, M 10, S
     * 11), the reverse of the font and graphics scales.
     */
    static final int PHYSICS_SIZE = 9;
    static final int PHYSICS_SIZE_L = 9;
    static final int PHYSICS_SIZE_M = 10;
    static final int PHYSICS_SIZE_S = 11;
    static final int PHYSICS_TYPE = 1;
    static final int PHYSICS_VERLET_2D = 0;
    static final int PHYSICS_VERLET_3D = 1;
    static final boolean POSTPONE_TOROIDAL_BUFFER_INIT = false;
    static final int PREROTATION_BIKE_NUM_FRAMES = 32;
    static final int PREROTATION_RIDER_NUM_FRAMES = 20;
    static final int PREROTATION_WHEEL_NUM_FRAMES = 3;
    static final boolean PROFILE_HEIGHTMAP = false;
    static final boolean PUBLISHER_LEGAL_ENABLED = true;
    /**
     * PUBLISHER_SPLASH_SIZE 0 selects PUBLISHER_SPLASH_SIZE_HVGA. These codes are not ordered by
     * size (QVGA 1, LARGE 2, MEDIUM 3, SMALL 4).
     */
    static final int PUBLISHER_SPLASH_SIZE = 0;
    static final int PUBLISHER_SPLASH_SIZE_HVGA = 0;
    static final int PUBLISHER_SPLASH_SIZE_LARGE = 2;
    static final int PUBLISHER_SPLASH_SIZE_MEDIUM = 3;
    static final int PUBLISHER_SPLASH_SIZE_QVGA = 1;
    static final int PUBLISHER_SPLASH_SIZE_SMALL = 4;
    static final boolean RAGDOLL_STICK_FIGURE = false;
    static final boolean RENDER_2D = false;
    static final boolean RENDER_3D = true;
    static final boolean REPLAY_ENABLED = true;
    static final int REQITEM_BULLET_TYPE_SPACING_Y = 3;
    static final int REQITEM_TRICK_TYPE_SPACING_Y = 3;
    static final int RESITEM_TEXT_TYPE_SPACING_Y = 3;
    static final boolean RESUME_FROM_LOST_GAME = true;
    static final int SENSOR_ACCELERATION_AXIS = 2;
    static final boolean SHORT_TRICKBASICS_NAME = false;
    static final boolean SINGLE_BIKE_IMAGE_ONLY = false;
    static final int SOFTKEY_SPACING_Y = 4;
    static final boolean SOUND_CONFIRMATION = false;
    static final boolean SOUND_HEARTBEAT = true;
    static final boolean SOUND_INGAME_MUSIC = true;
    static final int SOUND_INGAME_VOLUME = 50;
    static final boolean SOUND_TITLE_MUSIC = true;
    static final boolean SPLASH_DEVELOPER_ENABLED = true;
    static final boolean SPLASH_HINT_MINIMIZED = false;
    static final boolean SPLASH_PUBLISHER_ENABLED = true;
    static final boolean SPLASH_SKIPPABLE = true;
    static final boolean STEERING_ANALOG = false;
    /**
     * Texture codes run the other way from the quality codes above: a larger code means more.
     * TEXTURE_QUALITY 1 is TEXTURE_QUALITY_HIGH and 0 is medium. TEXTURE_SIZE 1 selects
     * TEXTURE_SIZES_MEDIUM on a scale from 0 (low) to 2 (high).
     */
    static final int TEXTURE_QUALITY = 1;
    static final int TEXTURE_QUALITY_HIGH = 1;
    static final int TEXTURE_QUALITY_MEDIUM = 0;
    static final int TEXTURE_SIZES_HIGH = 2;
    static final int TEXTURE_SIZES_LOW = 0;
    static final int TEXTURE_SIZES_MEDIUM = 1;
    static final int TEXTURE_SIZE = 1;
    static final int TIGHTEN_TRICK_ICON_POSITIONS = 0;
    /**
     * Time-based interrupts are off, and their gap and threshold values are all 0.
     */
    static final boolean TIMEBASED_INTERRUPT_ENABLED = false;
    static final int TIMEBASED_INTERRUPT_GAP_MAX = 0;
    static final int TIMEBASED_INTERRUPT_GAP_MIN = 0;
    static final int TIMEBASED_INTERRUPT_THESHOLD = 0;
    static final boolean TOUCHSCREEN_AND_KEYPAD_CONTROLS_HELP = false;
    static final boolean TOUCHSCREEN_SUPPORTED_INGAME = true;
    static final boolean TRACK_BASE_TEXTURE = true;
    static final int TRACK_BASE_TEXTURE_SIZE = 512;
    static final boolean USE_2011_IN_NAME = false;
}
