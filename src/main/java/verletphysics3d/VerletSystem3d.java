package verletphysics3d;

import core.Matrix33;
import core.Point;
import core.Point3D;
import core.RM;
import core.math.FM;

import render3d.IRenderer;

/**
 * A 3D particle system integrated with Verlet steps and held together by sticks, in the units of
 * VerletSystem2d. It deactivates itself once it has come to rest or has run out of time.
 *
 * A system row (table 326) holds: 0 parts table, 1 sticks table, 2 gravity per step, 3 relaxation
 * passes, 4 velocity kept per step (1024ths), 5 rest speed, 6 most steps before deactivation. A
 * parts row holds the rest pose x, y, z (relative to the body it is placed on), flags, inverse
 * mass; a sticks row holds both particles and the stiffness (1024 = rigid).
 */
public class VerletSystem3d {

	public static final int STRIDE = 7;

	private static final int FRICTION_SHIFT = 14;
	private static final int REST_TICKS = 6;

	private static VerletSystemListener3d sListener;
	private static int sBulletTime = 1024;

	private int mIdx;
	private int mNumParts;
	private int mNumSticks;
	private int[] mParticles;
	private int[] mRest;
	private int[] mTypes;
	private int[] mSticks;
	private int mGravity;
	private int mPasses;
	private int mDamping;
	private int mRestSpeed;
	private int mMaxTicks;
	private int mTicks;
	private int mRestTicks;
	private int[] mUserData;
	private boolean mActive;
	private boolean mVisible = true;

	public static void setListener(VerletSystemListener3d listener) {
		sListener = listener;
	}

	public static void setBulletTime(int bulletTime) {
		sBulletTime = bulletTime;
	}

	public static void globalStaticReset() {
		sListener = null;
		sBulletTime = 1024;
	}

	public void init(int table, int idx) {
		mIdx = idx;
		int parts = RM.getValue(table, idx, 0);
		int sticks = RM.getValue(table, idx, 1);
		mGravity = RM.getValue(table, idx, 2);
		mPasses = RM.getValue(table, idx, 3);
		mDamping = RM.getValue(table, idx, 4);
		mRestSpeed = RM.getValue(table, idx, 5);
		mMaxTicks = RM.getValue(table, idx, 6);

		mNumParts = RM.getHeight(parts);
		mParticles = new int[mNumParts * STRIDE];
		mRest = new int[mNumParts * 3];
		mTypes = new int[mNumParts];
		for (int i = 0; i < mNumParts; i++) {
			for (int c = 0; c < 3; c++) {
				mRest[i * 3 + c] = mParticles[i * STRIDE + c] = mParticles[i * STRIDE + 3 + c] = RM.getValue(parts, i, c);
			}
			mTypes[i] = RM.getValue(parts, i, 3);
			mParticles[i * STRIDE + 6] = RM.getValue(parts, i, 4);
		}

		mNumSticks = RM.getHeight(sticks);
		mSticks = new int[mNumSticks << 2];
		for (int i = 0, index = 0; i < mNumSticks; i++, index += 4) {
			mSticks[index] = RM.getValue(sticks, i, 0) * STRIDE;
			mSticks[index + 1] = RM.getValue(sticks, i, 1) * STRIDE;
			mSticks[index + 2] = length(mSticks[index], mSticks[index + 1]);
			mSticks[index + 3] = RM.getValue(sticks, i, 2);
		}
		mActive = false;
	}

	private int length(int a, int b) {
		long dx = mParticles[b] - mParticles[a];
		long dy = mParticles[b + 1] - mParticles[a + 1];
		long dz = mParticles[b + 2] - mParticles[a + 2];
		return (int) FM.sqrt64((dx * dx + dy * dy + dz * dz) >> 10);
	}

	/**
	 * Puts the rest pose on a body at origin whose forward axis is the unit vector axis, moving
	 * with (vx, vy) per step, and activates the system.
	 */
	public void place(Point origin, Point axis, int vx, int vy) {
		for (int i = 0; i < mNumParts; i++) {
			long rx = mRest[i * 3];
			long ry = mRest[i * 3 + 1];
			int index = i * STRIDE;
			mParticles[index] = origin.x + (int) ((rx * axis.x - ry * axis.y) >> 10);
			mParticles[index + 1] = origin.y + (int) ((rx * axis.y + ry * axis.x) >> 10);
			mParticles[index + 2] = mRest[i * 3 + 2];
			mParticles[index + 3] = mParticles[index] - vx;
			mParticles[index + 4] = mParticles[index + 1] - vy;
			mParticles[index + 5] = mParticles[index + 2];
		}
		mTicks = mRestTicks = 0;
		mActive = true;
	}

	/**
	 * One step, as VerletSystem2d.tick; it ends with the deactivation once the system rests.
	 */
	public void tick() {
		if (!mActive) {
			return;
		}
		VerletSystemListener3d listener = sListener;
		if (listener != null) {
			listener.preIntegrate(this);
		}

		int[] p = mParticles;
		int speed = 0;
		for (int index = 0; index < mNumParts * STRIDE; index += STRIDE) {
			for (int c = 0; c < 3; c++) {
				int x = p[index + c];
				int v = (int) (((long) (x - p[index + 3 + c]) * mDamping) >> 10);
				speed = Math.max(speed, Math.abs(v));
				p[index + 3 + c] = x;
				p[index + c] = x + v;
			}
			p[index + 1] -= mGravity;
		}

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

		mRestTicks = (speed < mRestSpeed) ? mRestTicks + 1 : 0;
		if (mRestTicks >= REST_TICKS || ++mTicks >= mMaxTicks) {
			deactivate();
		}
	}

	private void satisfySticks() {
		int[] p = mParticles;
		int[] s = mSticks;
		for (int index = 0; index < mNumSticks << 2; index += 4) {
			int a = s[index];
			int b = s[index + 1];
			long dx = p[b] - p[a];
			long dy = p[b + 1] - p[a + 1];
			long dz = p[b + 2] - p[a + 2];
			int length = (int) FM.sqrt64((dx * dx + dy * dy + dz * dz) >> 10);
			int wa = p[a + 6];
			int wb = p[b + 6];
			if (length == 0 || wa + wb == 0) {
				continue;
			}
			long diff = (((long) (length - s[index + 2]) << 10) / length * s[index + 3]) >> 10;
			long da = diff * wa / (wa + wb);
			long db = diff * wb / (wa + wb);
			p[a] += (int) ((dx * da) >> 10);
			p[a + 1] += (int) ((dy * da) >> 10);
			p[a + 2] += (int) ((dz * da) >> 10);
			p[b] -= (int) ((dx * db) >> 10);
			p[b + 1] -= (int) ((dy * db) >> 10);
			p[b + 2] -= (int) ((dz * db) >> 10);
		}
	}

	public void deactivate() {
		mActive = false;
		if (sListener != null) {
			sListener.onDeactivate(this);
		}
	}

	/**
	 * Takes f.x, f.y and f.z (1024 = 1/16 per call) of the velocity along each axis of particle i.
	 */
	public void applyFriction(int i, Point3D f) {
		int index = i * STRIDE;
		mParticles[index + 3] += friction(mParticles[index] - mParticles[index + 3], f.x);
		mParticles[index + 4] += friction(mParticles[index + 1] - mParticles[index + 4], f.y);
		mParticles[index + 5] += friction(mParticles[index + 2] - mParticles[index + 5], f.z);
	}

	private static int friction(int v, int f) {
		return (int) (((long) v * Math.min(f, 1 << FRICTION_SHIFT)) >> FRICTION_SHIFT);
	}

	/**
	 * The drawn position: the previous step blended toward the current one by the bullet time.
	 */
	public void getPosition(int i, Point3D out) {
		out.setBlend(mParticles, i * STRIDE + 3, mParticles, i * STRIDE, sBulletTime);
	}

	/**
	 * Sets each part of table vparts (rows: object, particle, axis from, axis to) in scene: at its
	 * particle, turned about z along its axis.
	 */
	public void draw(IRenderer renderer, int scene, int vparts) {
		Point3D pos = Point3D.getLocal();
		Point3D to = Point3D.getLocal();
		Point axis = Point.getLocal();
		Matrix33 m = Matrix33.getLocal();
		for (int part = RM.getHeight(vparts) - 1; part >= 0; part--) {
			getPosition(RM.getValue(vparts, part, 2), pos);
			getPosition(RM.getValue(vparts, part, 3), to);
			axis.set(to.x - pos.x, to.y - pos.y);
			axis.unit();
			m.setRotationZ(axis.x, axis.y);
			getPosition(RM.getValue(vparts, part, 1), pos);
			if (sListener == null || !sListener.preDraw(this, part, pos, m)) {
				pos.shiftR(5);
				renderer.setObjectTransform(scene, part, m, pos);
			}
		}
		Matrix33.freeLocal(m);
		Point.freeLocal(axis);
		Point3D.freeLocal(to);
		Point3D.freeLocal(pos);
	}

	public int getIdx() {
		return mIdx;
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
