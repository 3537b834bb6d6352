/*
 * Renders a motorbike mission in 3D and feeds the physics systems that move the bikes. initialize
 * creates the renderer, initAfterLoading sets it up, and initMission loads a track's height map,
 * scenes and bikes before any frame is drawn. Each draw call runs drawGame, which moves the camera
 * through prepareCamera and tickCamera, updates effects, lights and shadows, then renders. As a
 * listener of the 2D and 3D Verlet systems, it clamps particles between mLeftLimit and
 * mRightLimit, projects them onto mHeights, counts wheel contacts in each system's user data and
 * respawns a bike when its crash system deactivates.
 */
package game3d;

import core.Matrix33;
import core.Point;
import core.Point3D;
import core.RM;
import core.Rect;
import core.graphics.ITBGraphics;
import core.math.FM;

import debug.Debug;

import game.Bike;
import game.Game;
import game.HeightMap;
import game.Menus;
import game.States;
import game.levels.Missions;

import game3d.physics.VerletSystemRenderExtension2d3d;

import gui.Widget;

import render3d.IParticleSystem3D;
import render3d.IRenderer;

import resources.Res;

import verletphysics2d.VerletSystem2d;
import verletphysics2d.VerletSystemListener2d;

import verletphysics3d.VerletSystem3d;
import verletphysics3d.VerletSystemListener3d;

public class Game3d extends Game implements VerletSystemListener2d,
		VerletSystemListener3d {
	/**
	 * Minimum camera clearance over the terrain. tickCamera compares it in height-map units, which
	 * are the camera's units shifted left by 5.
	 */
	private static final int CAMERA_MIN_HEIGHT = 46000;
	private static final int DUSTTRAIL_PARTICLES_PER_SPAWN = 1;
	/**
	 * 3D onSatisfy counts a height-map hit below this value as a hard impact and spawns dust for
	 * it.
	 */
	private static final int DUST_THRESHOLD = -128;
	/**
	 * Cap for the wheel ground counters that onSatisfy keeps in user data slots 3 and 4.
	 */
	private static final int GROUNDED_WHEEL_MAX = 5;
	/**
	 * Hardness passed to HeightMap.project for 2D particles. The 3D pass passes 850 instead.
	 */
	private static final int HEIGHTMAP_HARDNESS = 1 << 9;
	/**
	 * Slots in mShadowScene. Slot 0 is shown alone while riding, slot 2 alone when finished, and
	 * slots 1 and 2 together during a crash.
	 */
	private static final int SHADOW_INDEX_BIKE = 1;
	private static final int SHADOW_INDEX_BIKE_RIDER = 0;
	private static final int SHADOW_INDEX_RIDER = 2;
	private static final int TRACK_LENGTH = 128;

	/**
	 * Typed copy of mActiveBike. setActiveBike assigns both fields, so they point to the same
	 * bike.
	 */
	private Bike3d mActiveBike3d;
	/**
	 * Intro camera timing is measured with System.currentTimeMillis in milliseconds. The period is
	 * re-rolled each time the intro camera switches.
	 */
	private long mActiveIntroCameraPeriod;
	private long mActiveIntroCameraStartTime;
	/**
	 * Row of Res.DATA_CAMERAS currently in use. When tickCamera sees a different index, it resets
	 * the three tick counters below.
	 */
	private int mCurrentCamera;
	/**
	 * Ticks spent blending the position toward its goal. A value at or above the camera row's
	 * blend length means no blending.
	 */
	private int mCurrentCameraMatchTick;
	/**
	 * Counts every tickCamera call since the last camera switch and drives the orbit and sway
	 * angles.
	 */
	private int mCurrentCameraTick;
	/**
	 * The first half holds colors for light 1 and the second half holds colors for light 0, both
	 * indexed by the rider's x position.
	 */
	private int mCurrentLightHint[];
	private int mCurrentTargetMatchTick;
	/**
	 * Advances by 1024 per tickEffects call and is passed to updateSpots together with
	 * mBulletTimeAccu.
	 */
	private int mEffectTime;
	private IParticleSystem3D mEffects;
	/**
	 * A negative value turns off updateFlares. initMission resets it to -1.
	 */
	private int mFlareDataID;
	private int mFlareScene;
	private boolean mGraphicsInitialized;
	/**
	 * The previous ground-clearance correction. It is averaged into the next one so the camera
	 * rises over two or more frames instead of jumping.
	 */
	private int mLastCamCorrectionY;
	private int mNitroScene;
	private int mNumSpots;
	private IRenderer mRenderer;
	private int mShadowScene;
	private int mSpotScene;
	private int mSpotsData;
	private int mActiveIntroCamera = 11;

	/**
	 * Handles returned by setLight, starting at -1. updateLighting disables the old handle before
	 * requesting a new one, so each light is enabled only once at a time.
	 */
	private int mLight00 = -1;
	private int mLight01 = -1;
	private int mLight02 = -1;

	private boolean mRendererInitialized = false;

	/**
	 * Stays -1 until debugTestDraw lazily creates its single-object scene.
	 */
	private int mTestScene = -1;

	/**
	 * mCamCurrent* is what the renderer receives, mCamShould* is the goal the current values blend
	 * toward, and mCamStaticPosition is the fixed position kept for type 3 cameras.
	 */
	private Point3D mCamCurrentPosition;
	private Point3D mCamShouldPosition;
	private Point3D mCamStaticPosition;
	private Point3D mCamCurrentTarget;
	private Point3D mCamShouldTarget;

	/**
	 * Registers this instance through the static listener setters of both physics systems and the
	 * render extension. The camera points are allocated once here and then reused on every frame.
	 */
	public Game3d() {
		VerletSystem2d.setListener(this);
		VerletSystem3d.setListener(this);
		VerletSystemRenderExtension2d3d.setListener(this);

		mCamCurrentPosition = new Point3D();
		mCamShouldPosition = new Point3D();
		mCamStaticPosition = new Point3D();
		mCamCurrentTarget = new Point3D();
		mCamShouldTarget = new Point3D();
	}

	/**
	 * Reads the height data as consecutive (x, y) pairs and draws a line from each pair to the
	 * next, alternating green and red. Then it draws 6000-unit red posts at the left and right
	 * limits. For i = 1, baseIndex is 2, so entries 0-1 are joined to entries 2-3.
	 */
	private void debugDrawHeights() {
		Point3D p1 = Point3D.getLocal();
		Point3D p2 = Point3D.getLocal();

		HeightMap heights = mHeights;
		int numSegments = heights.getNumSegments() >> 1;
		if (numSegments > 0) {
			for (int i = 1; i < numSegments; i++) {
				int baseIndex = i << 1;
				int x1 = heights.getDirectHeight(baseIndex - 2);
				int y1 = heights.getDirectHeight(baseIndex - 1);
				int x2 = heights.getDirectHeight(baseIndex);
				int y2 = heights.getDirectHeight(baseIndex + 1);

				p1.set(x1, y1, 0);
				p2.set(x2, y2, 0);
				int color = ((i & 1) == 0) ? 0xFF00FF00 : 0xFFFF0000;
				// Height-map coordinates are shifted right by 5 into renderer units, the same
				// scale used for every position handed to mRenderer in this class.
				p1.shiftR(5);
				p2.shiftR(5);
				mRenderer.drawLine(p1, p2, color);
			}
		}

		int leftHeight = heights.getAt(mLeftLimit) >> 5;
		int leftX = mLeftLimit >> 5;
		int rightX = mRightLimit >> 5;
		p1.set(leftX, leftHeight, 0);
		p2.set(leftX, leftHeight + 6000, 0);
		mRenderer.drawLine(p1, p2, 0xFFFF0000);

		int rightHeight = heights.getAt(mRightLimit) >> 5;
		p1.set(rightX, rightHeight, 0);
		p2.set(rightX, rightHeight + 6000, 0);
		mRenderer.drawLine(p1, p2, 0xFFFF0000);

		// Scratch points are returned in the reverse order they were borrowed, the same pattern
		// every method here follows.
		Point3D.freeLocal(p2);
		Point3D.freeLocal(p1);
	}

	/**
	 * Renders object 35 spinning about Y, with the camera distance following FM.sin of the tick
	 * count. When that sine term is 0, z is 1200 * 2500 >> 10 = 2929. Creating the scene also sets
	 * mHideUI, so only the test object shows.
	 */
	private void debugTestDraw(ITBGraphics g) {
		if (mRendererInitialized) {
			mRenderer.setBackground(Res.DATA_BACKGROUNDS_3D, 0);
			mRenderer.begin(g, IRenderer.BEGIN_FLAG_CLEAR);

			mCamCurrentPosition.set(0, 0,
					((FM.sin(this.getTicks()) + 1200) * 2500) >> 10);
			mCamCurrentTarget.set(0, 0, 0);
			setCameraPositionTarget();

			if (mTestScene < 0) {
				mHideUI = true;
				mTestScene = mRenderer.createScene(1, 0, 1);
				mRenderer.setObject(mTestScene, 0, 35);
			}

			Matrix33 m = Matrix33.getLocal();
			m.setRotationY(getTicks() * 3);
			mRenderer.setObjectTransform(mTestScene, 0, m, Point3D.ZERO);
			Matrix33.freeLocal(m);
			mRenderer.renderScenes();
			mRenderer.end(IRenderer.END_FLAG_FLIP);
		}
		super.draw(g);
	}

	/**
	 * Draws the four edges of an axis-aligned rectangle at z = 0, reusing the two scratch points
	 * the caller passes in.
	 */
	private void drawDebugBox(Point3D p1, Point3D p2, int x1, int y1, int x2,
			int y2, int color) {
		p1.set(x1, y1, 0);
		p2.set(x2, y1, 0);
		mRenderer.drawLine(p1, p2, color);

		p1.set(x2, y1, 0);
		p2.set(x2, y2, 0);
		mRenderer.drawLine(p1, p2, color);

		p1.set(x2, y2, 0);
		p2.set(x1, y2, 0);
		mRenderer.drawLine(p1, p2, color);

		p1.set(x1, y2, 0);
		p2.set(x1, y1, 0);
		mRenderer.drawLine(p1, p2, color);
	}

	/**
	 * draw increments mRenderFrame once per call, so in steady state the pre-incremented
	 * mGameFrame equals it and the camera blends normally. If a frame passes without drawGame, the
	 * two differ and the camera snaps. For example, with mGameFrame = 3 and mRenderFrame = 5, ++
	 * gives 4, which is not 5, so prepareCamera(true) runs and mGameFrame is resynced to 5.
	 */
	private void drawGame(ITBGraphics g) {
		if (++mGameFrame != mRenderFrame) {
			prepareCamera(true);
			mGameFrame = mRenderFrame;
		} else {
			prepareCamera(false);
		}

		mRenderer.setBackground(Res.DATA_BACKGROUNDS_3D, mMissionBackground);
		mRenderer.begin(g, IRenderer.BEGIN_FLAG_CLEAR);
		// Effects run after prepareCamera because the flares, flashes and spots read
		// mCamCurrentPosition or the bike's camera target.
		updateEffects();
		setCameraPositionTarget();
		prepareBikesForRendering();
		mRenderer.renderScenes();
		mRenderer.flush();
		mRenderer.end(IRenderer.END_FLAG_FLUSH);

		// Cheat 6 overlays the height-map debug lines after the 3D frame has ended.
		if (isCheatActive(6)) {
			debugDrawHeights();
		}
	}

	/**
	 * Sets light 0 of Res.DATA_LIGHTS to opaque white. On the next updateLighting pass, the
	 * light-hint color replaces it.
	 */
	private void flashLight() {
		mRenderer.setLightColor(Res.DATA_LIGHTS, 0, 0xFFFFFFFF);
	}

	/**
	 * A non-negative slot spawns an interactive bike. Otherwise the bike plays back ghost data
	 * (type 2), demo data (type 3) or replay data. In interactive time-based events, a ghost from
	 * the same mission is added in slot 1. It sits at depth -12000 while the player moves to
	 * +8000, which keeps the two apart.
	 */
	private void initBikes(int missionID, int missionType, int slot, int slotID,
			int startPosition) {
		byte[] data;
		Bike3d activeBike;

		if (slot >= 0) {
			activeBike = new Bike3d(0, mRenderer, 0, slot, slotID);
			mBikes[0] = activeBike;
			activeBike.respawnAt(startPosition, mHeights);
			setActiveBike(activeBike);
		} else {
			if (missionType == 2) {
				data = this.getGhost(missionID);
			} else if (missionType == 3) {
				data = this.getDemo(missionID);
			} else {
				data = this.getReplay(missionID);
			}
			activeBike = new Bike3d();
			mBikes[0] = activeBike;
			// The second argument to setReplay is 0 here and 1 for the ghost, matching the mBikes
			// slot each bike occupies.
			activeBike.setReplay(data, 0, mRenderer, 1);
			activeBike.respawnAt(startPosition, mHeights);
			activeBike.startPlayBack();
			setActiveBike(activeBike);
		}

		// Clearing slot 1 and the active ghost first keeps a ghost from a previous mission from
		// surviving when this mission loads none.
		mBikes[1] = null;
		this.setActiveGhost(null);

		if (isInterActive() && this.isTimeBasedEvent(mMissionType)) {
			data = this.getGhost(missionID);
			if (data != null) {
				// The ghost data holds an int at byte offset 4 that selects the bike parameters
				// row for the tint, and one at offset 8 that selects the character row.
				int skinInfo = RM.getIntFromBytes(data, 4);
				int skinSet = RM.getIntFromBytes(data, 8);
				int tintIndex = RM.getValue(Res.DATA_BIKE_PARAMS, skinInfo, 2);
				int guyIndex = RM.getValue(Res.DATA_CHARACTER_PARAMS, skinSet, 1);

				activeBike = new Bike3d();
				mBikes[1] = activeBike;
				activeBike.setSkin(tintIndex, guyIndex);
				activeBike.setReplay(data, 1, mRenderer, 1);
				activeBike.setOffsetZ(-12000);
				activeBike.setVisible(this.getOption(2) != 0);
				activeBike.respawnAt(startPosition, mHeights);
				activeBike.startPlayBack();

				((Bike3d) mActiveBike).setOffsetZ(8000);
				this.setActiveGhost(activeBike);
			}
		}

		if (mActiveBike == null) {
			Debug.log("Error initializing player bike!");
		}
	}

	/**
	 * Needs the renderer built in initialize. The viewport comes from mViewPort, and later changes
	 * arrive through setViewPort.
	 */
	private void initRenderer() {

		mRenderer.init(Res.DATA_OBJECTS_3D);

		mRenderer.setViewport(mViewPort.left, mViewPort.top,
				mViewPort.getWidth(), mViewPort.getHeight());
		mRenderer.setBackground(Res.DATA_BACKGROUNDS_3D, 0);

		mRendererInitialized = true;
	}

	/**
	 * Each non-null bike is prepared for drawing, including while paused. Dust is only spawned
	 * while not paused. When speed.x after the shift exceeds 175, two particles spread along the
	 * velocity. For example, with speed.x = 200, the second particle sits 100 units behind the
	 * first in x.
	 */
	private void prepareBikesForRendering() {
		int numBikes = mBikes.length;
		for (int i = 0; i < numBikes; i++) {
			Bike3d bike = (Bike3d) mBikes[i];
			if (bike != null) {
				bike.prepareRendering(mRenderer);
			}
		}

		if (mState == States.STATE_PAUSED) {
			return;
		}

		Bike3d bike = mActiveBike3d;
		if (bike.isVisible()) {
			Point3D dustPos = Point3D.getLocal();
			Point3D speed = Point3D.getLocal();
			Point3D pos = Point3D.getLocal();
			if (bike.getDustTrailPosition(dustPos)
					&& bike.getVelocity(speed)) {
				// The velocity is shifted into the same renderer units as the dust position before
				// comparing it with 175 and spacing the particles.
				speed.shiftR(5);

				int num = DUSTTRAIL_PARTICLES_PER_SPAWN;
				if (speed.x > 175) {
					num *= 2;
				}

				for (int i = 0; i < num; i++) {
					pos.set(dustPos);
					pos.shiftR(5);
					pos.x -= (speed.x / num) * i;
					pos.y -= (speed.y / num) * i;
					pos.y += FM.getRandom(-32, 16);
					pos.z += FM.getRandom(-16, 32);
					mEffects.addParticle(0, pos);
				}
			}
			Point3D.freeLocal(pos);
			Point3D.freeLocal(speed);
			Point3D.freeLocal(dustPos);
		}
	}

	/**
	 * The camera index starts as the bike's suggestion. Outside interactive play, before the bike
	 * finishes, the intro camera overrides it. Pausing forces camera 7. The bike supplies the base
	 * position and target, and tickCamera applies the camera row's offsets with ground clamping.
	 */
	private void prepareCamera(boolean forceTransition) {
		Bike3d bike = mActiveBike3d;
		if (bike == null) {
			return;
		}

		int camera = bike.suggestCamera(0, mHeights);

		// outside of interactive play the camera changes randomly over time
		if (!isInterActive() && !bike.isFinished()) {
			camera = mActiveIntroCamera;
			// doStartIntro zeroes the start time, so the first intro frame exceeds any period and
			// picks a camera at once.
			if (System.currentTimeMillis() - mActiveIntroCameraStartTime > mActiveIntroCameraPeriod) {
				mActiveIntroCameraStartTime = System.currentTimeMillis();
				mActiveIntroCamera = FM.getRandom(0, 17);
				mActiveIntroCameraPeriod = FM.getRandom(1500, 3000);
			}
		}

		if (mState == States.STATE_PAUSED) {
			camera = 7;
		}

		// Leaving pause camera 7 for any other camera snaps straight to the new view instead of
		// blending from the pause view.
		if (mCurrentCamera == 7 && mCurrentCamera != camera) {
			forceTransition = true;
		}

		Point3D pos = Point3D.getLocal();
		Point3D tgt = Point3D.getLocal();

		bike.getCameraTarget(pos, tgt);

		tickCamera(pos, tgt, forceTransition, camera, true);

		Point3D.freeLocal(tgt);
		Point3D.freeLocal(pos);
	}

	private void setActiveBike(Bike3d bike) {
		mActiveBike = bike;
		mActiveBike3d = bike;
	}

	private void setActiveGhost(Bike bike) {
		mActiveGhost = bike;
	}

	private void setCameraPositionTarget() {
		mRenderer.setCamera(mCamCurrentPosition, mCamCurrentTarget);
	}

	/**
	 * The spot animation time includes mBulletTimeAccu. Sound is only updated in STATE_GAME.
	 */
	private void updateEffects() {
		if (mNumSpots > 0) {
			updateSpots(mEffectTime + mBulletTimeAccu);
		}
		updateNitro();
		updateFlashes();
		updateLighting();
		updateFlares();
		updateShadow();

		if (mState == States.STATE_GAME) {
			updateSound();
		}
	}

	/**
	 * Flare records are 13 ints long, with the light position at offsets 1 to 3 and its direction
	 * negated from offsets 10 to 12. Values are shifted right by 4 so the squared and dot-product
	 * terms stay within int range. A flare shows only when its cubed facing term reaches 128.
	 * Flares behind the camera or facing away give negative values and are hidden.
	 */
	private void updateFlares() {
		if (mFlareDataID >= 0) {
			int count = RM.getHeight(mFlareDataID);
			int ints[] = RM.getInts(mFlareDataID);

			int cx = mCamCurrentPosition.x >> 4;
			int cy = mCamCurrentPosition.y >> 4;
			int cz = mCamCurrentPosition.z >> 4;

			Matrix33 cameraOri = Matrix33.getLocal();
			mRenderer.getCameraOrientation(cameraOri);

			// The camera axis is copied into locals before the matrix is returned to the pool,
			// because az belongs to that pooled matrix.
			Point3D az = cameraOri.az;
			int azx = az.x >> 4;
			int azy = az.y >> 4;
			int azz = az.z >> 4;
			Matrix33.freeLocal(cameraOri);

			int index = 0;
			int numStart = 0;

			for (int i = 0; i < count; i++) {
				int lx = ints[index + 1] >> 4;
				int ly = ints[index + 2] >> 4;
				int lz = ints[index + 3] >> 4;
				int lax = -ints[index + 10] >> 4;
				int lay = -ints[index + 11] >> 4;
				int laz = -ints[index + 12] >> 4;
				int dx = lx - cx;
				int dy = ly - cy;
				int dz = lz - cz;
				int dl = (dx * dx + dy * dy + dz * dz) >> 6;
				int intensity = 0;
				if (dl > 0) {
					// flare intensity depends on the light and view directions
					int d0 = (dx * lax + dy * lay + dz * laz) >> 6;
					int d1 = (dx * azx + dy * azy + dz * azz) >> 6;
					// For example, a quotient of 40 becomes 40 * (1600 >> 6 = 25) >> 6 = 15, then
					// 15 << 4 = 240. That is at least 128, so the flare is visible with grey level
					// 240 >> 2 = 60 in every channel.
					intensity = d0 * d1 / dl;
					intensity = (intensity * (intensity * intensity >> 6)) >> 6;
					intensity <<= 4;
					if (intensity < 128) {
						mRenderer.setObjectVisibility(mFlareScene, i, false);
						// The record index must still advance on this early continue, or later
						// flares would read the wrong record.
						index += 13;
						continue;
					}
					numStart++;
					if (intensity > 1024) {
						intensity = 1024;
					}
					int c = intensity >> 2;
					if (c > 0xFF) {
						c = 0xFF;
					}
					if (c < 0) {
						c = 0;
					}
					c = (c << 24) | (c << 16) | (c << 8) | c;
					mRenderer.setObjectVisibility(mFlareScene, i, true);
					mRenderer.setObjectColor(mFlareScene, i, c);
				} else {
					mRenderer.setObjectVisibility(mFlareScene, i, false);
				}
				index += 13;
			}
		}
	}

	/**
	 * Adds one flash particle when FM.getRandom(0, 8) returns 0, or three while isInteresting
	 * holds. Each picks a row of Res.DATA_FLASH_DIST and uses its first two signed bytes as x and
	 * y offsets around the bike's camera target.
	 */
	private void updateFlashes() {
		Bike3d activeBike = this.mActiveBike3d;
		if (activeBike == null) {
			return;
		}

		int count = FM.getRandom(0, 8) == 0 ? 1 : 0;
		if (this.isInteresting()) {
			count = 3;
		}

		Point3D target = Point3D.getLocal();
		activeBike.getCameraTarget(target);

		byte[] bytes = RM.getBytes(Res.DATA_FLASH_DIST);
		int height = RM.getHeight(Res.DATA_FLASH_DIST);
		int width = RM.getWidth(Res.DATA_FLASH_DIST);

		// The flashes go to z = -12000 when the camera is at greater z than the target, and to
		// +12000 otherwise.
		int z = (mCamCurrentPosition.z > target.z ? -1 : 1);

		for (int i = 0; i < count; i++) {
			int index = width * FM.getRandom(0, height - 1);
			int x = target.x + (bytes[index] << 8);
			int y = (bytes[index + 1] << 6) + 5000;
			mEffects.addParticle(2, x, y, 12000 * z);
		}

		Point3D.freeLocal(target);
	}

	/**
	 * The light-hint index is x * len / 128 / 2048, using the position of ragdoll part 9. With len
	 * = 8 and pos.x = 65536, that gives 4096 >> 1 = 2048 >> 10 = 2, and the result is clamped into
	 * the table. Lights 2, 0 and 1 are disabled and re-enabled every frame so that the new colors
	 * take effect.
	 */
	private void updateLighting() {
		if (mCurrentLightHint != null) {
			Point3D pos = Point3D.getLocal();
			mActiveBike3d.getRagdollPartPosition(9, pos);
			pos.shiftR(5);

			int len = mCurrentLightHint.length / 2;
			int index = (pos.x * len / 128) >> 1;
			index >>= 10;
			index = FM.clamp(index, 0, len - 1);

			int cb = mCurrentLightHint[len + index];
			int ca = mCurrentLightHint[index];

			mRenderer.setLightColor(Res.DATA_LIGHTS, 0, cb);
			mRenderer.setLightColor(Res.DATA_LIGHTS, 1, ca);

			Point3D.freeLocal(pos);
		}

		mRenderer.disableLight(mLight00);
		mLight00 = mRenderer.setLight(Res.DATA_LIGHTS, 2);

		mRenderer.disableLight(mLight01);
		mRenderer.disableLight(mLight02);

		mLight01 = mRenderer.setLight(Res.DATA_LIGHTS, 0);
		mLight02 = mRenderer.setLight(Res.DATA_LIGHTS, 1);

		if (this.isInteresting() && !mActiveBike.isCrashed()
				&& FM.getRandom(0, 10) < 2) {
			flashLight();
		}
	}

	/**
	 * The nitro scene is visible only while nitro is active. Then it follows bike part 6 and takes
	 * the bike's orientation.
	 */
	private void updateNitro() {
		Bike3d bike = this.mActiveBike3d;
		boolean active = bike.isNitroActive();
		mRenderer.setSceneVisibility(mNitroScene, active);
		if (active) {
			Point3D pos = Point3D.getLocal();
			Matrix33 ori = Matrix33.getLocal();
			bike.getBikePartPosition(6, pos);
			bike.getBikeOrientation(ori);
			pos.shiftR(5);
			mRenderer.setObjectTransform(this.mNitroScene, 0, ori, pos);
			Matrix33.freeLocal(ori);
			Point3D.freeLocal(pos);
		}
	}

	/**
	 * A crash shows slots 1 and 2, a finish shows slot 2, and otherwise slot 0 shows. Each visible
	 * slot is positioned from its own shadow center on the bike.
	 */
	private void updateShadow() {
		Bike3d bike3d = this.mActiveBike3d;
		if (bike3d == null || !bike3d.isVisible() || mHeights == null) {
			return;
		}

		Point3D v = Point3D.getLocal();

		boolean renderCrash = bike3d.isCrashed();
		boolean renderRider = bike3d.isFinished() | renderCrash;
		boolean renderBike = !renderCrash && !renderRider;

		mRenderer.setObjectVisibility(mShadowScene, SHADOW_INDEX_BIKE_RIDER,
				renderBike);
		mRenderer.setObjectVisibility(mShadowScene, SHADOW_INDEX_BIKE,
				renderCrash);
		mRenderer.setObjectVisibility(mShadowScene, SHADOW_INDEX_RIDER,
				renderRider);

		if (renderCrash) {
			bike3d.getShadowCenterCrash(v);
			updateShadow(v, SHADOW_INDEX_BIKE);
		}

		if (renderRider) {
			bike3d.getShadowCenterRider(v);
			updateShadow(v, SHADOW_INDEX_RIDER);
		}

		if (renderBike) {
			bike3d.getShadowCenterBike(v);
			updateShadow(v, SHADOW_INDEX_BIKE_RIDER);
		}

		Point3D.freeLocal(v);
	}

	/**
	 * Changes v in place. When v sits higher than the ground at its x, x moves forward by half
	 * that gap, and then y is set 4000 below the ground height there. The rotation comes from the
	 * slope over a 2048-unit span, which matches the 4 << 9 horizontal component. On flat ground,
	 * by is 0, so the unit vector is (1, 0) and no tilt is applied.
	 */
	private void updateShadow(Point3D v, int id) {
		HeightMap hm = this.mHeights;
		int y = v.y - hm.getAt(v.x);
		if (y > 0) {
			v.x += y >> 1;
		}

		v.y = hm.getAt(v.x) - 4000;

		// align the shadow with the ground slope
		int l = hm.getAt(v.x - 1024);
		int r = hm.getAt(v.x + 1024);
		int by = r - l;

		Point ax = Point.getLocal();
		ax.set(4 << 9, by);
		ax.unit();

		Matrix33 m = Matrix33.getLocal();
		m.setRotationZ(ax.x, ax.y);

		v.shiftR(5);
		mRenderer.setObjectTransform(mShadowScene, id, m, v);

		Matrix33.freeLocal(m);
		Point.freeLocal(ax);
	}

	/**
	 * Spot records are 13 ints long, with the position at offset 1 and a matrix from offset 4.
	 * Each spot's x is replaced by the camera target's x plus 2000, so the spots travel along the
	 * track with the bike.
	 */
	private void updateSpots(int time) {
		int ints[] = RM.getInts(mSpotsData);
		Bike3d bike3d = this.mActiveBike3d;
		Point3D camera = Point3D.getLocal();
		bike3d.getCameraTarget(camera);

		Point3D p = Point3D.getLocal();
		Point3D v = Point3D.getLocal();
		Matrix33 m = Matrix33.getLocal();

		int numSpots = mNumSpots;
		int index = 0;
		for (int i = 0; i < numSpots; i++) {
			p.set(ints, index + 1);
			m.set(ints, index + 4);

			p.x = camera.x + 2000;

			mRenderer.setObjectTransform(mSpotScene, i, m, p);

			index += 13;
		}

		Point3D.freeLocal(v);
		Point3D.freeLocal(p);
		Matrix33.freeLocal(m);

		Point3D.freeLocal(camera);
	}

	protected void doStartIntro(int introId, int length) {
		mActiveIntroCameraStartTime = 0;
		super.doStartIntro(introId, length);
	}

	/**
	 * The first call swaps the target graphics for the renderer's own graphics and keeps it for
	 * later frames. When the renderer supports 2D over 3D, the menus and HUD are drawn inside
	 * begin2D and end2D. mRenderFrame is incremented last so that drawGame can detect skipped
	 * frames.
	 */
	public void draw(ITBGraphics g) {
		ITBGraphics target = g;

		if (!mGraphicsInitialized) {
			target = this.getTargetGraphics();
			ITBGraphics lastTarget = target;
			target = mRenderer.getGraphics(target);
			if (lastTarget != target) {
				this.setTargetGraphics(target);
			}
			mGraphicsInitialized = true;
		}

		boolean active = mActiveBike != null;
		if (getMenuTransitionTime() < (1 << 10)) {
			active |= mActiveBike != null;
		}

		if (active) {
			drawGame(target);
		}

		if (mRenderer.supports(IRenderer.CAPABILITY_2D_OVER_3D)) {
			mRenderer.begin(target, IRenderer.BEGIN_FLAG_NONE);
			mRenderer.begin2D(target);
		}

		// States up to the game splash get an opaque grey fill of the viewport. The previous color
		// and alpha are restored afterwards so the later UI drawing is unaffected.
		if (mState <= States.STATE_SPLASH_GAME) {
			int color = target.setColor(0xFF707065);
			int alpha = target.getAlpha();
			target.setAlpha(255);
			target.fillRect(mGameViewPort.left, mGameViewPort.top, mViewPortWidth,
					mViewPortHeight);
			target.setColor(color);
			target.setAlpha(alpha);
		}

		if (!mHideUI) {
			super.draw(target);
		}

		// Cheat 7 hides the HUD during play and replays.
		if ((mState == States.STATE_GAME || mState == States.STATE_REPLAY) && !isCheatActive(7)) {
			drawHud(target);
		}

		// The 2D pass is bracketed by begin/end only on renderers that support CAPABILITY_2D_OVER_3D.
		if (mRenderer.supports(IRenderer.CAPABILITY_2D_OVER_3D)) {
			mRenderer.end2D();
			mRenderer.end(IRenderer.END_FLAG_FLIP);
		}

		mRenderFrame++;
	}

	protected void drawTransition(ITBGraphics g, int transitionTime) {
		super.drawTransition(g, transitionTime);
	}

	protected void finishSplashSequence() {
		super.finishSplashSequence();
	}

	/**
	 * Forwards bullet time to both physics systems. The particle system only receives it once the
	 * first initMission has created it.
	 */
	protected void handleBulletTime(int bulletTime) {
		VerletSystem2d.setBulletTime(bulletTime);
		VerletSystem3d.setBulletTime(bulletTime);

		if (mEffects != null) {
			mEffects.setBulletFactor(bulletTime);
		}
	}

	/**
	 * A medal value of 0 plays animation input 15. Any other medal plays input 0.
	 */
	protected void handleFinishAnimations(Bike bike, int medal) {
		if (medal == 0) {
			bike.handleAnimationInput(15);
		} else {
			bike.handleAnimationInput(0);
		}
	}

	protected void init() {
		super.init();
	}

	protected void initAfterLoading() {
		// The renderer is initialized before the superclass finishes its post-load work.
		initRenderer();
		super.initAfterLoading();
	}

	/**
	 * mHeights is nulled first, so any physics step in between uses the flat-ground fallback in
	 * onSatisfy. The track row supplies the background (column 0), static, dynamic, spot and part
	 * scenes (columns 1, 2, 3 and 5), the bike object (4) and the heights (7). Bikes are created
	 * after all scenes and limits exist, and prepareCamera(true) then snaps the camera onto the
	 * new bike.
	 */
	protected void initMission(int mission, int type, int slot, int slotId) {
		super.initMission(mission, type, slot, slotId);

		mFlareScene = -1;

		mHeights = null;

		mNumSpots = 0;

		mSpotScene = -1;

		mFlareDataID = -1;

		mCurrentLightHint = null;

		mCurrentCamera = 0;

		mRenderer.clearScenes();

		int environment = RM.getValue(Res.DATA_MISSIONS, mission, Missions.MISSIONS_TRACK);

		mMissionBackground = RM.getValue(Res.DATA_TRACKS, environment, 0);

		int heights = RM.getValue(Res.DATA_TRACKS, environment, 7);

		int staticScene = RM.getValue(Res.DATA_TRACKS, environment, 1);
		int dynamicScene = RM.getValue(Res.DATA_TRACKS, environment, 2);
		mSpotsData = RM.getValue(Res.DATA_TRACKS, environment, 3);
		int bikeID = RM.getValue(Res.DATA_TRACKS, environment, 4);
		int partScene = RM.getValue(Res.DATA_TRACKS, environment, 5);

		mRenderer.setBackground(Res.DATA_BACKGROUNDS_3D, mMissionBackground);

		// The height and rider data are reloaded before the HeightMap and the bike object are
		// built from them.
		RM.reload(heights);

		int riderID = RM.getValue(Res.DATA_OBJECTS_3D, bikeID, 4);
		RM.reload(riderID);

		mRenderer.reloadObject(Res.DATA_OBJECTS_3D, bikeID);

		mHeights = new HeightMap(true);
		mHeights.setHeight(heights);

		mRenderer.addStaticScene(staticScene, IRenderer.SCENE_TYPE_COMPLEX, IRenderer.SCENE_FLAG_FLUSH);
		mRenderer.addStaticScene(dynamicScene, IRenderer.SCENE_TYPE_COMPLEX, IRenderer.SCENE_FLAG_FLUSH);
		// Without spot data, mNumSpots stays 0, so updateEffects skips updateSpots.
		if (mSpotsData >= 0) {
			mNumSpots = RM.getHeight(mSpotsData);
			mSpotScene = mRenderer.addDynamicScene(mSpotsData, IRenderer.SCENE_TYPE_COMPLEX, IRenderer.SCENE_FLAG_FLUSH);
		}
		mRenderer.addStaticScene(partScene, IRenderer.SCENE_TYPE_COMPLEX, IRenderer.SCENE_FLAG_FLUSH);

		int scene = mRenderer.createScene(1, 0, 1);
		mRenderer.setObject(scene, 0, bikeID);

		mShadowScene = mRenderer.createScene(3, 0, 1);
		mRenderer.setObject(mShadowScene, SHADOW_INDEX_BIKE_RIDER, 34);
		mRenderer.setObject(mShadowScene, SHADOW_INDEX_BIKE, 32);
		mRenderer.setObject(mShadowScene, SHADOW_INDEX_RIDER, 33);

		if (mEffects == null) {
			// only one particle system is created and reused between missions
			mEffects = mRenderer.createParticleSystem(Res.DATA_PARTICLES_3D, Res.DATA_PARTICLE_EFFECTS_3D);
		}

		mEffects.reset();
		mRenderer.addParticleSystem();

		Rect bb = new Rect();
		mHeights.getBounds(bb);

		mLeftLimit = bb.left;
		// The right limit sits 24 << 10 = 24576 units inside the height-map bounds.
		mRightLimit = bb.right - (24 << 10);

		// When no spawn was set, the bike starts at the left bound and the finish sits at 950/1024
		// of the right bound. With bb.right = 1048576, the finish is 972800.
		if (mSpawnPosition == -1) {
			mSpawnPosition = bb.left;
			mFinishPosition = (bb.right * 950) >> 10;
		}

		// The same light hint table is loaded for every track.
		mCurrentLightHint = RM.getInts(Res.DATA_LIGHT_HINT_TRACK_01);

		mNitroScene = mRenderer.createScene(1, 1, 0);
		mRenderer.setObject(mNitroScene, 0, 31);
		mRenderer.setSceneVisibility(mNitroScene, false);

		Point3D p = Point3D.getLocal();
		int finishX = mFinishPosition;
		// The finish object stands at 927/1024 of the ground height at the finish, with depth -(2
		// << 15) = -65536 before the >> 5 shift.
		p.set(finishX, (mHeights.getAt(finishX) * 927) >> 10, -(2 << 15));
		p.shiftR(5);

		int finishScene = mRenderer.createScene(1, 0, 0);
		mRenderer.setObject(finishScene, 0, 2);
		mRenderer.setObjectTransform(finishScene, 0, null, p);

		Point3D.freeLocal(p);

		initBikes(mission, type, slot, slotId, mSpawnPosition);

		prepareCamera(true);
	}

	/**
	 * The renderer is created by class name. A null result is only logged, and the next lines use
	 * it immediately.
	 */
	protected void initialize() {
		super.initialize();

		mRenderer = (IRenderer) this
				.createClass("render3d.opengles_android.RendererGLESAndroid");

		if (mRenderer == null) {
			Debug.log("Could not create renderer!", Debug.LOGLEVEL_ERROR);
		}

		mRenderer.setRendererProperty(IRenderer.RENDERER_PROPERTY_LIGHTS_ID, Res.DATA_LIGHTS);
		mRenderer.setRendererProperty(IRenderer.RENDERER_PROPERTY_MATERIALS_ID, Res.DATA_MATERIALS);
	}

	protected void initializeCachedResources() {
		super.initializeCachedResources();
	}

	/**
	 * User data slot 0 selects the bike in mBikes. Finish animations play only for the active bike
	 * during interactive play.
	 */
	public void onDeactivate(VerletSystem2d system) {
		int data[] = system.getUserData();
		if (data == null) {
			return;
		}

		Bike bike = mBikes[data[0]];
		if (isInterActive() && bike == mActiveBike) {
			handleFinishAnimations(bike, mCurrentMedal);
		}
	}

	/**
	 * Only systems with index 1 are handled. The bike respawns at its crash position, but no
	 * further right than 6 << 13 = 49152 units before mRightLimit. The camera is snapped, and
	 * during an intro the bike receives digital input 8.
	 */
	public void onDeactivate(VerletSystem3d system) {
		if (system.getIdx() == 1) {
			int data[] = system.getUserData();
			if (data == null) {
				return;
			}

			Bike3d bike = (Bike3d) mBikes[data[0]];

			int respawnAt = bike.getCrashPosition();
			bike.respawnAt(Math.min(mRightLimit - (6 << 13), respawnAt),
					mHeights);
			prepareCamera(true);
			if (mActiveIntro >= 0) {
				bike.handlePhysicsInputDigital(8);
			}
		}
	}

	protected void onExitGame() {

		// The renderer is shut down before the superclass runs its exit handling.
		if (mRenderer != null) {
			mRenderer.shutDown();
		}

		super.onExitGame();
	}

	protected void onMenuCreated(Widget root, int id) {

		super.onMenuCreated(root, id);

		if (id == Menus.SPLASH_GAME) {
			// On the game splash menu, the first widget of type 1 is stretched to the full
			// viewport.
			Widget notification = root.findByWidgetType(1);
			if (notification != null) {
				notification.setFixedSize(mViewPort.getWidth(),
						mViewPort.getHeight());
			}
		}
	}

	/**
	 * Without a height map, the ground is the line y = 0. A particle at y = -100 moves to -50 and
	 * gets friction (1024, 0). With a height map, x is clamped to the limits, and particles
	 * flagged 8 are projected. A negative hit writes back the projected position and applies
	 * friction from slot 5 for wheels (flags 1 and 2) or 1024 for others.
	 */
	public void onSatisfy(VerletSystem2d system, int[] particles,
			int[] particleTypes) {
		if (mHeights == null) {
			Point friction = Point.getLocal();
			friction.set(1024, 0);

			int count = system.getNumParts();
			int index = 0;
			for (int p = 0; p < count; p++, index += VerletSystem2d.STRIDE) {
				int y = particles[index + 1];
				if (y < 0) {
					particles[index + 1] -= y / 2;
					system.applyFriction(p, friction);
				}
			}
			Point.freeLocal(friction);
		} else {
			Point p = Point.getLocal();
			Point p0 = Point.getLocal();
			Point collision = Point.getLocal();
			// user data: [1..2] contact point, [3..4] wheel ground counters, [5] wheel friction
			int data[] = system.getUserData();
			int left = mLeftLimit;
			int right = mRightLimit;

			Point friction = Point.getLocal();

			int numParts = system.getNumParts();
			int index = 0;
			for (int i = 0; i < numParts; i++, index += VerletSystem2d.STRIDE) {
				int flags = particleTypes[i];
				int x = particles[index + 0];
				int y = particles[index + 1];
				int prevX = particles[index + 2];
				int prevY = particles[index + 3];

				if (x < left) {
					particles[index + 0] = left;
					x = left;
				}
				if (x > right) {
					particles[index + 0] = right;
					x = right;
				}

				if ((flags & 8) != 0) {
					p.set(x, y);
					p0.set(prevX, prevY);

					int hit = this.mHeights.project(p, p0, collision,
							HEIGHTMAP_HARDNESS);

					if (hit < 0) {
						int cx = p.x;
						int cy = p.y;

						particles[index + 0] = cx;
						particles[index + 1] = cy;

						if ((flags & 1) != 0) {
							data[1] = collision.x;
							data[2] = collision.y;
							// The counters are raised to at least 0 before being incremented and
							// stop at GROUNDED_WHEEL_MAX. A miss decrements them with no floor, so
							// after contact at 5 and seven airborne steps the counter is -2, and
							// the next contact takes it to 1.
							int grounded = data[3];
							if (grounded < GROUNDED_WHEEL_MAX) {
								if (grounded < 0) {
									grounded = 0;
								}

								grounded++;
								data[3] = grounded;
							}
						} else if ((flags & 2) != 0) {
							int grounded = data[4];
							if (grounded < GROUNDED_WHEEL_MAX) {
								if (grounded < 0) {
									grounded = 0;
								}

								grounded++;
								data[4] = grounded;
							}
						} else if (hit < DUST_THRESHOLD && system.isVisible()) {
						}

						if ((flags & (1 | 2)) != 0) {
							friction.set(data[5], 0);
							system.applyFriction(i, friction);
						} else {
							friction.set(1024, 0);
							system.applyFriction(i, friction);
						}
					} else if ((flags & 1) != 0) {
						data[3]--;
					} else if ((flags & 2) != 0) {
						data[4]--;
					}
				}
			}

			Point.freeLocal(friction);
			Point.freeLocal(collision);
			Point.freeLocal(p0);
			Point.freeLocal(p);
		}

	}

	/**
	 * Mirrors the 2D pass. In the 3D stride, z is at offset 2 and the previous x and y are at
	 * offsets 3 and 4. Projection uses only x and y with hardness 850, so z is never corrected.
	 * Hard hits on visible systems spawn dust particle type 1 at the contact point, scaled by >>
	 * 5.
	 */
	public void onSatisfy(VerletSystem3d system, int[] particles,
			int[] particleTypes) {
		if (mHeights == null) {
			Point3D friction = Point3D.getLocal();
			friction.set(1024, 0, 1024);

			int count = system.getNumParts();
			int index = 0;
			for (int p = 0; p < count; p++, index += VerletSystem3d.STRIDE) {
				int y = particles[index + 1];
				if (y < 0) {
					particles[index + 1] -= y / 2;
					system.applyFriction(p, friction);
				}
			}
			Point3D.freeLocal(friction);
		} else {
			Point p = Point.getLocal();
			Point p0 = Point.getLocal();
			Point collision = Point.getLocal();
			int left = mLeftLimit;
			int right = mRightLimit;
			Point3D friction = Point3D.getLocal();

			int numParticles = system.getNumParts();

			int index = 0;

			for (int i = 0; i < numParticles; i++, index += VerletSystem3d.STRIDE) {
				int flags = particleTypes[i];
				int x = particles[index + 0];
				int y = particles[index + 1];
				int prevX = particles[index + 3];
				int prevY = particles[index + 4];

				if (x < left) {
					particles[index + 0] = left;
					x = left;
				}

				if (x > right) {
					particles[index + 0] = right;
					x = right;
				}

				if ((flags & 8) != 0) {
					p.set(x, y);
					p0.set(prevX, prevY);

					int hit = this.mHeights.project(p, p0, collision, 850);

					if (hit < 0) {
						int cx = p.x;
						int cy = p.y;

						particles[index + 0] = cx;
						particles[index + 1] = cy;

						// hard impacts raise dust
						if (hit < DUST_THRESHOLD && system.isVisible()) {
							mEffects.addParticle(1, cx >> 5, cy >> 5,
									particles[index + 2] >> 5);
						}

						friction.set(1024, 1024, 10000);
						system.applyFriction(i, friction);
					}

				}
			}

			Point3D.freeLocal(friction);
			Point.freeLocal(collision);
			Point.freeLocal(p0);
			Point.freeLocal(p);
		}

	}

	public void postSatisfy(VerletSystem2d system) {

	}

	public void postSatisfy(VerletSystem3d system) {

	}

	/**
	 * For system 0, parts 3 and 4 are spun by an angle derived from their x position. With x =
	 * 25600, the angle is -100. The depth offset in user data slot 6 is then added to every part.
	 * Returning false leaves the drawing to the caller.
	 */
	public boolean preDraw(VerletSystem2d system, int part,
			Point3D particle, Matrix33 orientation) {
		if (system.getIdx() == 0) {
			if (part == 3 || part == 4) {
				// spin the wheels with their x position
				int angle = -particle.x >> 8;

				Matrix33 m = Matrix33.getLocal();
				m.setRotationZ(angle);
				orientation.prepend(m);
				Matrix33.freeLocal(m);
			}
		}

		/**
		 * Apply the depth offset stored in the user data
		 */
		int data[] = system.getUserData();
		if (data != null) {
			particle.z += data[6];
		}

		return false;
	}

	public boolean preDraw(VerletSystem2d system, int type, Point start,
			Point end) {

		return false;
	}

	public boolean preDraw(VerletSystem3d system, int part,
			Point3D particle, Matrix33 orientation) {

		/**
		 * Apply the depth offset stored in the user data
		 */
		int data[] = system.getUserData();
		if (data != null) {
			particle.z += data[6];
		}

		return false;
	}

	public void preIntegrate(VerletSystem2d system) {

	}

	public void preIntegrate(VerletSystem3d system) {

	}

	/**
	 * For system 0, particles 0 and 3 are each tested against the height map. On a hit, the gap to
	 * the projected point, scaled by 800 for particle 0 and 256 for particle 3, shifts the whole
	 * system through alterPosition before the constraints are solved.
	 */
	public void preSatisfy(VerletSystem2d system) {
		int data[] = system.getUserData();
		if (data != null) {
			if (system.getIdx() == 0) {
				Point p = Point.getLocal();
				Point p0 = Point.getLocal();
				Point c0 = Point.getLocal();
				Point position = Point.getLocal();
				Point prevPosition = Point.getLocal();

				system.getPhysicsPosition(0, position);
				system.getPrevPosition(0, prevPosition);

				p.set(position.x, position.y);
				p0.set(prevPosition.x, prevPosition.y);

				if (mHeights.project(p, p0, c0, 1024) < 0) {
					Point collision = Point.getLocal();
					collision.set(p.x - position.x, p.y - position.y);
					collision.scale(800);
					system.alterPosition(collision);
					Point.freeLocal(collision);
				}

				system.getPhysicsPosition(3, position);
				system.getPrevPosition(3, prevPosition);

				p.set(position.x, position.y);
				p0.set(prevPosition.x, prevPosition.y);

				if (mHeights.project(p, p0, c0, 1024) < 0) {
					Point collision = Point.getLocal();
					collision.set(p.x - position.x, p.y - position.y);
					collision.scale(256);
					system.alterPosition(collision);
					Point.freeLocal(collision);
				}

				Point.freeLocal(prevPosition);
				Point.freeLocal(position);
				Point.freeLocal(c0);
				Point.freeLocal(p0);
				Point.freeLocal(p);
			}
		}
	}

	public void preSatisfy(VerletSystem3d system) {
	}

	protected void screenSizeChanged(int screenWidth, int screenHeight) {

		// The game splash texture is discarded before the superclass handles the new size.
		if (mRenderer != null) {
			mRenderer.discardTexture(Res.IMG_SPLASH_GAME);
		}

		super.screenSizeChanged(screenWidth, screenHeight);
	}

	protected void setViewPort(int x, int y, int width, int height) {
		super.setViewPort(x, y, width, height);

		// Before initialize creates the renderer, only the superclass records the viewport.
		if (mRenderer != null) {
			mRenderer.setViewport(x, y, width, height);
		}
	}

	protected void tick() {

		super.tick();

		// Once the main menu transition reaches 1024, both splash textures are discarded. This
		// repeats on every later tick while that menu stays open.
		if (this.getCurrentMenu() == Menus.MNU_MAIN
				&& this.getMenuTransitionTime() >= 1024) {
			mRenderer.discardTexture(Res.IMG_SPLASH_DEVELOPER);
			mRenderer.discardTexture(Res.IMG_SPLASH_GAME);
		}
	}

	protected void tickEffects() {
		mEffectTime += 1024;
		if (mEffects != null) {
			mEffects.tick();
		}
	}

	/**
	 * The camera row supplies the target blend length (column 0), target offset (1 to 3), position
	 * blend length (4), position offset (5 to 7) and type (9). Type 3 keeps a fixed position,
	 * types 4 and 5 orbit at tick << 3 and -tick << 4, and type 6 sways with sines of x and tick.
	 * The current position and target then blend toward the goals over their blend lengths, or
	 * copy them when the lengths are used up.
	 */
	public void tickCamera(Point3D start, Point3D target, boolean forceTransition, int index,
			boolean clampToGround) {
		int type;
		int varTgtX;
		int varTgtY;
		int varTgtZ;
		int varPosX;
		int varPosY;
		int varPosZ;

		mCamShouldTarget.set(target);
		mCamShouldPosition.set(start);

		type = RM.getValue(Res.DATA_CAMERAS, index, 9);
		varTgtX = RM.getValue(Res.DATA_CAMERAS, index, 1);
		varTgtY = RM.getValue(Res.DATA_CAMERAS, index, 2);
		varTgtZ = RM.getValue(Res.DATA_CAMERAS, index, 3);
		varPosX = RM.getValue(Res.DATA_CAMERAS, index, 5);
		varPosY = RM.getValue(Res.DATA_CAMERAS, index, 6);
		varPosZ = RM.getValue(Res.DATA_CAMERAS, index, 7);
		int tmTgt = RM.getValue(Res.DATA_CAMERAS, index, 0);
		int tmPos = RM.getValue(Res.DATA_CAMERAS, index, 4);

		if (mCurrentCamera != index) {
			mCurrentCameraMatchTick = 0;
			mCurrentTargetMatchTick = 0;
			mCurrentCameraTick = 0;
			mCurrentCamera = index;

			// static camera: the position is fixed when the camera is selected
			if (type == 3) {
				mCamStaticPosition.set(start);
				mCamStaticPosition.add(varPosX, varPosY, varPosZ);
				if (mHeights != null) {
					int y = mCamShouldPosition.y << 5;
					if (mHeights.getAt(mCamStaticPosition.x << 5) > y) {
						mCamStaticPosition.y = y >> 5;
					}
				}
			}
		}

		if (type == 3) {
			mCamShouldPosition.set(mCamStaticPosition);
		}

		int angle;
		int cx;
		int cz;
		if (type == 4) {
			// orbit around the target
			Point3D offset = Point3D.getLocal();
			Matrix33 m = Matrix33.getLocal();

			offset.set(varPosX, varPosY, varPosZ);
			m.setRotationY(mCurrentCameraTick << 3);
			m.transform(offset);
			varPosX = offset.x;
			varPosY = offset.y;
			varPosZ = offset.z;

			Matrix33.freeLocal(m);
			Point3D.freeLocal(offset);
		} else if (type == 5) {
			// faster orbit in the opposite direction
			Point3D offset = Point3D.getLocal();
			Matrix33 m = Matrix33.getLocal();

			offset.set(varPosX, varPosY, varPosZ);
			m.setRotationY(-mCurrentCameraTick << 4);
			m.transform(offset);
			varPosX = offset.x;
			varPosY = offset.y;
			varPosZ = offset.z;

			Matrix33.freeLocal(m);
			Point3D.freeLocal(offset);
		} else if (type == 6) {
			angle = mCurrentCameraTick;
			cx = (FM.sin(start.x >> 4) + 0x400) >> 1;
			cz = (FM.sin(angle * 2) << 1);
			int t0 = (FM.cos(start.x >> 4) + 0x400);
			int t1 = ((FM.sin(angle * 2) + 0x400) << 2);
			cz = (cz * 4000) >> 10;
			varPosX += t1;
			varTgtX += cx;
			varPosY += t0;
			varPosZ = cz;
		}

		// Outside interactive play, except in the trick book menu, blending is turned off and the
		// target is moved 256 units along x.
		if (!this.isInterActive() && getCurrentMenu() != Menus.MNU_TRICK_BOOK) {
			tmTgt = 0;
			varTgtX += 256;
			tmPos = 0;
		}

		mCamShouldTarget.add(varTgtX, varTgtY, varTgtZ);
		mCamShouldPosition.add(varPosX, varPosY, varPosZ);

		// keep the camera above the terrain between position and target
		if (clampToGround && mHeights != null) {
			int maxX = mCamShouldPosition.x;
			int minX = mCamShouldTarget.x;
			if (maxX <= minX) {
				int tmp = minX;
				minX = maxX;
				maxX = tmp;
			}
			int from = minX << 5;
			int to = maxX << 5;
			int maxBetween = mHeights.getMaxBetween(from, to + 40960);
			// The search covers the span between position and target plus 40960 units ahead. For
			// example, with maxBetween = 100000 and y = 4000 (128000 shifted), the clearance of
			// 28000 is too low. The correction is ((146000 >> 5) - 4000 + 0) / 2 = 281, giving y =
			// 4281.
			if ((mCamShouldPosition.y << 5) - maxBetween < CAMERA_MIN_HEIGHT) {
				int correction = (((maxBetween + CAMERA_MIN_HEIGHT) >> 5)
						- mCamShouldPosition.y + mLastCamCorrectionY) / 2;
				mCamShouldPosition.y += correction;
				mLastCamCorrectionY = correction;
			}
		}

		// Setting the match ticks to the blend lengths makes both branches below copy the goals
		// directly, which snaps the camera.
		if (forceTransition) {
			mCurrentCameraMatchTick = tmPos;
			mCurrentTargetMatchTick = tmTgt;
		}

		if (mCurrentCameraMatchTick < tmPos) {
			// The blend progress is scaled to 0..256 before FM.sin. With tmPos = 8 and tick 2,
			// that is (2048 / 8) * 256 >> 10 = 64.
			int delta = FM.sin((((mCurrentCameraMatchTick << 10) / tmPos) * 256) >> 10);
			mCamCurrentPosition.blend(mCamShouldPosition, delta);
			mCurrentCameraMatchTick++;
		} else {
			mCamCurrentPosition.set(mCamShouldPosition);
		}

		if (mCurrentTargetMatchTick < tmTgt) {
			int delta = FM.sin((((mCurrentTargetMatchTick << 10) / tmTgt) * 256) >> 10);
			mCamCurrentTarget.blend(mCamShouldTarget, delta);
			mCurrentTargetMatchTick++;
		} else {
			mCamCurrentTarget.set(mCamShouldTarget);
		}

		mCurrentCameraTick++;
	}
}
