/*
 * Gives each localized text a fixed integer id and holds the counts that size the language and
 * string sets. Real ids run without a gap from 0 through 338, so STRING_COUNT (339) is the highest
 * id plus one, and any table indexed by id needs exactly that many slots. Ids for texts that have
 * no entry are set to IDS_NULL (-1), which lies outside that range. LANGUAGE_INDEX_* numbers the
 * five active languages 0 to 4 and marks the other five with -1, in step with LANGCOUNT. The
 * per-language id groups list their languages in a different order from those indexes, so ids must
 * be named, not computed from an index.
 */
package localization;

/**
 * Every field is implicitly public, static and final, so a class that implements this interface
 * can use the names unqualified. They are compile-time constants, which javac copies into each
 * class that uses them, so changing a value means recompiling those classes too.
 */
public interface Strings {
	
	/**
	 * Matches the five LANGUAGE_INDEX_* values from 0 to 4 and the five non-zero LANGUAGE_n codes
	 * below; the other five slots of each set are unused (-1 or 0).
	 */
	public static final int LANGCOUNT = 5;
	
	/**
	 * Not derived from any other constant here; changing it shifts no string id and does not
	 * affect STRING_COUNT.
	 */
	public static final int VAR_COUNT = 14;
	/**
	 * Must stay one above the highest real id: IDS_MGG_CAPTION is 338, so 338 + 1 = 339. Adding a
	 * string at 339 means raising this to 340, or a table sized by it has no slot for the new id.
	 */
	public static final int STRING_COUNT = 339;
	
	/**
	 * Ten slots for per-language codes, of which the first five are non-zero, one for each of the
	 * LANGCOUNT languages.
	 */
	public static final int LANGUAGE_0 = 17742;
	public static final int LANGUAGE_1 = 18002;
	public static final int LANGUAGE_2 = 18772;
	public static final int LANGUAGE_3 = 17477;
	public static final int LANGUAGE_4 = 17747;
	/**
	 * Slots 5 to 9 are all 0, so code that scans these codes can treat 0 as the end of the list of
	 * active languages.
	 */
	public static final int LANGUAGE_5 = 0;
	public static final int LANGUAGE_6 = 0;
	public static final int LANGUAGE_7 = 0;
	public static final int LANGUAGE_8 = 0;
	public static final int LANGUAGE_9 = 0;
	
	/**
	 * Sentinel for a text that has no entry. As -1 lies outside 0 to STRING_COUNT-1, callers must
	 * compare against it before using an id as an index.
	 */
	public static final int IDS_NULL = -1;
	/**
	 * The five active indexes run 0 to 4 in the order EN, FR, IT, DE, ES, so any of them can index
	 * an array of LANGCOUNT entries.
	 */
	public static final int LANGUAGE_INDEX_EN = 0;
	public static final int LANGUAGE_INDEX_FR = 1;
	public static final int LANGUAGE_INDEX_IT = 2;
	public static final int LANGUAGE_INDEX_DE = 3;
	public static final int LANGUAGE_INDEX_ES = 4;
	/**
	 * These five languages are switched off: -1 is outside 0 to LANGCOUNT-1, and their IDS_*_CS to
	 * IDS_*_TR texts further down are IDS_NULL as well.
	 */
	public static final int LANGUAGE_INDEX_CS = -1;
	public static final int LANGUAGE_INDEX_PL = -1;
	public static final int LANGUAGE_INDEX_RU = -1;
	public static final int LANGUAGE_INDEX_PT = -1;
	public static final int LANGUAGE_INDEX_TR = -1;
	/**
	 * Real ids begin at 1 here because id 0 is taken by IDS_ABOUT_VERSION further down.
	 */
	public static final int IDS_SOUND_SETTING = 1;
	/**
	 * The NEXTUNLOCK and NEWUNLOCK triples keep the same order (event, bike, trick), so each
	 * NEWUNLOCK id is its NEXTUNLOCK id plus 3; for example NEXTUNLOCK_BIKE 3 pairs with
	 * NEWUNLOCK_BIKE 6.
	 */
	public static final int IDS_NEXTUNLOCK_EVENT = 2;
	public static final int IDS_NEXTUNLOCK_BIKE = 3;
	public static final int IDS_NEXTUNLOCK_TRICK = 4;
	public static final int IDS_NEWUNLOCK_EVENT = 5;
	public static final int IDS_NEWUNLOCK_BIKE = 6;
	public static final int IDS_NEWUNLOCK_TRICK = 7;
	public static final int IDS_GHOST_SETTING = 8;
	public static final int IDS_BEST_RESULT = 9;
	/**
	 * Ids 10 to 13 name the format texts for distances, percentages, x-out-of-y counts and times.
	 */
	public static final int IDS_DISTANCE_FORMAT = 10;
	public static final int IDS_PERCENTAGE_FORMAT = 11;
	public static final int IDS_X_OUTOF_Y_FORMAT = 12;
	public static final int IDS_TIMEFORMAT = 13;
	public static final int IDS_GAME_NAME = 14;
	public static final int IDS_ELLIPSIS = 15;
	public static final int IDS_SOUND = 16;
	public static final int IDS_SOUND_ON = 17;
	public static final int IDS_SOUND_OFF = 18;
	public static final int IDS_ON = 19;
	public static final int IDS_OFF = 20;
	public static final int IDS_RESET_GAME = 21;
	public static final int IDS_RESET_CONFIRMATION = 22;
	public static final int IDS_SPLASH_CONTINUE = 23;
	public static final int IDS_SPLASH_SOUND_TEXT = 24;
	public static final int IDS_YES = 25;
	public static final int IDS_NO = 26;
	public static final int IDS_PAUSE = 27;
	public static final int IDS_MISSIONTYPE = 28;
	public static final int IDS_NEXTUNLOCK_DESCRIPTION = 29;
	/**
	 * Four description ids, 30 to 33, in the same numeric order as their suffixes 1 to 4.
	 */
	public static final int IDS_NEWUNLOCK_DESC1 = 30;
	public static final int IDS_NEWUNLOCK_DESC2 = 31;
	public static final int IDS_NEWUNLOCK_DESC3 = 32;
	public static final int IDS_NEWUNLOCK_DESC4 = 33;
	/**
	 * Three consecutive level names, 34 to 36, so level n (1 to 3) is at 33 + n.
	 */
	public static final int IDS_INSANITY_LEVEL_01_NAME = 34;
	public static final int IDS_INSANITY_LEVEL_02_NAME = 35;
	public static final int IDS_INSANITY_LEVEL_03_NAME = 36;
	public static final int IDS_SELECT_LOCATION = 37;
	public static final int IDS_TIMETRIAL = 38;
	public static final int IDS_TIMEATTACK = 39;
	public static final int IDS_SHOW_OFF = 40;
	public static final int IDS_PERFORMER = 41;
	public static final int IDS_MISSON_NAME_WHEELIE = 42;
	public static final int IDS_MISSION_NAME_FLIPPER = 43;
	public static final int IDS_STAGE_NAME = 44;
	/**
	 * The six stage names run 45 to 50 and their tips 51 to 56 in the same order, so each tip id
	 * is its name id plus 6; for example IDS_EGYPT 47 gives IDS_EGYPT_STAGE_TIP 53.
	 */
	public static final int IDS_TUTORIAL = 45;
	public static final int IDS_MEXICO = 46;
	public static final int IDS_EGYPT = 47;
	public static final int IDS_MOSCOW = 48;
	public static final int IDS_ROME = 49;
	public static final int IDS_XFIGHTERS = 50;
	public static final int IDS_TUTORIAL_STAGE_TIP = 51;
	public static final int IDS_MEXICO_STAGE_TIP = 52;
	public static final int IDS_EGYPT_STAGE_TIP = 53;
	public static final int IDS_MOSCOW_STAGE_TIP = 54;
	public static final int IDS_ROME_STAGE_TIP = 55;
	public static final int IDS_XFIGHTERS_STAGE_TIP = 56;
	public static final int IDS_RESTART = 57;
	public static final int IDS_CHOOSE_EVENT = 58;
	public static final int IDS_NEXT_EVENT = 59;
	public static final int IDS_STOP_REPLAY = 60;
	public static final int IDS_RESUME = 61;
	public static final int IDS_CONTINUE = 62;
	public static final int IDS_REPLAY = 63;
	public static final int IDS_DEMO = 64;
	public static final int IDS_SHOW_REPLAY = 65;
	public static final int IDS_SHOW_RECORD = 66;
	public static final int IDS_SHOW_DEMO = 67;
	public static final int IDS_LANGUAGE = 68;
	public static final int IDS_EXIT = 69;
	public static final int IDS_BACK = 70;
	public static final int IDS_PLAY = 71;
	public static final int IDS_START = 72;
	public static final int IDS_OPTIONS = 73;
	public static final int IDS_HELP = 74;
	public static final int IDS_HELP_MENU = 75;
	public static final int IDS_HELP_BALANCING = 76;
	public static final int IDS_HELP_INSANITY = 77;
	public static final int IDS_HELP_TIPS = 78;
	public static final int IDS_ABOUT = 79;
	public static final int IDS_ABOUT_LEGAL = 80;
	public static final int IDS_ABOUT_LEGAL_PUBLISHER = 81;
	public static final int IDS_ABOUT_LEGAL_LICENSOR = 82;
	public static final int IDS_ABOUT_TEAM = 83;
	public static final int IDS_SELECT = 84;
	public static final int IDS_CONFIRM_EXIT = 85;
	public static final int IDS_EXITTO_MAINMENU = 86;
	public static final int IDS_CONFIRM_EXIT_TEXT = 87;
	public static final int IDS_EVENT_FINISHED = 88;
	public static final int IDS_NEW_RECORD = 89;
	public static final int IDS_BRONZE_LIMIT = 90;
	public static final int IDS_SILVER_LIMIT = 91;
	public static final int IDS_GOLD_LIMIT = 92;
	public static final int IDS_MISSED_REQUIREMENTS = 93;
	public static final int IDS_BIKE_SELECTION = 94;
	public static final int IDS_LOADING = 95;
	/**
	 * Language names run EN, FR, DE, IT, ES (96 to 100), which is not the LANGUAGE_INDEX order.
	 * IDS_EN + LANGUAGE_INDEX_IT is 96 + 2 = 98, which is IDS_DE, so these must be looked up by
	 * name, never by adding an index.
	 */
	public static final int IDS_EN = 96;
	public static final int IDS_FR = 97;
	public static final int IDS_DE = 98;
	public static final int IDS_IT = 99;
	public static final int IDS_ES = 100;
	/**
	 * Four blocks of six follow (CHOOSE_LANG 101, SELECT 107, BACK 113, LOADING 119), each a _LANG
	 * id and then one id per language in EN, FR, DE, IT, ES order; the block base plus 6 is the
	 * next block's base.
	 */
	public static final int IDS_CHOOSE_LANG = 101;
	public static final int IDS_CHOOSE_LANG_EN = 102;
	public static final int IDS_CHOOSE_LANG_FR = 103;
	public static final int IDS_CHOOSE_LANG_DE = 104;
	public static final int IDS_CHOOSE_LANG_IT = 105;
	public static final int IDS_CHOOSE_LANG_ES = 106;
	public static final int IDS_SELECT_LANG = 107;
	public static final int IDS_SELECT_EN = 108;
	public static final int IDS_SELECT_FR = 109;
	public static final int IDS_SELECT_DE = 110;
	public static final int IDS_SELECT_IT = 111;
	public static final int IDS_SELECT_ES = 112;
	public static final int IDS_BACK_LANG = 113;
	public static final int IDS_BACK_EN = 114;
	public static final int IDS_BACK_FR = 115;
	public static final int IDS_BACK_DE = 116;
	public static final int IDS_BACK_IT = 117;
	public static final int IDS_BACK_ES = 118;
	public static final int IDS_LOADING_LANG = 119;
	public static final int IDS_LOADING_EN = 120;
	public static final int IDS_LOADING_FR = 121;
	public static final int IDS_LOADING_DE = 122;
	public static final int IDS_LOADING_IT = 123;
	public static final int IDS_LOADING_ES = 124;
	/**
	 * Eight title and tip pairs alternate from 125 to 140, so intro n is at 123 + 2n and its tip
	 * at 124 + 2n; for n = 3 that gives 129 and 130.
	 */
	public static final int IDS_TUTORIAL_INTRO_01 = 125;
	public static final int IDS_TUTORIAL_INTRO_TIP_01 = 126;
	public static final int IDS_TUTORIAL_INTRO_02 = 127;
	public static final int IDS_TUTORIAL_INTRO_TIP_02 = 128;
	public static final int IDS_TUTORIAL_INTRO_03 = 129;
	public static final int IDS_TUTORIAL_INTRO_TIP_03 = 130;
	public static final int IDS_TUTORIAL_INTRO_04 = 131;
	public static final int IDS_TUTORIAL_INTRO_TIP_04 = 132;
	public static final int IDS_TUTORIAL_INTRO_05 = 133;
	public static final int IDS_TUTORIAL_INTRO_TIP_05 = 134;
	public static final int IDS_TUTORIAL_INTRO_06 = 135;
	public static final int IDS_TUTORIAL_INTRO_TIP_06 = 136;
	public static final int IDS_TUTORIAL_INTRO_07 = 137;
	public static final int IDS_TUTORIAL_INTRO_TIP_07 = 138;
	public static final int IDS_TUTORIAL_INTRO_08 = 139;
	public static final int IDS_TUTORIAL_INTRO_TIP_08 = 140;
	/**
	 * The unnumbered intro and its tip sit right after the eight numbered pairs, at 141 and 142.
	 */
	public static final int IDS_TUTORIAL_INTRO = 141;
	public static final int IDS_TUTORIAL_INTRO_TIP = 142;
	/**
	 * Eight tutorial names from 143 to 150, in the order they are declared.
	 */
	public static final int IDS_TUTORIAL_BALANCE_NAME = 143;
	public static final int IDS_TUTORIAL_ACCELERATION_NAME = 144;
	public static final int IDS_TUTORIAL_WHEELIE_NAME = 145;
	public static final int IDS_TUTORIAL_TRICKBASICS_NAME = 146;
	public static final int IDS_TUTORIAL_CHAINING_NAME = 147;
	public static final int IDS_TUTORIAL_INSANITY_NAME = 148;
	public static final int IDS_TUTORIAL_BOOST_NAME = 149;
	public static final int IDS_TUTORIAL_BRAKE_NAME = 150;
	public static final int IDS_PROGRESS = 151;
	public static final int IDS_ACHIEVEMENTS = 152;
	public static final int IDS_ACHIEVED = 153;
	/**
	 * Declared before IDS_REQUIREMENTS yet one higher (155 vs 154); the ids are fixed values and
	 * do not follow the order of the lines.
	 */
	public static final int IDS_CURRENT_MISSION_TYPE = 155;
	public static final int IDS_REQUIREMENTS = 154;
	public static final int IDS_RESULTS = 156;
	public static final int IDS_RESULT = 157;
	public static final int IDS_RESULT_SUCCESS = 158;
	public static final int IDS_RESULT_FAILED = 159;
	public static final int IDS_TODO = 160;
	public static final int IDS_STATS = 161;
	/**
	 * Each statistic is a label id at an even number with its value text at label + 1, from 162 up
	 * to 213; for example IDS_STATS_NUMBER_CRASHES 166 pairs with 167.
	 */
	public static final int IDS_STATS_NUMBER_STARS = 162;
	public static final int IDS_STATS_NUMBER_STARS_VALUE = 163;
	public static final int IDS_STATS_NUMBER_TRICKS = 164;
	public static final int IDS_STATS_NUMBER_TRICKS_VALUE = 165;
	public static final int IDS_STATS_NUMBER_CRASHES = 166;
	public static final int IDS_STATS_NUMBER_CRASHES_VALUE = 167;
	public static final int IDS_STATS_NUMBER_MISSIONS_PLAYED = 168;
	public static final int IDS_STATS_NUMBER_MISSIONS_PLAYED_VALUE = 169;
	public static final int IDS_STATS_NUMBER_RESTARTS = 170;
	public static final int IDS_STATS_NUMBER_RESTARTS_VALUE = 171;
	public static final int IDS_STATS_NUMBER_SHOWOFFS_PLAYED = 172;
	public static final int IDS_STATS_NUMBER_SHOWOFFS_PLAYED_VALUE = 173;
	public static final int IDS_STATS_NUMBER_TIMEATTACKS_PLAYED = 174;
	public static final int IDS_STATS_NUMBER_TIMEATTACKS_PLAYED_VALUE = 175;
	public static final int IDS_STATS_NUMBER_WHEELIES_PLAYED = 176;
	public static final int IDS_STATS_NUMBER_WHEELIES_PLAYED_VALUE = 177;
	public static final int IDS_STATS_NUMBER_FLIPPERS_PLAYED = 178;
	public static final int IDS_STATS_NUMBER_FLIPPERS_PLAYED_VALUE = 179;
	public static final int IDS_STATS_NUMBER_NEW_BESTTIME = 180;
	public static final int IDS_STATS_NUMBER_NEW_BESTTIME_VALUE = 181;
	public static final int IDS_STATS_NUMBER_REPLAYS_WATCHED = 182;
	public static final int IDS_STATS_NUMBER_REPLAYS_WATCHED_VALUE = 183;
	public static final int IDS_STATS_NUMBER_MISSIONS_LOST = 184;
	public static final int IDS_STATS_NUMBER_MISSIONS_LOST_VALUE = 185;
	public static final int IDS_STATS_NUMBER_3RD_PLACES = 186;
	public static final int IDS_STATS_NUMBER_3RD_PLACES_VALUE = 187;
	public static final int IDS_STATS_NUMBER_2ND_PLACES = 188;
	public static final int IDS_STATS_NUMBER_2ND_PLACES_VALUE = 189;
	public static final int IDS_STATS_NUMBER_1ST_PLACES = 190;
	public static final int IDS_STATS_NUMBER_1ST_PLACES_VALUE = 191;
	public static final int IDS_STATS_LONGEST_WHEELIE = 192;
	public static final int IDS_STATS_LONGEST_WHEELIE_VALUE = 193;
	public static final int IDS_STATS_GREATEST_COMBO = 194;
	public static final int IDS_STATS_GREATEST_COMBO_VALUE = 195;
	public static final int IDS_STATS_NUMBER_FLIPS_PER_JUMP = 196;
	public static final int IDS_STATS_NUMBER_FLIPS_PER_JUMP_VALUE = 197;
	public static final int IDS_STATS_MOST_PAINFULL_CRASH = 198;
	public static final int IDS_STATS_MOST_PAINFULL_CRASH_VALUE = 199;
	public static final int IDS_STATS_MEDALS_RATIO = 200;
	public static final int IDS_STATS_MEDALS_RATIO_VALUE = 201;
	public static final int IDS_STATS_ACHIEVEMENTS_RATIO = 202;
	public static final int IDS_STATS_ACHIEVEMENTS_RATIO_VALUE = 203;
	public static final int IDS_STATS_UNLOCKABLES_RATIO = 204;
	public static final int IDS_STATS_UNLOCKABLES_RATIO_VALUE = 205;
	public static final int IDS_STATS_GAME_PROGRESS = 206;
	public static final int IDS_STATS_GAME_PROGRESS_VALUE = 207;
	public static final int IDS_STATS_PERFORMED_TRICKS_LEVEL_1 = 208;
	public static final int IDS_STATS_PERFORMED_TRICKS_LEVEL_1_VALUE = 209;
	public static final int IDS_STATS_PERFORMED_TRICKS_LEVEL_2 = 210;
	public static final int IDS_STATS_PERFORMED_TRICKS_LEVEL_2_VALUE = 211;
	public static final int IDS_STATS_PERFORMED_TRICKS_LEVEL_3 = 212;
	public static final int IDS_STATS_PERFORMED_TRICKS_LEVEL_3_VALUE = 213;
	/**
	 * Twenty-four names from 214 to 237, so achievement n (1 to 24) is at 213 + n.
	 */
	public static final int IDS_ACHIEVEMENT_NAME_01 = 214;
	public static final int IDS_ACHIEVEMENT_NAME_02 = 215;
	public static final int IDS_ACHIEVEMENT_NAME_03 = 216;
	public static final int IDS_ACHIEVEMENT_NAME_04 = 217;
	public static final int IDS_ACHIEVEMENT_NAME_05 = 218;
	public static final int IDS_ACHIEVEMENT_NAME_06 = 219;
	public static final int IDS_ACHIEVEMENT_NAME_07 = 220;
	public static final int IDS_ACHIEVEMENT_NAME_08 = 221;
	public static final int IDS_ACHIEVEMENT_NAME_09 = 222;
	public static final int IDS_ACHIEVEMENT_NAME_10 = 223;
	public static final int IDS_ACHIEVEMENT_NAME_11 = 224;
	public static final int IDS_ACHIEVEMENT_NAME_12 = 225;
	public static final int IDS_ACHIEVEMENT_NAME_13 = 226;
	public static final int IDS_ACHIEVEMENT_NAME_14 = 227;
	public static final int IDS_ACHIEVEMENT_NAME_15 = 228;
	public static final int IDS_ACHIEVEMENT_NAME_16 = 229;
	public static final int IDS_ACHIEVEMENT_NAME_17 = 230;
	public static final int IDS_ACHIEVEMENT_NAME_18 = 231;
	public static final int IDS_ACHIEVEMENT_NAME_19 = 232;
	public static final int IDS_ACHIEVEMENT_NAME_20 = 233;
	public static final int IDS_ACHIEVEMENT_NAME_21 = 234;
	public static final int IDS_ACHIEVEMENT_NAME_22 = 235;
	public static final int IDS_ACHIEVEMENT_NAME_23 = 236;
	public static final int IDS_ACHIEVEMENT_NAME_24 = 237;
	/**
	 * Descriptions follow at 237 + n, 24 past the matching name; for example NAME_05 218 gives
	 * DESC_05 242.
	 */
	public static final int IDS_ACHIEVEMENT_DESC_01 = 238;
	public static final int IDS_ACHIEVEMENT_DESC_02 = 239;
	public static final int IDS_ACHIEVEMENT_DESC_03 = 240;
	public static final int IDS_ACHIEVEMENT_DESC_04 = 241;
	public static final int IDS_ACHIEVEMENT_DESC_05 = 242;
	public static final int IDS_ACHIEVEMENT_DESC_06 = 243;
	public static final int IDS_ACHIEVEMENT_DESC_07 = 244;
	public static final int IDS_ACHIEVEMENT_DESC_08 = 245;
	public static final int IDS_ACHIEVEMENT_DESC_09 = 246;
	public static final int IDS_ACHIEVEMENT_DESC_10 = 247;
	public static final int IDS_ACHIEVEMENT_DESC_11 = 248;
	public static final int IDS_ACHIEVEMENT_DESC_12 = 249;
	public static final int IDS_ACHIEVEMENT_DESC_13 = 250;
	public static final int IDS_ACHIEVEMENT_DESC_14 = 251;
	public static final int IDS_ACHIEVEMENT_DESC_15 = 252;
	public static final int IDS_ACHIEVEMENT_DESC_16 = 253;
	public static final int IDS_ACHIEVEMENT_DESC_17 = 254;
	public static final int IDS_ACHIEVEMENT_DESC_18 = 255;
	public static final int IDS_ACHIEVEMENT_DESC_19 = 256;
	public static final int IDS_ACHIEVEMENT_DESC_20 = 257;
	public static final int IDS_ACHIEVEMENT_DESC_21 = 258;
	public static final int IDS_ACHIEVEMENT_DESC_22 = 259;
	public static final int IDS_ACHIEVEMENT_DESC_23 = 260;
	public static final int IDS_ACHIEVEMENT_DESC_24 = 261;
	/**
	 * Sits between the description and value runs at 262, which is why the value ids are 25, not
	 * 24, past their description ids.
	 */
	public static final int IDS_ACHIEVEMENT_DESC_GUESS = 262;
	/**
	 * Values run 263 to 286, so value n is at 262 + n; for n = 5 that gives 267, and 267 − 242 =
	 * 25 from DESC_05.
	 */
	public static final int IDS_ACHIEVEMENT_VALUE_01 = 263;
	public static final int IDS_ACHIEVEMENT_VALUE_02 = 264;
	public static final int IDS_ACHIEVEMENT_VALUE_03 = 265;
	public static final int IDS_ACHIEVEMENT_VALUE_04 = 266;
	public static final int IDS_ACHIEVEMENT_VALUE_05 = 267;
	public static final int IDS_ACHIEVEMENT_VALUE_06 = 268;
	public static final int IDS_ACHIEVEMENT_VALUE_07 = 269;
	public static final int IDS_ACHIEVEMENT_VALUE_08 = 270;
	public static final int IDS_ACHIEVEMENT_VALUE_09 = 271;
	public static final int IDS_ACHIEVEMENT_VALUE_10 = 272;
	public static final int IDS_ACHIEVEMENT_VALUE_11 = 273;
	public static final int IDS_ACHIEVEMENT_VALUE_12 = 274;
	public static final int IDS_ACHIEVEMENT_VALUE_13 = 275;
	public static final int IDS_ACHIEVEMENT_VALUE_14 = 276;
	public static final int IDS_ACHIEVEMENT_VALUE_15 = 277;
	public static final int IDS_ACHIEVEMENT_VALUE_16 = 278;
	public static final int IDS_ACHIEVEMENT_VALUE_17 = 279;
	public static final int IDS_ACHIEVEMENT_VALUE_18 = 280;
	public static final int IDS_ACHIEVEMENT_VALUE_19 = 281;
	public static final int IDS_ACHIEVEMENT_VALUE_20 = 282;
	public static final int IDS_ACHIEVEMENT_VALUE_21 = 283;
	public static final int IDS_ACHIEVEMENT_VALUE_22 = 284;
	public static final int IDS_ACHIEVEMENT_VALUE_23 = 285;
	public static final int IDS_ACHIEVEMENT_VALUE_24 = 286;
	/**
	 * IDS_TRICK_BOOK at 287 comes first, then twelve trick names from 288 to 299.
	 */
	public static final int IDS_TRICK_BOOK = 287;
	public static final int IDS_TRICK_INDIANAIR = 288;
	public static final int IDS_TRICK_CLIFFHANGER = 289;
	public static final int IDS_TRICK_COFFIN = 290;
	public static final int IDS_TRICK_HEARTATTACK = 291;
	public static final int IDS_TRICK_TSUNAMI = 292;
	public static final int IDS_TRICK_NACNAC = 293;
	public static final int IDS_TRICK_CORDOVA = 294;
	public static final int IDS_TRICK_HOLYGRAB = 295;
	public static final int IDS_TRICK_HURRICANE = 296;
	public static final int IDS_TRICK_DEATHWALKER = 297;
	public static final int IDS_TRICK_APOCALYPSE = 298;
	public static final int IDS_TRICK_HELLSURFER = 299;
	/**
	 * Three score grades in rising order, 300 to 302, for easy, medium and hard.
	 */
	public static final int IDS_TRICK_SCORE_EASY = 300;
	public static final int IDS_TRICK_SCORE_MEDIUM = 301;
	public static final int IDS_TRICK_SCORE_HARD = 302;
	/**
	 * Five key names, 303 to 307, in the order up, down, left, right, fire.
	 */
	public static final int IDS_TRICK_UP_KEY_NAME = 303;
	public static final int IDS_TRICK_DOWN_KEY_NAME = 304;
	public static final int IDS_TRICK_LEFT_KEY_NAME = 305;
	public static final int IDS_TRICK_RIGHT_KEY_NAME = 306;
	public static final int IDS_TRICK_FIRE_KEY_NAME = 307;
	public static final int IDS_HINT = 308;
	public static final int IDS_BIKE_NAME_01 = 309;
	public static final int IDS_BIKE_NAME_02 = 310;
	public static final int IDS_BIKE_NAME_03 = 311;
	public static final int IDS_BIKE_NAME_04 = 312;
	/**
	 * These ids run 313 to 321 with related entries at 322 to 325; they are plain text ids and
	 * carry no behaviour in this interface.
	 */
	public static final int IDS_CHEAT_FPS = 313;
	public static final int IDS_CHEAT_MEMORY = 314;
	public static final int IDS_CHEAT_ALL_MISSIONS = 315;
	public static final int IDS_CHEAT_WIN_3 = 316;
	public static final int IDS_CHEAT_WIN_2 = 317;
	public static final int IDS_CHEAT_WIN_1 = 318;
	public static final int IDS_CHEAT_NO_HUD = 319;
	public static final int IDS_CHEAT_NO_UI = 320;
	public static final int IDS_CHEAT_HEIGHTMAP = 321;
	public static final int IDS_DEV_CHEATS = 322;
	public static final int IDS_FPS = 323;
	public static final int IDS_MEMORY = 324;
	public static final int IDS_CHEAT_VALID_HTTP = 325;
	public static final int IDS_WHEELIE = 326;
	/**
	 * IDS_FLIP and IDS_FLIP2 to IDS_FLIP5 are consecutive (327 to 331), so the n-flip text is at
	 * 325 + n for n from 2 to 5, with IDS_FLIPX (332) closing the run.
	 */
	public static final int IDS_FLIP = 327;
	public static final int IDS_FLIP2 = 328;
	public static final int IDS_FLIP3 = 329;
	public static final int IDS_FLIP4 = 330;
	public static final int IDS_FLIP5 = 331;
	public static final int IDS_FLIPX = 332;
	public static final int IDS_BIKESTATS_SPEED = 333;
	public static final int IDS_BIKESTATS_ACCELERATION = 334;
	public static final int IDS_BIKESTATS_HANDLING = 335;
	public static final int IDS_TUTORIAL_NAME = 336;
	public static final int IDS_MG_CONFIRMATION = 337;
	/**
	 * This is the highest real id; a new string goes at 339 together with a matching rise in
	 * STRING_COUNT.
	 */
	public static final int IDS_MGG_CAPTION = 338;
	
	/**
	 * The only name at id 0, which fills the slot left below IDS_SOUND_SETTING and keeps 0 to 338
	 * free of gaps.
	 */
	public static final int IDS_ABOUT_VERSION = 0;
	/**
	 * From here on, most names alias IDS_NULL, so the name still compiles where it is used but
	 * refers to no entry; code that reads one has to treat -1 as absent.
	 */
	public static final int IDS_RMS_TEXT = IDS_NULL;
	public static final int IDS_ORIENTATION_TEXT = IDS_NULL;
	public static final int IDS_CHEAT_PROFILE = IDS_NULL;
	public static final int IDS_HELP_KEYPAD = IDS_NULL;
	public static final int IDS_HELP_MENU_TRACKBALL = IDS_NULL;
	public static final int IDS_LANDSCAPE_SETTING = IDS_NULL;
	public static final int IDS_TILTCONTROL_SETTING = IDS_NULL;
	public static final int IDS_MORE_GAMES_CAPTION = IDS_NULL;
	public static final int IDS_MORE_GAMES_LINK = IDS_NULL;

	public static final int IDS_GAME_NAME_SHORT_INT = IDS_NULL;
	public static final int IDS_GAME_NAME_INT = IDS_NULL;
	/**
	 * The CS, PL, RU, PT and TR entries of each per-language group are absent, which lines up with
	 * LANGUAGE_INDEX_CS to LANGUAGE_INDEX_TR being -1.
	 */
	public static final int IDS_BACK_CS = IDS_NULL;
	public static final int IDS_BACK_PL = IDS_NULL;
	public static final int IDS_BACK_RU = IDS_NULL;
	public static final int IDS_BACK_PT = IDS_NULL;
	public static final int IDS_BACK_TR = IDS_NULL;
	public static final int IDS_LOADING_CS = IDS_NULL;
	public static final int IDS_LOADING_PL = IDS_NULL;
	public static final int IDS_LOADING_RU = IDS_NULL;
	public static final int IDS_LOADING_PT = IDS_NULL;
	public static final int IDS_LOADING_TR = IDS_NULL;
	public static final int IDS_CHOOSE_LANG_CS = IDS_NULL;
	public static final int IDS_CHOOSE_LANG_PL = IDS_NULL;
	public static final int IDS_CHOOSE_LANG_RU = IDS_NULL;
	public static final int IDS_CHOOSE_LANG_PT = IDS_NULL;
	public static final int IDS_CHOOSE_LANG_TR = IDS_NULL;
	public static final int IDS_SELECT_CS = IDS_NULL;
	public static final int IDS_SELECT_PL = IDS_NULL;
	public static final int IDS_SELECT_RU = IDS_NULL;
	public static final int IDS_SELECT_PT = IDS_NULL;
	public static final int IDS_SELECT_TR = IDS_NULL;
	public static final int IDS_CS = IDS_NULL;
	public static final int IDS_PL = IDS_NULL;
	public static final int IDS_RU = IDS_NULL;
	public static final int IDS_PT = IDS_NULL;
	public static final int IDS_TR = IDS_NULL;
	public static final int IDS_GMG_OK = IDS_NULL;
	public static final int IDS_GMG_CAPTION = IDS_NULL;
	public static final int IDS_GMG_GET_IT = IDS_NULL;
	public static final int IDS_GMG_OFFLINE = IDS_NULL;
	public static final int IDS_GMG_OFFLINE_CAPTION = IDS_NULL;
	
	/**
	 * These six ids also alias IDS_NULL; giving any of them a real value means picking an id above
	 * 338 and raising STRING_COUNT to match.
	 */
	public static final int IDS_RB_MORE_APPS_ERROR_CONNECT = IDS_NULL;
	public static final int IDS_RB_MORE_APPS_ERROR_MARKET = IDS_NULL;
	public static final int IDS_RB_MORE_APPS_RETRY = IDS_NULL;
	public static final int IDS_RB_MORE_APPS_CAPTION = IDS_NULL;
	public static final int IDS_RB_MORE_APPS_GET_APP = IDS_NULL;
	public static final int IDS_RB_MORE_APPS_LOADING = IDS_NULL;
	
}
