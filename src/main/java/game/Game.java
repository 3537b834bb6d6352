/*
 * Runs the flow of a bike-trick game on top of the Menu framework. A state machine (mState,
 * changed only through changeState) moves from the splash screens through menus into play, replay,
 * pause and finished states, and tick drives it each frame through handleStates, tickGame and the
 * base tick. During play, tickGame runs a bullet-time-scaled number of physics steps per frame.
 * Each step feeds digital and touch input to the active Bike, checks the finish line and updates
 * the statistics and achievements kept in RM tables. When a run ends, evaluateMissionSuccess turns
 * its score or time into a 0-3 medal, stars and unlocks, which feed the generated menus. Progress,
 * per-mission records with ghost replays, and a mission quit part-way are saved to four record
 * stores and read back in initAfterLoading.
 */
package game;

import core.GCanvas;
import core.MainThread;
import core.Point;
import core.RM;
import core.Rect;
import core.graphics.ITBGraphics;
import core.math.FM;
import core.proxies.midp20.MIDP20Proxy;

import debug.Debug;

import game.levels.Missions;

import gui.Widget;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import localization.Strings;
import localization.Text;

import menu.Menu;

import resources.Res;

/**
 * The fields are protected. mActiveBike, mActiveGhost, mHeights and the elements of mBikes are
 * read here but never assigned in this class, so they must be filled from outside it, for instance
 * by the subclass, before a mission is ticked. The subclass also supplies tickEffects,
 * handleBulletTime and handleFinishAnimations.
 */
public abstract class Game extends Menu {

    /**
     * Scale factor in 1/1024 units applied to stored distance statistics before formatting: (value
     * * 1380) >> 10. A stored 1024 becomes 1380 and a stored 500 becomes 673.
     */
    private static final int DISTANCE_CORRECTION = 1380;

    /**
     * Indices into the five parallel HUD arrays (mHudAreas, mHudAreasActive, mHudAreasPressed,
     * mHudAreasKeys, mHudAreasTypes). HUD_AREA_COUNT sizes them, and the touch loop walks 0 to
     * COUNT-1. The three insanity indices are also passed to getHudInsanityState as the levels 0,
     * 1 and 2, so their values must stay 0, 1 and 2.
     */
    private static final int HUD_AREA_INSANITY_01 = 0;
    private static final int HUD_AREA_INSANITY_02 = 1;
    private static final int HUD_AREA_INSANITY_03 = 2;
    private static final int HUD_AREA_TRICK_LEFT = 3;
    private static final int HUD_AREA_TRICK_RIGHT = 4;
    private static final int HUD_AREA_TRICK_TOP = 5;
    private static final int HUD_AREA_TRICK_BOTTOM = 6;
    private static final int HUD_AREA_PAUSE = 7;
    private static final int HUD_AREA_BRAKE = 8;
    private static final int HUD_AREA_NITRO = 9;
    private static final int HUD_AREA_LEAN_BACK = 10;
    private static final int HUD_AREA_LEAN_FORWARD = 11;
    private static final int HUD_AREA_COUNT = 12;

    /**
     * How a touch area reacts in handleTouchscreenEventsIngame. PRESS sends one simulated key
     * press on touch-down. HOLD presses on touch-down and releases the key when the touch ends.
     * SOFTKEY forwards the key to softkeyPressed.
     */
    private static final int HUD_AREA_TYPE_PRESS = 1;
    private static final int HUD_AREA_TYPE_HOLD = 2;
    private static final int HUD_AREA_TYPE_SOFTKEY = 3;

    /**
     * Layout fractions in 1/1024 units. The bottom of the insanity row sits at 988/1024 of the
     * viewport height, and its left icon starts 200/1024 of the width in. Pressed buttons and
     * touch rectangles are scaled by 1500/1024, about 1.46 times.
     */
    private static final int HUD_OFFSET_BOTTOM = 988;
    private static final int HUD_SPACING_WIDTH = 200;
    private static final int HUD_TOUCH_PRESSED_SCALE = 1500;

    /**
     * Values returned by getHudInsanityState and passed straight to the insanity sprites as their
     * frame index.
     */
    private static final int INSANITY_STATE_LOCKED = 0;
    private static final int INSANITY_STATE_DISABLED = 1;
    private static final int INSANITY_STATE_ENABLED = 2;

    private static final int MENU_ACHIEVEMENTS_TEXTBOX_COLOR = -11911904;
    private static final int MENU_ACHIEVEMENTS_SPACER_COLOR = -7117306;

    private static final int RESULT_FAILURE_COLOR = -1057030144;
    private static final int RESULT_SUCCESS_COLOR = -1072947132;

    /**
     * SCORE_MAXLEN is the size of every digit buffer and the end from which digitize writes
     * backwards. Sizes handed to the vector font are in 1/1024 pixels, so VECTORFONT_MIN_SIZE
     * (4096) is a 4-pixel glyph and VECTORFONT_SPACING (1536) advances 1.5 glyph sizes per
     * character. VIRTUAL_FRAME_TIME turns bike ticks into the unit given to Text.formatAsTime:
     * (ticks * 61440) >> 10 is ticks * 60, so 100 ticks become 6000.
     */
    private static final int SCORE_MAXLEN = 9;
    private static final int VECTORFONT_MIN_SIZE = 4096;
    private static final int VECTORFONT_SPACING = 1536;
    private static final int VIRTUAL_FRAME_TIME = 61440;

    /**
     * Header text for the three insanity groups in the trick book, indexed by group 0 to 2.
     */
    private static final int[] sInsanityLevelNames = {
        Strings.IDS_INSANITY_LEVEL_01_NAME,
        Strings.IDS_INSANITY_LEVEL_02_NAME,
        Strings.IDS_INSANITY_LEVEL_03_NAME,
    };

    private static final int[] sInsanityKeyNames = {
        Strings.IDS_TRICK_FIRE_KEY_NAME,
        Strings.IDS_TRICK_UP_KEY_NAME,
        Strings.IDS_TRICK_DOWN_KEY_NAME,
    };

    /**
     * Key name per trick direction. createTrickBookMenu indexes it with trick & 3, so tricks 0, 4
     * and 8 share the first name, 1, 5 and 9 the second, and so on. This matches the level * 4 +
     * direction numbering in drawHudTrickIcons.
     */
    private static final int[] sTrickKeyNames = {
        Strings.IDS_TRICK_LEFT_KEY_NAME,
        Strings.IDS_TRICK_RIGHT_KEY_NAME,
        Strings.IDS_TRICK_UP_KEY_NAME,
        Strings.IDS_TRICK_DOWN_KEY_NAME,
    };

    /**
     * Preview image per bike, indexed by mCurrentVisibleBikeIndex in predrawMenu. The four entries
     * line up with the loops over bikes 0 to 3 elsewhere.
     */
    protected static final int[] BIKE_PREVIEWS = {
        Res.IMG_MENU_BIKE_01, Res.IMG_MENU_BIKE_02, Res.IMG_MENU_BIKE_03, Res.IMG_MENU_BIKE_04,
    };

    /**
     * Record store indices. initRMS builds one name per index into an array of STORE_MAX entries,
     * so a new store needs both a constant below STORE_MAX and a name there.
     */
    protected static final int STORE_OPTIONS = 0;
    protected static final int STORE_PROGRESS = 1;
    protected static final int STORE_HIGHSCORE = 2;
    protected static final int STORE_LOST_GAME = 3;

    protected static final int TRACK_RIGHT_LIMIT_OFFSET = 24576;
    protected static final int TRACK_RIGHT_RESPAWN_OFFSET = 49152;

    protected static final int GROUNDED_WHEEL_MAX = 5;

    /**
     * Replay kind passed to initGame and initMission. CURRENT and BEST make mIsReplay true, DEMO
     * makes mIsDemo true, and NONE is live play. isInterActive is true only for NONE with no intro
     * running.
     */
    protected static final int REPLAY_TYPE_NONE = 0;
    protected static final int REPLAY_TYPE_CURRENT = 1;
    protected static final int REPLAY_TYPE_BEST = 2;
    protected static final int REPLAY_TYPE_DEMO = 3;

    protected static final int HEIGHTMAP_HARDNESS = 900;
    protected static final int FINISH_DISTANCE = 81920;
    /**
     * Backgrounds predrawMenu paints behind the splash menus. The publisher splash gets its own
     * colour; every other splash menu gets the shared one.
     */
    protected static final int MENU_SPLASH_BACKGROUND_COLOR = -9408411;
    protected static final int MENU_SPLASH_PUBLISHER_BACKGROUND_COLOR = 0xffffffff;
    /**
     * Number of updateAchievements calls for which an unlocked achievement stays on screen. While
     * this countdown runs, no other achievement is tested and condition 14 reports true.
     */
    protected static final int SHOW_ACHIEVEMENT_TICKS = 90;

    /**
     * Current state, one of the States constants. It is written only by changeState, which also
     * starts the music and menus the new state needs.
     */
    protected int mState;
    /**
     * Set by updateMissionBest when the last finished run beat the stored best. It decides whether
     * that run becomes the ghost, and it feeds condition 31 and statistic 13.
     */
    protected boolean mNewRecord;
    /**
     * The bike the player steers, or the bike being replayed. mActiveGhost is the second bike: it
     * is checked at the finish, advanced on resume, and may be null.
     */
    protected Bike mActiveBike;
    protected Bike mActiveGhost;
    /**
     * Time in milliseconds when the main splash was shown. getSecondsPlayed measures from it, and
     * achievement unlock times are stored in those seconds.
     */
    protected long mSessionStarted;
    /**
     * True when prepareMissionStart found an unlock still to earn; condition 28 reads it.
     */
    protected boolean mDangleCarrot;
    protected int mMissionType;
    /**
     * Stars earned by the last evaluated run, taken from the medal-table difference between the
     * old and the new medal. It is zero when the medal did not improve and in tutorials.
     */
    protected int mStarsGained;
    protected int[] mStarsInvestedPerUnlock;
    /**
     * Bitmask of owned bikes, bit n for bike n. loadProgress always sets bit 0, and gainStars adds
     * bits.
     */
    protected int mUnlockedBikes;
    /**
     * Bitmask over the twelve tricks, bit n for trick n. It is combined with
     * mCurrentTutorialTricks wherever a trick is tested.
     */
    protected int mUnlockedTricks;
    protected boolean mHideUI;
    /**
     * Total stars collected. It is compared with column 3 of the unlock table to decide which
     * missions, bikes and tricks are open.
     */
    protected int mUnlockedRank;
    /**
     * mCurrentVisibleBikeIndex is the bike shown while browsing the selection menu.
     * mCurrentSelectedBikeIndex takes its value only when the choice is confirmed by action 49,
     * which also stores it as option 0.
     */
    protected int mCurrentSelectedBikeIndex;
    protected int mCurrentVisibleBikeIndex;
    protected int mOpenStagesOnMissionStart;
    /**
     * Menu index of the stage screen the player came from. It is the back target when missions are
     * chained or resumed.
     */
    protected int mCurrentStageMenu;
    protected boolean mBestResultExists;
    protected boolean mCrashFinishedMission;
    /**
     * Countdown in updateAchievements calls; greater than zero while an achievement popup is on
     * screen.
     */
    protected int mShowAchievement;
    protected boolean mShowFinishMessage;
    /**
     * Round-robin index of the next achievement row to test, 0 to 23. Each updateAchievements call
     * tests one row and advances the index, so a full pass takes 24 calls.
     */
    protected int mCurrentAchievementToCheck;
    protected int mCurrentTrick;
    /**
     * Optional more-games helper; it is null-checked before each use in condition 32 and action
     * 58.
     */
    IMoreGames mMoreGames;
    protected int mViewPortWidth;
    protected int mViewPortHeight;
    protected int mViewPortCenterX;
    protected int mViewPortCenterY;
    /**
     * String id of the intro text of the mission being prepared, or negative when it has none.
     * checkIntroText shows the tutorial menu only for a non-negative id.
     */
    protected int mMissionIntroText;
    /**
     * String slots for the unlock lines of the results screen. gainStars fills them in order, one
     * per unlock reached in a single call.
     */
    protected int[] NEWUNLOCK_TEXT_PLACEHOLDERS = {
        Strings.IDS_NEWUNLOCK_DESC1,
        Strings.IDS_NEWUNLOCK_DESC2,
        Strings.IDS_NEWUNLOCK_DESC3,
        Strings.IDS_NEWUNLOCK_DESC4
    };
    /**
     * Widgets describing the unlocks gained by the last gainStars call, or null when nothing new
     * was unlocked. Condition 27 tests for null, and createMissionResultsMenu moves the widgets
     * into the results menu and then clears the field.
     */
    protected Vector mNewUnlocks;
    /**
     * Remembers that a replay or demo was started from the event-finished menu. When the replay
     * ends, changeState then returns to that menu instead of to the mission requirements.
     */
    private boolean mDemoStartedFromEventFinished;
    /**
     * Track position of the finish line from the track section table, or -1 when there is no
     * section. Bike.getDistance(mFinishPosition) below zero means the bike is past it.
     */
    protected int mFinishPosition;
    protected boolean mIsReplay;
    protected boolean mIsFullEvent;
    /**
     * Stage the player is browsing, or -1. tick resets it to -1 on the main and location menus and
     * restarts the background intro across all missions.
     */
    protected int mCurrentStage = -1;
    protected int mNextMissionType;
    /**
     * Mission index of the background intro currently playing, or -1. While it is 0 or more,
     * isInterActive is false and tickGame keeps running.
     */
    protected int mActiveIntro = -1;
    /**
     * Medal of the last evaluated run, from 0 (none) up to 3; conditions 25, 26 and 29 read it.
     */
    protected int mCurrentMedal;
    protected int mTrackId = -1;
    protected int mSpawnPosition;
    protected int mLeftLimit;
    protected int mRightLimit;
    /**
     * Mission currently being played or viewed. mNextMission is the one chosen in the menus, and
     * it becomes mMission only when initGame runs for live play.
     */
    protected int mMission;
    protected boolean mIsDemo;
    protected int mNextMission;
    protected int mGameFrame;
    protected int mRenderFrame;

    private long lastTime;
    private long currentTime;
    /**
     * Count of physics steps taken; tickGame adds one per step.
     */
    protected int mKeyFrame;
    /**
     * Physics steps still to run in the current tickGame call, taken from the whole part of the
     * bullet-time accumulator.
     */
    protected int mKeyFramesScheduled;
    /**
     * Bullet-time fraction for the current frame, in 1/1024 of a physics step. mBulletTimeAccu
     * collects it and keeps only the fractional remainder once steps are scheduled.
     */
    protected int mBulletTimeFraction;
    protected int mBulletTimeFractionDelta;
    protected int mBulletTimeAccu;
    protected int mMissionBackground;
    protected boolean mIsTutorial;
    private int mAccelerometerInput;
    /**
     * Stars still missing for the next unlock; createRequirementsMenu draws that many star
     * widgets.
     */
    private int mPrepareMissionStarsLeft;
    /**
     * Screen-shake strength, 0 to 255. It is set to 0xff when the bike reports state transition
     * 16, then lowered by 8 each HUD frame while the bike stays in state 2.
     */
    private int mShake;
    /**
     * Holds the state in which a splash skip was requested. handleStates compares it with mState,
     * so a skip only advances the splash on which it was pressed.
     */
    private int mSplashAdvanceRequested;
    /**
     * Touch rectangles and their per-area flags, keys and types, indexed by the HUD_AREA
     * constants. initHudAreas creates them once sprites are loaded.
     */
    private Rect[] mHudAreas;
    private boolean[] mHudAreasActive;
    private boolean[] mHudAreasPressed;
    private int[] mHudAreasKeys;
    private int[] mHudAreasTypes;
    /**
     * Saved replay of a mission left part-way, read from STORE_LOST_GAME at load. resumeLostGame
     * reads its first four ints as mission, skill, model and ghost tick count, then clears the
     * field.
     */
    private byte[] mLostGame;
    /**
     * State to restore when the pause menu closes, or -1 when none is pending.
     */
    private int mPausedMenuPrevState = -1;
    private int mPauseMenuPrevSoundID = -1; // last sound passed to playSound

    // used while sound loading is in progress
    private int mSoundLoadingTuneID = -1;
    private boolean mResumeWithSoundLoading = false;
    private boolean mPausedOnSoundLoading = false;
    /**
     * Top row of the insanity bars, centred vertically on the insanity icons. drawHudInsanityBar
     * and drawHudTrickQueue position themselves against it.
     */
    private int mHudInsanityBarTop;
    /**
     * mMissionFinishLineCrossed is set once the active bike passes the finish in live play, and it
     * stops drawing of the input HUD. mMissionFinished is set by setGameFinished and ends
     * simulateTillEnd.
     */
    private boolean mMissionFinishLineCrossed;
    private boolean mMissionFinished;
    /**
     * Trick bits a tutorial mission lends for its duration, ORed with mUnlockedTricks. initMission
     * rebuilds it from the mission's three trick columns.
     */
    protected int mCurrentTutorialTricks;

    protected int STORE_MAX = 4;

    /**
     * Reused buffer for the frame-rate text, so the cheat display does not build a new buffer
     * every tick.
     */
    private StringBuffer mFpsText = new StringBuffer();

    protected Bike[] mBikes;
    protected Rect mGameViewPort;
    protected int[] mMissionsInfo;
    /**
     * Ghost replay per mission (50 slots), saved with the highscores. A run's recording becomes
     * the ghost only on a new record.
     */
    protected byte[][] mGhostsPerMission;
    protected HeightMap mHeights;
    /**
     * Latest recording per mission for the current session. saveHighscore writes only the ghosts,
     * so these are lost when the program exits.
     */
    protected byte[][] mReplaysPerMission;
    /**
     * Pixel offsets of the 3x3 grid the vector glyphs are drawn on, with index = row * 3 + column.
     * drawVectorText fills them for the requested size before any character is drawn.
     */
    private int[] mVectorCoordsX = new int[9];
    private int[] mVectorCoordsY = new int[9];
    /**
     * Scratch arrays for fillTriangle: mVTris holds the three points and mVOrder their indices
     * sorted from top to bottom.
     */
    private int[] mVOrder = new int[3];
    private Point[] mVTris = new Point[3];
    /**
     * Colour per score-tag animation frame; the frame is clamped to indices 0 to 3 before use.
     */
    private int[] mScoreTagColors = {
        0xFFFFFFFF, 0xFFFFE040, 0xFFFFA020, 0xFFFF6010,
    };
    /**
     * Glyph sizes in 1/1024 pixels for the score and the pending score. screenSizeChanged
     * recomputes them with a floor of VECTORFONT_MIN_SIZE.
     */
    private int mScoreSizeBig = 6144;
    private int mScoreSizeSmall = 4096;
    /**
     * Last score and last pending score turned into digits. A different value from the bike
     * triggers re-digitizing.
     */
    private int mScoreNew = 0, mPendingScoreNew = 0;
    /**
     * Progress of the digit roll in 1/1024. It is reset to 0 on a score change and raised by 128
     * per drawn frame, so a roll lasts eight frames; 1024 or more means no roll is running.
     */
    private int mScoreTransition = 1024;
    /**
     * Two digit buffers, swapped on every score change so the old digits stay available for the
     * roll. mScoreNewChars starts as three zeros, so the first draw shows 000.
     */
    private char[] mScoreOldChars = new char[9];
    private char[] mScoreNewChars = {'0', '0', '0', 0, 0, 0, 0, 0, 0};
    private int mScoreOldCharsLen = 0, mScoreNewCharsLen = 3;
    private char[] mPendingScoreChars = new char[9];
    private int mPendingScoreCharsLen = 0;
    /**
     * Vector-font line table: pairs of grid indices, one pair per line segment. It is loaded in
     * initAfterLoading and sliced per character by drawVectorChar.
     */
    private byte[] mVectorFontCoords;

    /**
     * Loads the menu, text-mapping, visual-option and cheat tables for the base menu system. It
     * also sizes the per-mission replay slots to the 50 missions used throughout.
     */
    public Game() {
        // menu definitions
        setMenuDefinitions(Res.DATA_MENU);
        setTextMapping(Res.DATA_TEXTMAPPING);
        setVisualOptions(Res.DATA_VISUAL_OPTIONS);

        // cheat table
        setCheats(Res.DATA_CHEATS);

        // RMS for the options
        setOptionsStoreIndex(STORE_OPTIONS);

        // bike instances, initialized later
        mBikes = new Bike[2];

        // one replay slot per mission
        mReplaysPerMission = new byte[50][];

        mGameViewPort = new Rect();
    }

    protected abstract void handleFinishAnimations(Bike aBike, int aPhase);

    /**
     * Expands an achievement entry into a detail panel when it is activated: a thin spacer line
     * and a text box. The text box shows the real description once the achievement is finished
     * (column 6 equal to 1, or a non-zero unlock time in column 5) and a generic guess text
     * otherwise. The panel is added only when the item has no type-20 child yet, so repeated
     * activation does not stack panels; achievementDeactivated removes it.
     */
    private void achievementClicked(int id) {
        Widget menu = getGuiRoot().findByWidgetType(35).findByMenuItemID(id);

        if (menu.findByWidgetType(20) == null) {
            final boolean finished = RM.getValue(Res.DATA_ACHIEVEMENTS, id, 6) == 1
                    | RM.getValue(Res.DATA_ACHIEVEMENTS, id, 5) != 0;

            final int text_map = RM.getValue(Res.DATA_ACHIEVEMENTS, id, 1);
            final int desc = finished ? text_map : Strings.IDS_ACHIEVEMENT_DESC_GUESS;

            final Widget panel = new Widget();
            panel.initFromType(Res.DATA_WIDGET_TYPES, 20);
            panel.setLayout(0);
            panel.setAnchor(20);

            final Widget spacer = new Widget();
            spacer.initFromType(Res.DATA_WIDGET_TYPES, 26);
            spacer.setAnchor(4);
            spacer.setFixedSize(Text.getFontHeight(4), 1);
            spacer.setSizeFlags(24);
            spacer.setColor(MENU_ACHIEVEMENTS_SPACER_COLOR);
            spacer.setFill(true);

            final Widget text = new Widget();
            text.initFromType(Res.DATA_WIDGET_TYPES, 16);
            text.setAnchor(4);
            text.setSizeFlags(4);
            text.setColor(MENU_ACHIEVEMENTS_TEXTBOX_COLOR);
            text.setFill(true);
            text.setText(desc);

            panel.addChild(spacer);
            panel.addChild(text);

            menu.addChild(panel);

            // Runs action 23 after changing the widget tree, as setItemBorder also does after its
            // changes.
            executeAction(23);
        }
    }

    private void achievementDeactivated(int id) {
        final Widget menu = getGuiRoot().findByWidgetType(35).findByMenuItemID(id);
        final Widget panel = menu.findByWidgetType(20);
        if (panel != null) {
            menu.removeChild(panel);
        }
    }

    /**
     * Runs once per physics step for a bike. When an uncrashed bike is past the finish, it is
     * marked as having crossed and is forced to brake on every later step. Only the active bike in
     * live play triggers onFinishlineCrossed, and only the first time, because that call sets
     * mMissionFinishLineCrossed. A true result tells handlePhysicsInput to ignore player input
     * from then on.
     */
    private boolean checkFinish(Bike aBike) {
        if (!aBike.isCrashed() && aBike.getDistance(mFinishPosition) < 0) {
            // we are closer than the end
            aBike.setCrossedFinishLine();

            if (isInterActive() && !mMissionFinishLineCrossed && aBike == mActiveBike) {
                onFinishlineCrossed(aBike);
            }

            aBike.forceBrake(mHeights);

            return true;
        }

        return false;
    }

    /**
     * Pushes the tutorial menu and returns true when the prepared mission has intro text. Action
     * 49 therefore starts the game directly only when no intro is shown.
     */
    private boolean checkIntroText() {
        if (mMissionIntroText >= 0) {
            pushMenu(Menus.MNU_TUTORIAL);

            return true;
        }
        return false;
    }

    /**
     * Instantiates the concrete game class by name through the base createClass; that class must
     * extend Game.
     */
    public static MainThread create() {
        return (Game) createClass("game3d.Game3d");
    }

    /**
     * Builds one selectable row per achievement in table id, each with a caption and a progress
     * label. The label text goes into the string slot named by column 2. It is the achieved text
     * when column 5 is non-zero, and the to-do text when there is no condition. For a statistic
     * condition (kind 18) it is an X-out-of-Y string of the statistic's current value against the
     * target; other condition kinds leave the slot unchanged. Actions 54 and 55 carry the row
     * index for the detail panel.
     */
    private void createAchievementsMenu(final Widget root, final int id) {
        final int item_type = RM.getValue(mMenuDefinition, 3);
        final int item_id = RM.getValue(mMenuDefinition, 4);

        final int number_of_tricks = RM.getHeight(id);
        int menu_id = 0;
        // Loop thru all the achievements
        for (int i = 0; i < number_of_tricks; ++i) {
            final int text = RM.getValue(id, i, 0);
            final int text_id = RM.getValue(id, i, 2);
            final int condition = RM.getValue(id, i, 3);
            final int finished = RM.getValue(id, i, 5);
            final Widget menu_item = new Widget();
            menu_item.initWidget(item_type, item_id, 34);
            menu_item.setSelectable(true);
            menu_item.setActivateAction(createAction(54, i));
            menu_item.setDeactivateAction(createAction(55, i));
            final Widget lblCaption = menu_item.getChild(0);
            final Widget lblProgress = menu_item.getChild(1);

            if (finished != 0) {
                Text.setString(text_id, Text.t(Strings.IDS_ACHIEVED));
            } else {
                if (condition == 0) {
                    Text.setString(text_id, Text.t(Strings.IDS_TODO));
                } else {
                    final int progress_condition = RM.getValue(id, i, 4);
                    final int current_condition = getCondition(progress_condition);
                    // Example: a kind-18 condition on statistic 5 with target 50, while statistic
                    // 5 holds 12, shows 12 against 50 as Text.formatAsXoutofY formats it.
                    switch (current_condition) {
                        case 18:
                            Text.setString(
                                    text_id,
                                    Text.formatAsXoutofY(RM.getValue(Res.DATA_STATISTICS, getConditionParam0(progress_condition), 4), getConditionParam1(progress_condition)));
                            break;

                        default:
                            break;
                    }
                }
            }

            lblCaption.setSpacing(8, 0);

            lblProgress.setSpacing(8, 0);

            lblCaption.setText(text);
            lblProgress.setText(text_id);
            menu_id = addWidget(root, menu_item, menu_id);
        }
    }

    /**
     * Adds the three stat rows in the order speed, acceleration, handling. updateBikeSelectionMenu
     * fills child i of the same container from property columns 4, 3 and 5 respectively, so both
     * orders must change together.
     */
    private void createBikeSelectionMenu(Widget aRoot) {
        final Widget cont = aRoot.findByWidgetType(58);

        final int names[] = {
            Strings.IDS_BIKESTATS_SPEED,
            Strings.IDS_BIKESTATS_ACCELERATION,
            Strings.IDS_BIKESTATS_HANDLING
        };

        for (int i = 0; i < names.length; ++i) {
            final Widget widget = new Widget();
            widget.initWidget(Res.DATA_WIDGET_TYPES, Res.DATA_WIDGETS, 6);
            cont.addChild(widget);
            widget.setTextRecursive(names[i]);
        }

    }

    /**
     * Fills the hint menu with the hint title and the intro text chosen by prepareMissionStart.
     */
    private void createIntroMenu(Widget aRoot) {
        final Widget title = aRoot.findByWidgetType(6);
        title.setText(Strings.IDS_HINT);

        final Widget text = aRoot.findByWidgetType(15);
        text.setText(mMissionIntroText);
    }

    /**
     * Fills the results menu for the last run. With a medal (condition 25), it adds one star
     * widget per star gained. Only when stars were gained does it move the unlock widgets out of
     * mNewUnlocks, clearing the field so they are not added twice. Without a medal, it colours the
     * frame for failure and shows the bronze limit as a hint. For performer missions it also lists
     * the bronze-tier tricks the bike did not perform.
     */
    private void createMissionResultsMenu(Widget aRoot) {
        Widget title = aRoot.findByWidgetType(67);
        if (evaluateCondition(25)) {
            if (mStarsGained > 0) {
                final Widget starsContainer = aRoot.findByWidgetType(63);
                for (int j = 0; j < mStarsGained; ++j) {
                    Widget newStar = new Widget();
                    newStar.initFromType(Res.DATA_WIDGET_TYPES, 54);
                    starsContainer.addChild(newStar);
                }
                if (mNewUnlocks != null) {
                    Widget unlocksCont = aRoot.findByWidgetType(65);
                    for (int i = 0; i < mNewUnlocks.size(); ++i) {
                        unlocksCont.addChild((Widget) mNewUnlocks.elementAt(i));
                    }
                    // the carrot is visible only if there are unlocks
                    Widget carrotCont = aRoot.findByWidgetType(66);
                    if (carrotCont != null) {
                        Widget carrot = new Widget();
                        carrot.initFromType(Res.DATA_WIDGET_TYPES, 44);
                        carrotCont.addChild(carrot);
                    }
                }
                // Clearing the list here also makes condition 27 false from now on.
                mNewUnlocks = null;
            }

            title.setText(Strings.IDS_RESULT_SUCCESS);

            Widget fr = aRoot.findByWidgetType(68);
            fr.setColor(RESULT_SUCCESS_COLOR);
            fr.setFill(true);

        } else {

            Widget fr = aRoot.findByWidgetType(68);
            title.setText(Strings.IDS_RESULT_FAILED);
            fr.setColor(RESULT_FAILURE_COLOR);

            Widget hint = new Widget();
            hint.initFromType(Res.DATA_WIDGET_TYPES, 70);
            hint.setText(Strings.IDS_BRONZE_LIMIT);

            Widget hc = fr.findByWidgetType(71);
            if (mMissionType == Missions.TYPE_PERFORMER) {
                // Mask bits are set for tricks not performed, so only the missing tricks get
                // icons.
                int mask = getRequirementsMask(mActiveBike);
                Widget req = createPerformerLimitsContainer(mMission, 0, mask);
                req.setAnchor(3);
                hc.addChild(req);
                hc.setLayout(2);
                hc.setAnchor(3);
                hc.setSizeFlags(0);

                hint.setAnchor(6);
                hint.setAlignment(6);
                hint.setSizeFlags(0);
                hint.setSpacing(10, 0);
            }
            hc.addChild(hint);

            fr.setFill(true);
        }
    }

    /**
     * Walks the stage's mission buttons whose click action is 28 (start mission, with the mission
     * id as parameter). For each, it sets the medal icon and, when the button has no text yet, the
     * mission type name. Missions that are not open keep frame 4 of the cup sprite; open ones take
     * column 1 of the medal table for their stored medal.
     */
    private void createMissionsMenu(Widget aRoot) {
        final Widget container = aRoot.findByWidgetType(22);
        final int n = container.getNumChildren();
        for (int i = 0; i < n; ++i) {
            final Widget current = container.getChild(i);
            final int action = current.getClickAction();
            if (getAction(action) == 28) {
                final int mission_id = getActionParam(action);

                int medal_id = RM.encodeSprite(Sprites.SPRITE_CUPS, 4);
                if (isMissionAvailable(mission_id)) {
                    final int medal = getMissionMedal(mission_id);
                    medal_id = RM.getValue(Res.DATA_MEDALS, medal, 1);
                }

                final Widget m = current.findByType(0);
                if (m != null) {
                    current.find(m.getParentUniqueID()).setLayout(2);
                    m.setImage(medal_id);
                }

                final Widget mission_type = current.findByType(1);
                if (mission_type.getText() < 0) {
                    mission_type.setText(getMissionTypeName(mission_id));
                }
            }
        }

    }

    /**
     * Builds a row of trick icons for one tier of a performer mission. aLimitIndex 0 reads the
     * bronze trick column, and each higher index reads the column that many places before it. Each
     * of the twelve low bits is one trick, filtered by aMask, so -1 shows all required tricks and
     * getRequirementsMask shows only those not yet performed. Example: required bits 0b0101 with
     * trick 0 performed leaves only the icon for trick 2.
     */
    private Widget createPerformerLimitsContainer(int aMission, int aLimitIndex, int aMask) {
        int icons = RM.getValue(Res.DATA_MISSIONS, mMission, Missions.MISSIONS_BRONZE_TRICKS - aLimitIndex);
        icons &= aMask;

        final Widget cont = new Widget();
        cont.initFromType(Res.DATA_WIDGET_TYPES, 50);

        for (int i = 0; i < 12; ++i) {
            if (((icons >> i) & 1) != 0) {
                final Widget ti = new Widget();
                ti.initFromType(Res.DATA_WIDGET_TYPES, 55);

                ti.setImage(RM.encodeSprite(Sprites.SPRITE_MENU_TRICKS, i));
                cont.addChild(ti);
            }
        }

        return cont;
    }

    /**
     * Completes the mission requirements menu. It hides the best-result line when there is none,
     * adds one star per star still missing for the next unlock plus the carrot icon, and for
     * performer missions inserts each tier's trick icons in front of its icon container. It then
     * lays the menu out once and sets the type-57 spacer to half the free height between title and
     * list, minus 2. Example: list top 200, title bottom 100 and a 60-pixel sprite block give rest
     * 40 and an 18-pixel spacer.
     */
    private void createRequirementsMenu(Widget aRoot) {
        final Widget info = aRoot.findByWidgetType(6);

        final Widget list = aRoot.findByID(44);

        if (!mBestResultExists) {
            list.setHiddenChild(2);
        }

        for (int i = 0; i < mPrepareMissionStarsLeft; ++i) {
            final Widget star = new Widget();
            star.initFromType(Res.DATA_WIDGET_TYPES, 54);
            list.addChild(star);
        }

        final Widget carrot = new Widget();
        carrot.initFromType(Res.DATA_WIDGET_TYPES, 52);
        list.addChild(carrot);

        if (mNextMissionType == Missions.TYPE_PERFORMER) {
            Widget limits_container = aRoot.findFirst(48, -1);

            for (int i = 0; i < 3; ++i) {
                Widget child = limits_container.getChild(i);
                Widget icon_container = child.findByWidgetType(52);
                Widget new_performer_container = createPerformerLimitsContainer(mMission, i, -1);

                child.addChild(icon_container.getChildIndex(), new_performer_container);
            }

        }

        final Widget container = aRoot.findByWidgetType(22);
        if (container != null) {
            // Layout must run first; the bounds read below only hold real values after validation.
            aRoot.validate(mMenuViewPort, this);
            final Widget spriteCont = aRoot.findByWidgetType(48);
            final Rect rMenuList = container.getBounds();
            final Rect rTitle = info.getBounds();
            final Rect rCont = spriteCont.getBounds();

            final int rest = rMenuList.top - rTitle.bottom - rCont.getHeight();
            if (rest > 0) {
                final Widget spacer = aRoot.findByWidgetType(57);
                spacer.setFixedSize(mViewPortWidth, (rest >> 1) - 2);
            }
        }
    }

    /**
     * Builds one row per visible statistic; bit 0 of column 5 hides a row. The column-4 value is
     * formatted into the string slot named in column 3, according to the format code in column 2.
     * Code 6 formats it as a distance after DISTANCE_CORRECTION, 7 as a time, 8 as a percentage,
     * and anything else as a plain number.
     */
    private void createStatisticsMenu(final Widget aRoot, final int id) {
        final int item_type = RM.getValue(mMenuDefinition, 3);
        final int item_id = RM.getValue(mMenuDefinition, 4);

        final int number_of_stats = RM.getHeight(id);
        int menu_id = 0;
        for (int i = 0; i < number_of_stats; ++i) {
            final int text = RM.getValue(id, i, 0);
            final int value = RM.getValue(id, i, 4);
            final int valueFormat = RM.getValue(id, i, 2);
            final int formattedValueID = RM.getValue(id, i, 3);
            final int bitfield = RM.getValue(id, i, 5);

            // bit 0 hides the statistic
            if ((bitfield & 1) == 0) {
                switch (valueFormat) {
                    case 6:
                        Text.setString(formattedValueID, Text.formatAsDistance((value * DISTANCE_CORRECTION) >> 10));
                        break;
                    case 7:
                        Text.setString(formattedValueID, Text.formatAsTime(value));
                        break;
                    case 8:
                        Text.setString(formattedValueID, Text.formatAsPercentage(value));
                        break;
                    default:
                        Text.setString(formattedValueID, String.valueOf(value));
                        break;
                }
                final Widget menu_item = new Widget();
                menu_item.initWidget(item_type, item_id, 34);

                final Widget lblCaption = menu_item.getChild(0);
                final Widget lblValue = menu_item.getChild(1);

                lblCaption.setSpacing(8, 0);
                lblValue.setSpacing(8, 0);

                lblCaption.setText(text);
                lblValue.setText(formattedValueID);
                menu_id = addWidget(aRoot, menu_item, menu_id);
            }
        }
    }

    /**
     * Lists every unlocked trick grouped by insanity level: tricks 0-3, 4-7 and 8-11 form levels
     * 0, 1 and 2. The insanity bitmask records which level headers have been added. Before each
     * trick, every level j with i >= 4j whose bit is clear gets its header, so if the first
     * unlocked trick is at level 2, all three headers are added.
     */
    private void createTrickBookMenu(Widget aRoot) {
        int insanity = 0;
        int menu_id = 0;

        for (int i = 0; i < 12; ++i) {
            if (isTrickUnlocked(i)) {
                // insanity level headers
                for (int j = 0; j < 3; ++j) {
                    if (i >= j * 4 && (insanity & (1 << j)) == 0) {
                        Widget titlePanel = new Widget();
                        titlePanel.initFromType(Res.DATA_WIDGET_TYPES, 36);
                        titlePanel.setAnchor(3);
                        titlePanel.setLayout(2);

                        Widget title = new Widget();
                        title.initFromType(Res.DATA_WIDGET_TYPES, 30);
                        title.setText(sInsanityLevelNames[j]);
                        title.setAnchor(3);
                        title.setAlignment(3);

                        titlePanel.addChild(title);
                        menu_id = addWidget(aRoot, titlePanel, menu_id);

                        insanity |= 1 << j;
                    }
                }

                Widget menu_item = new Widget();
                menu_item.initFromType(Res.DATA_WIDGET_TYPES, 36);
                menu_item.setLayout(2);
                menu_item.setSelectable(false);

                Widget spacer = new Widget();
                spacer.initFromType(Res.DATA_WIDGET_TYPES, 26);
                menu_item.addChild(spacer);

                Widget keycode = new Widget();
                keycode.initFromType(Res.DATA_WIDGET_TYPES, 27);

                // Headers are added from level 0 upward, so the mask can only be 1, 3 or 7 here;
                // each value picks the insanity icon of the highest level reached.
                switch (insanity) {
                    case 1:
                        keycode.setImage(RM.encodeSprite(Sprites.SPRITE_HUD_INSANITY_01, 2));
                        break;

                    case 3:
                        keycode.setImage(RM.encodeSprite(Sprites.SPRITE_HUD_INSANITY_02, 2));
                        break;

                    case 7:
                        keycode.setImage(RM.encodeSprite(Sprites.SPRITE_HUD_INSANITY_03, 2));
                        break;
                }
                menu_item.addChild(keycode);

                final Widget lblKey = new Widget();
                lblKey.initFromType(Res.DATA_WIDGET_TYPES, 30);
                // i & 3 is the direction within a level; see sTrickKeyNames.
                lblKey.setText(sTrickKeyNames[i & 3]);
                lblKey.setAnchor(10);
                menu_item.addChild(lblKey);

                final Widget icon = new Widget();
                icon.initFromType(Res.DATA_WIDGET_TYPES, 27);
                icon.setImage(RM.encodeSprite(Sprites.SPRITE_MENU_TRICKS, i));
                menu_item.addChild(icon);

                final Widget diff = new Widget();
                diff.initFromType(Res.DATA_WIDGET_TYPES, 20);
                diff.setLayout(4);
                diff.setAnchor(20);

                final Widget lt = new Widget();
                lt.initFromType(Res.DATA_WIDGET_TYPES, 30);
                lt.setFont(4);

                lt.setText(RM.getValue(Res.DATA_TRICKS, i, 0));
                diff.addChild(lt);

                final Widget rt = new Widget();
                rt.initFromType(Res.DATA_WIDGET_TYPES, 30);
                rt.setFont(4);

                rt.setText(RM.getValue(Res.DATA_TRICKS, i, 1));
                diff.addChild(rt);

                menu_item.addChild(diff);

                menu_id = addWidget(aRoot, menu_item, menu_id);
            }
        }
    }

    /**
     * Writes the decimal digits of aValue right-aligned, so the last digit lands at index
     * SCORE_MAXLEN - 1, and returns how many were written; zero still yields one digit. Example:
     * 4075 fills indices 5 to 8 with 4, 0, 7, 5 and returns 4. Callers then copy that tail to the
     * front.
     */
    private int digitize(int aValue, char aBuffer[]) {
        int i = 1;

        for (int j = SCORE_MAXLEN - 1; j > -1; --j) {
            aBuffer[j] = (char) ('0' + (aValue % 10));
            aValue /= 10;

            if (aValue > 0) {
                ++i;
            } else {
                break;
            }
        }

        return i;
    }

    /**
     * Tiles a sprite frame horizontally from aX for aWidth pixels. The drawing is clipped to that
     * width, so the last tile is cut off instead of spilling over, and the previous clip is
     * restored afterwards.
     */
    private void drawBar(ITBGraphics aG, int aImage, int aFrame, int aX, int aY, int aWidth) {
        final int sprite_width = RM.getSpriteWidth(aImage);
        final int sprite_height = RM.getSpriteHeight(aImage);

        aG.pushClip();

        if (aG.clipRect(aX, aY, aWidth, sprite_height)) {
            final int max_x = aX + aWidth;
            while (aX < max_x) {
                aG.drawSprite(aImage, aX, aY, aFrame);
                aX += sprite_width;
            }
        }

        aG.popClip();
    }

    /**
     * Draws the two insanity bars and the three insanity icons. Insanity is in 1/1024 units up to
     * 2048: the first bar shows 0 to 1024 and the second 1024 to 2048. Each bar shows the earned
     * part (frame 2), then the pending part (frame 1), then the rest (frame 0). Example with
     * insanity 1536 and pending 256: first = 1024 fills bar one, nothing is pending there, base =
     * 512 fills half of bar two, and second_pending = 256 adds a quarter after it.
     */
    private void drawHudInsanityBar(ITBGraphics aG) {
        final Rect port = mGameViewPort;

        aG.pushClip();

        aG.setColor(0xffffffff);

        final int world_insanity = mActiveBike.getInsanity();
        final int world_pending = mActiveBike.getPendingInsanity();

        final int w = RM.getSpriteWidth(Sprites.SPRITE_HUD_INSANITY_01);

        // Icon x positions: x0 at the left spacing fraction and x2 just left of the viewport
        // centre. Each bar starts one pixel after its icon (x1, x3). bw is the gap between the
        // first and second icon minus two pixels, and it is the length of both bars.
        final int x0 = port.left + ((port.getWidth() * HUD_SPACING_WIDTH) >> 10);
        final int x1 = x0 + w + 1;
        final int x2 = (port.getCenterX() - w / 2) - 1;
        final int x3 = x2 + w + 1;

        final int bw = x2 - x0 - w - 2;

        final int end1 = x1 + bw;
        final int end2 = x3 + bw;

        // Splits insanity across the two bars. first is the part up to 1024, base is the part
        // above it, and first_pending is the pending amount that still fits in bar one.
        final int first = FM.clamp(world_insanity, 0, 1024);
        final int base = FM.clamp(world_insanity, 1024, 2048) - 1024;
        final int first_pending = FM.clamp(world_insanity + world_pending, first, 1024) - first;

        final int bar = (first * bw) >> 10;

        drawBar(aG, Sprites.SPRITE_HUD_INSANITY_BAR, 2, x1, mHudInsanityBarTop, bar);
        int cx1 = x1 + bar;

        if (first_pending > 0) {
            final int pending = (first_pending * bw) >> 10;

            drawBar(aG, Sprites.SPRITE_HUD_INSANITY_BAR, 1, x1 + bar, mHudInsanityBarTop, pending);
            cx1 += pending;
        }

        drawBar(aG, Sprites.SPRITE_HUD_INSANITY_BAR, 0, cx1, mHudInsanityBarTop, end1 - cx1);

        // Pending amount that reaches into bar two, measured past its earned part. It is zero or
        // negative when the total stays within bar one, and then nothing pending is drawn there.
        final int second_pending = FM.clamp(world_insanity + world_pending, base, 2048) - base - 1024;
        final int bad_bar = (base * bw) >> 10;

        drawBar(aG, Sprites.SPRITE_HUD_INSANITY_BAR, 2, x3, mHudInsanityBarTop, bad_bar);
        int cx3 = x3 + bad_bar;

        if (second_pending > 0) {
            final int pending = (second_pending * bw) >> 10;

            drawBar(aG, Sprites.SPRITE_HUD_INSANITY_BAR, 1, x3 + bad_bar, mHudInsanityBarTop, pending);
            cx3 += pending;
        }

        drawBar(aG, Sprites.SPRITE_HUD_INSANITY_BAR, 0, cx3, mHudInsanityBarTop, end2 - cx3);

        // Active icons pulse with getHudPulse and grow to the pressed scale while touched;
        // inactive ones are drawn unscaled.
        final int pulse = getHudPulse();

        // overlays
        final Rect area1 = mHudAreas[HUD_AREA_INSANITY_01];
        final int area1_x = area1.getCenterX();
        final int area1_y = area1.getCenterY();

        if (mHudAreasActive[HUD_AREA_INSANITY_01]) {
            final int sprite_scale = mHudAreasPressed[HUD_AREA_INSANITY_01] ? HUD_TOUCH_PRESSED_SCALE : pulse;
            aG.drawSpriteScaled(Sprites.SPRITE_HUD_INSANITY_01, area1_x, area1_y, getHudInsanityState(HUD_AREA_INSANITY_01), 3, sprite_scale);
        } else {
            aG.drawSpriteAligned(Sprites.SPRITE_HUD_INSANITY_01, area1_x, area1_y, getHudInsanityState(HUD_AREA_INSANITY_01), 3);
        }

        final Rect area2 = mHudAreas[HUD_AREA_INSANITY_02];
        final int area2_x = area2.getCenterX();
        final int area2_y = area2.getCenterY();

        if (mHudAreasActive[HUD_AREA_INSANITY_02]) {
            final int sprite_scale = mHudAreasPressed[HUD_AREA_INSANITY_02] ? HUD_TOUCH_PRESSED_SCALE : pulse;
            aG.drawSpriteScaled(Sprites.SPRITE_HUD_INSANITY_02, area2_x, area2_y, getHudInsanityState(HUD_AREA_INSANITY_02), 3, sprite_scale);
        } else {
            aG.drawSpriteAligned(Sprites.SPRITE_HUD_INSANITY_02, area2_x, area2_y, getHudInsanityState(HUD_AREA_INSANITY_02), 3);
        }

        final Rect area3 = mHudAreas[HUD_AREA_INSANITY_03];
        final int area3_x = area3.getCenterX();
        final int area3_y = area3.getCenterY();

        if (mHudAreasActive[HUD_AREA_INSANITY_03]) {
            final int sprite_scale = mHudAreasPressed[HUD_AREA_INSANITY_03] ? HUD_TOUCH_PRESSED_SCALE : pulse;
            aG.drawSpriteScaled(Sprites.SPRITE_HUD_INSANITY_03, area3_x, area3_y, getHudInsanityState(HUD_AREA_INSANITY_03), 3, sprite_scale);
        } else {
            aG.drawSpriteAligned(Sprites.SPRITE_HUD_INSANITY_03, area3_x, area3_y, getHudInsanityState(HUD_AREA_INSANITY_03), 3);
        }

        aG.setClip(0, 0, getScreenWidth(), getScreenHeight());

        aG.popClip();
    }

    /**
     * Draws the score at the top centre. Time-based missions show the elapsed time from the bike's
     * ticks. Other missions show the score with a digit roll. On each change the buffers swap, the
     * new value is digitized and moved to the front, and the old digits are padded on the left
     * with 0xff, which drawVectorChar draws as nothing. Below the score, the pending score and up
     * to three animated score tags are drawn.
     */
    private void drawHudScore(ITBGraphics aG) {
        final Bike bike = mActiveBike;

        if (isTimeBasedEvent(mMissionType)) {
            final int ticks = (bike.getTimeTicks() * VIRTUAL_FRAME_TIME) >> 10;
            char rNumberString[] = Text.formatAsTime(ticks).toCharArray();
            final int n = rNumberString.length;

            aG.setColor(0xffffffff);
            drawVectorText(aG, rNumberString, n, mScoreSizeBig, mScoreSizeBig, mViewPortCenterX, 5, 17);
        } else {
            final int score = bike.getScore();

            if (score != mScoreNew) {
                mScoreNew = score;
                mScoreTransition = 0;

                final char[] dummy_buffer = mScoreOldChars;

                // Swaps the buffers instead of copying. The former new digits become the old ones,
                // and the former old buffer is reused for the new value.
                mScoreOldChars = mScoreNewChars;
                mScoreOldCharsLen = mScoreNewCharsLen;

                mScoreNewChars = dummy_buffer;
                mScoreNewCharsLen = digitize(mScoreNew, mScoreNewChars);

                // Moves the digits from the tail that digitize filled to the front. The tail keeps
                // its copy, and the padding step below reads from it.
                System.arraycopy(mScoreNewChars, SCORE_MAXLEN - mScoreNewCharsLen, mScoreNewChars, 0, mScoreNewCharsLen);

                if (mScoreOldCharsLen != mScoreNewCharsLen) {
                    final int delta = mScoreNewCharsLen - mScoreOldCharsLen;

                    if (delta > 0) {
                        // The new score is longer: shift the old digits right by delta, reading
                        // them from their untouched tail copy, and blank the leading delta
                        // columns. Example: old 99 and new 100 give old columns blank, 9, 9 under
                        // new columns 1, 0, 0.
                        System.arraycopy(mScoreOldChars, SCORE_MAXLEN - mScoreOldCharsLen, mScoreOldChars, delta, mScoreOldCharsLen);

                        for (int i = 0; i < delta; ++i) {
                            mScoreOldChars[i] = 0xff;
                        }
                    } else {
                        // The new score is shorter: blank every old column that is drawn, so the
                        // shorter number rolls in with no old digits above it.
                        for (int i = 0; i < mScoreNewCharsLen; ++i) {
                            mScoreOldChars[i] = 0xff;
                        }
                    }
                }
            }

            aG.setColor(0xffffffff);

            // Roll finished: draw the new digits centred at the top.
            if (mScoreTransition >= 1024) {
                drawVectorText(aG, mScoreNewChars, mScoreNewCharsLen, mScoreSizeBig, mScoreSizeBig, mViewPortCenterX, 5, 17);
            } else {
                // Draws zero characters. The call only rebuilds the glyph grid for mScoreSizeBig,
                // so the per-character draws below use the right size.
                drawVectorText(aG, mScoreNewChars, 0, mScoreSizeBig, mScoreSizeBig, 0, 0, 0);

                // pt is the left edge of the centred number in 1/1024 pixels, cw is one character
                // advance in the same units, and ch is that advance in whole pixels, used as the
                // roll height. The clip hides digits that have rolled out above or not yet rolled
                // in from below.
                final int pt = (mViewPortCenterX << 10) - (((((mScoreNewCharsLen * mScoreSizeBig) * VECTORFONT_SPACING) >> 10) - (mScoreSizeBig >> 1)) >> 1);
                final int cw = ((mScoreSizeBig * VECTORFONT_SPACING) >> 10);
                final int ch = cw >> 10;

                aG.pushClip();
                aG.setClip(pt >> 10, 5, (mScoreNewCharsLen * cw) >> 10, mScoreSizeBig >> 10);

                // Each column starts its roll later by 1024 / length, so as proportion falls the
                // rightmost digit finishes first. Dividing by 341, about a third of 1024, makes
                // one column's roll take about a third of the whole transition.
                final int delta = 1024 / mScoreNewCharsLen;

                // old digits roll out while the new ones roll in
                for (int i = 0; i < mScoreNewCharsLen; ++i) {
                    final int x = (i * cw + (pt)) >> 10;
                    final int proportion = (1024 - mScoreTransition) - (delta * i);
                    // y falls from 5 to 5 - ch as proportion falls from 341 to 0. The old digit
                    // moves up out of the clip while the new one, drawn ch lower, slides into
                    // place at y 5.
                    final int y = 5 - ch + FM.clamp((proportion * ch) / 341, 0, ch);

                    drawVectorChar(aG, mScoreOldChars[i], x, y);
                    drawVectorChar(aG, mScoreNewChars[i], x, y + ch);
                }

                aG.popClip();

                mScoreTransition += 128;
            }

            aG.setColor(0xffffffff);

            // The pending score is re-digitized only when it changes, and it is drawn smaller just
            // below the main score.
            final int pending = bike.getPendingScore();

            if (pending > 0) {
                if (pending != mPendingScoreNew) {
                    mPendingScoreNew = pending;
                    mPendingScoreCharsLen = digitize(pending, mPendingScoreChars);

                    System.arraycopy(mPendingScoreChars, SCORE_MAXLEN - mPendingScoreCharsLen, mPendingScoreChars, 0, mPendingScoreCharsLen);
                }

                final int new_y = 5 + (4 + (mScoreSizeBig >> 10));

                aG.setColor(-16724746);
                drawVectorText(aG, mPendingScoreChars, mPendingScoreCharsLen, mScoreSizeSmall, mScoreSizeSmall, mViewPortCenterX, new_y, 17);

                // score tags

                final int cy = new_y + (mScoreSizeSmall >> 10) + 4;
                final int llen = bike.getScoreTagCharsLength();
                final int lstart = bike.getScoreTagCharsStart();
                final char[][] addm = bike.getScoreTagChars();
                final int[] anim = bike.getScoreTagCharsFrames();

                // Score tags live in a three-slot ring starting at lstart. Animation frame -1
                // draws full size, 0 draws one pixel smaller, and n > 0 grows to (3 + 2n)/3 of
                // full size, so n = 1 is 5/3 and n = 3 is three times. Every tag is drawn centred
                // at the same position.
                for (int i = 0; i < llen; ++i) {
                    final int j = (i + lstart) % 3;
                    final char[] chars = addm[j];

                    // calc char size depending on anim state
                    final int char_anim = anim[j];
                    final int size;

                    if (char_anim == -1) {
                        size = mScoreSizeBig;
                    } else if (char_anim == 0) {
                        size = mScoreSizeBig - 1024;
                    } else {
                        size = (mScoreSizeBig * (3 + char_anim * 2)) / 3;
                    }

                    aG.setColor(
                            mScoreTagColors[(char_anim < 0 ? 0 : (char_anim > 3 ? 3 : char_anim))]);

                    drawVectorText(aG, chars, chars.length, size, size, mViewPortCenterX, cy, 17);
                }

                // Advances the tag animation once per drawHudScore call, so tag timing follows the
                // drawing rate, not the physics steps.
                bike.scoreTagsUpdate();
            }
        }
    }

    /**
     * Draws the four direction icons for the trick level the bike is taking input for. Trick index
     * level * 4 + direction matches the trick numbering used by the trick book and the key names.
     */
    private void drawHudTrickIcons(final ITBGraphics aG) {
        aG.pushClip();

        drawTrickIcon(aG, mActiveBike.mTrickInputInsanity * 4 + 0, HUD_AREA_TRICK_LEFT);
        drawTrickIcon(aG, mActiveBike.mTrickInputInsanity * 4 + 1, HUD_AREA_TRICK_RIGHT);
        drawTrickIcon(aG, mActiveBike.mTrickInputInsanity * 4 + 2, HUD_AREA_TRICK_TOP);
        drawTrickIcon(aG, mActiveBike.mTrickInputInsanity * 4 + 3, HUD_AREA_TRICK_BOTTOM);

        aG.popClip();
    }

    /**
     * Draws the queued tricks as small icons centred above the insanity bars, read from the bike's
     * three-slot ring. Example: icon size 16 and two tricks give width 36 and a first x of centre
     * minus 10, then centre plus 10, each sprite drawn one pixel left of x.
     */
    private void drawHudTrickQueue(ITBGraphics aG) {
        final Bike ab = mActiveBike;

        if (ab.mTrickQueueLength > 0) {
            final int size = RM.getSpriteWidth(Sprites.SPRITE_HUD_TRICKS_SMALL);
            final int y = mHudInsanityBarTop - 5 - size;
            final int width = (size + 4) * ab.mTrickQueueLength - 4;

            int x = mViewPortCenterX - ((width - size) >> 1);

            for (int i = 0; i < ab.mTrickQueueLength; ++i) {
                aG.drawSprite(Sprites.SPRITE_HUD_TRICKS_SMALL, x - 1, y, ab.mTrickIdQueue[(ab.mTrickQueueStart + i) % 3]);
                x += size + 4;
            }
        }
    }

    /**
     * Locked tricks show frame 0 of the locked sprite. Unlocked ones show their own frame, drawn
     * as active while the bike has no pending count for them. Only an active icon grows when its
     * touch area is pressed.
     */
    private void drawTrickIcon(final ITBGraphics aG, int aTrick, final int aHudArea) {
        final boolean released;
        final int sprite;

        if (isTrickUnlocked(aTrick)) {
            released = mActiveBike.mTrickListPending[aTrick] < 1;
            sprite = released ? Sprites.SPRITE_HUD_TRICKS_ACTIVE : Sprites.SPRITE_HUD_TRICKS_INACTIVE;
        } else {
            aTrick = 0;
            sprite = Sprites.SPRITE_HUD_TRICKS_LOCKED;
            released = false;
        }

        final Rect r = mHudAreas[aHudArea];
        final int sprite_scale = released && mHudAreasPressed[aHudArea] ? HUD_TOUCH_PRESSED_SCALE : 1024;
        aG.drawSpriteScaled(sprite, r.getCenterX(), r.getCenterY(), aTrick, 3, sprite_scale);
    }

    // *************************************************************************
    //
    // VECTOR FONT
    //
    private void drawVectorChar(ITBGraphics aG, char aChar, int aX, int aY) {
        int end = 0, start = 0;

        switch (aChar) {
            case 'a':
            case 'A':
                end = 7;
                break;
            case 'b':
            case 'B':
                start = 8;
                end = 17;
                break;
            case 'c':
            case 'C':
                start = 18;
                end = 23;
                break;
            case 'd':
            case 'D':
                start = 24;
                end = 33;
                break;
            case 'e':
            case 'E':
                start = 34;
                end = 41;
                break;
            case 'f':
            case 'F':
                start = 42;
                end = 47;
                break;
            case 'g':
            case 'G':
                start = 48;
                end = 57;
                break;
            case 'h':
            case 'H':
                start = 58;
                end = 63;
                break;
            case 'i':
            case 'I':
                start = 64;
                end = 69;
                break;
            case 'j':
            case 'J':
                start = 70;
                end = 75;
                break;
            case 'k':
            case 'K':
                start = 76;
                end = 83;
                break;
            case 'l':
            case 'L':
                start = 84;
                end = 87;
                break;
            case 'm':
            case 'M':
                start = 88;
                end = 95;
                break;
            case 'n':
            case 'N':
                start = 96;
                end = 101;
                break;
            case 'o':
            case 'O':
                start = 102;
                end = 109;
                break;
            case 'p':
            case 'P':
                start = 110;
                end = 117;
                break;
            case 'q':
            case 'Q':
                start = 118;
                end = 127;
                break;
            case 'r':
            case 'R':
                start = 128;
                end = 137;
                break;
            case 's':
            case 'S':
                start = 138;
                end = 147;
                break;
            case 't':
            case 'T':
                start = 148;
                end = 151;
                break;
            case 'u':
            case 'U':
                start = 152;
                end = 157;
                break;
            case 'v':
            case 'V':
                start = 158;
                end = 165;
                break;
            case 'w':
            case 'W':
                start = 166;
                end = 173;
                break;
            case 'x':
            case 'X':
                start = 174;
                end = 177;
                break;
            case 'y':
            case 'Y':
                start = 178;
                end = 183;
                break;
            case 'z':
            case 'Z':
                start = 184;
                end = 189;
                break;
            case '0':
                start = 102;
                end = 109;
                break;
            case '1':
                start = 64;
                end = 69;
                break;
            case '2':
                start = 190;
                end = 199;
                break;
            case '3':
                start = 200;
                end = 207;
                break;
            case '4':
                start = 208;
                end = 213;
                break;
            case '5':
                start = 138;
                end = 147;
                break;
            case '6':
                start = 214;
                end = 223;
                break;
            case '7':
                start = 224;
                end = 227;
                break;
            case '8':
                start = 8;
                end = 17;
                break;
            case '9':
                start = 228;
                end = 235;
                break;
            case ':':
                start = 236;
                end = 239;
                break;
            case '.':
                start = 240;
                end = 241;
                break;
            case '+':
                start = 242;
                end = 245;
                break;
            case ',':
            case '-':
                start = 246;
                end = 247;
                break;
            default:
                return;
        }

        final byte bs[] = mVectorFontCoords;
        final int cx[] = mVectorCoordsX;
        final int cy[] = mVectorCoordsY;

        // each pair of grid indices is one line segment
        while (start < end) {
            final int i = bs[start++];
            final int j = bs[start++];

            aG.drawLine(cx[i] + aX, cy[i] + aY, cx[j] + aX, cy[j] + aY);
        }
    }

    /**
     * Draws aNumChars glyphs starting at aX, aY in 1/1024 pixels and steps by the offsets after
     * each one. The position stays in fixed point and is shifted to pixels per character, so
     * rounding does not build up along the string.
     */
    private void drawVectorChars(ITBGraphics aG, char[] aChars, int aNumChars, int aX, int aY, int aOffsetX, int aOffsetY) {
        for (int i = 0; i < aNumChars; ++i) {
            drawVectorChar(aG, aChars[i], aX >> 10, aY >> 10);
            aX += aOffsetX;
            aY += aOffsetY;
        }
    }

    /**
     * Sets mCurrentMedal for the finished run and books its rewards. A medal of 0 or more is taken
     * as given, skipping scoring. With -1 the run is scored by mission type against the three
     * limits, the stored best is updated (higher is better for scores, lower for times), and the
     * result line goes into IDS_RESULT. In both cases a better medal is stored, stars for it are
     * granted through action 56 outside tutorials, and statistics and achievements are updated.
     */
    private void evaluateMissionSuccess(int aMedal, Bike aFromWho) {
        mCurrentMedal = 0;

        if (aMedal > -1) {
            mCurrentMedal = aMedal;
        } else {
            int limit_one = RM.getValue(Res.DATA_MISSIONS, mMission, Missions.MISSIONS_BRONZE);
            int limit_two = RM.getValue(Res.DATA_MISSIONS, mMission, Missions.MISSIONS_SILVER);
            int limit_three = RM.getValue(Res.DATA_MISSIONS, mMission, Missions.MISSIONS_GOLD);

            boolean by_score,
                    by_time;

            switch (mMissionType) {
                case Missions.TYPE_TIMEATTACK:
                case Missions.TYPE_TIMETRIAL:
                    mCurrentMedal = evaluateMissionSuccessTimeBased(aFromWho, limit_one, limit_two, limit_three);
                    by_time = true;
                    by_score = false;
                    break;

                case Missions.TYPE_SHOWOFF:
                case Missions.TYPE_WHEELIE:
                case Missions.TYPE_FLIPPER:
                    mCurrentMedal = evaluateMissionSuccessScoreBased(aFromWho, limit_one, limit_two, limit_three);
                    by_score = true;
                    by_time = false;
                    break;

                case Missions.TYPE_PERFORMER:
                    mCurrentMedal = evaluateMissionSuccessPerformer(aFromWho, limit_one, limit_two, limit_three, mMission);
                    by_score = true;
                    by_time = false;
                    break;

                default:
                    // Every mission type must be listed above; an unknown type in the mission
                    // table stops evaluation with an exception.
                    throw new IllegalArgumentException("Unknown mission type!");
            }

            mNewRecord = false;

            final StringBuffer sb = new StringBuffer();
            if (by_score) {

                int score = aFromWho.getScore();
                updateMissionBest(score, 1, sb);
                sb.append(score);
            } else if (by_time) {
                int score = aFromWho.getTimeTicks();

                updateMissionBest(score, -1, sb);
                sb.append(getFormattedMainScore(0, score));
            }

            Text.setString(Strings.IDS_RESULT, sb.toString());

            Debug.log("############################");
            Debug.log("###   MISSION: " + mMission);
            Debug.log("###   TIME: " + getFormattedMainScore(0, aFromWho.getTimeTicks()));
            Debug.log("###   TICKS: " + aFromWho.getTimeTicks());
            Debug.log("###   SCORE: " + aFromWho.getScore());
            Debug.log("############################");

        }
        // Each mission owns seven ints in mMissionsInfo; slot 1 is the medal and slot 3 the best
        // result.
        final int off = mMission * 7;
        final int old = mMissionsInfo[off + 1];
        final int current = mCurrentMedal;

        mStarsGained = 0;

        if (current > old) {
            if (!mIsTutorial) {
                // Column 2 of the medal table is the star value of a medal, so the difference is
                // what the improvement earns. Example: going from bronze to gold earns value(3)
                // minus value(1).
                final int invest1 = RM.getValue(Res.DATA_MEDALS, old, 2);
                final int invest2 = RM.getValue(Res.DATA_MEDALS, current, 2);
                mStarsGained = invest2 - invest1;
                executeAction(createAction(56, mStarsGained));
            }

            mMissionsInfo[off + 1] = mCurrentMedal;
        }
        evaluateMissionSuccessStats(mCurrentMedal);
    }

    /**
     * Tries gold first, then silver, then bronze. Each tier needs both its score limit and every
     * trick in that tier's trick mask. The first tier met gives 3, 2 or 1, and none gives 0.
     */
    private int evaluateMissionSuccessPerformer(Bike aFromWho, int aLimitBronze, int aLimitSilver, int aLimitGold, int aMission) {

        int dynamic_limit_one = RM.getValue(Res.DATA_MISSIONS, mMission, Missions.MISSIONS_BRONZE_TRICKS);
        int dynamic_limit_two = RM.getValue(Res.DATA_MISSIONS, mMission, Missions.MISSIONS_SILVER_TRICKS);
        int dynamic_limit_three = RM.getValue(Res.DATA_MISSIONS, mMission, Missions.MISSIONS_GOLD_TRICKS);

        return (evaluatePerformance(aFromWho, aLimitGold, dynamic_limit_three)) ? 3
                : ((evaluatePerformance(aFromWho, aLimitSilver, dynamic_limit_two)) ? 2
                : ((evaluatePerformance(aFromWho, aLimitBronze, dynamic_limit_one)) ? 1 : 0));
    }

    /**
     * Higher is better, and the first limit reached going down from gold wins. Example with limits
     * 1000, 2000 and 3000: a score of 2500 earns silver (2).
     */
    private int evaluateMissionSuccessScoreBased(Bike aFromWho, int aLimitBronze, int aLimitSilver, int aLimitGold) {
        final int score = aFromWho.getScore();

        return (score >= aLimitGold) ? 3 : ((score >= aLimitSilver) ? 2 : ((score >= aLimitBronze) ? 1 : 0));
    }

    /**
     * Updates the statistics table after a run and re-checks achievements. It counts the run by
     * mission type, the medal result (statistics 15-18 for medals 0-3) and any new record. It then
     * recomputes completion percentages: medal points against 150, achievements against 23,
     * unlocks against 49, and an overall figure over all three.
     */
    private void evaluateMissionSuccessStats(int aMedal) {
        switch (mMissionType) {
            case Missions.TYPE_TIMEATTACK:
            case Missions.TYPE_TIMETRIAL:
                updateStats(10, 1);
                break;

            case Missions.TYPE_WHEELIE:
                updateStats(11, 1);
                break;

            case Missions.TYPE_FLIPPER:
                updateStats(12, 1);
                break;

            default:
                updateStats(9, 1);
                break;

        }

        updateStats(7, 1);

        if (aMedal == 0) {
            updateStats(15, 1);
        } else if (aMedal == 1) {
            updateStats(16, 1);
        } else if (aMedal == 2) {
            updateStats(17, 1);
        } else if (aMedal == 3) {
            updateStats(18, 1);
        }

        if (mNewRecord) {
            updateStats(13, 1);
        }

        int counter = 0;

        int off = 0;

        // Sums the medals of all 50 missions from slot 1 of each seven-int block. Example: 75
        // medal points give (75 * 100) / 150 = 50 percent.
        for (int i = 0; i < 50; ++i) {
            counter += mMissionsInfo[off + 1];
            off += 7;
        }

        updateStats(2, (counter * 100) / 150);

        // Each updateAchievements call tests one row, or only counts down while a popup is
        // showing, so 24 calls make one pass.
        for (int i = 0; i < 24; ++i) {
            mCurrentAchievementToCheck = i;
            updateAchievements();
        }

        int achievements_done = 0;
        for (int i = 0; i < 24; ++i) {
            if (RM.getValue(Res.DATA_ACHIEVEMENTS, i, 5) != 0) {
                achievements_done++;
            }
        }

        // Capped at 100 percent.
        updateStats(3, Math.min(100, (achievements_done * 100) / 23));
        int unlocks_done = getCurrentUnlockID();

        // if we dont have more unlocks, we can just assume we have them all
        if (unlocks_done < 0) {
            unlocks_done = 49;
        }

        updateStats(4, (unlocks_done * 100) / 49);

        // The overall figure adds medal points, achievements and unlocks and divides by their
        // maximums, 150 + 23 + 49.
        final int maxCompletionStats = 23 + 49;
        updateStats(0, (unlocks_done + achievements_done + counter) * 100 / (150 + maxCompletionStats));

        // A second pass lets achievements that depend on the completion statistics just written
        // unlock in the same evaluation.
        for (int i = 0; i < 24; ++i) {
            mCurrentAchievementToCheck = i;
            updateAchievements();

        }
        mCurrentAchievementToCheck = 0;
    }

    /**
     * Lower is better for times. Example with gold 3000, silver 3600 and bronze 4200 ticks: a time
     * of 3500 earns silver (2), and 4300 earns nothing.
     */
    private int evaluateMissionSuccessTimeBased(Bike aFromWho, int aLimitBronze, int aLimitSilver, int aLimitGold) {
        final int time = aFromWho.getTimeTicks();

        return (time <= aLimitGold) ? 3 : ((time <= aLimitSilver) ? 2 : ((time <= aLimitBronze) ? 1 : 0));
    }

    /**
     * The requirements mask has a bit set for every trick not performed. An AND of zero with the
     * tier's trick mask therefore means every required trick was done, and only then is the score
     * compared. Example: tier mask 0b0110 with tricks 1 and 2 performed passes on to the score
     * check.
     */
    private boolean evaluatePerformance(Bike aFromWho, int aLimit, int aMaskLimits) {
        return ((getRequirementsMask(aFromWho) & aMaskLimits) == 0) ? (aFromWho.getScore() >= aLimit) : false;
    }

    /**
     * Finds the menu whose enter action is action 44 with this stage as parameter, returning its
     * row index or -1.
     */
    private int findStageMenu(int aStage) {
        final int table = RM.getValue(mMenuDefinition, 0);
        final int num = RM.getHeight(table);
        final int function = createAction(44, aStage);

        for (int i = 0; i < num; ++i) {
            if (function == RM.getValue(table, i, Menus.MENUS_ENTER)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Adds aStars (negative allowed, floored at zero) to mUnlockedRank and collects every unlock
     * passed on the way. It starts at the first unlock above the old rank. Each unlock whose
     * threshold lies within the new total opens its mission, bike or trick and gets a results
     * widget showing the stars between it and the previous step. Example: rank 5 gaining 4 with
     * thresholds 6, 9 and 12 unlocks the first two, shown with 1 and 3 stars. The new total is
     * passed to statistic 1.
     */
    private void gainStars(int aStars) {
        mNewUnlocks = null;
        int stars = mUnlockedRank + aStars;

        if (stars < 0) {
            stars = 0;
        }
        Debug.log("Stars: " + mUnlockedRank + "->" + stars);

        if (stars > mUnlockedRank) {
            int unlock = getNextUnlockID();

            if (unlock >= 0) {
                int unlock_stars = getStarsAtUnlock(unlock);
                int last_stars = mUnlockedRank;
                int number_of_placeholders = 0;

                // Index 49 is the end of the unlock table; thresholds are only read for indices
                // below it.
                while (unlock_stars <= stars && unlock < 49) {
                    if (mNewUnlocks == null) {
                        mNewUnlocks = new Vector();
                    }

                    int mission = RM.getValue(Res.DATA_UNLOCKS, unlock, 0);
                    int string_pos;
                    String string_value;
                    // Column 0 is a mission, 1 a bike and 2 a trick. When a row has more than one,
                    // the text for the later column replaces the earlier one.
                    if (mission > 0) {
                        // mission
                        Debug.log("Gained access to mission " + mission);
                        int stage = RM.getValue(Res.DATA_MISSIONS, mission, Missions.MISSIONS_STAGE);
                        int mission_in_level = RM.getValue(Res.DATA_MISSIONS, mission, Missions.MISSIONS_EVENT);

                        // Mission MISSION_2_6 is always shown as number 6 of its stage, whatever
                        // its event column holds.
                        mission_in_level = (mission == Missions.MISSION_2_6 ? 6 : mission_in_level);
                        string_value = Text.t(RM.getValue(Res.DATA_STAGES, stage, 0)) + "-" + mission_in_level;
                        string_pos = Strings.IDS_NEWUNLOCK_EVENT;
                    } else {
                        string_value = "";
                        string_pos = -1;
                    }

                    // bike
                    int bike = RM.getValue(Res.DATA_UNLOCKS, unlock, 1);
                    if (bike > 0) {
                        mUnlockedBikes |= (1 << bike);
                        Debug.log("Gained access to Bike " + bike);

                        int text_id = RM.getValue(Res.DATA_BIKE_PARAMS, bike, 0);
                        string_pos = Strings.IDS_NEWUNLOCK_BIKE;
                        string_value = Text.t(text_id);

                    }

                    // trick
                    int trick = RM.getValue(Res.DATA_UNLOCKS, unlock, 2);
                    if (trick > 0) {
                        mUnlockedTricks |= (1 << trick);
                        Debug.log("Gained access to Trick " + trick);

                        int text_id = RM.getValue(Res.DATA_TRICKS, trick, 0);
                        string_pos = Strings.IDS_NEWUNLOCK_TRICK;
                        string_value = Text.t(text_id);
                    }

                    Widget new_unlock_container = new Widget();
                    new_unlock_container.initWidget(Res.DATA_WIDGET_TYPES, Res.DATA_WIDGETS, 10);
                    Widget unlockTitle = new_unlock_container.findByWidgetType(52);
                    // The title widget shows the next free placeholder slot, which is then filled
                    // with the unlock text formatted into string_pos.
                    unlockTitle.setText(NEWUNLOCK_TEXT_PLACEHOLDERS[number_of_placeholders]);
                    Text.prepareVarText(string_pos, string_value);
                    Text.setString(NEWUNLOCK_TEXT_PLACEHOLDERS[number_of_placeholders++], string_pos);
                    int starstogain = unlock_stars - last_stars;
                    last_stars += starstogain;
                    Widget starContainer = new_unlock_container.findByWidgetType(73);
                    for (int j = 0; j < starstogain; ++j) {
                        Widget newStar = new Widget();
                        newStar.initFromType(Res.DATA_WIDGET_TYPES, 54);
                        starContainer.addChild(newStar);
                    }
                    mNewUnlocks.addElement(new_unlock_container);

                    unlock++;

                    if (unlock < 49) {
                        unlock_stars = getStarsAtUnlock(unlock);
                    }

                }
            }
        }

        mUnlockedRank = stars;
        updateStats(1, mUnlockedRank);
    }

    /**
     * Returns the first unlock whose threshold is at or above the current rank, or -1 when every
     * threshold is below it. Unlike getNextUnlockID, a threshold reached exactly still counts.
     */
    private int getCurrentUnlockID() {
        int unlock = -1;
        for (int i = 0; i < 49; ++i) {
            if (getStarsAtUnlock(i) >= mUnlockedRank) {
                unlock = i;
                break;
            }
        }

        return unlock;
    }

    /**
     * Time-based missions store ticks, which are converted with VIRTUAL_FRAME_TIME before
     * formatting; other missions store a plain score.
     */
    private String getFormattedMainScore(int aMissionType, int aScore) {
        if (isTimeBasedEvent(aMissionType)) {
            return Text.formatAsTime((VIRTUAL_FRAME_TIME * aScore) >> 10);
        }
        return String.valueOf(aScore);
    }

    /**
     * aTrick is the insanity level 0-2, and its threshold is aTrick << 10, so 0, 1024 or 2048.
     * Every level is locked while trick input is impossible or already active. Otherwise a level
     * is enabled once earned insanity reaches it, disabled when only the pending amount reaches
     * it, and locked if neither does. Example: insanity 1100 with pending 2048 gives levels 0 and
     * 1 enabled and level 2 disabled.
     */
    private int getHudInsanityState(int aTrick) {
        if (!mActiveBike.isTrickInputPossible() || mActiveBike.isTrickInputActive()) {
            return INSANITY_STATE_LOCKED;
        }

        if (mActiveBike.getInsanity() >= (aTrick << 10)) {
            return INSANITY_STATE_ENABLED;
        }

        if (mActiveBike.getPendingInsanity() >= (aTrick << 10)) {
            return INSANITY_STATE_DISABLED;
        }

        return INSANITY_STATE_LOCKED;
    }

    /**
     * Scale in 1/1024 for pulsing HUD icons. The sine of a tick-driven angle is offset by 2048,
     * divided by 16 and added to the unscaled 1024, so the scale oscillates as the game ticks.
     */
    private int getHudPulse() {
        return ((FM.sin(getTicks() * 150) + 2048) >> 4) + 1024;
    }

    /**
     * Slot 3 of the mission's seven-int block; 0 means no result yet. getMissionMedal reads slot 1
     * the same way.
     */
    private int getMissionBest(int aMission) {
        return mMissionsInfo[(aMission * 7) + 3];
    }

    private int getMissionMedal(int aMission) {
        return mMissionsInfo[(aMission * 7) + 1];
    }

    /**
     * Returns the string id for the mission's type, or -1 for a type not listed.
     */
    private int getMissionTypeName(int aMission) {
        final int mission_type = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_TYPE);
        int missionText = -1;

        switch (mission_type) {
            case Missions.TYPE_TIMEATTACK:
                missionText = Strings.IDS_TIMEATTACK;
                break;
            case Missions.TYPE_TIMETRIAL:
                missionText = Strings.IDS_TIMETRIAL;
                break;
            case Missions.TYPE_SHOWOFF:
                missionText = Strings.IDS_SHOW_OFF;
                break;
            case Missions.TYPE_PERFORMER:
                missionText = Strings.IDS_PERFORMER;
                break;
            case Missions.TYPE_WHEELIE:
                missionText = Strings.IDS_MISSON_NAME_WHEELIE;
                break;
            case Missions.TYPE_FLIPPER:
                missionText = Strings.IDS_MISSION_NAME_FLIPPER;

        }
        return missionText;
    }

    /**
     * Returns the next mission index, or -1 past mission 49 or when that mission is still locked.
     */
    private int getNextMission(int aMission) {
        int next_mission = aMission + 1;

        if (next_mission >= 50 || !isMissionAvailable(next_mission)) {
            next_mission = -1;
        }
        return next_mission;
    }

    /**
     * Returns the first unlock with a threshold strictly above the current rank, that is, the next
     * one still to earn, or -1 when all are earned.
     */
    private int getNextUnlockID() {
        int unlock = -1;
        for (int i = 0; i < 49; ++i) {
            if (getStarsAtUnlock(i) > mUnlockedRank) {
                unlock = i;
                break;
            }
        }

        return unlock;
    }

    /**
     * Bit n is set when stage n, of six, has at least one open mission.
     */
    private int getOpenStagesFlags() {
        int flags = 0;
        for (int i = 0; i < 6; ++i) {
            if (isStageAvailable(i)) {
                flags |= (1 << i);
            }
        }

        return flags;
    }

    /**
     * Returns the complement of the performed-trick bits, so set bits mark tricks with no count,
     * and bits 12-31 as well. Example: only trick 0 performed gives ~1, every bit except bit 0.
     */
    private int getRequirementsMask(Bike aBike) {
        int tricklist[] = aBike.getTrickList();
        int mask = 0;
        for (int i = 0; i < 12; ++i) {
            if (tricklist[i] > 0) {
                mask |= (1 << i);
            }
        }
        return ~mask;
    }

    /**
     * Whole seconds since the main splash; this is the value stored as an achievement's unlock
     * time.
     */
    private int getSecondsPlayed() {
        return (int) ((System.currentTimeMillis() - mSessionStarted) / 1000L);
    }

    /**
     * Column 3 of the unlock table: the star total at which that unlock opens.
     */
    private int getStarsAtUnlock(int aUnlock) {
        return RM.getValue(Res.DATA_UNLOCKS, aUnlock, 3);
    }

    /**
     * Picks a mission in the inclusive range that has a demo replay, starting from a random
     * mission and walking upward. After passing aRangeUpper it wraps once to aRangeLower and
     * continues; a second overrun ends the search with -1. Example: range 10-14 with a random
     * start of 13 and a demo only at 11 tests 13 and 14, wraps to 10, then finds 11.
     */
    private int getValidDemo(int aRangeLower, int aRangeUpper) {
        int demo = FM.getRandom(aRangeLower, aRangeUpper + 1);
        boolean relaxed = false;
        int result = -1;

        // search from a random start, wrapping around once
        while (result < 0) {
            if (getDemo(demo) != null) {
                result = demo;
            } else if (++demo > aRangeUpper) {
                if (relaxed) {
                    break;
                }

                relaxed = true;
                demo = aRangeLower;
            }
        }

        return result;
    }

    private void handleInputAnalog(Bike aBike) {
    }

    /**
     * Feeds held direction keys to the bike as input bits: 2 left, 4 right, 16 down, 32 fire. Each
     * bit is sent in a separate call, so several can apply in one physics step.
     */
    private void handleInputDigital(Bike aBike) {

        if (isLEFT()) {
            aBike.handlePhysicsInputDigital(2);
        }

        if (isRIGHT()) {
            aBike.handlePhysicsInputDigital(4);
        }

        if (isDOWN()) {
            aBike.handlePhysicsInputDigital(16);
        }

        if (isFIRE()) {
            aBike.handlePhysicsInputDigital(32);
        }
    }

    /**
     * Restarts the background intro when its playback ends, the bike crashes or it passes the
     * finish, so intros loop with a newly picked demo.
     */
    private void handleIntro() {
        final Bike bike = mActiveBike;

        if (bike.isPlaybackFinished()) {
            startIntro();
        } else if (bike.isCrashed()) {
            startIntro();
        } else if (bike.getDistance(mFinishPosition) < 0) {
            startIntro();
        }
    }

    /**
     * Runs the one-time setup after resources load. It then shows the language splash when
     * condition 6 holds; otherwise it preselects the current language and moves to the developer
     * splash.
     */
    private void handleSplashLoading2() {
        initAfterLoading();

        if (evaluateCondition(6)) {
            changeState(States.STATE_SPLASH_LANGUAGE);
        } else {
            setMenuInitialSelection(Menus.MNU_LANGUAGE_SELECTION, getLanguage());
            changeState(States.STATE_SPLASH_DEVELOPER);
        }
    }

    /**
     * Maps touches onto the HUD areas; action 1 is treated as a touch start and 3 as a touch end.
     * Every end clears the pressed flags of all areas walked and releases the keys of HOLD areas,
     * even areas that have become inactive, so no held key stays down. A touch start goes to the
     * first active area containing the point and stops there, returning true.
     */
    private boolean handleTouchscreenEventsIngame(int aAction, int aX, int aY) {
        final boolean[] active = mHudAreasActive;
        final boolean[] pressed = mHudAreasPressed;
        final int[] keys = mHudAreasKeys;
        final int[] types = mHudAreasTypes;
        final Rect[] areas = mHudAreas;

        int i = 0;
        int max = HUD_AREA_COUNT - 1;

        // outside of the interactive game only the pause area is handled
        if (!isInterActive()) {
            i = max = HUD_AREA_PAUSE;
        }

        for (; i <= max; ++i) {
            if (aAction == 3 && pressed[i]) {
                if (types[i] == HUD_AREA_TYPE_HOLD) {
                    simulateVKeyReleaseTouch(keys[i]);
                }

                pressed[i] = false;
            }

            if (!active[i]) {
                continue;
            }

            switch (types[i]) {
                case HUD_AREA_TYPE_SOFTKEY:
                    if (aAction == 1 && areas[i].contains(aX, aY)) {
                        softkeyPressed(keys[i]);

                        pressed[i] = true;
                        return true;
                    }
                    break;
                case HUD_AREA_TYPE_PRESS:
                    if (aAction == 1 && areas[i].contains(aX, aY)) {
                        simulateVKeyPress(keys[i]);

                        pressed[i] = true;
                        return true;
                    }
                    break;
                case HUD_AREA_TYPE_HOLD:
                    if (aAction == 1 && areas[i].contains(aX, aY)) {
                        simulateVKeyPressTouch(keys[i]);

                        pressed[i] = true;
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    /**
     * Turns the trick keys into one input mask for the bike per tickGame call in live play. Fire,
     * up and down pick insanity levels 0-2 in that priority and clear all other trick keys, so
     * extra presses are not kept for later. Left and right are only read while trick input is
     * active. The unlocked-trick mask, tutorial tricks included, is pushed to the bike first, and
     * a mask of 0 is still sent when nothing was pressed.
     */
    private void handleTrickInput() {
        if (mState == States.STATE_GAME) {
            final Bike bike = mActiveBike;

            bike.setUnlockedTricks(mUnlockedTricks | mCurrentTutorialTricks);

            int trick_input_mask = 0;

            if (bike.isTrickPossible()) {
                if (consumeKey(GameFeatures.KEY_TRICK_FIRE)) {
                    trick_input_mask = 1024;

                    resetTrickKeys();
                } else if (consumeKey(GameFeatures.KEY_TRICK_UP)) {
                    trick_input_mask = 64;

                    resetTrickKeys();
                } else if (consumeKey(GameFeatures.KEY_TRICK_DOWN)) {
                    trick_input_mask = 128;

                    resetTrickKeys();
                } else if (bike.isTrickInputActive()) {
                    if (consumeKey(GameFeatures.KEY_TRICK_LEFT)) {
                        trick_input_mask = 256;
                    } else if (consumeKey(GameFeatures.KEY_TRICK_RIGHT)) {
                        trick_input_mask = 512;
                    }
                }
            }

            bike.handleTrickInputDigital(trick_input_mask);
        }
    }

    /**
     * Sets up a mission for live play or for viewing. The replay and demo flags are set first
     * because isInterActive reads them. Live play records the mission id and type, counts a start
     * in mission slot 2, passes option 0 (or 0 for stage-0 missions) and option 1 to initMission,
     * and starts recording. Viewing passes -1 for both options. Score flags are applied to the
     * bikes last.
     */
    private void initGame(int aType, int aMission) {
        mActiveIntro = -1;

        mIsReplay = (aType == REPLAY_TYPE_BEST || aType == REPLAY_TYPE_CURRENT);
        mIsDemo = (aType == REPLAY_TYPE_DEMO);

        if (isInterActive()) {
            mMission = aMission;
            mMissionType = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_TYPE);

            Text.setString(Strings.IDS_CURRENT_MISSION_TYPE, getMissionTypeName(mMission));

            updateMissionInfo(2, 1);
        }

        if (!isInterActive()) {
            // demo mission, replay or chapter intro
            // no ghost
            initMission(aMission, aType, -1, -1);
        } else {
            // 'normal' mission
            final int skill = (RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_STAGE) == 0) ? 0 : getOption(0);
            final int model = getOption(1);

            initMission(aMission, aType, skill, model);

            mActiveBike.startRecording(mMission);
        }

        updateScoreFlags(aMission);
    }

    /**
     * Positions every HUD touch area for the current viewport and sets its key and type. It needs
     * the sprite table, so it returns early until sprites are loaded and is called again on
     * screen-size changes. Rectangles are sized from their sprites, then scaleCentered by
     * 1500/1024, so the touchable area is larger than the drawn icon.
     */
    private void initHudAreas() {
        if (!RM.isLoaded(Res.DATA_SPRITES)) {
            return;
        }

        if (mHudAreas == null) {
            mHudAreas = new Rect[HUD_AREA_COUNT];
            mHudAreasActive = new boolean[HUD_AREA_COUNT];
            mHudAreasPressed = new boolean[HUD_AREA_COUNT];
            mHudAreasTypes = new int[HUD_AREA_COUNT];
            mHudAreasKeys = new int[HUD_AREA_COUNT];

            for (int i = 0; i < HUD_AREA_COUNT; ++i) {
                mHudAreas[i] = new Rect();
            }
        }

        final int isizex = RM.getSpriteWidth(Sprites.SPRITE_HUD_INSANITY_01);
        final int isizey = RM.getSpriteHeight(Sprites.SPRITE_HUD_INSANITY_01);
        final int bsizey = RM.getSpriteHeight(Sprites.SPRITE_HUD_INSANITY_BAR);

        final Rect port = mGameViewPort;

        // Icon row: its bottom sits at 988/1024 of the viewport height, and the bar top centres
        // the thinner bar sprite on the icons.
        final int py = port.top + (((port.getHeight() * HUD_OFFSET_BOTTOM) >> 10) - isizey);

        mHudInsanityBarTop = py + ((isizey - bsizey) >> 1);

        final int px0 = port.left + ((port.getWidth() * HUD_SPACING_WIDTH) >> 10);
        final int px1 = (port.getCenterX() - isizex / 2) - 1;

        mHudAreas[HUD_AREA_INSANITY_01].set(px0, py, isizex, isizey);
        mHudAreas[HUD_AREA_INSANITY_02].set(px1, py, isizex, isizey);
        // The third icon sits past the second bar, about one bar length plus a small gap after the
        // second icon, matching the bar layout in drawHudInsanityBar.
        mHudAreas[HUD_AREA_INSANITY_03].set(px1 + isizex + 1 + ((px1 - px0 - isizex - 3) + 2), py, isizex, isizey);

        mHudAreasKeys[HUD_AREA_INSANITY_01] = GameFeatures.KEY_TRICK_FIRE;
        mHudAreasKeys[HUD_AREA_INSANITY_02] = GameFeatures.KEY_TRICK_UP;
        mHudAreasKeys[HUD_AREA_INSANITY_03] = GameFeatures.KEY_TRICK_DOWN;
        mHudAreasTypes[HUD_AREA_INSANITY_01] = HUD_AREA_TYPE_PRESS;
        mHudAreasTypes[HUD_AREA_INSANITY_02] = HUD_AREA_TYPE_PRESS;
        mHudAreasTypes[HUD_AREA_INSANITY_03] = HUD_AREA_TYPE_PRESS;

        final int cx = port.getCenterX();
        final int cy = port.top + (port.getHeight() - isizey) / 2;

        // Trick buttons form a cross around the centre at a quarter of the shorter viewport side.
        // The vertical distance is also capped so the bottom button stays two icon heights above
        // the viewport bottom. Example: a 320x240 port gives 60 pixels.
        int scale = Math.min(port.getWidth(), port.getHeight()) / 4;
        int scale_y = (port.bottom - (isizey << 1)) - cy;

        if (scale_y > scale) {
            scale_y = scale;
        }

        final int ctisx = RM.getSpriteWidth(Sprites.SPRITE_HUD_TRICKS_ACTIVE);
        final int ctisy = RM.getSpriteHeight(Sprites.SPRITE_HUD_TRICKS_ACTIVE);

        mHudAreas[HUD_AREA_TRICK_LEFT].set(0, 0, ctisx, ctisy);
        mHudAreas[HUD_AREA_TRICK_LEFT].setCenter(cx - scale, cy);

        mHudAreas[HUD_AREA_TRICK_RIGHT].set(0, 0, ctisx, ctisy);
        mHudAreas[HUD_AREA_TRICK_RIGHT].setCenter(cx + scale, cy);

        mHudAreas[HUD_AREA_TRICK_TOP].set(0, 0, ctisx, ctisy);
        mHudAreas[HUD_AREA_TRICK_TOP].setCenter(cx, cy - scale_y);

        mHudAreas[HUD_AREA_TRICK_BOTTOM].set(0, 0, ctisx, ctisy);
        mHudAreas[HUD_AREA_TRICK_BOTTOM].setCenter(cx, cy + scale_y);

        mHudAreas[HUD_AREA_INSANITY_01].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);
        mHudAreas[HUD_AREA_INSANITY_02].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);
        mHudAreas[HUD_AREA_INSANITY_03].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);

        mHudAreas[HUD_AREA_TRICK_LEFT].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);
        mHudAreas[HUD_AREA_TRICK_RIGHT].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);
        mHudAreas[HUD_AREA_TRICK_TOP].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);
        mHudAreas[HUD_AREA_TRICK_BOTTOM].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);

        // The brake sits halfway between the left edge and the first insanity icon, and nitro is
        // mirrored at the right; both are on the icon row.
        mHudAreas[HUD_AREA_BRAKE].set(0, 0, isizex, isizey);
        mHudAreas[HUD_AREA_BRAKE].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);
        mHudAreas[HUD_AREA_BRAKE].setCenter(px0 >> 1, py);

        mHudAreas[HUD_AREA_NITRO].set(0, 0, isizex, isizey);
        mHudAreas[HUD_AREA_NITRO].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);
        mHudAreas[HUD_AREA_NITRO].setCenter(port.right - (px0 >> 1), py);

        final int lean_width = RM.getSpriteWidth(Sprites.SPRITE_HUD_LEAN);
        final int lean_height = RM.getSpriteHeight(Sprites.SPRITE_HUD_LEAN);
        final int lean_offset_y = port.getCenterY() - (isizey / 4) * 3;

        int offset = lean_width;

        int x0 = port.left + offset;
        int x1 = port.right - offset * 2;

        mHudAreas[HUD_AREA_LEAN_BACK].set(0, 0, lean_width, lean_height);
        // Lean areas are widened by one sprite width on each side, three widths in all before
        // scaling.
        mHudAreas[HUD_AREA_LEAN_BACK].inflate(lean_width, 0, lean_width, 0);
        mHudAreas[HUD_AREA_LEAN_BACK].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);
        mHudAreas[HUD_AREA_LEAN_BACK].setCenter(x0, lean_offset_y);

        mHudAreas[HUD_AREA_LEAN_FORWARD].set(0, 0, lean_width, lean_height);
        mHudAreas[HUD_AREA_LEAN_FORWARD].inflate(lean_width, 0, lean_width, 0);
        mHudAreas[HUD_AREA_LEAN_FORWARD].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);
        mHudAreas[HUD_AREA_LEAN_FORWARD].setCenter(x1, lean_offset_y);

        int icn_pause_width = RM.getWidth(Res.IMG_BUTTON_PAUSE);
        int icn_pause_height = RM.getHeight(Res.IMG_BUTTON_PAUSE);
        // The pause area is twice the image size. It is centred vertically in the tab height at
        // the top of the menu viewport and placed near the nitro area's right edge horizontally.
        mHudAreas[HUD_AREA_PAUSE].set(0, 0, icn_pause_width * 2, icn_pause_height * 2);

        int tabHeight = Text.getFontHeight(0) + RM.getValue(Res.DATA_WIDGET_TYPES, 8, 16) * 2;
        mHudAreas[HUD_AREA_PAUSE].scaleCentered(HUD_TOUCH_PRESSED_SCALE, HUD_TOUCH_PRESSED_SCALE);
        mHudAreas[HUD_AREA_PAUSE].setCenter(mHudAreas[HUD_AREA_NITRO].right - (icn_pause_width / 2), (tabHeight >> 1) + mMenuViewPort.top);

        mHudAreasKeys[HUD_AREA_LEAN_BACK] = GameFeatures.KEY_LEAN_BACK;
        mHudAreasKeys[HUD_AREA_LEAN_FORWARD] = GameFeatures.KEY_LEAN_FORWARD;
        mHudAreasKeys[HUD_AREA_BRAKE] = GameFeatures.KEY_BRAKE;
        mHudAreasKeys[HUD_AREA_NITRO] = GameFeatures.KEY_NITRO;
        mHudAreasKeys[HUD_AREA_PAUSE] = 524288;

        mHudAreasTypes[HUD_AREA_LEAN_BACK] = HUD_AREA_TYPE_HOLD;
        mHudAreasTypes[HUD_AREA_LEAN_FORWARD] = HUD_AREA_TYPE_HOLD;
        mHudAreasTypes[HUD_AREA_BRAKE] = HUD_AREA_TYPE_HOLD;
        mHudAreasTypes[HUD_AREA_NITRO] = HUD_AREA_TYPE_PRESS;
        mHudAreasTypes[HUD_AREA_PAUSE] = HUD_AREA_TYPE_SOFTKEY;

        mHudAreasKeys[HUD_AREA_TRICK_LEFT] = GameFeatures.KEY_TRICK_LEFT;
        mHudAreasKeys[HUD_AREA_TRICK_TOP] = GameFeatures.KEY_TRICK_UP;
        mHudAreasKeys[HUD_AREA_TRICK_RIGHT] = GameFeatures.KEY_TRICK_RIGHT;
        mHudAreasKeys[HUD_AREA_TRICK_BOTTOM] = GameFeatures.KEY_TRICK_DOWN;

        mHudAreasTypes[HUD_AREA_TRICK_LEFT] = HUD_AREA_TYPE_PRESS;
        mHudAreasTypes[HUD_AREA_TRICK_TOP] = HUD_AREA_TYPE_PRESS;
        mHudAreasTypes[HUD_AREA_TRICK_RIGHT] = HUD_AREA_TYPE_PRESS;
        mHudAreasTypes[HUD_AREA_TRICK_BOTTOM] = HUD_AREA_TYPE_PRESS;
    }

    private synchronized void initSoundLoading(int tuneID) {
        // set tuneID, stop tunes which may be playing and push the loading menu
        mResumeWithSoundLoading = false;
        mSoundLoadingTuneID = tuneID;

        forceStopSound();
        pushMenu(Menus.MNU_LOADING);
    }

    /**
     * True for the menu widget ids that cover the whole screen. tick skips game simulation under
     * them, and predrawMenu paints a full background for them.
     */
    private boolean isFilledMenu(Widget aWidget) {
        if (aWidget == null) {
            return false;
        }

        final int wid = aWidget.getWidgetID();
        return (wid == 5 || wid == 7 || wid == 11 || wid == 13 || wid == 15);
    }

    /**
     * A negative unlock id means the mission is always open. Otherwise the star total must reach
     * that unlock's threshold, or cheat 1 opens everything.
     */
    private boolean isMissionAvailable(final int aMissionID) {

        final int unlockID = RM.getValue(Res.DATA_MISSIONS, aMissionID, Missions.MISSIONS_UNLOCK_RANK);
        boolean result = false;
        if (unlockID < 0) {
            result = true;
        } else {
            final int stars_needed_to_unlock = RM.getValue(Res.DATA_UNLOCKS, unlockID, 3);
            result = mUnlockedRank >= stars_needed_to_unlock;
            result |= isCheatActive(1);
        }
        return result;
    }

    /**
     * A stage is open when any of the 50 missions belonging to it passes the mission-open test of
     * condition 21.
     */
    private boolean isStageAvailable(final int aStageID) {
        for (int i = 0; i < 50; ++i) {
            final int mission_stage = RM.getValue(Res.DATA_MISSIONS, i, Missions.MISSIONS_STAGE);

            if (aStageID == mission_stage) {
                final int unlock_condition = createCondition(21, i);

                if (evaluateCondition(unlock_condition)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares the aspect ratio in 1/1024 with 1540, about 1.5. Example: 480x320 gives 1536 and is
     * not wide; 800x480 gives 1706 and is wide.
     */
    private boolean isWideScreen() {
        return (mViewPortWidth << 10) / mViewPortHeight > 1540;
    }

    /**
     * Reads per-mission results and ghosts from STORE_HIGHSCORE: an unsigned short mission count,
     * the ints filling mMissionsInfo, then the replay block read by loadReplays. The arrays are
     * reset before reading, so a missing store leaves zeros and no ghosts. A count other than 50
     * is only logged, and a read failure is logged while keeping what was read so far.
     */
    private void loadHighscore() {
        mMissionsInfo = new int[350];
        mGhostsPerMission = new byte[50][];

        final DataInputStream dis = RM.getRMS(STORE_HIGHSCORE);

        if (dis != null) {
            try {
                final int len = dis.readUnsignedShort();

                if (len != 50) {
                    Debug.log("Number of stored highscore does not match current number of events in this build!");
                }

                RM.getInts(dis, mMissionsInfo);
                loadReplays(dis, mGhostsPerMission);
            } catch (final Exception ex) {
                Debug.log(ex);
            } finally {
                RM.closeInputStream(dis);
            }
        }
    }

    /**
     * Restores unlocks, stars, statistics and achievements from STORE_PROGRESS in the order
     * saveProgress writes them. The defaults grant bike 0 and tricks 0, 1, 4 and 8, and the stored
     * masks are ORed on top. A block whose count differs from the current table size (28
     * statistics, 24 achievements) is skipped byte for byte, so the stream stays aligned. Without
     * a store, both tables are zeroed.
     */
    private void loadProgress() {
        mUnlockedBikes = 1;
        mUnlockedTricks = 0;
        mUnlockedTricks |= 1;
        mUnlockedTricks |= 2;
        mUnlockedTricks |= 0x10;
        mUnlockedTricks |= 0x100;
        mUnlockedRank = 0;

        DataInputStream dis = RM.getRMS(STORE_PROGRESS);

        if (dis != null) {
            try {
                mUnlockedTricks |= dis.readInt();
                mUnlockedBikes |= dis.readInt();
                mUnlockedRank |= dis.readInt();
                final int stats_size = dis.readUnsignedShort();

                if (stats_size != 28) {
                    RM.skipBytes(dis, (stats_size << 2));
                } else {
                    for (int i = 0; i < stats_size; ++i) {
                        RM.setValue(Res.DATA_STATISTICS, i, 4, dis.readInt());
                    }
                }

                final int achievements_size = dis.readUnsignedShort();
                if (achievements_size != 24) {
                    RM.skipBytes(dis, achievements_size);
                } else {
                    for (int i = 0; i < achievements_size; ++i) {
                        RM.setValue(Res.DATA_ACHIEVEMENTS, i, 5, dis.readByte());
                    }
                }
            } catch (final Exception ex) {
                Debug.log(ex);
            } finally {
                RM.closeInputStream(dis);
            }
        } else {
            for (int i = 0; i < 28; ++i) {
                RM.setValue(Res.DATA_STATISTICS, i, 4, 0);
            }
            for (int i = 0; i < 24; ++i) {
                RM.setValue(Res.DATA_ACHIEVEMENTS, i, 5, 0);
            }
        }
    }

    /**
     * Reads an unsigned short count of replays. Each is stored as an int marker, an unsigned byte
     * mission index, an int length and that many bytes, and goes into the slot of its mission. A
     * wrong marker is logged and the replay is still kept; a null array is replaced by a new
     * 50-slot one.
     */
    private byte[][] loadReplays(final DataInputStream aDataStream, byte[][] aReplays) throws IOException {
        final int n = aDataStream.readUnsignedShort();
        final byte[][] replays = (aReplays == null) ? new byte[50][] : aReplays;

        for (int i = 0; i < n; ++i) {
            final int magic = aDataStream.readInt();
            final int mission = aDataStream.readUnsignedByte();

            if (magic != 1313822035) {
                Debug.log("Invalid replay found at " + i + " (" + mission + ")!");
            }

            final int length = aDataStream.readInt();
            final byte[] replay = new byte[length];

            RM.getBytes(aDataStream, replay);

            replays[mission] = replay;
        }

        return replays;
    }

    /**
     * Scores the run the moment the active bike crosses the finish, then switches music through
     * updateSound. setGameFinished later skips scoring because the flag is set here.
     */
    private void onFinishlineCrossed(Bike aFromWho) {

        evaluateMissionSuccess(-1, aFromWho);

        mMissionFinishLineCrossed = true;
        updateSound();
    }

    /**
     * Prepares everything the requirements and tutorial screens show for aMission before it
     * starts: type, tutorial flag, intro text, the three medal limits and the best result. Outside
     * tutorials it also works out how many stars the next unlock needs and what that unlock is.
     * When an unlock row names several things, the trick text wins over the bike and the bike over
     * the mission.
     */
    private void prepareMissionStart(int aMission) {

        mNextMission = aMission;
        mNextMissionType = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_TYPE);
        mIsTutorial = (RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_STAGE) == 0);

        Text.setString(Strings.IDS_TUTORIAL_NAME, RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_TUTORIAL_NAME));
        mMissionIntroText = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_INTRO_TEXT);

        // name of event
        Text.setString(Strings.IDS_MISSIONTYPE, Text.t(getMissionTypeName(aMission)));

        // fill varlist with limit_values

        int limit_one = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_BRONZE);
        int limit_two = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_SILVER);
        int limit_three = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_GOLD);

        setStringFormattedForLimits(Strings.IDS_BRONZE_LIMIT, mNextMissionType, limit_one);
        setStringFormattedForLimits(Strings.IDS_SILVER_LIMIT, mNextMissionType, limit_two);
        setStringFormattedForLimits(Strings.IDS_GOLD_LIMIT, mNextMissionType, limit_three);

        // best result
        int best_value = getMissionBest(aMission);
        // A stored best of 0 is treated as no result.
        mBestResultExists = best_value > 0;

        if (mBestResultExists) {
            // there exists a best result
            Text.prepareVarText(Strings.IDS_BEST_RESULT, getFormattedMainScore(mNextMissionType, best_value));
        }

        mPrepareMissionStarsLeft = 0;
        mDangleCarrot = false;

        if (!mIsTutorial) {
            int next_unlock_id = getNextUnlockID();

            if (next_unlock_id >= 0) {
                // if we are currently able to unlock something

                // determine difference in needed stars
                int stars_to_unlock = getStarsAtUnlock(next_unlock_id);
                mPrepareMissionStarsLeft = stars_to_unlock - mUnlockedRank;
                mDangleCarrot = true;
                int string_pos = -1;
                String string_value = "";

                int mission = RM.getValue(Res.DATA_UNLOCKS, next_unlock_id, 0);
                // bike
                int bike = RM.getValue(Res.DATA_UNLOCKS, next_unlock_id, 1);
                // trick
                int trick = RM.getValue(Res.DATA_UNLOCKS, next_unlock_id, 2);

                if (mission > 0) {
                    // mission
                    int stage = RM.getValue(Res.DATA_MISSIONS, mission, Missions.MISSIONS_STAGE);
                    int mission_in_level = RM.getValue(Res.DATA_MISSIONS, mission, Missions.MISSIONS_EVENT);

                    mission_in_level = (mission == Missions.MISSION_2_6 ? 6 : mission_in_level);

                    string_value = Text.t(RM.getValue(Res.DATA_STAGES, stage, 0)) + "-" + mission_in_level;
                    string_pos = Strings.IDS_NEXTUNLOCK_EVENT;
                }

                if (bike > 0) {
                    // bike
                    int text_id = RM.getValue(Res.DATA_BIKE_PARAMS, bike, 0);
                    string_pos = Strings.IDS_NEXTUNLOCK_BIKE;
                    string_value = Text.t(text_id);
                }

                if (trick > 0) {
                    // trick
                    int text_id = RM.getValue(Res.DATA_TRICKS, trick, 0);
                    string_pos = Strings.IDS_NEXTUNLOCK_TRICK;
                    string_value = Text.t(text_id);
                }

                Text.prepareVarText(string_pos, string_value);
                Text.setString(Strings.IDS_NEXTUNLOCK_DESCRIPTION, string_pos);
            }
        }
    }

    /**
     * Drops any pending presses of all five trick keys.
     */
    private void resetTrickKeys() {
        consumeKey(GameFeatures.KEY_TRICK_UP);
        consumeKey(GameFeatures.KEY_TRICK_LEFT);
        consumeKey(GameFeatures.KEY_TRICK_DOWN);
        consumeKey(GameFeatures.KEY_TRICK_RIGHT);
        consumeKey(GameFeatures.KEY_TRICK_FIRE);
    }

    /**
     * Restarts the mission saved in mLostGame and leaves it paused where the player quit. The four
     * leading ints give mission, skill, model and the ghost's tick count. The menu history is
     * rebuilt as main, location, stage, game, so back navigation works. The active bike replays
     * the saved input to reach its old position, and the ghost is ticked to match. The store is
     * then deleted, so the run resumes only once.
     */
    private void resumeLostGame() {

        int mission = RM.getIntFromBytes(mLostGame, 0);

        mCurrentStage = RM.getValue(Res.DATA_MISSIONS, mission, Missions.MISSIONS_STAGE);
        mCurrentStageMenu = findStageMenu(mCurrentStage);
        prepareMissionStart(mission);

        final int skill = RM.getIntFromBytes(mLostGame, 4);
        final int model = RM.getIntFromBytes(mLostGame, 8);

        int ghost_ticks = RM.getIntFromBytes(mLostGame, 12);

        mActiveIntro = -1;
        mMission = mission;

        mMissionType = RM.getValue(Res.DATA_MISSIONS, mission, Missions.MISSIONS_TYPE);
        Text.setString(Strings.IDS_CURRENT_MISSION_TYPE, getMissionTypeName(mMission));

        initMission(mission, Game.REPLAY_TYPE_NONE, skill, model);

        updateScoreFlags(mission);

        setMenuCaller(Menus.MNU_LOCATION_SELECTION, Menus.MNU_MAIN);
        setMenuCaller(mCurrentStageMenu, Menus.MNU_LOCATION_SELECTION);

        pushMenu(Menus.MNU_GAME);

        changeState(States.STATE_GAME);

        Bike ridin = mActiveBike;

        ridin.resumeFromReplay(mLostGame, mHeights);

        ridin.startPlayBack();

        ridin = mActiveGhost;

        if (ridin != null) {
            // Pre-decrement: the ghost advances ghost_ticks - 1 times, and a count of 0 or 1
            // leaves it at the start.
            while (--ghost_ticks > 0) {
                ridin.tick(mHeights);
            }
        }

        changeState(States.STATE_PAUSED);

        pushMenu(Menus.MNU_PAUSE_GAME);

        mLostGame = null;

        RM.deleteRecordStore(STORE_LOST_GAME);
    }

    /**
     * Styles a menu item as selected or not. Text items (types 24, 28, 29) get font 3 when
     * disabled, 1 normally, and 2 with a filled background when selected; a spacer of 1/24 of the
     * viewport width then indents the text. List rows (type 36) in the achievements, trick book
     * and statistics menus get a fill colour while selected, except widget ids 35 and 36.
     */
    private void setItemBorder(Widget aItem, boolean aColored) {
        switch (aItem.getWidgetType()) {
            case 24:
            case 28:
            case 29: {
                final Widget text = aItem.getChild(0);
                final Widget spacer = aItem.findByWidgetType(26);

                if (!aItem.isEnabled()) {
                    text.setFont(3);
                } else {
                    text.setFont(1);
                }

                if (aColored) {
                    if (text.getFont() == 1) {
                        text.setFont(2);
                    }

                    aItem.setFill(true);

                    spacer.setFixedSize(mViewPortWidth / 24, 0);
                } else {
                    if (text.getFont() == 2) {
                        text.setFont(1);
                    }

                    aItem.setFill(false);

                    spacer.setFixedSize(0, 0);
                }

                // now synchronize stuff
                executeAction(23);
            }
            break;

            case 36:
                if (getCurrentMenu() == Menus.MNU_ACHIEVEMENTS
                        || getCurrentMenu() == Menus.MNU_TRICK_BOOK || getCurrentMenu() == Menus.MNU_STATS) {
                    if (aItem.getWidgetID() != 36 && aItem.getWidgetID() != 35) {
                        aItem.setColor(-1334006);
                        aItem.setFill(aColored);
                        aItem.setSelectable(true);
                    }
                }
                break;
        }
    }

    private void setMainSplashActive() {
        changeMenu(Menus.SPLASH_GAME, 1);

        mSessionStarted = System.currentTimeMillis();
    }

    /**
     * Writes a medal limit for display, or an empty string for a limit of 0. For time limits the
     * last character is replaced by 0.
     */
    private void setStringFormattedForLimits(int textID, int aMissionType, int aLimit) {
        if (aLimit == 0) {
            Text.setString(textID, "");
        } else {
            String formatted_string = getFormattedMainScore(aMissionType, aLimit);
            if (isTimeBasedEvent(aMissionType)) {
                formatted_string = formatted_string.substring(0, formatted_string.length() - 1) + "0";
            }
            Text.setString(textID, formatted_string);
        }
    }

    /**
     * Opens the link through the platform request and then stops the program. If the request
     * throws, the exception is ignored and the game keeps running.
     */
    private void shellOut(String aURL) {
        try {
            MIDP20Proxy.platformRequest(getTinlet(), aURL);

            stop();
        } catch (Exception x) {
        }
    }

    /**
     * Runs whole ticks without waiting for the player until setGameFinished has run. Action 36
     * uses it when pause is pressed after the finish line.
     */
    private void simulateTillEnd() {
        while (!mMissionFinished) {
            tick();
        }
    }

    /**
     * Starts the mission after mMission through action 28. When that mission is on another stage,
     * it first switches the remembered stage and its menu so back navigation lands there.
     */
    private void startNextMission() {
        final int next_mission = getNextMission(mMission);
        final int new_stage = RM.getValue(Res.DATA_MISSIONS, next_mission, Missions.MISSIONS_STAGE);

        if (new_stage != mCurrentStage) {
            mCurrentStage = new_stage;
            mCurrentStageMenu = findStageMenu(new_stage);
            setMenuCaller(mCurrentStageMenu, Menus.MNU_LOCATION_SELECTION);
        }

        executeAction(createAction(28, next_mission));
    }

    /**
     * One physics step for all bikes. Once the active bike reaches state 3 in live play, the run
     * is finished. In STATE_GAME the bike's state transitions, crash pain and performed tricks
     * update statistics, the trick input resets on the ground, and one achievement row is tested.
     * In replays only achievement 19 is tested, and state 3 or 4 ends either mode.
     */
    private void tickBikes() {
        // tick all bikes

        for (int i = 0, n = mBikes.length; i < n; ++i) {
            final Bike ridin = mBikes[i];

            if (ridin != null) {
                ridin.tick(mHeights);
            }
        }

        final Bike ridin = mActiveBike;

        if (!mMissionFinished && ridin.getState() == 3 && isInterActive()) {
            // Passing -1 makes the medal be computed from the run.
            setGameFinished(-1);
        }

        if (mState == States.STATE_GAME) {
            // Transition 16 starts the screen shake and counts in statistic 6 and mission slot 5.
            // Transition 8 banks flips, wheelie distance and the settled score into statistics 21,
            // 19 and 20.
            if (ridin.queryStateTransition(16)) {
                mShake = 0xff;
                updateStats(6, 1);

                updateMissionInfo(5, 1);
            }

            if (ridin.queryStateTransition(8)) {
                updateStats(21, ridin.getPendingFlips(true));
                updateStats(19, ridin.getWheelieDistance(true));
                updateStats(20, ridin.getLastSettledScore());
            }

            if (ridin.getState() == 2) {
                updateStats(22, ridin.getCrashPain());
            }

            if (ridin.isGrounded()) {
                // reset trick
                ridin.resetTrickInput();
            }

            final int trickType = ridin.consumeLastTrick();

            if (trickType > -1) {
                updateStats(5, 1);

                // Tricks 0-3, 4-7 and 8-11 are counted per insanity level in statistics 25, 26 and
                // 27.
                if (trickType < 4) {
                    updateStats(25, 1);
                } else if (trickType < 8) {
                    updateStats(26, 1);
                } else {
                    updateStats(27, 1);
                }

            }

        }

        switch (mState) {
            case States.STATE_GAME:
            case States.STATE_REPLAY:
                if (mState == States.STATE_GAME) {
                    updateAchievements();
                }

                if (mState == States.STATE_REPLAY) {
                    // The row is set to 19 before each call, so replays test only that
                    // achievement.
                    mCurrentAchievementToCheck = 19;
                    updateAchievements();
                }

                if (ridin.getState() == 3 || ridin.getState() == 4) {
                    changeState(States.STATE_FINISHED);
                }
                break;
        }

    }

    /**
     * One frame of simulation. Ghost visibility follows option 2, then touch areas and trick input
     * are refreshed. The bike's bullet-time fraction (1/1024 of a step per frame) is accumulated,
     * and its whole part is run as physics steps, each handling input, bikes and effects. Example:
     * a fraction of 512 gives one step every second frame, and 1024 gives one per frame.
     * handleBulletTime gets 1024 before the steps and the leftover fraction after them.
     */
    private void tickGame() {
        final Bike ghost = mBikes[1];

        // refresh ghost visibility from the options
        if (ghost != null) {
            boolean use_ghost = (getOption(2) != 0);

            if (use_ghost != ghost.isVisible()) {
                ghost.setVisible(use_ghost);
            }
        }

        // update available trick inputs
        updateTouchAreas();

        // handle trick inputs
        handleTrickInput();

        mBulletTimeFraction = mActiveBike.getBulletTime();
        mBulletTimeAccu += mBulletTimeFraction;

        if (mBulletTimeAccu >= 1024) {
            mKeyFramesScheduled = (mBulletTimeAccu >> 10);
            mBulletTimeAccu &= 0x3ff;
            mBulletTimeFraction = FM.clamp(mBulletTimeFraction + mBulletTimeFractionDelta, 1331, 1331);
        }

        handleBulletTime(1024);

        // Pre-decrement runs the loop exactly mKeyFramesScheduled times and leaves the counter
        // negative, so no step runs on frames that schedule none.
        while (--mKeyFramesScheduled >= 0) {
            ++mKeyFrame;
            handlePhysicsInput();

            tickBikes();
            tickEffects();
        }

        handleBulletTime(mBulletTimeAccu);
    }

    /**
     * Tests one achievement row per call, or counts the popup timer down instead while a popup is
     * showing. A row unlocks when its column 5 is still 0 and its condition in column 4 holds.
     * Column 5 then stores the seconds played, and the popup widget shows the achievement's name.
     * The row index wraps from 23 back to 0.
     */
    private void updateAchievements() {

        if (mShowAchievement <= 0) {
            final int[] values = RM.getInts(Res.DATA_ACHIEVEMENTS);
            final int current_achievement = mCurrentAchievementToCheck;

            // RM.getInts returns the table flat, with seven ints per row.
            final int currentAchievementPosition = current_achievement * 7;

            if (values[currentAchievementPosition + 5] == 0 && evaluateCondition(values[currentAchievementPosition + 4])) {

                mShowAchievement = SHOW_ACHIEVEMENT_TICKS;
                final int secondsPlayed = getSecondsPlayed();
                // mark as unlocked with the time when this happened
                RM.setValue(Res.DATA_ACHIEVEMENTS, current_achievement, 5, secondsPlayed);
                int achievementTextID = RM.getValue(Res.DATA_ACHIEVEMENTS, current_achievement, 0);
                Widget toShow = getGuiRoot().findByWidgetType(74);
                if (toShow != null) {
                    toShow.setTextRecursive(achievementTextID);
                    toShow.setLayout(4);
                }
            }

            ++mCurrentAchievementToCheck;
            if (mCurrentAchievementToCheck >= 24) {
                mCurrentAchievementToCheck = 0;
            }
        } else {
            --mShowAchievement;
        }
    }

    /**
     * Scales the selection spacer of widget type 26 with the viewport width: 20 pixels at 480, 13
     * at 320.
     */
    private void updateMenuSizes() {
        if (RM.isLoaded(Res.DATA_WIDGET_TYPES)) {
            // selection size is coded inside the spacer
            RM.setValue(Res.DATA_WIDGET_TYPES, 26, 18, (mViewPortWidth * 20) / 480);
        }

    }

    /**
     * Stores aScore as the mission best when there was none (0) or it beats the best in
     * aDirection: 1 for higher-is-better scores, -1 for lower-is-better times. Example: a best
     * time of 3000 and a new 2900 give -3000 < -2900, so 2900 is kept. The new-record text is
     * appended to sb when mNewRecord is set, and the caller resets that flag first.
     */
    private void updateMissionBest(final int aScore, final int aDirection, StringBuffer sb) {
        final int best = getMissionBest(mMission);

        if (best == 0 || best * aDirection < aScore * aDirection) {
            mMissionsInfo[(mMission * 7) + 3] = aScore;
            mNewRecord = true;
        }

        if (mNewRecord) {
            sb.append(Text.t(Strings.IDS_NEW_RECORD));
            sb.append(" ");
        }
    }

    /**
     * Adds aValueDelta to slot aIndex of the current mission's seven-int block.
     */
    private void updateMissionInfo(int aIndex, int aValueDelta) {
        aIndex = (mMission * 7) + aIndex;
        mMissionsInfo[aIndex] += aValueDelta;
    }

    /**
     * Tells the bikes which scoring rules apply: 2 for wheelie missions, 4 for flipper missions,
     * and -1 (all bits set) otherwise. Bit 0, set only by -1, is what drawHud and updateTouchAreas
     * test for the insanity bar, the trick HUD and nitro. Mission MISSION_0_7 starts both bikes at
     * full insanity 2048.
     */
    private void updateScoreFlags(int aMission) {
        int score_flags = -1;
        final int mission_type = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_TYPE);

        if (mission_type == Missions.TYPE_WHEELIE) {
            score_flags = 2;
        } else if (mission_type == Missions.TYPE_FLIPPER) {
            score_flags = 4;
        }
        mActiveBike.setScoreFlags(score_flags);

        if (mActiveGhost != null) {
            mActiveGhost.setScoreFlags(score_flags);

        }

        if (aMission == Missions.MISSION_0_7) {
            mActiveBike.setInsanity(2048);
            if (mActiveGhost != null) {
                mActiveGhost.setInsanity(2048);
            }
        }

    }

    /**
     * Applies a value to statistic aIndex according to its kind in column 1: 3 keeps the maximum,
     * 4 overwrites, and anything else adds. The sum is done in a long and capped at
     * Integer.MAX_VALUE, so a counter cannot wrap negative. Example: 2147483000 plus 1000 is
     * stored as 2147483647.
     */
    private void updateStats(int aIndex, int aValue) {
        int stat_type = RM.getValue(Res.DATA_STATISTICS, aIndex, 1);
        long current = RM.getValue(Res.DATA_STATISTICS, aIndex, 4);

        switch (stat_type) {
            case 3:
                if (aValue > current) {
                    current = aValue;
                }
                break;

            case 4:
                current = aValue;
                break;

            default:
                current += aValue;
                break;
        }

        if (current > 0x7fffffff) {
            current = 0x7fffffff;
        }

        RM.setValue(Res.DATA_STATISTICS, aIndex, 4, (int) current);
    }

    /**
     * Recomputes which HUD areas accept touches, every frame before trick input. Insanity icons
     * are active only when enabled, and nitro when score-flag bit 0 is set and the bike allows it.
     * Brake is active in live play unless the bike is in big air, and the four trick directions
     * while trick input state is 1. Lean and pause are always active.
     */
    private void updateTouchAreas() {
        final boolean[] active = mHudAreasActive;

        active[HUD_AREA_INSANITY_01] = getHudInsanityState(HUD_AREA_INSANITY_01 + 0) == INSANITY_STATE_ENABLED;
        active[HUD_AREA_INSANITY_02] = getHudInsanityState(HUD_AREA_INSANITY_01 + 1) == INSANITY_STATE_ENABLED;
        active[HUD_AREA_INSANITY_03] = getHudInsanityState(HUD_AREA_INSANITY_01 + 2) == INSANITY_STATE_ENABLED;
        active[HUD_AREA_NITRO] = (mActiveBike.getScoreFlags() & 1) != 0 && mActiveBike.isNitroPossible();
        active[HUD_AREA_BRAKE] = isInterActive() && !mActiveBike.hasBigAir();
        active[HUD_AREA_LEAN_BACK] = true;
        active[HUD_AREA_LEAN_FORWARD] = true;

        final boolean shared = mActiveBike.getTrickInputState() == 1;

        active[HUD_AREA_TRICK_LEFT] = shared;
        active[HUD_AREA_TRICK_TOP] = shared;
        active[HUD_AREA_TRICK_RIGHT] = shared;
        active[HUD_AREA_TRICK_BOTTOM] = shared;
        active[HUD_AREA_PAUSE] = true;
    }

    /**
     * Shows a bike in the selection menu without choosing it; the choice itself is made by action
     * 49.
     */
    protected void activateBike(int aBike) {
        mCurrentVisibleBikeIndex = aBike;

        updateBikeSelectionMenu();
    }

    /**
     * Switches mState and starts what the new state needs. Entering the same state does nothing,
     * and splash states are refused while the current menu has flag 4. Two states pass straight
     * on: SPLASH_INIT goes to SPLASH_LOADING, and FINISHED, after saving and choosing the
     * follow-up menu, goes to STATE_MENU. Timers 0 and 1 started here are polled by handleStates.
     */
    protected void changeState(int aNewState) {
        // the splash states are not entered while the current menu has flag 4 set
        if (aNewState <= States.STATE_SPLASH_GAME
                && getCurrentMenu() >= 0
                && isMenuFlagSet(getCurrentMenu(), 4)) {
            return;
        }

        if (aNewState == mState) {
            return;
        }

        mState = aNewState;

        switch (aNewState) {
            case States.STATE_SPLASH_INIT:
                // immediately delegate to loading
                changeState(States.STATE_SPLASH_LOADING);
                break;

            case States.STATE_SPLASH_LOADING:
                changeMenu(Menus.SPLASH_PUBLISHER, 1);
                timerStart(0, 2500);
                break;

            case States.STATE_SPLASH_DEVELOPER:
                changeMenu(Menus.SPLASH_DEVELOPER, 1);
                timerStart(0, 2500);
                break;

            case States.STATE_SPLASH_LANGUAGE:
                setMenuInitialSelection(Menus.MNU_LANGUAGE_SELECTION, -1 - getLanguage());
                changeMenu(Menus.MNU_LANGUAGE_SELECTION, 1);
                break;
            case States.STATE_SPLASH_SOUND:
                changeMenu(Menus.MNU_SPLASH_SOUND, 1);
                break;

            case States.STATE_SPLASH_GAME:

                setMainSplashActive();
                timerStart(1, 6000);
                break;

            case States.STATE_GAME:
                stopSound(1);
                playSound(2);
                break;

            case States.STATE_REPLAY:
                stopSound(2);
                playSound(1);
                break;

            case States.STATE_PAUSED:
                pauseSound();
                break;

            case States.STATE_FINISHED:
                // Live run: save, then show the results menu with the event-finished menu hidden
                // beneath it.
                if (isInterActive()) {
                    // save state
                    saveProgress();
                    saveHighscore();

                    pushHiddenMenu(Menus.MNU_EVENT_FINISHED);
                    pushMenu(Menus.MNU_MISSION_RESULTS);
                } else {
                    // Viewed run: return to the event-finished menu when the replay was started
                    // there. Otherwise reset the mission for live play and show its requirements.
                    saveProgress();

                    if (mDemoStartedFromEventFinished) {
                        pushMenu(Menus.MNU_EVENT_FINISHED);
                    } else {
                        prepareMissionStart(mMission);
                        initGame(REPLAY_TYPE_NONE, mMission);
                        changeMenu(Menus.MNU_MISSION_REQUIREMENTS, -1);
                    }
                }

                // immediately delegate to the menu state
                changeState(States.STATE_MENU);
                break;
        }
    }

    /**
     * Builds the data-driven menus whose id is the statistics, achievements or missions table.
     */
    @Override
    protected void createCustomMenu(Widget aRoot, int aMenu, int aID) {
        if (aID == Res.DATA_STATISTICS) {
            // statistics
            createStatisticsMenu(aRoot, aID);
        } else if (aID == Res.DATA_ACHIEVEMENTS) {
            createAchievementsMenu(aRoot, aID);
        } else if (aID == Res.DATA_MISSIONS) {
            createMissionsMenu(aRoot);
        }
    }

    /**
     * Starts a randomly picked intro demo from the given mission range, falling back to all 50
     * missions when the range has none, and applies that mission's score flags.
     */
    protected void doStartIntro(int aRangeLower, int aRangeUpper) {
        mActiveIntro = getValidDemo(aRangeLower, aRangeUpper);

        if (mActiveIntro < 0) {
            mActiveIntro = getValidDemo(0, 49);
        }

        initMission(mActiveIntro, REPLAY_TYPE_DEMO, -1, -1);
        updateScoreFlags(mActiveIntro);
    }

    /**
     * Draws the HUD over the game. In live play in STATE_GAME it draws the score and, until the
     * finish line, the insanity bars, trick queue and trick icons, all shaken while the bike is in
     * state 2. The lean, brake and nitro buttons are drawn in live play before the finish; the
     * pause button is always drawn.
     */
    protected void drawHud(final ITBGraphics aG) {
        if (isInterActive()) {
            aG.pushTranslation();

            if (mState == States.STATE_GAME) {
                final Bike bike = mActiveBike;
                if (bike.getState() == 2) {
                    if (mShake > 0) {
                        // The shake offset is at most (255 * 5) >> 8 = 4 pixels and fades by 8 per
                        // frame, so it lasts about 32 frames.
                        final int amount = (mShake * 5) >> 8;
                        aG.translate(FM.getRandom(-amount, amount), FM.getRandom(-amount, amount));

                        mShake -= 8;
                    }
                } else {
                    mShake = 0;
                }

                drawHudScore(aG);

                if (mMissionFinishLineCrossed == false) {
                    aG.setColor(0xffffffff);

                    if ((bike.getScoreFlags() & 1) != 0) {
                        drawHudInsanityBar(aG);
                        drawHudTrickQueue(aG);

                        if (this.mActiveBike.getTrickInputState() == 1) {
                            drawHudTrickIcons(aG);
                        }
                    }
                }
            }

            aG.popTranslation();
        }

        if (isInterActive() && !mMissionFinishLineCrossed) {
            // draw lean buttons
            if (mHudAreasActive[HUD_AREA_LEAN_BACK]) {
                final Rect back = mHudAreas[HUD_AREA_LEAN_BACK];
                final int back_x = back.getCenterX();
                final int back_y = back.getCenterY();
                final int back_scale = mHudAreasPressed[HUD_AREA_LEAN_BACK] ? HUD_TOUCH_PRESSED_SCALE : 1024;
                aG.drawSpriteScaled(Sprites.SPRITE_HUD_LEAN, back_x, back_y, 1, 3, back_scale);

                final Rect forward = mHudAreas[HUD_AREA_LEAN_FORWARD];
                final int forward_x = forward.getCenterX();
                final int forward_y = forward.getCenterY();
                final int forward_scale = mHudAreasPressed[HUD_AREA_LEAN_FORWARD] ? HUD_TOUCH_PRESSED_SCALE : 1024;
                aG.drawSpriteScaled(Sprites.SPRITE_HUD_LEAN, forward_x, forward_y, 0, 3, forward_scale);
            }

            final Rect brake = mHudAreas[HUD_AREA_BRAKE];
            final int brake_x = brake.getCenterX();
            final int brake_y = brake.getCenterY();
            final int brake_scale = mHudAreasPressed[HUD_AREA_BRAKE] ? HUD_TOUCH_PRESSED_SCALE : 1024;
            final int button_index = mHudAreasActive[HUD_AREA_BRAKE] ? 0 : 1;
            aG.drawSpriteScaled(Sprites.SPRITE_HUD_BRAKE, brake_x, brake_y, button_index, 3, brake_scale);

            // draw nitro - but only if required
            if ((this.mActiveBike.getScoreFlags() & 1) != 0) {
                final Rect nitro = mHudAreas[HUD_AREA_NITRO];
                final int nitro_x = nitro.getCenterX();
                final int nitro_y = nitro.getCenterY();

                final int bi = mHudAreasActive[HUD_AREA_NITRO] ? 0 : 1;

                if (mHudAreasActive[HUD_AREA_NITRO]) {
                    final int pulse = getHudPulse();
                    final int sprite_scale = mHudAreasPressed[HUD_AREA_NITRO] ? HUD_TOUCH_PRESSED_SCALE : pulse;
                    aG.drawSpriteScaled(Sprites.SPRITE_HUD_NITRO, nitro_x, nitro_y, bi, 3, sprite_scale);
                } else {
                    aG.drawSpriteAligned(Sprites.SPRITE_HUD_NITRO, nitro_x, nitro_y, bi, 3);
                }
            }
        }
        // pause button
        final Rect pause = mHudAreas[HUD_AREA_PAUSE];
        final int pause_x = pause.getCenterX();
        final int pause_y = pause.getCenterY();

        aG.drawImageAligned(Res.IMG_BUTTON_PAUSE, pause_x, pause_y, 3);
    }

    /**
     * Draws nothing; selected items are marked through setItemBorder instead.
     */
    @Override
    protected void drawSelection(ITBGraphics aG, Widget aSelected) {
    }

    /**
     * Outlines a triangle whose points are in 1/1024 pixels.
     */
    protected void drawTriangle(final ITBGraphics aG, final Point aPoint0, final Point aPoint1, final Point aPoint2) {
        final int x0 = aPoint0.x >> 10;
        final int y0 = aPoint0.y >> 10;
        final int x1 = aPoint1.x >> 10;
        final int y1 = aPoint1.y >> 10;
        final int x2 = aPoint2.x >> 10;
        final int y2 = aPoint2.y >> 10;

        aG.drawLine(x0, y0, x1, y1);
        aG.drawLine(x1, y1, x2, y2);
        aG.drawLine(x2, y2, x0, y0);
    }

    /**
     * Prepares the glyph grid for a size and draws text at pixel position aX, aY. Grid points sit
     * at 0, half and full size (>> 11 turns half of a 1/1024 size into pixels), and characters
     * advance by 1.5 sizes. Option 1 centres horizontally, 8 right-aligns, 2 centres vertically
     * and 0x20 places the text above aY. Example: size 6144 with three characters gives grid x 0,
     * 3, 6, an advance of 9 pixels, and centring shifts the start 12 pixels left.
     */
    protected void drawVectorText(final ITBGraphics aG, final char[] aChars, final int aNumChars, final int aSizeX, final int aSizeY, int aX, int aY, int aOptions) {
        for (int i = 0; i < 3; ++i) {
            final int t = (i * aSizeX) >> 11;

            mVectorCoordsX[i] = mVectorCoordsX[i + 3] = mVectorCoordsX[i + 6] = t;
        }

        for (int i = 0; i < 3; ++i) {
            final int t = (i * aSizeY) >> 11;

            mVectorCoordsY[i * 3] = mVectorCoordsY[i * 3 + 1] = mVectorCoordsY[i * 3 + 2] = t;
        }

        int ox = ((aSizeX * VECTORFONT_SPACING) >> 10); // distance from char to char
        int px = aX << 10;
        int py = aY << 10;

        if ((aOptions & 1) != 0) {
            final int fWidth = ox - aSizeX;
            final int width = aNumChars * aSizeX * VECTORFONT_SPACING >> 10;
            final int delta = (width - fWidth) >> 1;
            px -= delta;
        } else if ((aOptions & 8) != 0) {
            final int fWidth = ox - aSizeX;
            final int width = aNumChars * aSizeX * VECTORFONT_SPACING >> 10;
            final int delta = width - fWidth;
            px -= delta;
        }

        if ((aOptions & 2) != 0) {
            py -= (aSizeY >> 1);
        } else if ((aOptions & 0x20) != 0) {
            py -= (aSizeY + 1);
        }

        drawVectorChars(aG, aChars, aNumChars, px, py, ox, 0);
    }

    // draws the text along the direction given by fontScale
    protected void drawVectorText(final ITBGraphics aG, final char[] aChars, final int aNumChars, final Point fontScale, final int aSizeX, final int aSizeY, int aX, int aY, int aOptions) {
        long scalingX = fontScale.x;
        long scalingY = fontScale.y;

        final long ox = (aSizeX * scalingX) >> 10;
        final long oy = (aSizeY * scalingY) >> 10;

        for (int i = 0; i < 3; ++i) {
            int k = i * 3;
            for (int j = 0; j < 3; ++j) {
                mVectorCoordsX[k] = (int) ((j * ox - i * oy) >> 11);
                mVectorCoordsY[k] = (int) ((j * oy + i * ox) >> 11);
                ++k;
            }
        }

        final int stepX = (int) ((ox * VECTORFONT_SPACING) >> 10);
        final int stepY = (int) ((VECTORFONT_SPACING * oy) >> 10);
        final int px = aX << 10;
        final int py = aY << 10;

        long alignX = 0L;
        long alignY = 0L;

        if ((aOptions & 1) != 0) {
            alignX = ((aSizeX >> 1) - 1 - aChars.length * aSizeX * VECTORFONT_SPACING) >> 11;
        } else if ((aOptions & 8) != 0) {
            alignX = (aSizeX >> 1) - 1 - (aChars.length * aSizeX * VECTORFONT_SPACING >> 10);
        }

        if ((aOptions & 2) != 0) {
            alignY = aSizeY >> 1;
        } else if ((aOptions & 0x20) != 0) {
            alignY = aSizeY + 1;
        }

        drawVectorChars(aG, aChars, aNumChars,
                (int) ((alignX * scalingX + alignY * scalingY) >> 10) + px,
                py - (int) ((scalingX * alignY - scalingY * alignX) >> 10),
                stepX, stepY);
    }

    /**
     * Answers the menu conditions this game adds. Replay, demo and data-presence conditions come
     * first and take no parameter. Parameterised ones cover states, menus, statistics, stages,
     * missions, bikes, medals and unlocks, and anything else goes to the base menu.
     */
    @Override
    public boolean evaluateCondition(int aCondition) {
        boolean result;

        switch (getCondition(aCondition)) {
            case 11:
                result = mIsReplay;
                break;
            case 12:
                result = mIsDemo;
                break;
            case 15:
                result = getReplay(mMission) != null;
                break;
            case 16:
                result = getGhost(mMission) != null;
                break;
            case 17:
                result = getDemo(mMission) != null;
                break;
            default: {
                final int param = getConditionParam(aCondition);

                switch (getCondition(aCondition)) {
                    case 10:
                        result = mState > States.STATE_SPLASH_LOADING2;
                        break;

                    case 13:
                        // True when the previous menu is param; if that menu is the language
                        // selection, the game must also not be paused.
                        result = getPreviousMenu() == Menus.MNU_LANGUAGE_SELECTION && getPreviousMenu() == param ? mState != States.STATE_PAUSED : getPreviousMenu() == param;
                        break;

                    case 14:
                        result = mShowAchievement > 0;
                        break;

                    case 18: {
                        final int statID = getConditionParam0(aCondition);
                        final int achievementValue = getConditionParam1(aCondition);

                        // The statistic's value in column 4 must reach the target.
                        result = RM.getValue(Res.DATA_STATISTICS, statID, 4) >= achievementValue;
                        break;
                    }

                    case 19:
                        result = this.mBestResultExists;
                        break;

                    case 20:
                        result = isStageAvailable(param);
                        break;

                    case 21:
                        result = isMissionAvailable(param);
                        break;

                    // Bike choice is offered only outside tutorials and with at least two bikes
                    // owned.
                    case 22: {
                        int unlockedCount = 0;
                        for (int i = 0; i < 4; ++i) {
                            if (isBikeUnlocked(i)) {
                                unlockedCount++;
                            }
                        }
                        result = !mIsTutorial && unlockedCount > 1;
                        break;
                    }

                    case 23:
                        result = isBikeUnlocked(param);
                        break;

                    case 24:
                        result = getNextMission(mMission) >= 0;
                        break;

                    case 25:
                        result = mCurrentMedal != 0;
                        break;

                    case 26:
                        result = mCurrentMedal == 0;
                        break;

                    case 27:
                        result = mNewUnlocks != null;
                        break;

                    case 28:
                        result = mDangleCarrot;
                        break;

                    case 29:
                        result = mCurrentMedal == param;
                        break;

                    case 30:
                        result = getMissionMedal(param) > 0;
                        break;

                    case 31:
                        result = mNewRecord;
                        break;

                    case 32:
                        result = (mMoreGames != null) && mMoreGames.isEnabled();
                        break;

                    default:
                        result = super.evaluateCondition(aCondition);
                        break;
                }
                break;
            }
        }

        return (result);
    }

    /**
     * Runs the menu actions this game defines, reading the parameter once up front; unknown
     * actions go to the base menu.
     */
    @Override
    public void executeAction(int aAction) {
        final int param = getActionParam(aAction);

        switch (getAction(aAction)) {
            // Base handling first; on the sound splash this choice also advances to the developer
            // splash.
            case 15:
                super.executeAction(aAction);

                if (mState == States.STATE_SPLASH_SOUND) {
                    changeState(States.STATE_SPLASH_DEVELOPER);
                }
                break;

            // Language chosen. During the splash sequence this goes on to the game splash;
            // otherwise it also runs action 19.
            case 16:
                super.executeAction(aAction);
                setMenuInitialSelection(Menus.MNU_LANGUAGE_SELECTION, getLanguage());

                if (mState == States.STATE_SPLASH_LANGUAGE) {
                    changeState(States.STATE_SPLASH_GAME);
                    break;
                }

                executeAction(19);
                break;

            // Pushes the game menu. Coming from the requirements screen starts play; from anywhere
            // else, the requirements are shown on top.
            case 26: {
                final int menu_caller = getCurrentMenu();
                pushMenu(Menus.MNU_GAME);

                if (menu_caller == Menus.MNU_MISSION_REQUIREMENTS) {
                    changeState(States.STATE_GAME);
                } else {
                    pushMenu(Menus.MNU_MISSION_REQUIREMENTS);
                }
                break;
            }

            case 27:
                pushMenu(Menus.MNU_MISSION_REQUIREMENTS);
                break;

            // Mission picked: prepare and initialise it, then show the tutorial hint or the
            // requirements screen.
            case 28:
                prepareMissionStart(param);
                initGame(REPLAY_TYPE_NONE, mNextMission);

                if (mIsTutorial) {
                    pushMenu(Menus.MNU_TUTORIAL);
                } else {
                    pushMenu(Menus.MNU_MISSION_REQUIREMENTS);
                }
                break;

            // Replays and demos of mNextMission, viewed as demo for 30, best replay for 31 and
            // current replay for 29. When opened from the event-finished menu, that menu is popped
            // and remembered so changeState returns to it.
            case 29:
            case 30:
            case 31:

                mDemoStartedFromEventFinished = false;
                if (getCurrentMenu() == Menus.MNU_EVENT_FINISHED) {
                    mDemoStartedFromEventFinished = true;
                    popMenu();
                }

                initGame(
                        (aAction == 30) ? REPLAY_TYPE_DEMO : ((aAction == 31) ? REPLAY_TYPE_BEST : ((aAction == 29) ? REPLAY_TYPE_CURRENT : REPLAY_TYPE_NONE)),
                        mNextMission);

                pushMenu(Menus.MNU_GAME);
                changeState(States.STATE_REPLAY);

                updateStats(14, 1);
                break;

            case 32:

                startNextMission();
                break;

            // Opens the pause menu and remembers the state to restore when it closes.
            case 33:

                this.pushMenu(Menus.MNU_PAUSE_MENU);
                mPausedMenuPrevState = mState;
                changeState(States.STATE_MENU_PAUSED);
                break;

            // Closes the pause menu. It restarts the tune last played or, when none is known, tune
            // 1 or 2 depending on the menu underneath. It then restores the state saved by action
            // 33.
            case 34: {
                final int previousMenu = getPreviousMenu();

                if (mPauseMenuPrevSoundID == -1) { // remember the sound to restore
                    if (previousMenu != Menus.MNU_MISSION_RESULTS && previousMenu != Menus.MNU_EVENT_FINISHED) {
                        mPauseMenuPrevSoundID = 1;
                    } else {
                        mPauseMenuPrevSoundID = 2;
                    }
                }

                reinitSound(mPauseMenuPrevSoundID, 323);

                playSound(mPauseMenuPrevSoundID);

                popMenu();

                if (mPausedMenuPrevState != -1) { // restore the previous state
                    changeState(mPausedMenuPrevState);
                    mPausedMenuPrevState = -1;
                }
                break;
            }

            // Pause while sounds load: stop sound, mark play to resume with sound loading, and
            // show the in-game pause menu over the game.
            case 35:
                forceStopSound();
                mPausedOnSoundLoading = true;
                mResumeWithSoundLoading = true;

                pushMenu(Menus.MNU_PAUSE_GAME);
                setMenuCaller(Menus.MNU_PAUSE_GAME, Menus.MNU_GAME);
                changeState(States.STATE_PAUSED);

                executeAction(23);

                break;

            // In-game pause. After the finish line in live play, this fast-forwards to the end of
            // the run instead.
            case 36:
                if ((isInterActive() && mMissionFinishLineCrossed)) {
                    simulateTillEnd();
                    break;
                }

                changeState(States.STATE_PAUSED);
                pushMenu(Menus.MNU_PAUSE_GAME);
                break;

            // Resumes from the in-game pause into live play or replay, restarting that state's
            // tune when option 4 is set.
            case 37: {
                // find the currently active state
                final int state = isInterActive() ? States.STATE_GAME : States.STATE_REPLAY;

                super.executeAction(19);

                if (getOption(4) != 0) {
                    if (state == States.STATE_GAME) {
                        forceSound(2);
                    } else {
                        forceSound(1);
                    }
                }
                changeState(state);
                break;
            }

            // Restarts the mission; from the in-game pause this also counts a restart in statistic
            // 8 and mission slot 4.
            case 38:
                if (getCurrentMenu() == Menus.MNU_PAUSE_GAME) {
                    this.updateStats(8, 1);
                    updateMissionInfo(4, 1);
                    stopSound();
                }
                this.popMenu();

                prepareMissionStart(mMission);
                initGame(REPLAY_TYPE_NONE, mMission);

                changeState(States.STATE_MENU);
                pushMenu(Menus.MNU_GAME);
                pushMenu(Menus.MNU_MISSION_REQUIREMENTS);

                break;

            case 39:
                changeState(States.STATE_MENU);
                changeMenu(Menus.MNU_MAIN, -1);

                break;

            // Splash-skip request, accepted only when condition 5 holds; handleStates acts on it
            // in the splash where it was made.
            case 40:
                if (evaluateCondition(5)) {
                    mSplashAdvanceRequested = mState;
                }
                break;

            case 41:
                executeAction(11);
                break;

            // Back to a menu with an intro running: start one if none is playing, and switch to
            // tune 1.
            case 42:
                if (mActiveIntro < 0) {
                    startIntro();
                }
                stopSound(2);
                playSound(1);
                break;

            // Stage entered: remember it and its menu for back navigation, name it, and start an
            // intro from its missions.
            case 44:
                this.mCurrentStage = param;
                this.mCurrentStageMenu = this.getCurrentMenu();
                Text.setString(Strings.IDS_STAGE_NAME, Text.t(RM.getValue(Res.DATA_STAGES, mCurrentStage, 0)));
                startIntro();

                stopSound(2);
                playSound(1);

                break;

            case 45:
                changeState(States.STATE_MENU);
                changeMenu(mCurrentStageMenu, -1);
                startIntro();
                stopSound(2);
                playSound(1);

                break;

            // Preselects the stored bike in the selection menu, or bike 0 when the stored bike is
            // locked.
            case 46: {
                final int option = getOption(0);
                setMenuInitialSelection(Menus.MNU_BIKE_SELECTION, !isBikeUnlocked(option) ? 0 : option);
                break;
            }

            case 47:
                activateBike(param);
                break;

            case 48:
            case 53:
                break;

            // Bike confirmed: store it as option 0 and re-initialise the mission with it. Play
            // starts unless an intro hint is shown first.
            case 49:
                mCurrentSelectedBikeIndex = mCurrentVisibleBikeIndex;
                setOption(0, mCurrentSelectedBikeIndex);
                initGame(REPLAY_TYPE_NONE, mNextMission);

                if (!checkIntroText()) {
                    executeAction(createAction(26, mNextMission));
                }
                break;

            // Wipes progress and records, resets the bike option, and reloads the now-empty
            // defaults.
            case 50:
                RM.deleteRecordStore(STORE_PROGRESS);
                RM.deleteRecordStore(STORE_HIGHSCORE);
                setOption(0, 0);
                loadProgress();
                loadHighscore();
                popMenu();
                break;

            case 51:
                popMenu();
                changeState(States.STATE_FINISHED);
                break;

            case 52:
                popMenu();
                break;

            case 54:
                achievementClicked(getActionParam(aAction));
                break;

            case 55:
                achievementDeactivated(getActionParam(aAction));
                break;

            // Stars from a medal improvement; tutorials never grant stars.
            case 56:
                if (!mIsTutorial) {
                    gainStars(param);
                }
                break;

            case 57:

                this.pushMenu(Menus.MNU_CONFIRM_MGG);
                break;

            // Opens the more-games link; cheat 9 swaps in a fixed URL.
            case 58: {
                if (mMoreGames != null) {
                    String murl = mMoreGames.getURL();
                    if (GCanvas.getGCanvasInstance().isCheatActive(9)) {
                        murl = "http://www.google.com";
                    }
                    if (murl != null) {
                        shellOut(murl);
                    }
                }
            }
            break;

            case 59:
                pushMenu(-1);

                break;

            default:
                super.executeAction(aAction);
        }
    }

    /**
     * Handles an interruption from outside; it is synchronized. While the loading menu is up it
     * pauses through action 35. In menus it opens the pause menu unless that menu is already open,
     * and in play or replay it pauses the run through action 36. Live or paused runs are marked to
     * resume with sound loading.
     */
    @Override
    public synchronized void externalPause() {
        if (mState == States.STATE_MENU && (getCurrentMenu() == Menus.MNU_LOADING || getPreviousMenu() == Menus.MNU_LOADING)) {
            // paused while loading sounds
            executeAction(35);
        } else if (mState != States.STATE_GAME && mState != States.STATE_REPLAY) {
            if (mState == States.STATE_MENU && getCurrentMenu() != Menus.MNU_PAUSE_MENU) { // checks if pause is already active
                forceStopSound();
                executeAction(33);
            }
        } else {
            forceStopSound();
            executeAction(36);
        }
        if (mState == States.STATE_GAME || mState == States.STATE_PAUSED) {
            mResumeWithSoundLoading = true; // restore sound after the interruption
        }
    }

    /**
     * Fills a triangle with horizontal lines; points are in 1/1024 pixels. m[0] and m[2] are the
     * indices of the top and bottom points, and m[1] = 3 - m[0] - m[2] is the middle. When all
     * three y values are equal, both pick index 2, m[1] becomes -1 and nothing is drawn. Rows are
     * rounded up to whole pixels, and edges advance by a fixed-point step per row: top to middle,
     * then middle to bottom, on one side, and top to bottom on the other.
     */
    protected void fillTriangle(ITBGraphics aG, Point aPoint0, Point aPoint1, Point aPoint2) {
        final Point[] t = mVTris;

        t[0] = aPoint0;
        t[1] = aPoint1;
        t[2] = aPoint2;

        final int[] m = mVOrder;

        if (aPoint0.y < aPoint1.y) {
            if (aPoint0.y < aPoint2.y) {
                m[0] = 0;
            } else {
                m[0] = 2;
            }
        } else if (aPoint1.y < aPoint2.y) {
            m[0] = 1;
        } else {
            m[0] = 2;
        }

        if (aPoint0.y > aPoint1.y) {
            if (aPoint0.y > aPoint2.y) {
                m[2] = 0;
            } else {
                m[2] = 2;
            }
        } else if (aPoint1.y > aPoint2.y) {
            m[2] = 1;
        } else {
            m[2] = 2;
        }

        m[1] = 3 - (m[0] + m[2]);

        if (m[1] < 0) {
            return;
        }

        // scanline:
        Point ps = t[m[0]];
        Point pm = t[m[1]];
        Point pe = t[m[2]];

        int topX = ps.x;
        int topY = ps.y;
        int midX = pm.x;
        int midY = pm.y;
        int bottomX = pe.x;
        int bottomY = pe.y;

        int ty = (topY + 1023) >> 10;
        int my = (midY + 1023) >> 10;
        int oy = (bottomY + 1023) >> 10;

        // Only triangles that span at least one pixel row are drawn.
        if (ty < my || ty < oy) {
            int right = 0, left = 0;

            if (my != ty) {
                left = (midX - topX) / (my - ty);
            }

            if (oy != ty) {
                right = (bottomX - topX) / (oy - ty);
            }

            if (left != 0 || right != 0) {
                int lx = 0, rx = 0;

                // Flat top: the top and middle points share a row, so the spans start between
                // their x values.
                if (my == ty) {
                    lx = midX;
                    rx = topX;
                } else {
                    lx = topX;
                    rx = topX;

                    while (ty < my) {
                        aG.drawLine(lx >> 10, ty, rx >> 10, ty);

                        lx += left;
                        rx += right;

                        ++ty;
                    }
                }

                if (oy != my) {
                    left = (bottomX - midX) / (oy - my);

                    while (my < oy) {
                        aG.drawLine(lx >> 10, my, rx >> 10, my);

                        lx += left;
                        rx += right;

                        ++my;
                    }
                }
            }
        }
    }

    /**
     * Ends the splash screens. It goes to the main menu, or resumes the interrupted mission when
     * one was saved, then sizes menu items for the screen.
     */
    protected void finishSplashSequence() {
        // finished
        if (mLostGame == null) {

            changeState(States.STATE_MENU);
            changeMenu(Menus.MNU_MAIN, 1);
        } else {
            resumeLostGame();
        }

        updateMenuSizes();
    }

    /**
     * Chooses where a menu item of a given widget type is inserted by finding the first container
     * of the matching type. Types without a rule, and menus missing that container, use the menu
     * itself.
     */
    @Override
    protected Widget getContainerFor(Widget aMenu, Widget aItem) {
        Widget result = null;

        switch (aItem.getWidgetType()) {
            case 6:
            case 9:
                result = aMenu.findFirst(5, -1);
                break;

            case 15:
            case 42:
                result = aMenu.findFirst(12, -1);
                break;

            case 24:
            case 29:
                result = aMenu.findFirst(22, -1);
                break;

            case 27:
            case 28:
                result = aMenu.findFirst(22, -1);
                break;

            case 36:
                result = aMenu.findFirst(35, -1);
                break;

            case 49:
            case 51:
            case 56:
                result = aMenu.findFirst(48, -1);
                break;

            case 67:
            case 68:
            case 79:
                result = aMenu.findFirst(66, -1);
                break;

            case 69:
            case 70:
            case 71:
                result = aMenu.findFirst(68, -1);
                break;

            case 76:
                result = aMenu.findFirst(79, -1);
                break;

            case 77:
            case 78:
                result = aMenu.findFirst(76, -1);
                break;

            default:
                result = aMenu;
                break;
        }

        if (result == null) {
            result = aMenu;
        }

        return result;
    }

    /**
     * Column holding the mission's demo resource; a negative value means the mission has none.
     */
    protected byte[] getDemo(int aMission) {
        final int result = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_DEMO);

        return result >= 0 ? RM.getBytes(result) : null;
    }

    protected byte[] getGhost(int aMission) {
        return mGhostsPerMission[aMission];
    }

    protected int getNumUnlockedBikes() {
        int bikes = 0;

        for (int i = 0; i < 4; ++i) {
            if (isBikeUnlocked(i)) {
                ++bikes;
            }
        }

        return bikes;
    }

    @Override
    public int getPreferredLogicalScreenOrientation(final int aWidth, final int aHeight) {
        return super.getPreferredLogicalScreenOrientation(aWidth, aHeight);
    }

    protected byte[] getReplay(int aMission) {
        return mReplaysPerMission[aMission];
    }

    @Override
    protected Widget getSoftkeyArea(Widget aRoot) {
        if (aRoot.getWidgetID() == 12) {
        }
        return aRoot.findFirst(10, -1);
    }

    /**
     * Softkey 1 uses widget type 14; every other softkey uses type 13.
     */
    @Override
    protected int getSoftkeyWidgetType(int aIndex) {
        switch (aIndex) {
            case 1:
                return 14;
        }

        return 13;
    }

    @Override
    protected boolean handleAcceleration(int[] aCoordinates) {
        return false;
    }

    protected abstract void handleBulletTime(int aBulletTime);

    /**
     * On the language and bike selection menus, key 32 is consumed and replaced by a simulated
     * press of key -6 before the base input handling runs.
     */
    @Override
    protected void handleInput() {
        if (getCurrentMenu() == Menus.MNU_LANGUAGE_SELECTION && consumeKey(32)) {
            simulateKeyPress(-6);
        }

        if (getCurrentMenu() == Menus.MNU_BIKE_SELECTION && consumeKey(32)) {
            simulateKeyPress(-6);
        }
        super.handleInput();
    }

    /**
     * Runs once per physics step. In live play, input reaches the active bike only until it
     * crosses the finish, and the ghost is checked too so it brakes at the finish. Replays only
     * check the finish, and intros restart when done.
     */
    protected void handlePhysicsInput() {
        final Bike active = mActiveBike;

        if (mState == States.STATE_GAME) {
            // check finish
            if (!checkFinish(active)) {
                handleInputDigital(active);
            }

            Bike ghost = mActiveGhost;

            if (ghost != null) {
                checkFinish(ghost);
            }
        } else if (mState == States.STATE_REPLAY) {
            // check finish
            checkFinish(active);
        } else if (mActiveIntro >= 0) {
            handleIntro();
        }
    }

    /**
     * Softkey 2097152 quits only during the splash states; softkey 2621440 pauses play or replay
     * through action 36.
     */
    @Override
    protected void handleSoftkeyInput() {
        if (mState < States.STATE_MENU && consumeSoftkey(2097152)) {
            // quit game only from the splash states
            stop();
        }

        if ((mState == States.STATE_GAME || mState == States.STATE_REPLAY) && consumeSoftkey(2621440)) {
            executeAction(36);
        }

        super.handleSoftkeyInput();
    }

    /**
     * Polled every tick to move through the splash screens. The loading splash runs action 9 each
     * tick until condition 5 holds. LOADING2 then waits for timer 0, started on entering the
     * loading splash, or for a skip in that state. The developer and game splashes wait on timers
     * 0 and 1 the same way.
     */
    protected void handleStates() {
        switch (mState) {
            case States.STATE_SPLASH_INIT:
                if (mSplashAdvanceRequested == mState) {
                    changeState(States.STATE_SPLASH_LOADING);
                }
                break;
            case States.STATE_SPLASH_LOADING:
                if (evaluateCondition(5) == false) {
                    executeAction(9);
                } else {
                    changeState(States.STATE_SPLASH_LOADING2);
                }
                break;
            case States.STATE_SPLASH_LOADING2:
                if (isTimerElapsed(0) || mSplashAdvanceRequested == mState) {
                    handleSplashLoading2();
                }
                break;

            case States.STATE_SPLASH_DEVELOPER:
                if (isTimerElapsed(0) || mSplashAdvanceRequested == mState) {
                    changeState(States.STATE_SPLASH_GAME);
                }
                break;
            case States.STATE_SPLASH_GAME:
                if (isTimerElapsed(1) || mSplashAdvanceRequested == mState) {
                    finishSplashSequence();
                }
                break;

        }
    }

    /**
     * Gives the menu system the first chance at a touch. When the menu system does not use it,
     * cheat 8 lets a touch within 10 pixels of the menu top or bottom show or hide the UI. In play
     * or replay, the HUD areas are then tried.
     */
    @Override
    protected boolean handleTouchscreenEvent(final int aAction, final int aX, final int aY) {
        boolean result = super.handleTouchscreenEvent(aAction, aX, aY);

        if (!result) {
            if (isCheatActive(8) && aAction == 1) {
                // hide ui
                if (aY < mMenuViewPort.top + 10) {
                    mHideUI = false;
                }

                if (aY > mMenuViewPort.bottom - 10) {
                    mHideUI = true;
                }
            }

            if (mState == States.STATE_GAME || mState == States.STATE_REPLAY) {
                result = handleTouchscreenEventsIngame(aAction, aX, aY);
            }
        }

        return result;
    }

    /**
     * Order matters. Progress and records load before anything reads them, and the sprite table
     * must be ready before initHudAreas, which otherwise returns early. The lost game is read
     * last, and finishSplashSequence decides from it whether to resume.
     */
    protected void initAfterLoading() {
        loadProgress();
        loadHighscore();

        setSoundData(Res.DATA_SOUNDS);
        updateVisualOptions();
        FM.setRandomSeed((int) System.currentTimeMillis());
        RM.initSprites(Res.DATA_SPRITES);
        mVectorFontCoords = RM.getBytes(Res.DATA_VECTORFONT);
        initHudAreas();
        mLostGame = RM.getRMS(STORE_LOST_GAME, false);
    }

    @Override
    protected void initGraphics(ITBGraphics aG) {
        super.initGraphics(aG);
    }

    /**
     * Resets the per-run flags. In live play it records the open stages and, for stage-0 tutorial
     * missions, grants that mission's trick masks and sets its intro strings. It reloads the track
     * resource for the mission's track and takes spawn and finish positions from the mission's
     * section row, or -1 for both without a section.
     */
    protected void initMission(final int aMission, final int aType, final int aSkillLevel, final int aBike) {
        mShowAchievement = 0;
        mCurrentTutorialTricks = 0;
        mCrashFinishedMission = false;
        mMissionFinishLineCrossed = false;
        mMissionFinished = false;

        mIsDemo = (aType == REPLAY_TYPE_DEMO);

        if (isInterActive()) {
            mOpenStagesOnMissionStart = getOpenStagesFlags();
            mIsTutorial = (RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_STAGE) == 0);

            if (mIsTutorial) {
                mCurrentTutorialTricks |= RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_BRONZE_TRICKS);
                mCurrentTutorialTricks |= RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_SILVER_TRICKS);
                mCurrentTutorialTricks |= RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_GOLD_TRICKS);

                Text.setString(Strings.IDS_TUTORIAL_INTRO, RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_INTRO_TEXT));
                Text.setString(Strings.IDS_TUTORIAL_INTRO_TIP, RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_INTRO_TIP_TEXT));
            }
        }

        // map, first properties
        final int sub = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_TRACK);
        final int pos = RM.getValue(Res.DATA_MISSIONS, aMission, Missions.MISSIONS_SECTION);

        final int ID = RM.getValue(Res.DATA_TRACKS, sub, 11);
        RM.reload(ID);

        if (pos > -1) {
            mSpawnPosition = RM.getValue(ID, pos, 0);
            mFinishPosition = RM.getValue(ID, pos, 1);
        } else {
            mSpawnPosition = -1;
            mFinishPosition = -1;
        }
    }

    /**
     * Builds the four store names once, from the program name with spaces replaced by underscores.
     * A missing name or the literal NULL gives names with an empty prefix.
     */
    @Override
    protected void initRMS() {
        // assign RMS names derived from the midlet name
        if (RM.getStoreNames() == null) {
            final String names[] = new String[STORE_MAX];
            String temp = mMidletInfo[0];
            if ("NULL".equals(temp) || (temp == null)) {
                temp = "";
            }
            temp = temp.replace(' ', '_');
            names[STORE_OPTIONS] = temp + "_opt";
            names[STORE_PROGRESS] = temp + "";
            names[STORE_HIGHSCORE] = temp + "_his";
            names[STORE_LOST_GAME] = temp + "_lost";
            RM.initRMS(names);
        }

    }

    /**
     * Sets up the more-games helper and starts the splash sequence after base initialisation.
     */
    @Override
    protected void initialize() {
        super.initialize();

        mMoreGames = new GluMoreGames();
        mMoreGames.init();

        changeState(States.STATE_SPLASH_INIT);
    }

    /**
     * Tests bit aBike of the owned-bike mask; cheat 1 makes every bike count as unlocked.
     */
    protected boolean isBikeUnlocked(int aBike) {
        return ((mUnlockedBikes & (1 << aBike)) != 0) || (isCheatActive(1));
    }

    /**
     * Live play: no replay, no demo and no intro running.
     */
    protected boolean isInterActive() {
        return !mIsReplay && !mIsDemo && mActiveIntro < 0;
    }

    /**
     * Reports true while the active bike's bullet-time value is below 1331 or the bike has
     * crashed, and false when there is no active bike.
     */
    protected boolean isInteresting() {
        final Bike b = mActiveBike;

        return b != null ? b.getBulletTime() < 1331 || b.isCrashed() : false;

    }

    // checks if mission is time based
    protected boolean isTimeBasedEvent(int aType) {
        return aType == Missions.TYPE_TIMEATTACK || aType == Missions.TYPE_TIMETRIAL;
    }

    /**
     * A trick counts as unlocked when it is owned, lent by the current tutorial, or when cheat 1
     * is active.
     */
    public boolean isTrickUnlocked(int aTrick) {
        final int mask = (1 << aTrick);

        return ((mUnlockedTricks | mCurrentTutorialTricks) & mask) == mask || isCheatActive(1);
    }

    /**
     * Selection changes restyle items through setItemBorder after the base handling, and new items
     * start unselected.
     */
    @Override
    protected void itemActivated(Widget aItem) {
        super.itemActivated(aItem);

        setItemBorder(aItem, true);
    }

    @Override
    protected void itemCreated(Widget aItem) {
        super.itemCreated(aItem);

        setItemBorder(aItem, false);
    }

    @Override
    protected void itemDeactivated(Widget aItem) {
        super.itemDeactivated(aItem);

        setItemBorder(aItem, false);
    }

    /**
     * Rebuilds strings assembled from translated text: the version and trick score labels and,
     * when paused, the mission type and requirement texts. Bike strings are refreshed last.
     */
    @Override
    protected void languageChanged() {
        super.languageChanged();
        Text.prepareVarText(Strings.IDS_ABOUT_VERSION, getTinlet().getAppProperty("MIDlet-Version"));
        Text.setString(Strings.IDS_TRICK_SCORE_EASY, String.valueOf(7000));
        Text.setString(Strings.IDS_TRICK_SCORE_MEDIUM, String.valueOf(15000));
        Text.setString(Strings.IDS_TRICK_SCORE_HARD, String.valueOf(25000));

        if (mState == States.STATE_PAUSED) {
            if (isInterActive()) {
                Text.setString(Strings.IDS_CURRENT_MISSION_TYPE, getMissionTypeName(mMission));
            }
            prepareMissionStart(mMission); // we need to refresh contents again
        }
        Bike.languageChanged();

    }

    /**
     * Stops sound first. A mission quit part-way is then saved as a replay in STORE_LOST_GAME, but
     * only when none is already pending. Progress and records are saved before the base exit.
     */
    @Override
    protected void onExitGame() {
        soundShutdown(); // call first
        if ((mState == States.STATE_GAME || mState == States.STATE_PAUSED) && isInterActive() && mLostGame == null) {
            final Bike b = mActiveBike;
            b.stopRecording(false);
            saveStore(STORE_LOST_GAME, b.getReplay());
        }

        saveProgress();
        saveHighscore();

        super.onExitGame();
    }

    @Override
    protected void onGameloopEntered() {
        super.onGameloopEntered();
    }

    @Override
    protected void onGameloopStart() {
        super.onGameloopStart();
    }

    /**
     * After the base creates a menu, fills in the dynamic parts for the main, requirements (widget
     * id 8), results, bike selection, trick book and tutorial menus. On wide screens, text boxes
     * of id-13 menus are narrowed to three quarters of the width, at most ten of them.
     */
    @Override
    protected void onMenuCreated(Widget aRoot, int aDefinition) {
        super.onMenuCreated(aRoot, aDefinition);

        if (aDefinition == Menus.MNU_MAIN) {
            aRoot.findByWidgetType(8).setFixedSize(0, Text.getFontHeight(0));
        } else if (aRoot.getWidgetID() == 8) {
            createRequirementsMenu(aRoot);
        } else if (aDefinition == Menus.MNU_MISSION_RESULTS) {
            createMissionResultsMenu(aRoot);
        } else if (aDefinition == Menus.MNU_BIKE_SELECTION) {
            createBikeSelectionMenu(aRoot);
        } else if (aDefinition == Menus.MNU_TRICK_BOOK) {
            createTrickBookMenu(aRoot);
        } else if (aDefinition == Menus.MNU_TUTORIAL) {
            createIntroMenu(aRoot);
        }

        if (isWideScreen() && aRoot.getWidgetID() == 13) {
            // set 75% width for all readable items
            final int width = (mViewPortWidth * 3) / 4;

            int num = 0;
            Widget temp[] = new Widget[10];

            num = aRoot.findWidgetsByWidgetType(15, temp, 0);

            for (int i = 0; i < num; ++i) {
                temp[i].setFixedSize(width, 0);
            }

        }
    }

    @Override
    protected void onMenuTransitionFinished(int aCurrentMenu, int aNewMenu) {
        super.onMenuTransitionFinished(aCurrentMenu, aNewMenu);
    }

    /**
     * Adjusts layout once the new menu is in place. The trick book puts a tenth of the spare width
     * before each key icon and half of the rest as spacing before each trick icon. The results
     * screen centres its result line. The two requirements menus give their labels a common width:
     * the widest plus 4.
     */
    @Override
    protected void onPostMenuChanged(int aNewMenu) {
        if (aNewMenu == Menus.MNU_TRICK_BOOK) {
            final Widget root = getGuiRoot();
            final Widget container = root.findByWidgetType(35);

            container.ensureEvenChildHeight();

            // set proper horizontal alignment
            container.setAnchor(3);

            int container_width = container.getBounds().getWidth();
            int delta = mMenuViewPort.getWidth() - container_width;

            final int delta0 = delta / 10;
            final int delta1 = delta - delta0;

            final int c = container.getNumChildren();

            for (int i = 0; i < c; ++i) {
                final Widget child = container.getChild(i);

                child.setSizeFlags(4);

                if (child.getNumChildren() > 3) {
                    final Widget key0 = child.getChild(0);

                    key0.setFixedSize(delta0, 1);

                    final Widget key1 = child.getChild(3);

                    key1.setSpacing(delta1 >> 1, 0);
                }
            }
            root.validate(root.getBounds(), this);
        } else if (aNewMenu != Menus.MNU_MISSION_REQUIREMENTS && aNewMenu != Menus.MNU_INGAME_REQUIREMENTS) {
            if (aNewMenu == Menus.MNU_MISSION_RESULTS) {
                final Widget root = getGuiRoot();
                root.validate(root.getBounds(), this);

                final Widget container = root.findByWidgetType(79);
                if (container != null) {
                    container.setFixedSize(getScreenWidth(), container.getBounds().getHeight());

                    final Widget line = root.findByWidgetType(76);
                    if (line != null) {
                        // center the result line horizontally
                        final Widget first = line.findByWidgetType(77);
                        first.validate(first.getBounds(), this);
                        int width = first.getBounds().getWidth();

                        final Widget second = line.findByWidgetType(80);
                        second.validate(second.getBounds(), this);
                        width += second.getBounds().getWidth();

                        final Widget result = root.findByWidgetType(78);
                        result.validate(result.getBounds(), this);
                        width += Text.getStringWidth(Strings.IDS_RESULT, result.getFont());

                        // Offset that centres the combined width of the three result parts on the
                        // screen; it becomes the width of the leading spacer.
                        final int offset = (getScreenWidth() - width) >> 1;

                        final Widget spacer = line.findByWidgetType(26);
                        spacer.setFixedSize(offset, spacer.getBounds().getHeight());
                        spacer.validate(spacer.getBounds(), this);
                    }
                    root.validate(root.getBounds(), this);
                }
            }
        } else {
            // give the labels of the group the same width
            final Widget root = getGuiRoot();
            final Widget[] labels = new Widget[3];
            int num = root.findWidgetsByWidgetType(50, labels, 0);
            int width = 0;

            for (int i = 0; i < num; ++i) {
                int w = labels[i].getBounds().getWidth();

                if (w > width) {
                    width = w;
                }
            }

            width += 4;

            for (int i = 0; i < num; ++i) {
                labels[i].setFixedSize(width, 0);
            }

            executeAction(23);
        }

    }

    /**
     * Records the tune so the pause menu (action 34) can restart it.
     */
    @Override
    public void playSound(int aMusicID) {

        mPauseMenuPrevSoundID = aMusicID; // helps to restore sound correctly
        super.playSound(aMusicID);
    }

    /**
     * Paints menu backgrounds before the widgets. Splash screens get a solid colour. Full-screen
     * menus get a black fill, the background image and an overlay between header and footer; other
     * menus get the background image clipped to header and footer. The bike selection also draws
     * the visible bike and its shadow, and the main menu its logo.
     */
    @Override
    protected void predrawMenu(ITBGraphics aG, Widget aMenu, int aDefinition) {

        if (mState > States.STATE_SPLASH_GAME) {
            if (mState == States.STATE_MENU) {
            }
        } else {
            final int last_color = aG.setColor((aDefinition == Menus.SPLASH_PUBLISHER) ? MENU_SPLASH_PUBLISHER_BACKGROUND_COLOR : MENU_SPLASH_BACKGROUND_COLOR);

            aG.fillRect(mViewPort.left, mViewPort.top, mViewPort.getWidth(), mViewPort.getHeight());
            aG.setColor(last_color);
        }

        if (isFilledMenu(aMenu)) {
            final Rect r = aMenu.getBounds();

            final int rx = r.left;
            int ry = r.top;
            final int rw = r.getWidth();
            final int rh = r.getHeight();

            aG.setColor(0xff000000);
            aG.fillRect(rx, ry, rw, rh);

            aG.setColor(0xffffffff);
            aG.drawImageAligned(Res.IMG_MENU_BACKGROUND, mMenuViewPort.getCenterX(), mMenuViewPort.getCenterY(), 3);

            final Widget header = aMenu.findFirst(6, 1);
            final Widget footer = aMenu.findByWidgetType(10);

            final int right = rw + rx;
            final int bottom = rh + ry;

            if (header != null) {
                ry = header.getBounds().bottom;
            }

            final int footerTop = footer != null ? footer.getBounds().top : bottom;

            aG.setColor(-1620021147);
            aG.fillRect(rx, ry, right - rx, footerTop - ry);
        } else {
            Widget guiElement = aMenu.findFirst(6, 1);

            if (guiElement != null) {
                final Rect r = guiElement.getBounds();

                final int rx = r.left;
                final int ry = r.top;
                final int rw = r.getWidth();
                final int rh = r.getHeight();

                aG.setColor(0xffffffff);
                aG.pushClip();

                if (aG.clipRect(rx, ry, rw, rh)) {
                    aG.drawImageAligned(Res.IMG_MENU_BACKGROUND, mMenuViewPort.getCenterX(), mMenuViewPort.getCenterY(), 3);
                }

                aG.popClip();
            }

            guiElement = aMenu.findByWidgetType(10);

            if (guiElement != null) {
                final Rect r = guiElement.getBounds();

                final int rx = r.left;
                final int ry = r.top;
                final int rw = r.getWidth();
                final int rh = r.getHeight();

                aG.setColor(0xffffffff);
                aG.pushClip();

                if (aG.clipRect(rx, ry, rw, rh)) {
                    aG.drawImageAligned(Res.IMG_MENU_BACKGROUND, mMenuViewPort.getCenterX(), mMenuViewPort.getCenterY(), 3);
                }

                aG.popClip();
            }
        }

        aG.setColor(0xffffffff);
        if (aDefinition == Menus.MNU_BIKE_SELECTION) {
            int bike_image = BIKE_PREVIEWS[mCurrentVisibleBikeIndex];
            int previewImageHeight = RM.getHeight(bike_image);

            // The bike preview is centred at three quarters of the menu centre x and two fifths of
            // its height, with the shadow at the bottom sixth of the image. Example: centre x 160
            // puts the image centre at 120.
            int xOffset = (mMenuViewPort.getCenterX() * 3) / 4;
            xOffset -= RM.getWidth(bike_image) / 2;

            int yOffset = (mMenuViewPort.getHeight() * 2 / 5) - (previewImageHeight / 2);
            yOffset += mMenuViewPort.top;

            aG.drawImage(Res.IMG_MENU_BIKE_SHADOW, xOffset, yOffset + previewImageHeight - previewImageHeight / 6);
            aG.drawImage(bike_image, xOffset, yOffset);
        }
        if (aDefinition == Menus.MNU_MAIN) {
            aG.drawImage(Res.IMG_LOGO, mMenuViewPort.left, mMenuViewPort.top);
        }
    }

    /**
     * Writes mMissionsInfo and every ghost to STORE_HIGHSCORE in the layout loadHighscore and
     * loadReplays read. The layout is short 50, the 350 ints, a short ghost count, then per ghost
     * an int marker, a byte mission, an int length and the data. Nothing is written before
     * resources are loaded or while the info array is missing.
     */
    protected void saveHighscore() {
        if (!RM.isLoaded() || mMissionsInfo == null) {
            return;
        }

        int size = 0;

        // The estimated size only sets the buffer's initial capacity; ByteArrayOutputStream grows
        // if the estimate is short.
        size += 1;
        size += (mMissionsInfo.length * 4);

        size += 1;

        int bytes_per_ghost = 1 + 4 + 4; // ID, size, magic

        int ghosts = 0;

        for (int i = 0; i < 50; ++i) {
            if (mGhostsPerMission[i] != null) {
                ghosts++;
                size += bytes_per_ghost;
                size += mGhostsPerMission[i].length;
            }
        }

        final ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
        final DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeShort(50);

            for (int t : mMissionsInfo) {
                dos.writeInt(t);
            }

            // The ghost count is written before the entries, so the reader knows how many follow.
            ghosts = 0;

            for (int i = 0; i < 50; ++i) {
                if (mGhostsPerMission[i] != null) {
                    ++ghosts;
                }
            }

            dos.writeShort(ghosts);

            for (int i = 0; i < 50; ++i) {
                if (mGhostsPerMission[i] != null) {
                    dos.writeInt(1313822035);

                    dos.writeByte(i);
                    dos.writeInt(mGhostsPerMission[i].length);
                    dos.write(mGhostsPerMission[i]);
                }
            }
        } catch (final Exception e) {
            Debug.log(e);
        } finally {
            RM.closeOutputStream(dos);
        }

        saveStore(STORE_HIGHSCORE, baos.toByteArray());
    }

    /**
     * Writes tricks, bikes, star total, the 28 statistics and the 24 achievement times to
     * STORE_PROGRESS. Each table is preceded by its count, in the order loadProgress reads.
     */
    protected void saveProgress() {
        if (!RM.isLoaded()) {
            return;
        }

        final ByteArrayOutputStream baos = new ByteArrayOutputStream(35 * 4);
        final DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeInt(mUnlockedTricks);
            dos.writeInt(mUnlockedBikes);
            dos.writeInt(mUnlockedRank);

            dos.writeShort(28);

            for (int i = 0; i < 28; ++i) {
                dos.writeInt(RM.getValue(Res.DATA_STATISTICS, i, 4));
            }

            dos.writeShort(24);

            for (int i = 0; i < 24; ++i) {
                // A time of 256 seconds or more is kept as 255, so it still reads as unlocked.
                dos.writeByte(Math.min(RM.getValue(Res.DATA_ACHIEVEMENTS, i, 5), 255));
            }
        } catch (final Exception ex) {
            Debug.log(ex);
        } finally {
            RM.closeOutputStream(dos);
        }

        saveStore(STORE_PROGRESS, baos.toByteArray());

    }

    /**
     * Copies the viewport, refreshes the cached sizes and the HUD layout, and scales the score
     * glyphs against a 240-pixel shorter side. Example: a 320x480 screen gives a drawing scale of
     * 1365, a big size of 8190 (about 8 pixels) and a small size of 5460. Neither size ever falls
     * below 4096.
     */
    @Override
    protected void screenSizeChanged(int aWidth, int aHeight) {
        super.screenSizeChanged(aWidth, aHeight);

        mGameViewPort.set(mViewPort);

        mViewPortWidth = mGameViewPort.getWidth();
        mViewPortHeight = mGameViewPort.getHeight();
        mViewPortCenterX = mGameViewPort.getCenterX();
        mViewPortCenterY = mGameViewPort.getCenterY();

        RM.unload(Res.IMG_SPLASH_GAME);

        initHudAreas();

        final int drawing_scale = (Math.min(aWidth, aHeight) << 10) / 240;
        mScoreSizeBig = (drawing_scale * 6144) >> 10;
        mScoreSizeSmall = (drawing_scale * 4096) >> 10;

        // some safety nets
        mScoreSizeBig = Math.max(VECTORFONT_MIN_SIZE, mScoreSizeBig);
        mScoreSizeSmall = Math.max(VECTORFONT_MIN_SIZE, mScoreSizeSmall);
        updateMenuSizes();
    }

    /**
     * Ends the run once. It marks the bike finished unless it is already in state 3. It scores the
     * run unless that already happened at the finish line; an aMedal of 0 or more forces that
     * medal. It keeps the recording as this session's replay and, on a new record, as the ghost.
     */
    protected void setGameFinished(int aMedal) {
        if (!mMissionFinished) {
            final Bike ridin = mActiveBike;

            if (ridin.getState() != 3) {
                ridin.setFinished();
            }

            if (!mMissionFinishLineCrossed) {
                evaluateMissionSuccess(aMedal, ridin);
            }

            if (ridin.isRecording()) {
                ridin.stopRecording(false);

                byte[] rep = ridin.getReplay();

                mReplaysPerMission[mMission] = rep;

                if (mNewRecord) {
                    mGhostsPerMission[mMission] = rep;
                    Debug.log("new ghost!");
                }
            }
        }
        mMissionFinished = true;
    }

    /**
     * On first start: bike 0, option 1 at 0, ghost shown, background tune on.
     */
    @Override
    protected void setInitialOptions(boolean aFlag) {
        super.setInitialOptions(aFlag);

        if (aFlag) {
            // first bike
            setOption(0, 0);
            setOption(1, 0);
            // ghost visible
            setOption(2, 1);
            // background tune enabled
            setOption(4, 1);
        }
    }

    /**
     * After the splash, enabling sound starts tune 1 when the current menu was opened from the
     * main menu, and tune 0 otherwise.
     */
    @Override
    public void setSoundEnabled(boolean aEnabled) {
        super.setSoundEnabled(aEnabled);

        if (mState > States.STATE_SPLASH_GAME && aEnabled) {
            if (getMenuCaller(getCurrentMenu()) == Menus.MNU_MAIN) {
                playSound(1);
            } else {
                playSound(0);
            }
        }
    }

    /**
     * Plays a background intro from the current stage's missions that have a demo, using the
     * lowest and highest such mission index as the range. When no stage is set, or none of its
     * missions has a demo, it picks from all missions.
     */
    protected void startIntro() {
        mIsReplay = false;
        mIsDemo = false;

        int mi = Integer.MAX_VALUE;
        int ma = Integer.MIN_VALUE;

        // range of missions of the current stage that have an intro replay
        if (mCurrentStage >= 0) {
            for (int i = 0; i < 50; ++i) {
                final int stage = RM.getValue(Res.DATA_MISSIONS, i, Missions.MISSIONS_STAGE);

                final int intro = RM.getValue(Res.DATA_MISSIONS, i, Missions.MISSIONS_DEMO);

                if (intro >= 0 && stage == mCurrentStage) {
                    if (i < mi) {
                        mi = i;
                    }

                    if (i > ma) {
                        ma = i;
                    }
                }
            }
        }

        if (mi <= ma) {
            doStartIntro(mi, ma);
        } else {
            doStartIntro(0, 49);
        }
    }

    // Main loop
    @Override
    protected void tick() {
        handleStates();

        final int menu = getCurrentMenu();

        if (menu == Menus.MNU_MAIN && getMenuTransitionTime() >= 1024) {
            RM.unload(Res.IMG_SPLASH_PUBLISHER);
            RM.unload(Res.IMG_SPLASH_DEVELOPER);
            RM.unload(Res.IMG_SPLASH_GAME);
        }

        // Leaving a stage: reset it once and switch to an intro drawn from all missions.
        if (menu == Menus.MNU_MAIN || menu == Menus.MNU_LOCATION_SELECTION) {
            if (mCurrentStage >= 0) {
                mCurrentStage = -1;
                startIntro();
            }
        }

        // Simulation runs in play, in replay or while an intro plays; otherwise only effects
        // advance, at normal bullet time.
        if (!isFilledMenu(getGuiRoot())) {
            if (mState == States.STATE_GAME || mState == States.STATE_REPLAY || mActiveIntro >= 0) {
                tickGame();
            } else {
                handleBulletTime(1024);
                tickEffects();
            }
        }

        if (isCheatActive(0)) {
            final int fps = getFPS();

            final int fpst = getTheoreticalFPS();

            mFpsText.setLength(0);

            mFpsText.append(fps);
            mFpsText.append('(');
            mFpsText.append(fpst);
            mFpsText.append(')');

            Text.setString(Strings.IDS_FPS, mFpsText.toString());
        }

        if (isCheatActive(5)) {
            Text.setString(Strings.IDS_MEMORY, String.valueOf(getFreeMemory()));
        }

        super.tick();
    }

    protected abstract void tickEffects();

    /**
     * Shows 1 to 5 filled bars per stat for the visible bike, relative to the minimum and maximum
     * over all four bikes. Columns 4, 3 and 5 match the speed, acceleration and handling rows.
     * Acceleration uses the square root of column 3 times column 4. Example: min 10, max 30 and
     * current 20 give 1 + (10 * 4) / 20 = 3 filled bars.
     */
    protected void updateBikeSelectionMenu() {
        if (getCurrentMenu() == Menus.MNU_BIKE_SELECTION) {
            final Widget container = getGuiRoot().findByWidgetType(58);

            final int[] properties = {
                4,
                3,
                5
            };

            for (int i = 0, n = properties.length; i < n; ++i) {
                final Widget attribute = container.getChild(i);
                final int property = properties[i];

                // find the min,max range for the given property
                int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
                int current = 0;

                for (int j = 0; j < 4; ++j) {
                    int t = RM.getValue(Res.DATA_BIKE_PARAMS, j, property);

                    if (property == 3) {
                        t = FM.sqrt(t * RM.getValue(Res.DATA_BIKE_PARAMS, j, 4));
                    }

                    if (t > max) {
                        max = t;
                    }

                    if (t < min) {
                        min = t;
                    }

                    if (j == mCurrentVisibleBikeIndex) {
                        current = t;
                    }
                }

                // compute (target) bar index
                int bar_index = 1 + ((current - min) * 4) / (max - min);

                // get bar container
                final Widget bar_container = attribute.findByWidgetType(61);

                int j = 0;

                for (; j < bar_index; ++j) {
                    final Widget bar = bar_container.getChild(j);
                    bar.setImage(RM.encodeSprite(Sprites.SPRITE_BIKESTAT_BOX, 0));
                }

                // fill rest
                for (; j < 5; ++j) {
                    final Widget bar = bar_container.getChild(j);
                    bar.setImage(RM.encodeSprite(Sprites.SPRITE_BIKESTAT_BOX, 1));
                }
            }

            executeAction(23);
        }
    }

    /**
     * Bullet-time values below 1267 pause tune 2 and play tune 3; otherwise tune 3 stops and tune
     * 2 plays.
     */
    protected void updateSound() {
        if (mActiveBike.getBulletTime() < 1267) {
            pauseSound(2);
            playSound(3);
        } else {
            stopSound(3);
            playSound(2);
        }
    }
}
