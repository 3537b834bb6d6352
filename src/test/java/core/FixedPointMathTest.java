package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.graphics.IntGraphics;

import game.HeightMap;

import org.junit.Before;
import org.junit.Test;

import render3d.AbstractSceneObject;

/**
 * The fixed point math (1024 = 1.0, 1024 angle units to the turn) through the first commit's
 * callers: Point3D, Game3d's rotations, HeightMap, AbstractSceneObject and IntGraphics.
 */
public class FixedPointMathTest {
	@Before
	public void setUp() {
		RM.globalStaticReset();
		RM.initialize();
	}

	/** Puts an int table of the given width at a resource id. */
	private static void table(int id, int width, int... values) {
		RM.resourceData[id] = values;
		RM.resTypes[id] = RM.RES_TYPE_INTS;
		RM.resWidths[id] = (short) width;
		RM.resHeights[id] = (short) (values.length / width);
	}

	private static void assertPoint(int x, int y, int z, Point3D p) {
		assertEquals("x of " + p, x, p.x, 1);
		assertEquals("y of " + p, y, p.y, 1);
		assertEquals("z of " + p, z, p.z, 1);
	}

	@Test
	public void rotationsTurnAQuarterEvery256Units() {
		Matrix33 m = new Matrix33();
		Point3D p = new Point3D();

		m.setRotationZ(256);
		m.transform(Point3D.X, p);
		assertPoint(0, 1024, 0, p);
		m.setRotationY(256);
		p.set(Point3D.X);
		m.transform(p);
		assertPoint(0, 0, -1024, p);

		// the wheel spin (Game3d.preDraw) acts in the part's own frame: x spins to y, which the
		// part's y rotation keeps
		m.prepend(rotZ(-1024 * 3 / 4));
		m.transform(Point3D.X, p);
		assertPoint(0, 1024, 0, p);
		m.transform(Point3D.Z, p);
		assertPoint(1024, 0, 0, p);

		// the shadow on a 45 degree slope (Game3d.updateShadow) is the z rotation by 128
		Point ax = new Point();
		ax.set(4 << 9, 2048);
		ax.unit();
		m.setRotationZ(ax.x, ax.y);
		assertPoint(724, 724, 0, m.ax);
		assertPoint(-724, 724, 0, m.ay);
		assertPoint(-724, 724, 0, rotZ(128).ay);
	}

	private static Matrix33 rotZ(int angleZ) {
		Matrix33 m = new Matrix33();
		m.setRotationZ(angleZ);
		return m;
	}

	@Test
	public void normalisingGivesLength1024() {
		assertEquals(1024, Point3D.X.length());
		assertEquals(2048, new Point3D(0, 0, -2048).length());

		Point3D p = new Point3D(3000, 4000, 0);
		p.unit();
		assertPoint(614, 819, 0, p);
		p.set(0, 3, 4);
		p.unit();
		assertPoint(0, 614, 819, p);

		Point q = new Point();
		q.set(-30000, 40000);
		q.unit();
		assertEquals(-614, q.x, 1);
		assertEquals(819, q.y, 1);
		q.set(0, 0);
		q.unit();
		assertEquals(0, q.x | q.y);

		// a normal of a vector along Y, either way and of any length
		Point3D n = new Point3D();
		new Point3D(0, -1024, 0).getRandomNormal(n);
		assertPoint(0, 0, 1024, n);
		new Point3D(0, 2048, 0).getRandomNormal(n);
		assertPoint(0, 0, -2048, n);
	}

	@Test
	public void heightMapSlopeAndProjection() {
		// a 45 degree ramp from (0,0) up to (4096,4096), then flat to x 8192
		table(232, 2, 0, 0, 4096, 4096, 8192, 4096);
		HeightMap hm = new HeightMap(true);
		hm.setHeight(232);

		Rect bounds = new Rect();
		hm.getBounds(bounds);
		assertEquals(8192, bounds.getWidth());
		assertEquals(4096, bounds.bottom);
		assertEquals(2048, hm.getAt(2048));
		// the highest point between two x is found up to the last point left of the second
		table(233, 2, 0, 0, 1024, 0, 2048, 3000, 3072, 0, 4096, 0);
		HeightMap peak = new HeightMap(true);
		peak.setHeight(233);
		assertEquals(3000, peak.getMaxBetween(0, 3500));

		Point t = new Point();
		hm.getTangentAt(2048, t);
		assertEquals(724, t.x, 1);
		assertEquals(724, t.y, 1);

		// a point under the ramp is put back onto it; out is the unit ramp direction
		Point pos = new Point();
		pos.set(2048, 0);
		Point start = new Point(pos);
		Point out = new Point();
		assertTrue(hm.project(pos, start, out, 1024) < 0);
		assertEquals(1024, pos.x);
		assertEquals(1024, pos.y);
		assertEquals(724, out.x, 1);
		assertEquals(724, out.y, 1);
	}

	static class SceneObject extends AbstractSceneObject {
		void load(int scene) {
			init(scene, 0, 1);
		}
	}

	@Test
	public void sceneObjectRotationAndBounds() {
		table(247, 2, 100, -1);		// object 0: sphere 100, no box
		table(100, 4, 0, 512, 0, 4096);	// centre (0, 0.5, 0), radius 2
		// object 0 at (1000, 2000, 3000), its x axis along world y, y along z and z along x
		table(101, 13, 0, 1000, 2000, 3000, 0, 1024, 0, 0, 0, 1024, 1024, 0, 0);
		AbstractSceneObject.setObjectDefinitions(247);
		SceneObject o = new SceneObject();
		o.load(101);

		assertPoint(1000, 2000, 3000, o.translation);
		Point3D p = new Point3D();
		o.rotation.transform(Point3D.X, p);
		assertPoint(0, 1024, 0, p);
		assertPoint(1024, 0, 0, o.rotation.az);
		assertEquals(4096, o.sphereRadiusSq);

		o.setScale(new Point3D(2048, 1024, 1024));
		assertEquals(4 * 4096, o.sphereRadiusSq);
		o.setTransform(null, Point3D.ZERO);
		assertPoint(1024, 0, 0, o.rotation.az);
		o.setTransform(rotZ(256), null);
		assertPoint(0, 1024, 0, o.rotation.ax);
		assertPoint(0, 0, 0, o.translation);
	}

	@Test
	public void clipRectanglesExcludeRightAndBottom() {
		int[] buf = new int[6 * 4];
		IntGraphics g = new IntGraphics(6, 4, buf);
		g.setColor(1);
		g.setClip(1, 1, 3, 2);
		g.fillRect(-10, -10, 100, 100);
		g.setColor(2);
		g.translate(3, 2);		// the clip stays put on the buffer
		g.fillRect(0, 0, 2, 2);
		g.fillRect(-20, -20, 5, 5);
		g.setColor(3);
		g.drawLine(-2, -1, -1, 0);
		assertArrayEquals(new int[] {
				0, 0, 0, 0, 0, 0,
				0, 3, 1, 1, 0, 0,
				0, 1, 3, 2, 0, 0,
				0, 0, 0, 0, 0, 0 }, buf);
	}

	@Test
	public void intGraphicsOutlinesTranslationsAndSpriteFrames() {
		int[] buf = new int[6 * 4];
		IntGraphics g = new IntGraphics(6, 4, buf);
		g.setColor(1);
		g.translate(1, 0);
		g.pushTranslation();
		g.translate(2, 2);
		g.popTranslation();
		g.drawRect(0, 0, 2, 2);
		g.setColor(2);
		g.drawLine(4, 3, 3, 3);
		g.drawLine(4, 0, 4, 1);
		// frame 2 of a sheet of four 1x1 frames in a row
		table(100, 4, 0xFF000005, 0xFF000006, 0xFF000007, 0xFF000008);
		RM.setResource(new short[] {100, 0, 0, 0, 1, 1, 4}, 101, RM.RES_TYPE_SHORTS, 7, 1);
		RM.initSprites(101);
		g.drawSprite(0, 1, 1, 2);
		assertArrayEquals(new int[] {
				0, 1, 1, 1, 0, 2,
				0, 1, 0xFF000007, 1, 0, 2,
				0, 1, 1, 1, 0, 0,
				0, 0, 0, 0, 2, 2 }, buf);
	}
}
