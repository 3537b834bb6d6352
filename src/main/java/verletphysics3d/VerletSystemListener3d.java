package verletphysics3d;

import core.Matrix33;
import core.Point3D;

/**
 * Receives the steps of every VerletSystem3d, in the order of VerletSystemListener2d.
 */
public interface VerletSystemListener3d {

	public void preIntegrate(VerletSystem3d system);

	public void preSatisfy(VerletSystem3d system);

	/**
	 * particles is the live state (stride 7: x, y, z, prevX, prevY, prevZ, inverse mass).
	 */
	public void onSatisfy(VerletSystem3d system, int[] particles, int[] particleTypes);

	public void postSatisfy(VerletSystem3d system);

	public void onDeactivate(VerletSystem3d system);

	/**
	 * Returns true when the listener has drawn the part itself.
	 */
	public boolean preDraw(VerletSystem3d system, int part, Point3D particle, Matrix33 orientation);
}
