package game3d;

import core.Matrix33;
import core.Point;
import core.Point3D;
import core.RM;
import core.math.FM;

import game.Bike;
import game.HeightMap;

import game3d.physics.VerletSystemRenderExtension2d3d;

import render3d.IRenderer;

import resources.Res;

import verletphysics2d.VerletSystem2d;
import verletphysics3d.VerletSystem3d;

/**
 * The bike of the 3D game. While riding, the bike and rider are the 2D system of table 327 row 0
 * (particles: 0 body, 1 handlebar, 2 seat, 3 rider's head, 4 front hub, 5 rear hub); the rider
 * (3D system 0 of table 326) and the crash body (3D system 1) are posed on it each step. A crash
 * throws them off and simulates them until the crash body rests; Game3d then respawns the bike.
 */
public class Bike3d extends Bike {

	private static final int SYSTEM_RAGDOLL = 0;
	private static final int SYSTEM_CRASH = 1;

	// rows of DATA_CAMERAS
	private static final int CAMERA_RIDE = 0;
	private static final int CAMERA_AIR = 1;
	private static final int CAMERA_CRASH = 2;
	private static final int CAMERA_FINISH = 3;

	private static final int PARTICLE_BODY = 0;
	private static final int PARTICLE_HEAD = 3;
	private static final int PARTICLE_FRONT = 4;
	private static final int PARTICLE_REAR = 5;

	private static final int BIGAIR_MIN_TICKS = 3;
	private static final int HEAD_CLEARANCE = 1500;
	private static final int WHEELIE_MIN_TICKS = 3;
	private static final int TRICK_STEP = 128; // a trick takes 8 steps
	private static final int BIGAIR_TRICK_WINDOW = 6 * TRICK_STEP;
	private static final int FORCE_BRAKE_MAX_TICKS = 100;
	private static final int RIDER_THROW = 1200;

	private VerletSystem3d mSystemRagdoll;
	private VerletSystem3d mSystemCrash;
	private int[] mUserData = new int[7];

	private int mBikeScene;
	private int mRagdollScene;
	private int mCrashScene;

	private int mAirTicks;
	private int mJumpStartX;
	private int mJumpHeight;
	private int mTrickProgress;
	private int mCrashPosition;
	private int mForceBrakeTicks;
	private int mRagdollAnimation = -1;
	private Point3D mDustTrail = new Point3D();

	public Bike3d() {
		mSystemBike = new VerletSystem2d();
		mSystemRagdoll = new VerletSystem3d();
		mSystemCrash = new VerletSystem3d();
		mSystemBike.setUserData(mUserData);
		mSystemRagdoll.setUserData(mUserData);
		mSystemCrash.setUserData(mUserData);
	}

	/**
	 * A live bike: index in Game.mBikes, the physics handle, the rows of DATA_BIKE_PARAMS and
	 * DATA_CHARACTER_PARAMS.
	 */
	public Bike3d(int index, IRenderer renderer, int handle, int bikeParams, int riderParams) {
		this();
		mBikeParams = bikeParams;
		mRiderParams = riderParams;
		cacheBikeParams(bikeParams);
		setSkin(RM.getValue(Res.DATA_BIKE_PARAMS, bikeParams, 1), RM.getValue(Res.DATA_CHARACTER_PARAMS, riderParams, 0));
		create(index, renderer, handle);
	}

	public void setReplay(byte[] data, int index, IRenderer renderer, int handle) {
		setReplay(data);
		create(index, renderer, handle);
	}

	private void create(int index, IRenderer renderer, int handle) {
		mUserData[0] = index;
		mSystemBike.init(Res.DATA_PHYSICS_SYSTEMS_2D, 0, handle);
		mSystemRagdoll.init(Res.DATA_PHYSICS_SYSTEMS_3D, SYSTEM_RAGDOLL);
		mSystemCrash.init(Res.DATA_PHYSICS_SYSTEMS_3D, SYSTEM_CRASH);

		mBikeScene = createScene(renderer, Res.DATA_BIKE_VPARTS_2D);
		mRagdollScene = createScene(renderer, Res.DATA_RAGDOLL_VPARTS_3D);
		mCrashScene = createScene(renderer, Res.DATA_CRASH_VPARTS_3D);
	}

	private static int createScene(IRenderer renderer, int vparts) {
		int count = RM.getHeight(vparts);
		int scene = renderer.createScene(count, 0, 1);
		for (int i = 0; i < count; i++) {
			renderer.setObject(scene, i, RM.getValue(vparts, i, 0));
		}
		return scene;
	}

	protected void changeState(int state) {
		mState = state;

		if (state == STATE_CRASH) {
			mCrashStartTick = mPhysicsTicks;
			Point p = Point.getLocal();
			mSystemBike.getPhysicsPosition(p);
			mCrashPosition = p.x;
			Point.freeLocal(p);

			mActiveTrick = -1;
			mActiveAnimation = -1;
			mTrickQueueLength = 0;
			mWheelieStartX = 0;

			// the rider is thrown forward and up
			placeBodies(RIDER_THROW);
		}
	}

	/**
	 * Poses the rider and the crash body on the bike, moving with it; the rider gets throw more
	 * speed up and a quarter more forward.
	 */
	private void placeBodies(int throwSpeed) {
		Point origin = Point.getLocal();
		Point v = Point.getLocal();
		mSystemBike.getPhysicsPosition(PARTICLE_BODY, origin);
		mSystemBike.getVelocity(PARTICLE_BODY, v);
		Point axis = mSystemBike.getOrientation();

		mSystemCrash.place(origin, axis, v.x, v.y);
		if (throwSpeed != 0) {
			v.set(v.x + (v.x >> 2), v.y + throwSpeed);
		}
		mSystemRagdoll.place(origin, axis, v.x, v.y);

		Point.freeLocal(v);
		Point.freeLocal(origin);
	}

	/**
	 * Brakes hard until the bike stands, then stops its system and finishes.
	 */
	public void forceBrake(HeightMap heightmap) {
		if (mState == STATE_FINISHED || !mSystemBike.isActive()) {
			return;
		}
		mUserData[5] = DECELERATION_FRICTION;

		Point v = Point.getLocal();
		mSystemBike.getVelocity(PARTICLE_REAR, v);
		if ((Math.abs(v.x) + Math.abs(v.y) < FORCE_BRAKE_THRESHOLD && isGrounded())
				|| ++mForceBrakeTicks > FORCE_BRAKE_MAX_TICKS) {
			mSystemBike.freezeKinematics();
			mSystemBike.deactivate();
			changeState(STATE_FINISHED);
		} else {
			for (int i = mSystemBike.getNumParts() - 1; i >= 0; i--) {
				mSystemBike.getVelocity(i, v);
				v.scale(FORCE_BRAKE_FACTOR);
				mSystemBike.applyForce(i, v);
			}
		}
		Point.freeLocal(v);
	}

	protected int getPendingAnimation() {
		if (!animationsQueued()) {
			return -1;
		}
		int animation = mAnimationQueue[mAnimationQueueHead++];
		adjustAnimationQueueHead();
		return animation;
	}

	protected int getRagdollAnimation() {
		return mRagdollAnimation;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
		mSystemBike.setVisible(visible);
		mSystemRagdoll.setVisible(visible);
		mSystemCrash.setVisible(visible);
	}

	public void setOffsetZ(int z) {
		mUserData[6] = z;
	}

	/**
	 * One physics step: input (replayed or live, recorded), steering, the bike's system or, after
	 * a crash, the thrown bodies; then air, jumps, tricks, wheelies, crashes and the score.
	 */
	public void tick(HeightMap heightmap) {
		if (mState == STATE_CRASH) {
			mSystemRagdoll.tick();
			mSystemCrash.tick();
			// Game3d answers the crash body's rest with respawnAt, which has run this step.
			if (mState != STATE_CRASH) {
				return;
			}
		}

		if (mReplayStream != null) {
			replay();
		}
		if (!mCrossedFinishLine) {
			doSteer(mPhysicsInputState);
		}
		if (isRecording()) {
			record();
		}
		if (mReplayStream == null) {
			mPhysicsInputState = 0;
		}

		if (mState != STATE_CRASH && mSystemBike.isActive()) {
			mSystemBike.tick();
			placeBodies(0);
			tickAir(heightmap);
		}

		handleStateFlags();
		tickScore();

		mPhysicsTicks++;
		if (!mCrossedFinishLine) {
			mTimeTicks++;
		}
	}

	private static int groundAt(HeightMap heightmap, int x) {
		return (heightmap != null) ? heightmap.getAt(x) : 0;
	}

	private void tickAir(HeightMap heightmap) {
		boolean rear = mUserData[3] > 0;
		boolean front = mUserData[4] > 0;
		Point p = Point.getLocal();
		mSystemBike.getPhysicsPosition(PARTICLE_BODY, p);
		int clearance = p.y - groundAt(heightmap, p.x);

		if (!rear && !front) {
			if (mAirTicks++ == 0) {
				mJumpStartX = p.x;
				mJumpHeight = 0;
			}
			mJumpHeight = Math.max(mJumpHeight, clearance);
			// big air is a jump that leaves some steps to start a trick
			if (!mHasBigAir && mAirTicks >= BIGAIR_MIN_TICKS && getTrickTimeLeft(heightmap) >= BIGAIR_TRICK_WINDOW) {
				mHasBigAir = true;
				mBigAirTicks = 0;
				flipTrackerStart();
			}
		} else {
			if (mHasBigAir) {
				mHighestJump = Math.max(mHighestJump, mJumpHeight);
				mFarthestJump = Math.max(mFarthestJump, p.x - mJumpStartX);
				// a trick not nearly done when the wheels touch down throws the rider off
				if (mActiveTrick >= 0) {
					if (mTrickProgress >= TRICK_FINISHED_THRESHOLD) {
						finishTrick();
					} else {
						doCrash();
					}
				}
				mTrickQueueLength = 0;
				mHasBigAir = false;
			}
			mAirTicks = 0;
		}

		if (mHasBigAir) {
			mBigAirTicks++;
			flipTrackerTrack();
		}

		if (mActiveTrick >= 0) {
			mTrickProgress += TRICK_STEP;
			if (mTrickProgress >= 1024) {
				finishTrick();
			}
		} else if (mTrickQueueLength > 0 && mHasBigAir && mState == STATE_NORMAL && getTrickTimeLeft(heightmap) >= 0) {
			mActiveTrick = mTrickIdQueue[mTrickQueueStart];
			mActiveAnimation = mTrickAnimQueue[mTrickQueueStart];
			mTrickQueueStart = (mTrickQueueStart + 1) % TRICK_QUEUE_MAX;
			mTrickQueueLength--;
			mTrickProgress = 0;
			changeState(STATE_STUNT);
		}

		// a wheelie runs while the rear wheel is down and the front one has been up a while
		if (rear && mUserData[4] <= -WHEELIE_MIN_TICKS && isControllable()) {
			if (mWheelieStartX == 0) {
				Point w = Point.getLocal();
				mSystemBike.getPosition(PARTICLE_REAR, w);
				mWheelieStartX = Math.max(1, w.x);
				Point.freeLocal(w);
			}
		} else {
			mWheelieStartX = 0;
		}

		// the head on the ground, or the bike upside down on it, is a crash
		if (isControllable() && !mCrossedFinishLine) {
			Point head = Point.getLocal();
			mSystemBike.getPhysicsPosition(PARTICLE_HEAD, head);
			if (head.y - groundAt(heightmap, head.x) < HEAD_CLEARANCE || (head.y < p.y && (rear || front))) {
				doCrash();
			}
			Point.freeLocal(head);
		}
		Point.freeLocal(p);
	}

	/**
	 * The progress (1024 = one trick) left over when a trick started now is nearly done at the
	 * touchdown; negative when it would not be.
	 */
	private int getTrickTimeLeft(HeightMap heightmap) {
		return (getAirTime(heightmap) - 1) * TRICK_STEP - TRICK_FINISHED_THRESHOLD;
	}

	/**
	 * Steps until a wheel falls to the ground under the point where it would come down, under the
	 * bike system's gravity.
	 */
	private int getAirTime(HeightMap heightmap) {
		Point p = Point.getLocal();
		Point v = Point.getLocal();
		long g = RM.getValue(Res.DATA_PHYSICS_SYSTEMS_2D, mSystemBike.getIdx(), 2);
		int air = Integer.MAX_VALUE;
		for (int wheel = PARTICLE_FRONT; wheel <= PARTICLE_REAR; wheel++) {
			mSystemBike.getPhysicsPosition(wheel, p);
			mSystemBike.getVelocity(wheel, v);
			int t = 0;
			for (int i = 0; i < 2; i++) {
				long h = Math.max(0, p.y - groundAt(heightmap, p.x + v.x * t));
				// t = (vy + sqrt(vy * vy + 2 * g * h)) / g; sqrt64 is a fixed point root, 32 times the integer one
				t = (int) ((v.y + (FM.sqrt64((long) v.y * v.y + 2 * g * h) >> 5)) / g);
			}
			air = Math.min(air, t);
		}
		Point.freeLocal(v);
		Point.freeLocal(p);
		return air;
	}

	private void finishTrick() {
		setCurrentScoreTagTrick();
		mActiveTrick = -1;
		mActiveAnimation = -1;
		changeState(STATE_NORMAL);
	}

	protected void updateDustTrailPosition() {
		Point p = Point.getLocal();
		mSystemBike.getPhysicsPosition(PARTICLE_REAR, p);
		mDustTrail.set(p.x, p.y, mUserData[6]);
		Point.freeLocal(p);
	}

	public boolean getDustTrailPosition(Point3D out) {
		out.set(mDustTrail);
		return mShowDustTrail > 0 && mState == STATE_NORMAL;
	}

	public boolean getVelocity(Point3D out) {
		Point v = Point.getLocal();
		mSystemBike.getVelocity(PARTICLE_BODY, v);
		out.set(v.x, v.y, 0);
		Point.freeLocal(v);
		return mSystemBike.isActive() && !isCrashed();
	}

	public int suggestCamera(int set, HeightMap heightmap) {
		if (isCrashed()) {
			return CAMERA_CRASH;
		}
		if (isFinished()) {
			return CAMERA_FINISH;
		}
		return mHasBigAir ? CAMERA_AIR : CAMERA_RIDE;
	}

	/**
	 * The point the camera follows, in render units: the bike, or the thrown rider after a crash.
	 */
	public void getCameraTarget(Point3D pos) {
		if (isCrashed()) {
			mSystemRagdoll.getPosition(0, pos);
			pos.z = 0;
		} else {
			Point p = Point.getLocal();
			mSystemBike.getPosition(PARTICLE_BODY, p);
			pos.set(p.x, p.y, 0);
			Point.freeLocal(p);
		}
		pos.z += mUserData[6];
		pos.shiftR(5);
	}

	public void getCameraTarget(Point3D pos, Point3D target) {
		getCameraTarget(pos);
		target.set(pos);
	}

	public void getRagdollPartPosition(int part, Point3D out) {
		mSystemRagdoll.getPosition(part, out);
	}

	public void getBikePartPosition(int part, Point3D out) {
		Matrix33 m = Matrix33.getLocal();
		VerletSystemRenderExtension2d3d.getPartTransform(mSystemBike, Res.DATA_BIKE_VPARTS_2D, part, out, m);
		out.z += mUserData[6];
		Matrix33.freeLocal(m);
	}

	public void getBikeOrientation(Matrix33 out) {
		Point o = mSystemBike.getOrientation();
		out.setRotationZ(o.x, o.y);
	}

	public void getShadowCenterCrash(Point3D out) {
		mSystemCrash.getPosition(0, out);
	}

	public void getShadowCenterRider(Point3D out) {
		mSystemRagdoll.getPosition(0, out);
	}

	public void getShadowCenterBike(Point3D out) {
		Point p = Point.getLocal();
		mSystemBike.getPosition(PARTICLE_BODY, p);
		out.set(p.x, p.y, mUserData[6]);
		Point.freeLocal(p);
	}

	public int getCrashPosition() {
		return mCrashPosition;
	}

	/**
	 * Sets the bike, rider and crash objects in their scenes; the rider's next queued animation
	 * becomes the one shown.
	 */
	public void prepareRendering(IRenderer renderer) {
		int animation = getPendingAnimation();
		if (animation >= 0) {
			mRagdollAnimation = animation;
		}

		boolean crashed = isCrashed();
		renderer.setSceneVisibility(mBikeScene, mVisible && !crashed);
		renderer.setSceneVisibility(mCrashScene, mVisible && crashed);
		renderer.setSceneVisibility(mRagdollScene, mVisible);
		if (mVisible) {
			if (crashed) {
				mSystemCrash.draw(renderer, mCrashScene, Res.DATA_CRASH_VPARTS_3D);
			} else {
				VerletSystemRenderExtension2d3d.draw(mSystemBike, renderer, mBikeScene, Res.DATA_BIKE_VPARTS_2D);
			}
			mSystemRagdoll.draw(renderer, mRagdollScene, Res.DATA_RAGDOLL_VPARTS_3D);
		}
	}
}
