/*
 * Abstract controller for a rider and bike built on a VerletSystem2d. A packed input word holds
 * the lean byte in bits 16-23, the button byte in bits 8-15, and the trick animation index plus
 * one in bits 0-7. The handlePhysicsInput and trick-input methods fill that word, record() writes
 * it out, replay() rebuilds it from replay bytes, and doSteer turns it into throttle, nitro, lean
 * and wheelie-assist forces and queued trick animations. Score, insanity and flips stay pending
 * while airborne or wheeling until settleScore moves them into the totals. Subclasses supply tick,
 * changeState, the animation getters and visibility, while the static tag texts come from
 * languageChanged.
 */
package game;

import core.Point;
import core.RM;
import core.graphics.ITBGraphics;
import core.math.FM;

import debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import localization.Strings;
import localization.Text;

import resources.Res;

import verletphysics2d.VerletSystem2d;

public abstract class Bike {

	protected final static int FORCE_BRAKE_FACTOR = -128;
	protected final static int FORCE_BRAKE_THRESHOLD = 256;

	protected final static int HEIGHTMAP_OFFSET = 3500;

	protected final static int GROUNDED_THRESHOLD = 1;

	// lean force range, scaled by the bike's handling
	public final static int HANDLING_FORCE_MIN = 0x5A;
	/**
	 * Lean force before speed and lean scaling is HANDLING_FORCE_MIN plus handling times
	 * HANDLING_FORCE_SPAN over 1024: 90 at handling 0, 135 at 512, 180 at 1024.
	 */
	public final static int HANDLING_FORCE_SPAN = 0x5A;
	public final static int HANDLING_FORCE_GROUNDED = 220;

	/**
	 * Both values are in 1/1024 units; cacheBikeParams turns them into mLeanStep, so worse
	 * handling makes more steps to full lean.
	 */
	public final static int LEANSTEP_MIN = (4096 - 1024);
	public final static int LEANSTEP_SPAN = (4096 - 1024); // from min to max

	// friction applied when throttle is off
	protected final static int NOTHROTTLE_FRICTION = 1400;
	// friction applied when braking
	protected final static int DECELERATION_FRICTION = 2400;
	// the bike has its maximum speed increased if leaned backwards
	protected final static int LEAN_BONUS_MAXSPEED = 341;
	// a bonus to acceleration exists if leaned backwards
	protected final static int LEAN_BONUS_ACCEL = 512;
	// during nitro ticks maximum speed and acceleration are scaled up by 100%
	protected final static int NITRO_BONUS_MAXSPEED = 1024;
	protected final static int NITRO_BONUS_ACCEL = 1024;

	// how fast the wheelie assist algorithm degrades
	private final static int WHEELIE_ASSIST_DEGRADE = 102;
	/**
	 * While the rear wheel is grounded, the assist factor loses 102 per tick and its cap loses 20
	 * per tick, so a held assist fades out over a long wheelie.
	 */
	private final static int WHEELIE_ASSIST_MAX_DEGRADE = 20;

	/**
	 * All bits set, so every SCORE_FLAG test passes; tickScoreFlips singles out the exact value
	 * SCORE_FLAG_FLIPS for one-point flips.
	 */
	public final static int SCORE_FLAG_NORMAL = 0xFFFFFFFF;
	public final static int SCORE_FLAG_TRICKS = 0x1;
	public final static int SCORE_FLAG_WHEELIES = 0x2;
	public final static int SCORE_FLAG_FLIPS = 0x4;

	public final static int SCORE_WHEELIE_PERTICK_BASE = 50; // score for a wheelie tick
	public final static int SCORE_WHEELIE_PERTICK_DISTANCE = 50; // additional wheelie tick score scaled by distance
	/**
	 * Compared with mWheelieDistance, which is the raw x distance shifted right by 6.
	 */
	private final static int WHEELIE_THRESHOLD = 50; // minimum wheelie distance to even consider it a wheelie and score points

	public final static int SCORE_FLIP = 2500;
	public final static int SCORE_MALUS = 512; // % malus to combo score

	// input limits (per game/physics tick)
	public static final int THROTTLE_BRAKE = -1;
	/**
	 * handleAccelerationDigital only ever picks one of these two, then shifts it left by 10 to
	 * give a throttle of -1024 or 1024.
	 */
	public static final int THROTTLE_ACCELERATE = 1;

	// replay data masks
	public static final int DIGITAL_INPUT_MASK = 0x00FF00;
	/**
	 * Packed input word: lean byte in bits 16-23, button byte in bits 8-15, trick byte in bits
	 * 0-7; record() and replay() rely on these positions.
	 */
	public static final int DIGITAL_INPUT_SHIFT = 8;

	public static final int ANALOG_LEAN_DATA_MASK = 0xFF0000;
	public static final int ANALOG_LEAN_DATA_SHIFT = 16;

	public static final int TRICK_INPUT_MASK = 0x0000FF;
	public static final int TRICK_INPUT_SHIFT = 0;
	//////////////////

	public final static int SCORE_TAGS_MAX = 3;
	public final static int SCORE_TAG_FRAMES = 3; // keep tag for min of 3 frames
	public final static int SCORE_TAG_FLIPS = 6; // number of flip tags

	/**
	 * mState values; isControllable accepts NORMAL and STUNT, isAccelerable only NORMAL.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_STUNT = 1;
	public final static int STATE_CRASH = 2;
	public final static int STATE_FINISHED = 3;
	public final static int STATE_REPLAY_FINISHED = 4;

	/**
	 * Bits of mCurrentStateFlags; queryStateTransition reports a bit only on the tick it turns on.
	 */
	public final static int STATE_TRANSITION_FLAG_BIGAIR = 1;
	public final static int STATE_TRANSITION_FLAG_STUNT = 2;
	public final static int STATE_TRANSITION_FLAG_STUNT_FINISHED = 4;
	public final static int STATE_TRANSITION_FLAG_LANDED = 8;
	public final static int STATE_TRANSITION_FLAG_CRASHED = 16;
	public final static int STATE_TRANSITION_FLAG_SCORE_NEW = 32;
	public final static int STATE_TRANSITION_FLAG_REAR_GROUNDED = 64;
	public final static int STATE_TRANSITION_FLAG_REAR_UNGROUNDED = 128;
	public final static int STATE_TRANSITION_ENGINE_IDLE_SOUND = 256;
	public final static int STATE_TRANSITION_ENGINE_ACC_SOUND = 512;
	public final static int STATE_TRANSITION_FLAG_UNGROUNDED = 1024;

	/**
	 * Values 0 and 1 of mTrickInputState: 0 waits for the first (insanity level) press, 1 waits
	 * for the second (trick direction) press.
	 */
	public final static int TRICKINPUT_STATE_INSANITY = 0;
	public final static int TRICKINPUT_STATE_TRICK = 1;

	/**
	 * Once mTrickInputState is 1, the second press must arrive within this many calls of
	 * handleTrickInputDigital, or the state drops back to 0.
	 */
	public final static int TRICK_INPUT_TICKS = 30;

	public static final int BULLETTIME_INPUT = 512;
	public static final int BULLETTIME_TRICK = 512;
	public static final int BULLETTIME_FADE = 64; // added per physics tick

	public final static int HANDLE_BIKE = 0;
	public final static int HANDLE_BURLI = 1;

	/**
	 * Size of the ring in mAnimationQueue; the head and the tail wrap to 0 at this value.
	 */
	public final static int ANIMATION_QUEUE_MAX = 0x000C;
	public final static int TRICK_QUEUE_MAX = 3;

	//trick list as presented to the UI
	public final static int TRICKLIST_FLIPS = 12;
	public final static int TRICKLIST_MULTIFLIP = 12 + 1;
	/**
	 * mTrickList layout: indices 0-11 count each trick, 12 counts flips, 13 holds the most flips
	 * in one jump.
	 */
	public final static int TRICKLIST_SIZE = 12 + 2;

	public final static int TRICK_FINISHED_THRESHOLD = 900;

	private final static int ACCEL_DUST_TRAIL_THRESHOLD = 900;

	protected final static int BIGAIR_MIN_HEIGHT = 40000;
	private final static int EFFECT_DUSTTRAIL_LENGTH = 7;

	protected final static int NUM_ANGLE_SECTORS = 8;

	public final static int GHOST_MARKER = 0x4E4F5553;
	// the most significant bit of the version marks replays that record the analog lean factor
	public final static int GHOST_VERSION_ANALOG = 0x80000000;
	/**
	 * Versions 1 and older, with the analog bit masked off, use the old lean-back bonus formula in
	 * handleAcceleration; stopRecording stores mGhostVersion at header offset 28.
	 */
	public final static int GHOST_VERSION = 2;

	// pillars of insanity
	public final static int INSANITY_LEVEL_1 = 512;
	public final static int INSANITY_LEVEL_2 = 768;
	public final static int INSANITY_LEVEL_3 = 1024;

	/**
	 * Insanity runs from 0 to 0x800 in 1/1024 units, so mInsanity >> 10 gives 0, 1 or 2 full
	 * levels; level 2 needs exactly 2048, because 2047 >> 10 is 1.
	 */
	public final static int INSANITY_COST_NITRO = 1024;
	public final static int INSANITY_MALUS = 512; // % malus to combo 
	public final static int INSANITY_PERTICK_WHEELIE = 15;
	public final static int INSANITY_PER_FLIP = 128;
	public final static int INSANITY_PER_FLIPCOUNT = 128; // per pending flip

	// pillars of score
	public final static int SCORE_LEVEL_1 = 7000;
	public final static int SCORE_LEVEL_2 = 15000;
	public final static int SCORE_LEVEL_3 = 25000;

	/**
	 * Index of the two-character flip-count placeholder in the multi-flip tag text; tickScoreFlips
	 * writes a digit there.
	 */
	private static int sFlipTagNumberPos;

	/**
	 * Tag texts are shared by every Bike and refilled by languageChanged; score tags store these
	 * same array references.
	 */
	protected static char[][] sScoreTagCharsTricks = new char[12][];
	protected static char[] sScoreTagCharsWheelie;
	protected static char[][] sScoreTagCharsFlips = new char[SCORE_TAG_FLIPS][];

	/**
	 * Puts empty arrays in place, so flip tags are null until languageChanged runs again;
	 * tickScoreFlips would then fail on the first flip tag.
	 */
	public static void globalStaticReset() {
		sScoreTagCharsTricks = new char[12][];
		sScoreTagCharsWheelie = null;
		sScoreTagCharsFlips = new char[SCORE_TAG_FLIPS][];

		sFlipTagNumberPos = 0;
	}

	/**
	 * The result of RM.getValue for tricks 0-11 with column 0 is passed to Text.t as the text id;
	 * the six flip tags are the single to multi-flip texts.
	 */
	public static void languageChanged() {
		for (int i = 0; i < 12; i++) {
			int textId = RM.getValue(Res.DATA_TRICKS, i, 0);
			sScoreTagCharsTricks[i] = Text.t(textId).toCharArray();
		}
		sScoreTagCharsWheelie = Text.t(Strings.IDS_WHEELIE).toCharArray();
		sScoreTagCharsFlips[0] = Text.t(Strings.IDS_FLIP).toCharArray();
		sScoreTagCharsFlips[1] = Text.t(Strings.IDS_FLIP2).toCharArray();
		sScoreTagCharsFlips[2] = Text.t(Strings.IDS_FLIP3).toCharArray();
		sScoreTagCharsFlips[3] = Text.t(Strings.IDS_FLIP4).toCharArray();
		sScoreTagCharsFlips[4] = Text.t(Strings.IDS_FLIP5).toCharArray();
		sScoreTagCharsFlips[5] = Text.t(Strings.IDS_FLIPX).toCharArray();
		// position of the flip count placeholder in the multi-flip tag
		sFlipTagNumberPos = Text.t(Strings.IDS_FLIPX).toLowerCase().indexOf("xx");
	}

	/**
	 * Not assigned in this class; a subclass must set it before respawnAt, tick or any grounded
	 * query. Particles 1, 2, 4 and 5 are used; userData slots 1-2 give the direction read in
	 * handleAcceleration, 3 and 4 are the rear and front contact values, and 5 receives friction.
	 */
	protected VerletSystem2d mSystemBike;

	/**
	 * All start at -1; cacheBikeParams fills speed, acceleration and handling from the bike table,
	 * and setReplay takes the params from a replay header.
	 */
	protected int mBikeParams, mRiderParams, mBikeSpeed, mBikeAccel, mBikeHandling;

	/**
	 * Lean change per digital step, set by cacheBikeParams.
	 */
	protected int mLeanStep;

	/**
	 * Nitro length granted on each activation; mNitroTicks counts down from this value.
	 */
	protected int NITRO_TICKS_PERUSE = 20;

	protected int mBikeSkin, mRiderSkin;

	protected boolean mVisible;

	// trick and score  
	protected int mActiveTrick = -1;

	/**
	 * getMultiplier reports this with a floor of 1.
	 */
	protected int mChainLength;
	protected int mBigAirTicks;
	protected boolean mHasBigAir;
	protected int mHighestJump;
	protected int mFarthestJump;
	/**
	 * Greater than 0 only while a wheelie runs; resetPendingScore and big air set it to 0, which
	 * ends the wheelie.
	 */
	protected int mWheelieStartX;
	protected int mWheelieDistance;
	protected int mLongestWheelie;
	/**
	 * Bit i is set once the bike has been in octant i since tracking started; see
	 * flipTrackerStart.
	 */
	protected int mFlipTrack;
	protected boolean mFlipTrackStarted;

	protected int mFloatingScore;
	protected int mFloatingMultiplier;
	/**
	 * Rebuilt by handleStateFlags each call, with the previous set kept for edge detection.
	 */
	protected int mCurrentStateFlags, mLastStateFlags;
	/**
	 * Set to -1 by respawnAt, so getCrashPain reads 0 until a crash records a positive tick.
	 */
	protected int mCrashStartTick;

	/**
	 * Pending values gather during a jump or wheelie and only reach mScore and mInsanity in
	 * settleScore.
	 */
	protected int mPendingFlips;
	protected int mPendingInsanity;
	protected int mPendingScore;
	protected int mPendingScoreWheelie;

	protected int mLastScore;
	protected int mLastSettledScore;
	/**
	 * Kept in 0..0x800 by setInsanity and tickScore; nitro and insanity tricks spend from it.
	 */
	protected int mInsanity;
	protected int mScore;
	protected int mScoreFlags;
	/**
	 * Ring of up to SCORE_TAGS_MAX tags from mScoreTagCharsStart for mScoreTagCharsLength entries,
	 * with remaining frames in mScoreTagCharsFrame.
	 */
	protected char[][] mScoreTagChars;
	protected boolean mScoreTagUpdated;
	protected int[] mScoreTagCharsFrame;
	protected int mScoreTagCharsStart;
	protected int mScoreTagCharsLength;
	protected boolean mCrossedFinishLine;

	// animations
	protected int mActiveAnimation = -1;
	protected int mActiveAnimationFlags = 0;

	/**
	 * The queue is empty when head equals tail; queueAnimation advances the tail, and the head is
	 * read and advanced outside this class.
	 */
	protected int mAnimationQueueHead;
	protected int mAnimationQueueTail;

	protected int[] mAnimationQueue;

	/**
	 * Parallel ring of TRICK_QUEUE_MAX entries holding the animation and trick index; queueTrick
	 * appends and isTrickInputPossible stops new input once the length reaches the maximum.
	 */
	public int[] mTrickAnimQueue;
	public int[] mTrickIdQueue;

	public int mTrickQueueStart;
	public int mTrickQueueLength;


	// state 
	protected int mState;

	// rider 
	protected int mPossibleTricks;
	protected int mUnlockedTricks;

	/**
	 * Lean force, perpendicular to the bike orientation; balanceAssist applies it in opposite
	 * directions to particles 2 and 1, so it turns the bike rather than pushing it.
	 */
	protected Point mForceLean;

	protected Point mPrevOrientation;
	protected Point mOrientation;

	protected Point mWheelieVector;
	protected Point mForceAssist;
	protected int mShowDustTrail;

	// record and replay
	protected int mPhysicsTicks;
	/**
	 * The current packed input word; the input methods OR their bits in, and replay() overwrites
	 * it.
	 */
	protected int mPhysicsInputState;
	protected byte[] mReplayData;
	protected DataInputStream mReplayStream;
	/**
	 * When recording, the tick of the last written entry; when replaying, the tick at which the
	 * next entry is due. Integer.MAX_VALUE marks a finished replay.
	 */
	protected int mReplayTick;
	/**
	 * Header int at offset 28; the high bit, GHOST_VERSION_ANALOG, means each entry starts with a
	 * lean byte.
	 */
	protected int mReplayVersion;
	protected int mGhostVersion = GHOST_VERSION;
	protected int mNitroTicks = 0;

	/**
	 * record() writes an entry only when the word differs from this; replay() saves the prior word
	 * here before reading.
	 */
	protected int mLastPhysicsInputState;
	protected boolean mIsResumingReplay;
	protected ByteArrayOutputStream mRecordData;
	protected DataOutputStream mRecordStream;

	/**
	 * Throttle from the last doSteer: 0 when not controllable, otherwise THROTTLE_ACCELERATE or
	 * THROTTLE_BRAKE; balanceAssist acts only when it is positive.
	 */
	protected int mThrottled = 0;
	protected int mLastTrick = -1;
	protected int[] mTrickList;
	protected int[] mTrickListPending;
	protected int mLastInput;
	protected int mTrickInputActive;
	protected int mNumTrickInputs;

	/**
	 * 0 or 1, as in the TRICKINPUT_STATE constants.
	 */
	protected int mTrickInputState;
	protected int mLastTrickInputTick;
	protected int mInputTicks;
	protected int mTrickInputInsanity;
	protected int mTimeTicks;
	/**
	 * Pinned to 665 during trick input or a stunt, otherwise rises 64 per getBulletTime call up to
	 * 1331.
	 */
	protected int mCurrentBulletTime;
	protected int mCurrentSpeed;

	protected Point mCurrentVel;
	protected Point mNormal;

	protected boolean mLeanFactorSetDigitally;
	/**
	 * Negative means leaning back, which in handleAcceleration raises top speed and acceleration;
	 * digital steps move it in mLeanStep units, and analog input sets it to the lean byte times 8.
	 */
	protected int mLeanFactor;

	/**
	 * Cap on mWheelieAssistFactor; set back to 1024 whenever the factor has dropped to 0 or below.
	 */
	private int mWheelieAssistMax;
	private boolean mWheelieAssistActive;
	private int mWheelieAssistFactor;

	/**
	 * Allocates the queues, trick lists, tag rings and scratch points once; params and skins stay
	 * -1 until cacheBikeParams, setReplay or setSkin set them.
	 */
	public Bike() {
		mAnimationQueue = new int[ANIMATION_QUEUE_MAX];
		mTrickAnimQueue = new int[TRICK_QUEUE_MAX];
		mTrickIdQueue = new int[TRICK_QUEUE_MAX];

		mTrickList = new int[TRICKLIST_SIZE];
		mTrickListPending = new int[TRICKLIST_SIZE];

		mScoreTagChars = new char[SCORE_TAGS_MAX][];
		mScoreTagCharsFrame = new int[SCORE_TAGS_MAX];
		mVisible = true;

		mForceAssist = new Point();
		mForceLean = new Point();
		mCurrentVel = new Point();
		mNormal = new Point();
		mOrientation = new Point();
		mPrevOrientation = new Point();
		mWheelieVector = new Point();

		mBikeParams = -1;
		mRiderParams = -1;

		mBikeSpeed = mBikeAccel = mBikeHandling = -1;
		mLeanStep = 0;
		mBikeSkin = mRiderSkin = -1;
	}

	/**
	 * Bit 0x10 of the button byte selects brake, so this always sets a throttle of 1 or -1, never
	 * 0; bit 0x20 requests nitro.
	 */
	private void handleAccelerationDigital(int physicsDigitalInputMask) {
		int physicsDigitalInputState = (physicsDigitalInputMask & DIGITAL_INPUT_MASK) >> DIGITAL_INPUT_SHIFT;

		int throttle = ((physicsDigitalInputState & 0x10) == 0) ? THROTTLE_ACCELERATE : THROTTLE_BRAKE;
		mThrottled = throttle;

		// Counts down on every call and goes below zero; isNitroPossible treats any value at or
		// below 0 as ready.
		mNitroTicks--;

		// Activation costs 1024 insanity and restarts the nitro window, for example 1536 insanity
		// leaves 512 and 20 boosted ticks.
		if (((physicsDigitalInputState & 0x20) != 0) && isNitroPossible()) {
			mInsanity -= INSANITY_COST_NITRO;
			mNitroTicks = NITRO_TICKS_PERUSE;
		}

		// Shifting by 10 gives the 1024-based throttle handleAcceleration expects: 1024 to
		// accelerate, -1024 to brake.
		handleAcceleration(throttle << 10);
	}

	/**
	 * Used only for analog replays; a digital lean press in the same input word takes priority
	 * because handleBalanceDigital runs first and sets mLeanFactorSetDigitally.
	 */
	private void handleBalanceAnalog(int physicsAnalogInputMask) {

		if (!mLeanFactorSetDigitally) {
			// The byte cast restores the sign, so 0x7F gives 127 and 0x81 gives -127.
			byte virtualPhysicsAnalogInputState = (byte) ((physicsAnalogInputMask & ANALOG_LEAN_DATA_MASK)
					>> ANALOG_LEAN_DATA_SHIFT);
			// -128 is the natural-inclination marker written by handlePhysicsInputAnalogLean; it
			// leaves the current lean unchanged.
			if (virtualPhysicsAnalogInputState != Byte.MIN_VALUE) {
				// Times 8: the byte 127 gives 1016 and -64 gives -512.
				mLeanFactor = (virtualPhysicsAnalogInputState << 3);
			}
		}
	}

	/**
	 * Bit 0x4 leans to +1 and bit 0x2 to -1; when both are set, -1 wins because it is checked
	 * last.
	 */
	private void handleBalanceDigital(int physicsDigitalInputMask) {

		int physicsDigitalInputState = (physicsDigitalInputMask & DIGITAL_INPUT_MASK) >> DIGITAL_INPUT_SHIFT;

		int desiredLeanDirection = 0;
		if ((physicsDigitalInputState & 0x4) != 0) {
			desiredLeanDirection = 1;
		}

		if ((physicsDigitalInputState & 0x2) != 0) {
			desiredLeanDirection = -1;
		}

		// Without a press the lean eases toward 0 by mLeanStep and never crosses it: with 300 left
		// and a step of 341 it stops at 0.
		if (desiredLeanDirection == 0) {
			// centralize
			mLeanFactorSetDigitally = false;
			if (mLeanFactor < 0) {
				mLeanFactor += Math.min(-mLeanFactor, mLeanStep);
			} else if (mLeanFactor > 0) {
				mLeanFactor -= Math.min(mLeanFactor, mLeanStep);
			}
		} else {
			mLeanFactorSetDigitally = true;
			// steer
			if (mLeanFactor * desiredLeanDirection < 0) { //opposite dir
				mLeanFactor = 0;
			}
			mLeanFactor += desiredLeanDirection * mLeanStep;
			mLeanFactor = FM.clamp(mLeanFactor, -1024, 1024);
		}
	}

	/**
	 * Two-press insanity trick input: the first press picks a level (0x400 is 0, 0x040 is 1, 0x080
	 * is 2), the second a direction (0x100, 0x200, 0x040, 0x080 give 0-3).
	 */
	private void handleTrickInputDigitalInsanity(int physicsDigitalInputMask) {

		// Each accepted press restarts the TRICK_INPUT_TICKS window that handleTrickInputDigital
		// checks.
		mLastTrickInputTick = mInputTicks;

		if (mTrickInputState == 0) { // first insanity trick
			int insanity = 0;
			switch (physicsDigitalInputMask) {
			case 0x080:
				insanity = 2;
				break;
			case 0x040:
				insanity = 1;
				break;
			case 0x400:
				insanity = 0;
				break;

			default:
				// no effect
			}
			// A level is accepted only if insanity covers it; level 2 needs the full 2048, because
			// mInsanity >> 10 is 1 at 2047.
			if (insanity <= (mInsanity >> 10)) {
				mTrickInputState = 1;
				mTrickInputInsanity = insanity;
			}
		} else { // second insanity trick
			int animationIndex;
			// Trick index is 4 times the level plus the direction, so level 1 with 0x200 gives
			// trick 5.
			int trickOffset = 4 * mTrickInputInsanity; // base trick offset
			switch (physicsDigitalInputMask) {
			case 0x100:
				trickOffset += 0;
				break;
			case 0x200:
				trickOffset += 1;
				break;
			case 0x040:
				trickOffset += 2;
				break;
			case 0x080:
				trickOffset += 3;
				break;
			default:
				mTrickInputState = 0;
				return;
			}

			// A locked trick still clears the state below, so a second press on a locked trick is
			// used up.
			if (((Game) Game.getInstance()).isTrickUnlocked(trickOffset)) {
				animationIndex = RM.getValue(Res.DATA_TRICKS, trickOffset, 2);

				handleAnimationInput(animationIndex);
				// Costs level times 1024, so level-0 tricks are free.
				mInsanity -= (mTrickInputInsanity * 1024);
			}

			mTrickInputState = 0;
		}
	}

	/**
	 * Wraps the head after it is advanced outside this class, matching the tail wrap in
	 * queueAnimation.
	 */
	protected void adjustAnimationQueueHead() {
		if (mAnimationQueueHead >= mAnimationQueue.length) {
			mAnimationQueueHead = 0;
		}
	}

	public boolean animationsQueued() {
		return mAnimationQueueHead != mAnimationQueueTail;
	}
	
	/**
	 * Runs only while accelerating; it first works out the lean force, then the wheelie assist
	 * from the rear-wheel state, and finally applies both as force pairs on particles 1 and 2.
	 */
	protected void balanceAssist(){
		if(getThrottle() > 0){
			
			//////////////////////////// LEAN 
			
			if(mLeanFactor != 0){
				// The lean force is perpendicular to the current orientation, so it rotates the
				// bike instead of moving it along its axis.
				mNormal.set(mSystemBike.getOrientation());
				mNormal.perpCCW();
				mForceLean.set(mNormal);

				int leanForce = (HANDLING_FORCE_MIN + ((mBikeHandling * HANDLING_FORCE_SPAN) >> 10));
				
				// On the ground the handling value is replaced by speed over 8, limited by half of
				// handling force plus HANDLING_FORCE_GROUNDED; for handling 135 that limit is
				// (135+220) >> 1 = 177.
				if(isAccelerable()){
					int leanForceMax = leanForce + HANDLING_FORCE_GROUNDED;
					leanForce = FM.clamp(mCurrentSpeed/8, 0, leanForceMax >> 1);
				}

				// Scaled by the lean factor times 3 and then shifted right by 10, so full lean at
				// force 135 gives 135*3072 >> 10 = 405.
				leanForce *= (mLeanFactor * 3);
				mForceLean.scale(leanForce >> 10);
			}else{
				mForceLean.set(0,0);
			}
			
			//////////////////////////// ASSIST
			
			if (isRearGrounded()){
				// Assist target is (724, 724), which is a 45-degree direction of length about
				// 1024; the force is the gap to the target minus the orientation change since the
				// last step times 8000, which damps fast rotation.
				mPrevOrientation = mSystemBike.getPrevOrientation();
				mOrientation.set(mSystemBike.getOrientation());
				
				mWheelieVector.set(724, 724);
				
				mForceAssist.set(mWheelieVector);
				
				mForceAssist.sub(mOrientation);
				
				mCurrentVel.set(mOrientation);
				mCurrentVel.sub(mPrevOrientation);
				mCurrentVel.scale(8000);
				
				mForceAssist.sub(mCurrentVel);
				
				// A fresh assist period starts with its cap back at 1024.
				if (mWheelieAssistFactor <= 0){
					mWheelieAssistMax = 1024;
				}
				
				// While the player leans toward the assist direction, the factor gains 204 and
				// then loses 102 below, a net gain of 102 per tick up to the shrinking cap.
				if(mOrientation.dot(mForceAssist) * mLeanFactor > 0){
					mWheelieAssistFactor += WHEELIE_ASSIST_DEGRADE*2;
					if (mWheelieAssistFactor > mWheelieAssistMax){
						mWheelieAssistFactor = mWheelieAssistMax;
					}
				}
				mWheelieAssistFactor -= WHEELIE_ASSIST_DEGRADE;
				mWheelieAssistMax -= WHEELIE_ASSIST_MAX_DEGRADE;
			}else{
				// Any tick with the rear wheel off the ground ends the assist at once.
				mWheelieAssistFactor = 0;
			}

			if (mWheelieAssistFactor > 0){
				// Half the factor, from 0 to 512, gives both the assist strength and how much of
				// the lean force is held back: at factor 512, ratio 256 keeps 768/1024 of the
				// lean.
				int ratioReduceLean = mWheelieAssistFactor/2;
				
				// The assist pushes particles 1 and 2 in opposite directions, a turning pair like
				// the lean force.
				mForceAssist.scale(5000*(ratioReduceLean)>>10);
				mSystemBike.applyForce(1, mForceAssist);
				mForceAssist.negate();
				mSystemBike.applyForce(2, mForceAssist);
				
				mForceLean.scale((1024-ratioReduceLean));
				mForceLean.negate();
				mSystemBike.applyForce(2, mForceLean);
				mForceLean.negate();
				mSystemBike.applyForce(1, mForceLean);
			}else{
				// Without assist, the full lean force goes to particle 1 and its negation to
				// particle 2.
				mForceLean.negate();
				mSystemBike.applyForce(2, mForceLean);
				mForceLean.negate();
				mSystemBike.applyForce(1, mForceLean);
			}
		}
	}

	/**
	 * Example: handling 512 gives (3072 + 1536) >> 10 = 4 and a step of 256, so full lean takes 4
	 * steps; handling 0 gives a step of 170 and handling 1024 a step of 341.
	 */
	protected void cacheBikeParams(int bp) {
		mBikeSpeed = RM.getValue(Res.DATA_BIKE_PARAMS, bp, 4);
		mBikeAccel = RM.getValue(Res.DATA_BIKE_PARAMS, bp, 3);
		mBikeHandling = RM.getValue(Res.DATA_BIKE_PARAMS, bp, 5);

		mLeanStep = 1024 / ((LEANSTEP_MIN + (((1024 - mBikeHandling) * LEANSTEP_SPAN) >> 10)) >> 10);
	}

	protected abstract void changeState(int state);

	/**
	 * Returns the last scored trick index once, then -1 until setCurrentScoreTagTrick scores
	 * another.
	 */
	public int consumeLastTrick() {
		int consumed = mLastTrick;
		mLastTrick = -1;
		return consumed;
	}

	/**
	 * A 50-pixel bar centred at x = 30 shows the lean, 25 pixels per 1024; a second bar shows the
	 * assist cap and factor against 1024 as 50 pixels.
	 */
	public void debugDrawLeanFactor(ITBGraphics g) {
		g.setColor((mWheelieAssistActive)? 0xFFBF3B44 : 0xFF3B86BF);
		g.fillRect(5, 5, 50, 5);
		g.setColor((mWheelieAssistActive)? 0xFFF03390 : 0xFF02BBFF);
		int d = 25*mLeanFactor>>10;
		if(d>0)
			g.fillRect(30, 5, d, 5);
		else if(d<0)
			g.fillRect(30+d,5, -d, 5);
		g.setColor(0xFF880022);
		g.fillRect(5, 15, mWheelieAssistMax*50>>10, 5);
		g.setColor(0xFFFF0033);
		g.fillRect(5, 15, mWheelieAssistFactor*50>>10, 5);
	}

	public void doCrash() {
		changeState(STATE_CRASH);
	}

	/**
	 * Decodes one input word; acceleration must run before balanceAssist, which reads the throttle
	 * it sets, and digital balance before analog so a digital press wins.
	 */
	protected void doSteer(int userInput) {
		// Cleared first so a bike that is not controllable reports no throttle and gets no balance
		// forces.
		mThrottled = 0;

		if (isControllable()) {
			/////////////// HANDLE BIKE CONTROLS //////////////////////////
			handleAccelerationDigital(userInput);
			handleBalanceDigital(userInput);

			// Analog lean is used only when playing a replay whose version has the analog bit.
			if(mReplayStream != null && (this.mReplayVersion & GHOST_VERSION_ANALOG) != 0){
				handleBalanceAnalog(userInput);
			}
			
			balanceAssist();

			/////////////// HANDLE TRICK INPUT ////////////////////////////
			int trick =  (userInput & TRICK_INPUT_MASK) >> TRICK_INPUT_SHIFT;
			// The trick byte holds the animation index plus one, so 0 means no trick and 1 queues
			// animation 0.
			trick -= 1;
			if(trick > -1){
				queueAnimation(trick);
				queueTrick(trick);
			}
		}
	}

	public final void flipTrackerStart() {
		if (!mFlipTrackStarted) {
			// 0xC3 sets bits 0, 1, 6 and 7 as already seen, so the other four octants must still
			// be visited before a flip can count.
			mFlipTrack = 0x000000C3;
			mFlipTrackStarted = true;
		}
	}

	/**
	 * Tracking stays off until flipTrackerStart is called again.
	 */
	protected void flipTrackerStop() {
		mFlipTrack = 0;
		mFlipTrackStarted = false;
	}

	protected int flipTrackerTick() {
		int flips;

		// Counts one flip once FM.countOnes reports at least 8 for the mask; the mask then drops
		// to 0, not 0xC3, so each later flip needs all eight octants again.
		if (mFlipTrackStarted && (FM.countOnes(mFlipTrack) >= 8)) {
			mFlipTrack = 0;
			flips = 1;
		} else {
			flips = 0;
		}

		return flips;
	}

	/**
	 * Ignored until flipTrackerStart, so octants seen before it never count.
	 */
	protected void flipTrackerTrack() {
		if (mFlipTrackStarted) {
			mFlipTrack = (1 << getOctant()) | mFlipTrack;
		}
	}

	public abstract void forceBrake(HeightMap heightmap);

	public int getBigAirTicks() {
		return mBigAirTicks;
	}

	public int getBikeParams() {
		return mBikeParams;
	}

	public int[] getBikeUserData() {
		return mSystemBike.getUserData();
	}

	/**
	 * Called once per update; it recovers from 665 to 1331 in 11 calls at 64 each.
	 */
	public int getBulletTime() {
		if (isTrickInputActive()) {
			mCurrentBulletTime = 665;
		} else if (isTrickActive()) {
			mCurrentBulletTime = 665;
		} else {
			mCurrentBulletTime += BULLETTIME_FADE;
			mCurrentBulletTime = Math.min(mCurrentBulletTime, 1331);
		}

		return mCurrentBulletTime;
	}

	/**
	 * Ticks since the crash started, or 0 after respawnAt has set the start to -1.
	 */
	public int getCrashPain() {
		return mCrashStartTick > 0 ? mPhysicsTicks - mCrashStartTick : 0;
	}

	/**
	 * Positive when x lies ahead of the bike on the x axis.
	 */
	public int getDistance(int x) {
		Point p = Point.getLocal();
		mSystemBike.getPhysicsPosition(p);

		int distance = x - p.x;

		Point.freeLocal(p);

		return distance;
	}

	public int getFarthestJump() {
		return this.mFarthestJump;
	}

	public int getFloatingMultiplier() {
		return mFloatingMultiplier;
	}

	public int getFloatingScore() {
		return mFloatingScore;
	}

	public int getHighestJump() {
		return this.mHighestJump;
	}

	public int getInsanity() {
		return mInsanity;
	}

	public int getLastSettledScore() {
		return mLastSettledScore;
	}

	public int getLongestWheelie() {
		return this.mLongestWheelie;
	}

	/**
	 * A chain of 0 or 1 still multiplies by 1.
	 */
	public int getMultiplier() {

		return mChainLength < 1 ? 1 : mChainLength;
	}

	public int getNitroTicks() {
		return mNitroTicks;
	}

	protected abstract int getPendingAnimation();

	/**
	 * Pass true to read and clear the count, for example when the caller shows the flips.
	 */
	public int getPendingFlips(boolean reset) {

		int flips = this.mPendingFlips;
		if (reset) {
			mPendingFlips = 0;
		}
		return flips;
	}

	public int getPendingInsanity() {
		return this.mPendingInsanity;
	}

	public int getPendingScore() {
		return this.mPendingScore;
	}

	/**
	 * Octant of the vector from particle 2 to particle 1, numbered 0 to 7 as its angle turns from
	 * +x toward +y; (5, -1) gives 7 and (-1, 5) gives 2.
	 */
	protected int getOctant() {
		Point p1, p2;

		int q = 0;

		p1 = Point.getLocal();
		p2 = Point.getLocal();
		mSystemBike.getPhysicsPosition(2, p1);
		mSystemBike.getPhysicsPosition(1, p2);

		int x = p2.x - p1.x;
		int y = p2.y - p1.y;
		Point.freeLocal(p2);
		Point.freeLocal(p1);

		// Ties on the diagonal go to the higher octant within each quadrant, for example (3, 3)
		// gives 1.
		if (x >= 0) {
			if (y >= 0) {
				q = (x > y) ? 0 : 1;
			} else {
				q = (x > -y) ? 7 : 6;
			}
		} else {
			if (y >= 0) {
				q = (-x > y) ? 3 : 2;
			} else {
				q = (-x > -y) ? 4 : 5;
			}
		}

		return q;
	}

	protected abstract int getRagdollAnimation();

	/**
	 * Holds the loaded replay, or after a completed stopRecording the bytes just recorded.
	 */
	public byte[] getReplay() {

		return mReplayData;
	}

	public int getRiderParams() {
		return mRiderParams;
	}

	public int getScore() {
		return mScore;
	}

	public int getScoreFlags() {
		return this.mScoreFlags;
	}

	public char[][] getScoreTagChars() {
		return mScoreTagChars;
	}

	public int[] getScoreTagCharsFrames() {
		return mScoreTagCharsFrame;
	}

	public int getScoreTagCharsLength() {
		return mScoreTagCharsLength;
	}

	public int getScoreTagCharsStart() {
		return mScoreTagCharsStart;
	}

	public int getState() {
		return mState;
	}

	public int getThrottle() {
		return this.mThrottled;
	}

	public int getTimeTicks() {
		return mTimeTicks;
	}

	public int getTrickInputState() {
		return mTrickInputState;
	}

	public int getTrickInputTimeLeft() {
		return FM.clamp(TRICK_INPUT_TICKS - (mInputTicks - mLastTrickInputTick), 0, TRICK_INPUT_TICKS);
	}

	public int[] getTrickList() {
		return mTrickList;
	}

	/**
	 * Reset also clears the wheelie's pending score share, but not mPendingScore itself.
	 */
	public int getWheelieDistance(boolean reset) {
		int distance = mWheelieDistance;
		if (reset) {
			mWheelieDistance = 0;
			mPendingScoreWheelie = 0;
		}
		return distance;
	}

	public boolean hasBigAir() {
		return mHasBigAir;
	}

	public boolean hasPlayback() {
		return mReplayData != null;
	}

	/**
	 * Throttle is in 1024 units: above 0 it drives particle 2 with a force along the direction in
	 * userData 1-2, 0 sets idle friction, and below 0 sets brake friction in userData 5.
	 */
	protected void handleAcceleration(int throttle) {

		int[] userData = mSystemBike.getUserData();

		// Friction is cleared first so only the branch taken this call sets it; accelerating
		// leaves it at 0.
		userData[5] = 0;

		// Counts down each call; a strong push resets it to EFFECT_DUSTTRAIL_LENGTH.
		mShowDustTrail--;

		if (throttle > 0 && isAccelerable() && mSystemBike.isActive()) {
			Point normal = Point.getLocal();
			Point velocity = Point.getLocal();
			mSystemBike.getVelocity(5, velocity);
			normal.set(userData, 1);

			int maxSpeed = mBikeSpeed;
			int maxAcceleration = mBikeAccel;

			// Speed is particle 5's velocity projected onto the drive direction.
			mCurrentSpeed = normal.dot(velocity);

			if (mLeanFactor < 0) {
				// Old replays used a factor that scales from zero, so at lean -512 top speed
				// became 682/1024 of normal; both formulas give 1365 at lean -1024.
				if (mReplayStream != null && (this.mReplayVersion & ~GHOST_VERSION_ANALOG) <= 1) {
					// lean bonus of replays recorded with ghost version 1 or older
					int maxSpeedFactor = ((-mLeanFactor) * 1365) >> 10;
					maxAcceleration = ((((-mLeanFactor) * 1536) >> 10) * maxAcceleration) >> 10;

					maxSpeed = (maxSpeedFactor * maxSpeed) >> 10;
				} else {
					// At full lean back, top speed rises by a third (1365/1024) and acceleration
					// by half (1536/1024).
					int maxSpeedFactor = 1024 + ((-mLeanFactor * LEAN_BONUS_MAXSPEED) >> 10);
					maxAcceleration = ((1024 + ((-mLeanFactor * LEAN_BONUS_ACCEL) >> 10)) * maxAcceleration) >> 10;

					maxSpeed = (maxSpeedFactor * maxSpeed) >> 10;
				}
			}

			// Nitro doubles both limits after the lean bonus.
			if (mNitroTicks > 0) {
				maxAcceleration = (2048 * maxAcceleration) >> 10;
				maxSpeed = (2048 * maxSpeed) >> 10;
			}

			// Acceleration shrinks as speed nears the limit: max 1000, speed 750, accel 400 gives
			// 400*250/1000 = 100, then *1024 >> 10 keeps 100. At the limit it is 0 and above it is
			// negative.
			maxAcceleration *= maxSpeed - mCurrentSpeed;
			maxAcceleration /= maxSpeed;
			maxAcceleration *= throttle;
			maxAcceleration >>= 10;

			if (maxAcceleration > ACCEL_DUST_TRAIL_THRESHOLD) {
				mShowDustTrail = EFFECT_DUSTTRAIL_LENGTH;
			}

			Point force = Point.getLocal();
			force.set(normal.x, normal.y);
			force.scale(maxAcceleration);
			// Applied to particle 2, the same particle that carries the lean force.
			mSystemBike.applyForce(2, force);
			updateDustTrailPosition();

			Point.freeLocal(force);
			Point.freeLocal(velocity);
			Point.freeLocal(normal);
		} else if (throttle == 0) { // idle
			userData[5] = NOTHROTTLE_FRICTION;
		} else if (throttle < 0) { // braking
			userData[5] = DECELERATION_FRICTION;
		}
	}

	/**
	 * Stores the index plus one in the trick byte so that 0 can mean no trick; bits are ORed into
	 * whatever is already there.
	 */
	public void handleAnimationInput(int animationIndex) {
		mPhysicsInputState |= ((animationIndex + 1) << TRICK_INPUT_SHIFT);
	}

	/**
	 * Input in ±1024 is scaled to ±127 (512 becomes 63); Integer.MIN_VALUE becomes -128, the
	 * marker that keeps the current lean.
	 */
	public void handlePhysicsInputAnalogLean(int inputState) {

		if (isControllable()) {
			int physicsAnalogInput = inputState;
			physicsAnalogInput = (physicsAnalogInput == Integer.MIN_VALUE) ? -128 // lean to natural inclination
					: FM.clamp((physicsAnalogInput * 127) >> 10, -127, 127);
			physicsAnalogInput <<= ANALOG_LEAN_DATA_SHIFT;
			physicsAnalogInput &= ANALOG_LEAN_DATA_MASK;
			mPhysicsInputState |= physicsAnalogInput;
		}
	}


	/**
	 * Only the low 8 bits of the digital input fit into the button byte.
	 */
	public void handlePhysicsInputDigital(int physicsDigitalInput) {
		if (isControllable()) {
			mPhysicsInputState |= ((physicsDigitalInput << DIGITAL_INPUT_SHIFT) & DIGITAL_INPUT_MASK);
		}
	}

	/**
	 * Rebuilds the flags from the current state; call it once per update so queryStateTransition
	 * compares consecutive updates.
	 */
	protected void handleStateFlags() {
		mLastStateFlags = mCurrentStateFlags;
		mCurrentStateFlags = 0;

		if (hasBigAir()) {
			mCurrentStateFlags |= STATE_TRANSITION_FLAG_BIGAIR;
		} else if (isGrounded()) {
			mCurrentStateFlags |= STATE_TRANSITION_FLAG_LANDED;
		}

		if (!isGrounded()) {
			mCurrentStateFlags |= STATE_TRANSITION_FLAG_UNGROUNDED;
		}

		// STUNT and STUNT_FINISHED exclusive: exactly one is set each call.
		if (isTrickActive()) {
			mCurrentStateFlags |= STATE_TRANSITION_FLAG_STUNT;
		} else {
			mCurrentStateFlags |= STATE_TRANSITION_FLAG_STUNT_FINISHED;
		}

		if (mState == Bike.STATE_CRASH) {
			mCurrentStateFlags |= STATE_TRANSITION_FLAG_CRASHED;
		}

		// Compared with the score from the previous call, so SCORE_NEW marks the update in which
		// the score rose.
		if (mScore > mLastScore) {
			mCurrentStateFlags |= STATE_TRANSITION_FLAG_SCORE_NEW;
		}

		// Engine sound: acceleration only with the rear wheel grounded and throttle above 0; idle
		// in every other non-crash case; neither while crashed.
		if (isRearGrounded()) {
			mCurrentStateFlags |= STATE_TRANSITION_FLAG_REAR_GROUNDED;
			if (mState != STATE_CRASH) {
				if (getThrottle() > 0) {
					mCurrentStateFlags |= STATE_TRANSITION_ENGINE_ACC_SOUND;
				} else {
					mCurrentStateFlags |= STATE_TRANSITION_ENGINE_IDLE_SOUND;
				}
			}
		} else {
			mCurrentStateFlags |= STATE_TRANSITION_FLAG_REAR_UNGROUNDED;
			if (mState != STATE_CRASH) {
				mCurrentStateFlags |= STATE_TRANSITION_ENGINE_IDLE_SOUND;
			}
		}

		mLastScore = mScore;
	}

	/**
	 * Any call while a trick is possible clears the insanity trick input, even when trickIndex is
	 * negative and nothing is queued.
	 */
	public void handleTrickInputAnalog(int trickIndex) {
		if (isControllable() && isTrickPossible()) {
			if (trickIndex >= 0) {
				mPhysicsInputState |= ((RM.getValue(Res.DATA_TRICKS, trickIndex, 2) + 1) << TRICK_INPUT_SHIFT);
			}
			resetTrickInput();
		}
	}

	/**
	 * Counts every call toward the 30-tick window, so the timeout depends on this being called
	 * once per update.
	 */
	public void handleTrickInputDigital(int physicsDigitalInputMask) {
		if ((physicsDigitalInputMask != 0) && isTrickPossible()) {
			handleTrickInputDigitalInsanity(physicsDigitalInputMask);
		}

		mInputTicks++;
		if ((mTrickInputState == 1) && (mInputTicks - mLastTrickInputTick) >= TRICK_INPUT_TICKS) {
			mTrickInputState = 0;
		}
	}

	/**
	 * Rear contact value above 0 is the same test isRearGrounded uses.
	 */
	public boolean isAccelerable() {
		return (mState == STATE_NORMAL) && (mSystemBike.getUserData()[3] > 0);
	}

	public boolean isControllable() {
		return ((mState == STATE_NORMAL) || (mState == STATE_STUNT));
	}

	public boolean isCrashed() {
		return mState == STATE_CRASH;
	}

	protected boolean isDoingAWheelie() {
		return mWheelieStartX > 0;
	}

	public boolean isFinished() {
		return mState == STATE_FINISHED;
	}

	public boolean isFrontGrounded() {
		return (mSystemBike.isActive()) ? mSystemBike.getUserData()[4] > 0 : false;
	}

	/**
	 * Needs both contact values above GROUNDED_THRESHOLD; an inactive system counts as grounded,
	 * while isRearGrounded and isFrontGrounded report false.
	 */
	public boolean isGrounded() {
		if (mSystemBike.isActive()) {
			int[] userData = mSystemBike.getUserData();
			return userData[3] > GROUNDED_THRESHOLD && userData[4] > GROUNDED_THRESHOLD;
		}
		return true;
	}

	public boolean isNitroActive() {

		return mNitroTicks > 0 && mState != STATE_CRASH;
	}

	/**
	 * Requires a full 1024 insanity, no running nitro, and no big air.
	 */
	public boolean isNitroPossible() {

		return mInsanity >= INSANITY_COST_NITRO && mNitroTicks <= 0 && !hasBigAir();
	}

	/**
	 * True after the end marker or a read error in replay().
	 */
	public boolean isPlaybackFinished() {
		return mReplayTick == Integer.MAX_VALUE;
	}

	public boolean isRearGrounded() {
		return (mSystemBike.isActive()) ? mSystemBike.getUserData()[3] > 0 : false;
	}

	public boolean isRecording() {
		return mRecordStream != null;
	}

	public boolean isScoreTagUpdated() {
		return mScoreTagUpdated;
	}

	public boolean isTrickActive() {
		return mState == STATE_STUNT;
	}

	public boolean isTrickInputActive() {
		return mTrickInputState == 1;
	}

	/**
	 * Tricks need big air, the tricks score flag, and room in the trick queue.
	 */
	public boolean isTrickInputPossible() {
		return hasBigAir() && ((mScoreFlags & SCORE_FLAG_TRICKS) != 0) && mTrickQueueLength < TRICK_QUEUE_MAX;
	}

	public boolean isTrickPossible() {
		return isControllable() && isTrickInputPossible();
	}

	/**
	 * Tests bit trickIndex of mPossibleTricks.
	 */
	public boolean isTrickPossible(int trickIndex) {

		return (this.mPossibleTricks & (1 << trickIndex)) != 0;
	}

	public boolean isVisible() {

		return mVisible;
	}

	/**
	 * Distance along x from where the wheelie began, never negative even if the bike rolls back.
	 */
	protected int measureWheelieDistance() {
		int distance = 0;

		if (isDoingAWheelie()) {
			Point position = Point.getLocal();
			mSystemBike.getPosition(5, position);

			distance = Math.max(0, position.x - mWheelieStartX);
			Point.freeLocal(position);
		}

		return distance;
	}

	/**
	 * True only when the bit was off last time and is on now: LANDED going from 0 to 8 is reported
	 * once, not on the following grounded updates.
	 */
	public boolean queryStateTransition(int flag) {
		return (((mCurrentStateFlags ^ mLastStateFlags) & flag) != 0 && ((mCurrentStateFlags & flag) != 0));
	}

	/**
	 * No fullness check; once ANIMATION_QUEUE_MAX entries are waiting, the tail reaches the head
	 * and the queue reads as empty.
	 */
	public void queueAnimation(int index) {
		mAnimationQueue[mAnimationQueueTail++] = index;
		if (mAnimationQueueTail >= ANIMATION_QUEUE_MAX) {
			mAnimationQueueTail = 0;
		}
	}

	public void queueTrick(int animationIndex) {
		// RM.getLink with column 2 maps the animation index back to a trick index; results outside
		// 0-11 are not queued.
		int trickIndex = RM.getLink(Res.DATA_TRICKS, 2, animationIndex);

		if (trickIndex >= 0 && trickIndex < 12) {
			// Appends after the current entries modulo TRICK_QUEUE_MAX; the length is not capped
			// here.
			int writeAt = (mTrickQueueStart + mTrickQueueLength) % TRICK_QUEUE_MAX;

			mTrickAnimQueue[writeAt] = animationIndex;
			mTrickIdQueue[writeAt] = trickIndex;

			mTrickQueueLength++;
		}
	}

	/**
	 * Writes an entry when recording starts, when the input word changes, or after 255 quiet ticks
	 * so every delta fits in one byte; 600 unchanged ticks produce repeat entries at 255 and 510.
	 */
	protected void record() {

		int delta = mPhysicsTicks - mReplayTick;

		if (mPhysicsTicks == 0 || (mPhysicsInputState != mLastPhysicsInputState) || delta >= 255) {
			try {

				mReplayTick = mPhysicsTicks;

				// No delta byte for the first entry, since replay() reads the input bytes first
				// and then the delta to the next entry.
				if (delta != 0) {
					mRecordStream.writeByte(delta);
				}

				// Only the button and trick bytes are written; recordings carry no lean byte and
				// GHOST_VERSION has no analog bit.
				mRecordStream.writeByte((mPhysicsInputState & DIGITAL_INPUT_MASK) >> DIGITAL_INPUT_SHIFT);
				mRecordStream.writeByte(mPhysicsInputState & TRICK_INPUT_MASK);
			} catch (Exception e) {
				Debug.log(e.toString());

				Debug.log("while recording replay");
			}

			// Updated even after a write error, so a failed entry is not retried.
			mLastPhysicsInputState = mPhysicsInputState;
		}
	}

	/**
	 * Reads the next entry once its tick is due; each entry is an optional lean byte, the button
	 * byte, the trick byte, and then the delta to the next entry.
	 */
	public void replay() {

		if (mReplayTick <= mPhysicsTicks) {
			try {
				// The previous word is kept so a resumed replay can carry on from the last real
				// input instead of the end marker.
				mLastPhysicsInputState = mPhysicsInputState;
				mPhysicsInputState = 0;

				if ((this.mReplayVersion & GHOST_VERSION_ANALOG) != 0){
					mPhysicsInputState |= (mReplayStream.readByte() & 0xff) << ANALOG_LEAN_DATA_SHIFT;
				}

				mPhysicsInputState |= mReplayStream.readUnsignedByte() << DIGITAL_INPUT_SHIFT;
				mPhysicsInputState |= mReplayStream.readUnsignedByte();		

				// The test compares the whole word, including any lean bits ORed in above.
				if (mPhysicsInputState == 0xffff) { // 2x byte 255 marks the end of the replay
					// When resuming, reaching the end hands control back to live play and ends the
					// loop in resumeFromReplay; for a ghost it finishes the bike and freezes the
					// replay.
					if (mIsResumingReplay) {
						mIsResumingReplay = false;
						mPhysicsInputState = mLastPhysicsInputState;

						stopPlayBack();
					} else {
						setFinished();

						mReplayTick = Integer.MAX_VALUE;
					}
				} else {
					// The delta is added to the due tick, not to mPhysicsTicks, so entries stay at
					// their recorded ticks.
					mReplayTick += mReplayStream.readUnsignedByte();
				}
			} catch (Exception e) {
				// Any read error, such as running out of bytes, ends the replay in
				// STATE_REPLAY_FINISHED.
				mReplayTick = Integer.MAX_VALUE;
				changeState(STATE_REPLAY_FINISHED);
			}
		}
	}

	public void resetFloatingScore() {
		mFloatingMultiplier = 0;
		mFloatingScore = 0;
	}

	/**
	 * Clearing the wheelie start also ends any running wheelie.
	 */
	protected void resetPendingScore() {
		mPendingInsanity = 0;
		mPendingScore = 0;
		mWheelieStartX = 0;
	}

	public void resetTrickInput() {
		mNumTrickInputs = 0;
		mTrickInputActive = 0;
		mLastInput = 0;
		// Integer.MAX_VALUE as the last press tick keeps the trick-input window closed.
		mLastTrickInputTick = Integer.MAX_VALUE;
		mTrickInputState = 0;
	}

	/**
	 * Resets control, trick and score state, rebuilds the physics system, puts it at x with its
	 * tilt matched to the ground slope, lifts it onto the ground, then enters STATE_NORMAL and
	 * runs one tick.
	 */
	public void respawnAt(int x, HeightMap heightmap) {

		mLeanFactor = 0;
		mWheelieAssistFactor = 0;
		mPendingFlips = 0;

		mCrashStartTick = -1;

		mAnimationQueueHead = mAnimationQueueTail = 0;
		mTrickQueueLength = mTrickQueueStart = 0;
		mCurrentBulletTime = 1331;

		flipTrackerStop();
		resetPendingScore();
		resetTrickInput();

		// The system is rebuilt from its own index and handle, so all earlier motion is dropped.
		mSystemBike.init(Res.DATA_PHYSICS_SYSTEMS_2D, mSystemBike.getIdx(), mSystemBike.getHandle());
		int[] userData = mSystemBike.getUserData();

		// Contacts, direction and friction are cleared before the first tick.
		userData[3] = userData[4] = userData[1] = userData[2] = userData[5] = 0;

		mSystemBike.moveTo(x, 0);

		Point p1 = Point.getLocal();
		Point p2 = Point.getLocal();

		// Particles 5 and 4 are placed on the height map below them; their difference gives the
		// slope the bike is turned to.
		mSystemBike.getPhysicsPosition(5, p2);
		mSystemBike.getPhysicsPosition(4, p1);

		int p2R = 0;
		int p1R = 0;

		if (heightmap != null) {
			p2R = heightmap.getAt(p2.x);
			p1R = heightmap.getAt(p1.x);
		}

		p2.y = p2R;
		p1.y = p1R;
		Point orientation = Point.getLocal();

		orientation.setDiff(p1, p2);
		orientation.unit();
		mSystemBike.setOrientation(orientation);

		Point.freeLocal(orientation);

		// Positions are read again after the turn because turning moved the particles.
		mSystemBike.getPhysicsPosition(5, p2);
		mSystemBike.getPhysicsPosition(4, p1);

		p2R = 0;
		p1R = 0;

		if (heightmap != null) {
			p2R = heightmap.getAt(p2.x) - p2.y;
			p1R = heightmap.getAt(p1.x) - p1.y;
		}

		// Raised by the larger gap so neither particle ends up below the ground; with no height
		// map both gaps are 0.
		mSystemBike.move(0, Math.max(p2R, p1R));
		// Clearing motion after the move keeps the teleport from being taken as velocity.
		mSystemBike.freezeKinematics();

		Point.freeLocal(p2);
		Point.freeLocal(p1);

		mShowDustTrail = 0;
		mNitroTicks = 0;

		changeState(STATE_NORMAL);

		tick(heightmap);
	}

	/**
	 * Replays a recorded run tick by tick up to its end marker and then continues recording from
	 * that point, so the new recording starts with the old one.
	 */
	public void resumeFromReplay(byte[] replay, HeightMap hm) {

		mIsResumingReplay = true;
		mReplayData = replay;

		// Header offset 28 is the ghost version.
		this.mReplayVersion = RM.getIntFromBytes(mReplayData, 28);

		startPlayBack();

		// The loop ends only when replay() meets the end marker and clears mIsResumingReplay.
		while (mIsResumingReplay) {
			tick(hm);
		}

		mPhysicsInputState = mLastPhysicsInputState;

		mReplayData = null;

		// continue recording from the replayed data
		mRecordData = new ByteArrayOutputStream();
		// The old bytes, header included, are copied, and the last live input is written as the
		// next entry.
		mRecordStream = new DataOutputStream(mRecordData);

		try {
			mRecordStream.write(replay, 0, replay.length - 2); // without the 2-byte end marker
			mRecordStream.writeByte((mPhysicsInputState & DIGITAL_INPUT_MASK) >> DIGITAL_INPUT_SHIFT);
			mRecordStream.writeByte(mPhysicsInputState & TRICK_INPUT_MASK);
		}
		catch (Exception e) {
			Debug.log(e);
		}
	}

	/**
	 * Counts down each tag's frames; the oldest is dropped at -1 while more than one remains, and
	 * a lone last tag stays until the bike is grounded.
	 */
	public void scoreTagsUpdate() {
		int start = mScoreTagCharsStart;
		for (int i = 0; i < mScoreTagCharsLength; i++) {

			// Adding SCORE_TAGS_MAX before the modulo keeps the slot from going negative.
			int slot = ((start + i) + SCORE_TAGS_MAX) % SCORE_TAGS_MAX;
			if (mScoreTagCharsFrame[slot] > -1) {
				mScoreTagCharsFrame[slot]--;
			}
		}

		if (mScoreTagCharsLength > 1) {

			if (mScoreTagCharsFrame[start] == -1) {
				mScoreTagCharsLength--;
				mScoreTagCharsStart++;
				if (mScoreTagCharsStart >= SCORE_TAGS_MAX) {
					mScoreTagCharsStart = 0;
				}
			}
		} else if ((mScoreTagCharsLength == 1) && (isGrounded())) {
			mScoreTagCharsLength = 0;
			mScoreTagCharsStart = 0;
		}
	}

	/**
	 * Scores everything still pending at once; tickScore does no further scoring after this.
	 */
	public void setCrossedFinishLine() {
		mCrossedFinishLine = true;
		settleScore();
	}

	/**
	 * Tricks 0-3, 4-7 and 8-11 fall in tiers 1, 2 and 3; a trick whose pending count is already
	 * above zero scores half, so a repeat of trick 5 gives 7500 and 384 insanity.
	 */
	protected void setCurrentScoreTagTrick() {
		if ((mScoreFlags & SCORE_FLAG_TRICKS) != 0) {
			int pScore = 0;
			int pInsanity = 0;

			switch (mActiveTrick / 4) {
			case 0:
				pInsanity += INSANITY_LEVEL_1;
				pScore += SCORE_LEVEL_1;
				break;
			case 1:
				pInsanity += INSANITY_LEVEL_2;
				pScore += SCORE_LEVEL_2;
				break;
			case 2:
				pInsanity += INSANITY_LEVEL_3;
				pScore += SCORE_LEVEL_3;
				break;
			}

			if (mTrickListPending[mActiveTrick] > 0) { // repeated trick gets a malus
				pScore = (pScore * SCORE_MALUS) >> 10;
				pInsanity = (pInsanity * INSANITY_MALUS) >> 10;
			}

			// Counts each use; settleScore copies these counts into mTrickList.
			mTrickListPending[mActiveTrick]++;
			mPendingScore += pScore;
			mPendingInsanity += pInsanity;

			// Debug output only for live play, not replays.
			if (mReplayStream == null) {
				Debug.log("****************************");
				Debug.log("*** scored " + pScore + " from " + Text.t(RM.getValue(Res.DATA_TRICKS,
						mActiveTrick, 0)));
				Debug.log("****************************");
			}
		}

		// The tag is shown even when tricks are not scored.
		setScoreTag(sScoreTagCharsTricks[mActiveTrick]);
		mLastTrick = mActiveTrick;
	}

	public void setFinished() {
		if (mState != STATE_FINISHED) {
			changeState(STATE_FINISHED);
		}
	}

	/**
	 * Range 0 to 0x800, which is two full insanity levels.
	 */
	public void setInsanity(int insanity) {
		this.mInsanity = FM.clamp(insanity, 0, 0x800);
	}

	/**
	 * Header offsets 4 and 8 are the bike and rider params and 28 the version, matching what
	 * startRecording and stopRecording write.
	 */
	protected void setReplay(byte[] data) {
		mReplayData = data;

		if (mReplayData != null) {

			mBikeParams = RM.getIntFromBytes(mReplayData, 4);
			mRiderParams = RM.getIntFromBytes(mReplayData, 8);

			this.mReplayVersion = RM.getIntFromBytes(data, 28);

			cacheBikeParams(mBikeParams);

			// Skins from the tables are used only when none were set, so an earlier setSkin wins.
			if (mBikeSkin < 0) {
				mBikeSkin = RM.getValue(Res.DATA_BIKE_PARAMS, mBikeParams, 1);
				mRiderSkin = RM.getValue(Res.DATA_CHARACTER_PARAMS, mRiderParams, 0);
			}
		}
	}

	public void setScoreFlags(int flags) {
		this.mScoreFlags = flags;
	}

	/**
	 * Appends a tag to the ring; each new tag lasts at least SCORE_TAG_FRAMES and at least one
	 * frame longer than the one before it, so tags expire in order.
	 */
	private void setScoreTag(char[] letters) {
		mScoreTagCharsLength++;
		int slot = ((mScoreTagCharsStart + mScoreTagCharsLength - 1) + SCORE_TAGS_MAX) % SCORE_TAGS_MAX;

		mScoreTagChars[slot] = letters;
		// With the ring full the oldest tag is dropped: the start moves forward and its frame
		// count is set to -1.
		if (mScoreTagCharsLength > SCORE_TAGS_MAX) {
			mScoreTagCharsLength = SCORE_TAGS_MAX;

			mScoreTagCharsStart++;
			if (mScoreTagCharsStart >= SCORE_TAGS_MAX) {
				mScoreTagCharsStart = 0;
			}
			mScoreTagCharsFrame[mScoreTagCharsStart] = -1;

			mScoreTagCharsFrame[slot] = Math.max(SCORE_TAG_FRAMES, mScoreTagCharsFrame[((mScoreTagCharsStart
					+ mScoreTagCharsLength) - 2 + SCORE_TAGS_MAX) % SCORE_TAGS_MAX] + 1);
		} else {
			if (mScoreTagCharsLength == 1) {
				// First tag: previous at 1 gives max(3, 2) = 3 frames; with the previous at 4, the
				// next gets 5.
				mScoreTagCharsFrame[slot] = SCORE_TAG_FRAMES;
			} else {
				mScoreTagCharsFrame[slot] = Math.max(SCORE_TAG_FRAMES, mScoreTagCharsFrame[((mScoreTagCharsStart
						+ mScoreTagCharsLength) - 2 + SCORE_TAGS_MAX) % SCORE_TAGS_MAX] + 1);
			}
		}

		mScoreTagUpdated = true;
	}

	public void setSkin(int bike, int rider) {
		mBikeSkin = bike;
		mRiderSkin = rider;
	}

	public void setUnlockedTricks(int unlocked) {
		this.mUnlockedTricks = unlocked;
	}

	public abstract void setVisible(boolean visible);

	/**
	 * Ends any stunt, then moves pending insanity and score into the totals and shows the amount
	 * as the floating score.
	 */
	protected void settleScore() {

		if (mActiveTrick >= 0) {
			changeState(STATE_NORMAL);

			mActiveTrick = -1;
			mActiveAnimation = -1;
			mActiveAnimationFlags = 0;
		}

		//*********** INSANITY *****************

		mInsanity += mPendingInsanity;

		//*************** SCORE *****************
		int settledScore = mPendingScore;

		mFloatingScore = settledScore;
		mLastSettledScore = mPendingScore;
		mScore += settledScore;

		// Only indices 0-11 are copied; the flip entries at 12 and 13 reach mTrickList only
		// through this copy, so they are not carried.
		System.arraycopy(mTrickListPending, 0, mTrickList, 0, 12);

		// Clears pending values and stops flip tracking, so a new jump starts from nothing.
		resetPendingScore();
		flipTrackerStop();
	}

	public void startPlayBack() {
		if (hasPlayback()) {
			mReplayStream = RM.getDataInput(mReplayData);
			mPhysicsTicks = 0;
			try {
				// Skips the eight-int header (8 << 2 = 32 bytes) so the first read is the first
				// entry.
				RM.skipBytes(mReplayStream, 8 << 2);
			}
			catch (Exception e) {
				Debug.log(e);
			}
		}
	}

	/**
	 * Header: flag, bike params, rider params, then five zero ints that stopRecording later fills
	 * with time, score, farthest jump, highest jump and version.
	 */
	public void startRecording(int flag) {
		mPhysicsTicks = 0;

		mRecordData = new ByteArrayOutputStream();
		mRecordStream = new DataOutputStream(mRecordData);
		try {
			mRecordStream.writeInt(flag);
			mRecordStream.writeInt(mBikeParams);
			mRecordStream.writeInt(mRiderParams);

			for (int i = 0; i < 5; i++) {
				mRecordStream.writeInt(0);
			}
		}
		catch (Exception e) {
			Debug.log(e);
		}

	}

	public void startTrickInput() {
		mTrickInputActive = 30;
	}

	public void stopPlayBack() {
		if (hasPlayback()) {
			RM.closeInputStream(mReplayStream);
		}
		mReplayStream = null;
	}

	public void stopRecording(boolean cancel) {

		if (mRecordStream != null) {

			// 0xffff gives two 255 bytes, which replay() reads as the end; it differs from any
			// earlier word, so record() always writes it.
			mPhysicsInputState = 0xffff; // end-of-replay marker
			record();

			RM.closeOutputStream(mRecordStream);

			if (cancel) {
				mRecordData = null;
			} else {
				mReplayData = mRecordData.toByteArray();

				// Header fields are patched into the finished bytes at offsets 12 to 28.
				RM.writeIntToBytes(mReplayData, 12, getTimeTicks());
				RM.writeIntToBytes(mReplayData, 16, mScore);
				RM.writeIntToBytes(mReplayData, 20, mFarthestJump);
				RM.writeIntToBytes(mReplayData, 24, mHighestJump);
				RM.writeIntToBytes(mReplayData, 28, mGhostVersion);
			}

			mRecordStream = null;
			mRecordData = null;
		}
	}

	public void stopTrickInputUnlessStarted() {
		mTrickInputActive--;
	}

	public abstract void tick(HeightMap heightmap);

	/**
	 * Runs the per-update scoring: flips in big air, wheelies, settling on landing, and keeping
	 * insanity and pending insanity within 0x800.
	 */
	protected void tickScore() {
		mScoreTagUpdated = false;

		// Scoring stops once past the finish line or crashed.
		if (mCrossedFinishLine || isCrashed()) {
			return;
		}

		// Big air cancels a wheelie and counts flips; the tracker still runs when flips are not
		// scored.
		if (hasBigAir()) {
			mWheelieStartX = 0;// no wheelie. cancel it.
			int flips = flipTrackerTick();
			if ((mScoreFlags & SCORE_FLAG_FLIPS) != 0) {
				tickScoreFlips(flips);
			}
		}

		if ((mScoreFlags & SCORE_FLAG_WHEELIES) != 0) {
			tickScoreWheelie();
		}

		// landed
		if (queryStateTransition(STATE_TRANSITION_FLAG_LANDED)) {
			// Settles on the update the LANDED flag turns on, so handleStateFlags must have run
			// first.
			settleScore();
		}

		if (mInsanity > 0x800) {
			mInsanity = 0x800;
		}

		// Pending insanity is cut to the room left: insanity 1800 with 400 pending keeps 248.
		int insanityRoom = 0x800 - mInsanity;
		if (mPendingInsanity > insanityRoom) {
			mPendingInsanity = insanityRoom;
		}
	}

	/**
	 * Score per flip is 2500, or 1 when only flips are scored; with tricks scored, insanity is 128
	 * plus 128 per pending flip, so the first flip gives 256 and the second 384.
	 */
	private void tickScoreFlips(int flips) {
		if (flips > 0) {
			mPendingFlips += flips;

			int pScore = 0;

			if (mScoreFlags == SCORE_FLAG_FLIPS) {
				// when only flips are scored, each flip counts a single point
				pScore += flips;
			} else{
				pScore += SCORE_FLIP * flips;
				
			}
			mPendingScore += pScore;

			if ((mScoreFlags & SCORE_FLAG_TRICKS) != 0) {

				int pInsanity = INSANITY_PER_FLIP + (mPendingFlips * INSANITY_PER_FLIPCOUNT);

				mPendingInsanity += pInsanity;
			}

			if (mReplayStream == null) {
				Debug.log("****************************");
				Debug.log("*** scored 2500 by doing a flip");
				Debug.log("****************************");
			}

			// Flips one to five use their own tags; the sixth and later share the last tag with
			// the count written in as a digit.
			int tagFlipsIndex = Math.min((mPendingFlips - 1), SCORE_TAG_FLIPS - 1);
			char[] tagFlips = sScoreTagCharsFlips[tagFlipsIndex];

			if (tagFlipsIndex == SCORE_TAG_FLIPS - 1) {
				// This writes into the shared static array, so every holder of that tag sees the
				// new digit.
				tagFlips[sFlipTagNumberPos] = (char) ('0' + mPendingFlips);
			}

			setScoreTag(tagFlips);

			// Index 12 counts all flips, and index 13 keeps the most flips seen while pending.
			mTrickListPending[Bike.TRICKLIST_FLIPS]++;

			if (mPendingFlips > mTrickListPending[Bike.TRICKLIST_MULTIFLIP]) {
				mTrickListPending[Bike.TRICKLIST_MULTIFLIP] = mPendingFlips;
			}
		}
	}

	/**
	 * Each tick over the threshold adds score, and one wheelie tag stays visible while it
	 * continues.
	 */
	private void tickScoreWheelie() {
		if (isDoingAWheelie()) {
			// Shifted right by 6: a raw distance of 6400 becomes 100.
			mWheelieDistance = measureWheelieDistance() >> 6;
			if (mWheelieDistance > mLongestWheelie) {
				mLongestWheelie = mWheelieDistance;
			}

			if (mWheelieDistance > WHEELIE_THRESHOLD) {
				// Distance 100 gives (5000 >> 10) + 50 = 54, rounded down to 50; distance 1024
				// gives 100.
				int wscore = (((mWheelieDistance * SCORE_WHEELIE_PERTICK_DISTANCE) >> 10) + SCORE_WHEELIE_PERTICK_BASE);
				wscore = (wscore / 5) * 5;// round down to a multiple of 5
				mPendingScoreWheelie += wscore;
				mPendingScore += wscore;

				int newestSlot = (((mScoreTagCharsStart + mScoreTagCharsLength) - 1) + SCORE_TAGS_MAX) % SCORE_TAGS_MAX;

				// Reference comparison: if the newest tag is already the wheelie tag, only its
				// frame count is renewed, so repeat ticks do not fill the ring.
				if (mScoreTagChars[newestSlot] != sScoreTagCharsWheelie) {
					setScoreTag(sScoreTagCharsWheelie);
				} else {
					mScoreTagCharsFrame[newestSlot] = 1;
				}

				if ((mScoreFlags & SCORE_FLAG_TRICKS) != 0) {
					mPendingInsanity += INSANITY_PERTICK_WHEELIE;
				}
			}
		}
	}

	protected abstract void updateDustTrailPosition();

}
