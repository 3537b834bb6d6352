package render3d.opengles_android;

import core.Point3D;

import render3d.IParticleSystem3D;
import render3d.Render3dFeatures;

/**
 * Stand-in for the OpenGL ES particle system that RendererGLESAndroid.createParticleSystem hands
 * out. It draws nothing: it only keeps the last PARTICLES_MAX_CONCURRENT particles (type and
 * position), the bullet factor and the tick count.
 */
public class ParticleSystemGLESAndroid implements IParticleSystem3D {
	/**
	 * A particle is 4 ints: type, x, y, z.
	 */
	private static final int STRIDE = 4;

	private int mParticleData;
	private int mEffectData;
	private int[] mParticles = new int[Render3dFeatures.PARTICLES_MAX_CONCURRENT * STRIDE];
	private int mNext;
	private int mCount;
	private int mBulletFactor = 1024;
	private int mTicks;

	public ParticleSystemGLESAndroid(int particleData, int effectData) {
		mParticleData = particleData;
		mEffectData = effectData;
	}

	public void addParticle(int type, Point3D pos) {
		addParticle(type, pos.x, pos.y, pos.z);
	}

	public void addParticle(int type, int x, int y, int z) {
		// When full, the oldest particle is replaced.
		int index = mNext * STRIDE;
		mParticles[index++] = type;
		mParticles[index++] = x;
		mParticles[index++] = y;
		mParticles[index] = z;
		mNext = (mNext + 1) % Render3dFeatures.PARTICLES_MAX_CONCURRENT;
		if (mCount < Render3dFeatures.PARTICLES_MAX_CONCURRENT) {
			mCount++;
		}
	}

	public void setBulletFactor(int factor) {
		mBulletFactor = factor;
	}

	public void reset() {
		mNext = 0;
		mCount = 0;
		mTicks = 0;
	}

	public void tick() {
		mTicks++;
	}
}
