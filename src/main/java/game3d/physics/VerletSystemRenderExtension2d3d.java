package game3d.physics;

import core.Matrix33;
import core.Point;
import core.Point3D;
import core.RM;

import render3d.IRenderer;

import verletphysics2d.VerletSystem2d;
import verletphysics2d.VerletSystemListener2d;

/**
 * Shows a VerletSystem2d with 3D objects. A visual part (row of a vparts table) holds: 0 object,
 * 1 particle, 2 and 3 the particles whose direction turns the part about z, 4..6 an offset in the
 * turned frame.
 */
public class VerletSystemRenderExtension2d3d {

	private static VerletSystemListener2d sListener;

	public static void setListener(VerletSystemListener2d listener) {
		sListener = listener;
	}

	public static void globalStaticReset() {
		sListener = null;
	}

	/**
	 * World position and orientation of a visual part, at the drawn (blended) positions.
	 */
	public static void getPartTransform(VerletSystem2d system, int vparts, int part, Point3D pos, Matrix33 m) {
		Point a = Point.getLocal();
		Point b = Point.getLocal();
		system.getPosition(RM.getValue(vparts, part, 2), a);
		system.getPosition(RM.getValue(vparts, part, 3), b);
		b.sub(a);
		b.unit();
		m.setRotationZ(b.x, b.y);
		system.getPosition(RM.getValue(vparts, part, 1), a);
		pos.set(RM.getValue(vparts, part, 4), RM.getValue(vparts, part, 5), RM.getValue(vparts, part, 6));
		m.transform(pos);
		pos.add(a.x, a.y, 0);
		Point.freeLocal(b);
		Point.freeLocal(a);
	}

	/**
	 * Sets every visual part of the system in scene, part i as object i; the listener may adjust
	 * or take over each part first.
	 */
	public static void draw(VerletSystem2d system, IRenderer renderer, int scene, int vparts) {
		Point3D pos = Point3D.getLocal();
		Matrix33 m = Matrix33.getLocal();
		for (int part = RM.getHeight(vparts) - 1; part >= 0; part--) {
			getPartTransform(system, vparts, part, pos, m);
			if (sListener == null || !sListener.preDraw(system, part, pos, m)) {
				pos.shiftR(5);
				renderer.setObjectTransform(scene, part, m, pos);
			}
		}
		Matrix33.freeLocal(m);
		Point3D.freeLocal(pos);
	}
}
