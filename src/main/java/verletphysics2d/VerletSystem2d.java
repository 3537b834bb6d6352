package verletphysics2d;

import core.Point;
import core.RM;
import core.math.FM;

/**
 * A 2D particle system integrated with Verlet steps and held together by sticks. Positions are
 * height map units (1024 = 1.0, +y up); a velocity is the move of one step.
 *
 * A system row (table 327) holds: 0 parts table, 1 sticks table, 2 gravity per step, 3 relaxation
 * passes, 4 velocity kept per step (1024ths), 5 front and 6 back particle of the axis. A parts row
 * holds x, y, flags, inverse mass (1024 = 1); a sticks row holds both particles and the stiffness
 * (1024 = rigid); a stick's length is the distance of its particles in the parts table.
 */
public class VerletSystem2d {

	public static final int STRIDE = 5;

	/**
	 * Friction of 1024 takes 1/16 of the velocity per relaxation pass.
	 */
	private static final int FRICTION_SHIFT = 14;

	private static VerletSystemListener2d sListener;
	private static int sBulletTime = 1024;

	private int mIdx;
	private int mHandle;
	private int mNumParts;
	private int mNumSticks;
	private int[] mParticles;
	private int[] mTypes;
	private int[] mForces;
	private int[] mSticks;
	private int mGravity;
	private int mPasses;
	private int mDamping;
	private int mAxisFront;
	private int mAxisBack;
	private int[] mUserData;
	private boolean mActive;
	private boolean mVisible = true;
	private Point mOrientation = new Point();
	private Point mPrevOrientation = new Point();

	public static void setListener(VerletSystemListener2d listener) {
		sListener = listener;
	}

	/**
	 * The fraction of a step (1024ths) that drawn positions are blended toward the current step.
	 */
	public static void setBulletTime(int bulletTime) {
		sBulletTime = bulletTime;
	}

	public static void globalStaticReset() {
		sListener = null;
		sBulletTime = 1024;
	}

	/**
	 * Rebuilds the system from row idx of table; the user data stays attached.
	 */
	public void init(int table, int idx, int handle) {
		mIdx = idx;
		mHandle = handle;

		int parts = RM.getValue(table, idx, 0);
		int sticks = RM.getValue(table, idx, 1);
		mGravity = RM.getValue(table, idx, 2);
		mPasses = RM.getValue(table, idx, 3);
		mDamping = RM.getValue(table, idx, 4);
		mAxisFront = RM.getValue(table, idx, 5);
		mAxisBack = RM.getValue(table, idx, 6);

		mNumParts = RM.getHeight(parts);
		mParticles = new int[mNumParts * STRIDE];
		mTypes = new int[mNumParts];
		mForces = new int[mNumParts << 1];
		for (int i = 0, index = 0; i < mNumParts; i++, index += STRIDE) {
			mParticles[index] = mParticles[index + 2] = RM.getValue(parts, i, 0);
			mParticles[index + 1] = mParticles[index + 3] = RM.getValue(parts, i, 1);
			mTypes[i] = RM.getValue(parts, i, 2);
			mParticles[index + 4] = RM.getValue(parts, i, 3);
		}

		mNumSticks = RM.getHeight(sticks);
		mSticks = new int[mNumSticks << 2];
		for (int i = 0, index = 0; i < mNumSticks; i++, index += 4) {
			int a = RM.getValue(sticks, i, 0);
			int b = RM.getValue(sticks, i, 1);
			mSticks[index] = a;
			mSticks[index + 1] = b;
			mSticks[index + 2] = distance(a, b);
			mSticks[index + 3] = RM.getValue(sticks, i, 2);
		}

		updateOrientation();
		mPrevOrientation.set(mOrientation);
		mActive = true;
	}

	private int distance(int a, int b) {
		long dx = mParticles[b * STRIDE] - mParticles[a * STRIDE];
		long dy = mParticles[b * STRIDE + 1] - mParticles[a * STRIDE + 1];
		return (int) FM.sqrt64((dx * dx + dy * dy) >> 10);
	}

	private void updateOrientation() {
		mOrientation.set(mParticles[mAxisFront * STRIDE] - mParticles[mAxisBack * STRIDE],
				mParticles[mAxisFront * STRIDE + 1] - mParticles[mAxisBack * STRIDE + 1]);
		mOrientation.unit();
	}

	/**
	 * One step: forces and gravity are integrated, then the sticks are relaxed, each pass followed
	 * by the listener's collision handling.
	 */
	public void tick() {
		if (!mActive) {
			return;
		}
		VerletSystemListener2d listener = sListener;
		if (listener != null) {
			listener.preIntegrate(this);
		}

		int[] p = mParticles;
		for (int i = 0, index = 0; i < mNumParts; i++, index += STRIDE) {
			int x = p[index];
			int y = p[index + 1];
			int vx = (int) (((long) (x - p[index + 2]) * mDamping) >> 10);
			int vy = (int) (((long) (y - p[index + 3]) * mDamping) >> 10);
			p[index + 2] = x;
			p[index + 3] = y;
			p[index] = x + vx + ((mForces[i << 1] * p[index + 4]) >> 10);
			p[index + 1] = y + vy + ((mForces[(i << 1) + 1] * p[index + 4]) >> 10) - mGravity;
			mForces[i << 1] = mForces[(i << 1) + 1] = 0;
		}

		mPrevOrientation.set(mOrientation);

		if (listener != null) {
			listener.preSatisfy(this);
		}
		for (int pass = 0; pass < mPasses; pass++) {
			satisfySticks();
			if (listener != null) {
				listener.onSatisfy(this, p, mTypes);
			}
		}
		if (listener != null) {
			listener.postSatisfy(this);
		}

		updateOrientation();
	}

	private void satisfySticks() {
		int[] p = mParticles;
		int[] s = mSticks;
		for (int i = 0, index = 0; i < mNumSticks; i++, index += 4) {
			int a = s[index] * STRIDE;
			int b = s[index + 1] * STRIDE;
			long dx = p[b] - p[a];
			long dy = p[b + 1] - p[a + 1];
			int length = (int) FM.sqrt64((dx * dx + dy * dy) >> 10);
			int wa = p[a + 4];
			int wb = p[b + 4];
			if (length == 0 || wa + wb == 0) {
				continue;
			}
			// the share of the stretch each end takes back, in 1024ths of the stick
			long diff = (((long) (length - s[index + 2]) << 10) / length * s[index + 3]) >> 10;
			long da = diff * wa / (wa + wb);
			long db = diff * wb / (wa + wb);
			p[a] += (int) ((dx * da) >> 10);
			p[a + 1] += (int) ((dy * da) >> 10);
			p[b] -= (int) ((dx * db) >> 10);
			p[b + 1] -= (int) ((dy * db) >> 10);
		}
	}

	/**
	 * Stops the system and tells the listener.
	 */
	public void deactivate() {
		mActive = false;
		if (sListener != null) {
			sListener.onDeactivate(this);
		}
	}

	public void applyForce(int i, Point f) {
		mForces[i << 1] += f.x;
		mForces[(i << 1) + 1] += f.y;
	}

	/**
	 * Takes f.x and f.y (1024 = 1/16 per call) of the velocity along x and y of particle i.
	 */
	public void applyFriction(int i, Point f) {
		int index = i * STRIDE;
		mParticles[index + 2] += (int) (((long) (mParticles[index] - mParticles[index + 2]) * Math.min(f.x, 1 << FRICTION_SHIFT)) >> FRICTION_SHIFT);
		mParticles[index + 3] += (int) (((long) (mParticles[index + 1] - mParticles[index + 3]) * Math.min(f.y, 1 << FRICTION_SHIFT)) >> FRICTION_SHIFT);
	}

	/**
	 * Moves the current positions only, so the move also changes the velocity.
	 */
	public void alterPosition(Point d) {
		for (int index = 0; index < mNumParts * STRIDE; index += STRIDE) {
			mParticles[index] += d.x;
			mParticles[index + 1] += d.y;
		}
	}

	/**
	 * Moves current and previous positions.
	 */
	public void move(int dx, int dy) {
		for (int index = 0; index < mNumParts * STRIDE; index += STRIDE) {
			mParticles[index] += dx;
			mParticles[index + 1] += dy;
			mParticles[index + 2] += dx;
			mParticles[index + 3] += dy;
		}
	}

	/**
	 * Places particle 0, the reference point, at (x, y).
	 */
	public void moveTo(int x, int y) {
		move(x - mParticles[0], y - mParticles[1]);
	}

	public void freezeKinematics() {
		for (int i = 0, index = 0; i < mNumParts; i++, index += STRIDE) {
			mParticles[index + 2] = mParticles[index];
			mParticles[index + 3] = mParticles[index + 1];
			mForces[i << 1] = mForces[(i << 1) + 1] = 0;
		}
		mPrevOrientation.set(mOrientation);
	}

	/**
	 * Turns the system about particle 0 until its axis has the direction of unit.
	 */
	public void setOrientation(Point unit) {
		int cos = mOrientation.dot(unit);
		int sin = (int) (((long) mOrientation.x * unit.y - (long) mOrientation.y * unit.x) >> 10);
		int cx = mParticles[0];
		int cy = mParticles[1];
		for (int index = 0; index < mNumParts * STRIDE; index += 2) {
			long x = mParticles[index] - cx;
			long y = mParticles[index + 1] - cy;
			mParticles[index] = cx + (int) ((x * cos - y * sin) >> 10);
			mParticles[index + 1] = cy + (int) ((x * sin + y * cos) >> 10);
			// x, y then prevX, prevY are turned; the inverse mass after them is skipped
			if ((index % STRIDE) == 2) {
				index++;
			}
		}
		updateOrientation();
		mPrevOrientation.set(mOrientation);
	}

	public Point getOrientation() {
		return mOrientation;
	}

	public Point getPrevOrientation() {
		return mPrevOrientation;
	}

	public void getPhysicsPosition(Point out) {
		out.set(mParticles[0], mParticles[1]);
	}

	public void getPhysicsPosition(int i, Point out) {
		out.set(mParticles[i * STRIDE], mParticles[i * STRIDE + 1]);
	}

	public void getPrevPosition(int i, Point out) {
		out.set(mParticles[i * STRIDE + 2], mParticles[i * STRIDE + 3]);
	}

	/**
	 * The drawn position: the previous step blended toward the current one by the bullet time.
	 */
	public void getPosition(int i, Point out) {
		int index = i * STRIDE;
		int px = mParticles[index + 2];
		int py = mParticles[index + 3];
		out.set(px + (int) (((long) (mParticles[index] - px) * sBulletTime) >> 10),
				py + (int) (((long) (mParticles[index + 1] - py) * sBulletTime) >> 10));
	}

	public void getVelocity(int i, Point out) {
		int index = i * STRIDE;
		out.set(mParticles[index] - mParticles[index + 2], mParticles[index + 1] - mParticles[index + 3]);
	}

	public int getIdx() {
		return mIdx;
	}

	public int getHandle() {
		return mHandle;
	}

	public int getNumParts() {
		return mNumParts;
	}

	public int[] getUserData() {
		return mUserData;
	}

	public void setUserData(int[] data) {
		mUserData = data;
	}

	public boolean isActive() {
		return mActive;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}
}
