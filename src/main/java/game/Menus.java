/*
 * Integer ids for menu screens and offsets into a menu record. MENUS_WIDGET to MENUS_FLAGS are
 * offsets 0 to 6, and MENUS_STRIDE 7 is the record length, consistent with a flat table where menu
 * m's field f sits at m * MENUS_STRIDE + f. Screen ids run from 0 to 31, with MENUS_COUNT 32 one
 * past the last.
 */
package game;

public interface Menus {
    static final int MENUS_WIDGET = 0;
    static final int MENUS_OK = 1;
    static final int MENUS_BACK = 2;
    static final int MENUS_ENTER = 3;
    static final int MENUS_EXIT = 4;
    static final int MENUS_CREATE = 5;
    static final int MENUS_FLAGS = 6;
    static final int MENUS_STRIDE = 7;
    static final int SPLASH_PUBLISHER = 0;
    static final int SPLASH_DEVELOPER = 1;
    static final int SPLASH_GAME = 2;
    static final int MNU_LANGUAGE_SELECTION = 3;
    static final int MNU_SPLASH_SOUND = 4;
    static final int MNU_LOADING = 5;
    static final int MNU_MAIN = 6;
    /**
     * -1 lies outside 0 to MENUS_COUNT - 1, so ids with this value name no screen and must not be
     * used as an index.
     */
    static final int MNU_CONFIRM_EXIT = -1;
    static final int MNU_CONFIRM_MGG = 7;
    static final int MNU_CONFIRM_GMG = -1;
    static final int MNU_GMG_OFFLINE = -1;
    static final int MNU_PROGRESS = 8;
    static final int MNU_STATS = 9;
    static final int MNU_ACHIEVEMENTS = 10;
    static final int MNU_BIKE_SELECTION = 11;
    static final int MNU_MISSION_REQUIREMENTS = 12;
    static final int MNU_INGAME_REQUIREMENTS = 13;
    static final int MNU_MISSION_RESULTS = 14;
    static final int MNU_PAUSE_MENU = 15;
    static final int MNU_PAUSE_GAME = 16;
    static final int MNU_LOCATION_SELECTION = 17;
    static final int MNU_MISSION_SELECTION_STAGE_TUTORIAL = 18;
    static final int MNU_MISSION_SELECTION_STAGE_1 = 19;
    static final int MNU_MISSION_SELECTION_STAGE_2 = 20;
    static final int MNU_MISSION_SELECTION_STAGE_3 = 21;
    static final int MNU_MISSION_SELECTION_STAGE_4 = 22;
    static final int MNU_MISSION_SELECTION_XFIGHTERS = 23;
    static final int MNU_GAME = 24;
    static final int MNU_CONFIRM_RESET = 25;
    static final int MNU_OPTIONS = 26;
    static final int MNU_TUTORIAL = 27;
    static final int MNU_HELP = 28;
    static final int MNU_TRICK_BOOK = 29;
    static final int MNU_ABOUT = 30;
    static final int MNU_EVENT_FINISHED = 31;
    static final int MENUS_COUNT = 32;
    static final int MNU_CHEATS = -1;
}
