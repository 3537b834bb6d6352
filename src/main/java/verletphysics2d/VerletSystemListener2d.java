package verletphysics2d;

import core.Matrix33;
import core.Point3D;

/**
 * Receives the steps of every VerletSystem2d: preIntegrate, integration, preSatisfy, then per
 * relaxation pass the stick constraints and onSatisfy, then postSatisfy. onDeactivate follows
 * deactivate(); preDraw is called by the render extension for each drawn part.
 */
public interface VerletSystemListener2d {

	public void preIntegrate(VerletSystem2d system);

	public void preSatisfy(VerletSystem2d system);

	/**
	 * particles is the live state (stride 5: x, y, prevX, prevY, inverse mass) and particleTypes
	 * holds the flags of each particle (8 collides, 1 rear wheel, 2 front wheel).
	 */
	public void onSatisfy(VerletSystem2d system, int[] particles, int[] particleTypes);

	public void postSatisfy(VerletSystem2d system);

	public void onDeactivate(VerletSystem2d system);

	/**
	 * Returns true when the listener has drawn the part itself.
	 */
	public boolean preDraw(VerletSystem2d system, int part, Point3D particle, Matrix33 orientation);
}
