package render3d;

import core.Point3D;

/**
 * A 3D particle system created by IRenderer.createParticleSystem from a particle table and an
 * effect table. Positions are in render units.
 */
public interface IParticleSystem3D {
	/**
	 * Spawns one particle of the given type at pos.
	 */
	public void addParticle(int type, Point3D pos);

	public void addParticle(int type, int x, int y, int z);

	/**
	 * 1024 while whole ticks are simulated, else the fraction of a tick, 0 to 1023.
	 */
	public void setBulletFactor(int factor);

	/**
	 * Removes every particle.
	 */
	public void reset();

	/**
	 * Advances the particles by one simulated tick.
	 */
	public void tick();
}
