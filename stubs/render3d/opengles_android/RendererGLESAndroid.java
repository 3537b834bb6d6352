package render3d.opengles_android;

import core.Matrix33;
import core.Point3D;
import core.RM;
import core.graphics.ITBGraphics;

import java.util.Vector;

import render3d.AbstractSceneObject;
import render3d.IParticleSystem3D;
import render3d.IRenderer;
import render3d.Render3dFeatures;

/**
 * Stand-in for the OpenGL ES renderer, which is not rebuilt. It draws no 3D: it keeps the state
 * the game sets (scenes and their objects, transforms, visibility, colours, camera, lights,
 * viewport) so that its getters answer from it, clears the viewport to one plain background colour
 * in begin, and lets the 2D pass draw through MIDP graphics on the device graphics it is given.
 */
public class RendererGLESAndroid implements IRenderer {
	/**
	 * The one colour begin clears the viewport to, whatever background the game selects.
	 */
	private static final int BACKGROUND_COLOR = 0xFF5F8FC0;
	/**
	 * Light slots handed out by setLight, and light table rows that setLightColor keeps.
	 */
	private static final int MAX_LIGHTS = 8;

	/**
	 * A scene: its table resource (-1 for one made by createScene), type, flags, visibility,
	 * colour and objects.
	 */
	private static class Scene {
		int res;
		int type;
		int flags;
		int animation;
		boolean visible = true;
		int color = 0xffffffff;
		SceneObject[] objects;

		Scene(int aRes, int aType, int aFlags, int aCount) {
			res = aRes;
			type = aType;
			flags = aFlags;
			objects = new SceneObject[aCount];
			for (int i = 0; i < aCount; i++) {
				objects[i] = new SceneObject(aRes, i, aType);
			}
		}
	}

	private static class SceneObject extends AbstractSceneObject {
		boolean visible = true;
		int scope;

		/**
		 * With a scene table, reads the object, position and rotation from its row; else the
		 * object stays unset (-1).
		 */
		SceneObject(int aRes, int aRow, int aType) {
			obj = -1;
			if (aRes >= 0) {
				init(aRes, aRow, aType);
			}
		}

		/**
		 * Nothing is culled, so no bounds are read from the object definitions.
		 */
		protected void setObject(int aObj) {
			obj = aObj;
		}
	}

	private int[] mProperties = new int[2];
	private int mObjectDefs = -1;
	private int mBackground = -1;
	private int mBackgroundRow;
	private int mViewX;
	private int mViewY;
	private int mViewWidth;
	private int mViewHeight;
	private int mNear = Render3dFeatures.CAMERA_NEAR_PLANE_DISTANCE;
	private int mFar = Render3dFeatures.CAMERA_FAR_PLANE_DISTANCE;
	private int mFOV = Render3dFeatures.CAMERA_FOV;
	private int mLOD;
	private int mFog;
	private ITBGraphics mGraphics;

	private Point3D mCamPosition = new Point3D();
	private Point3D mCamTarget = new Point3D();
	private Matrix33 mCamRotation = new Matrix33();
	private boolean mCamLookAt;

	private int[] mLightRows = new int[MAX_LIGHTS];
	private int[] mLightColors = new int[MAX_LIGHTS];

	private Vector mScenes = new Vector();
	private IParticleSystem3D mParticles;
	private IParticleSystem3D mActiveParticles;

	public RendererGLESAndroid() {
		for (int i = 0; i < MAX_LIGHTS; i++) {
			mLightRows[i] = -1;
			mLightColors[i] = 0xffffffff;
		}
	}

	/**
	 * The stand-in keeps no static state.
	 */
	public static void globalStaticReset() {
	}

	/**
	 * The game passes the backgrounds table and a row of it.
	 */
	public void setBackground(int color, int flags) {
		mBackground = color;
		mBackgroundRow = flags;
	}

	/**
	 * The game passes the object definitions table.
	 */
	public void init(int features) {
		mObjectDefs = features;
	}

	public boolean supports(int feature) {
		return feature == CAPABILITY_2D_OVER_3D;
	}

	public void flush() {
	}

	public void shutDown() {
		clearScenes();
		mGraphics = null;
	}

	public int getLeft() {
		return mViewX;
	}

	public int getTop() {
		return mViewY;
	}

	public int getWidth() {
		return mViewWidth;
	}

	public int getHeight() {
		return mViewHeight;
	}

	public void setRendererProperty(int propertyId, int property) {
		mProperties[propertyId] = property;
	}

	public void begin(ITBGraphics g, int aBeginFlags) {
		mGraphics = g;
		if ((aBeginFlags & BEGIN_FLAG_CLEAR_COLOR_BUFFER) != 0) {
			int color = g.setColor(BACKGROUND_COLOR);
			g.fillRect(mViewX, mViewY, mViewWidth, mViewHeight);
			g.setColor(color);
		}
	}

	public void begin2D(ITBGraphics g) {
		mGraphics = g;
	}

	public void end2D() {
	}

	/**
	 * The 2D pass draws into the same device graphics as g, through graphics that also draw the
	 * scaled sprites of the HUD.
	 */
	public ITBGraphics getGraphics(ITBGraphics g) {
		ITBGraphics graphics = new GraphicsGLESAndroid();
		graphics.setGraphics(g.getGraphics());
		return graphics;
	}

	public void setNearFar(int nearPlane, int farPlane) {
		mNear = nearPlane;
		mFar = farPlane;
	}

	public void setFOV(int aFOV) {
		mFOV = aFOV;
	}

	public void setViewport(int x, int y, int width, int height) {
		mViewX = x;
		mViewY = y;
		mViewWidth = width;
		mViewHeight = height;
	}

	public void setLODHint(int aLOD) {
		mLOD = aLOD;
	}

	public void setLODHint(int aLOD, int aScene) {
		mLOD = aLOD;
	}

	/**
	 * Writes the vertex in camera space (x right, y up, z along the view) and returns its depth.
	 */
	public int projectVertex(Point3D vertex, Point3D result) {
		Matrix33 m = Matrix33.getLocal();
		getCameraOrientation(m);
		Point3D d = Point3D.getLocal();
		d.setDiff(vertex, mCamPosition);
		result.set(d.dot(m.ax), d.dot(m.ay), d.dot(m.az));
		Point3D.freeLocal(d);
		Matrix33.freeLocal(m);
		return result.z;
	}

	/**
	 * Nothing is culled.
	 */
	public boolean isInFrustum(Point3D center, int radius) {
		return true;
	}

	/**
	 * The game passes the lights table and a row of it; returns a handle for disableLight, or -1
	 * when every slot is taken.
	 */
	public int setLight(int aLight, int lightType) {
		for (int i = 0; i < MAX_LIGHTS; i++) {
			if (mLightRows[i] < 0) {
				mLightRows[i] = lightType;
				return i;
			}
		}
		return -1;
	}

	/**
	 * The game passes the lights table, a row of it and an ARGB colour.
	 */
	public void setLightColor(int aLight, int aColor, int aMask) {
		mLightColors[aColor] = aMask;
	}

	public void disableLight(int disabledLight) {
		if (disabledLight >= 0) {
			mLightRows[disabledLight] = -1;
		}
	}

	public void setCamera(Point3D theTranslation, Matrix33 theRotation) {
		mCamPosition.set(theTranslation);
		mCamRotation.set(theRotation);
		mCamLookAt = false;
	}

	public void setCamera(Point3D theTranslation, Point3D theTarget) {
		mCamPosition.set(theTranslation);
		mCamTarget.set(theTarget);
		mCamLookAt = true;
	}

	public void getCameraPosition(Point3D theResult) {
		theResult.set(mCamPosition);
	}

	public void getCameraOrientation(Matrix33 theResult) {
		if (mCamLookAt) {
			// az looks from the camera to the target, ax = y cross az, ay = az cross ax
			theResult.az.setDiff(mCamTarget, mCamPosition);
			theResult.az.unit();
			theResult.ax.cross(Point3D.Y, theResult.az);
			theResult.ax.unit();
			theResult.ay.cross(theResult.az, theResult.ax);
		} else {
			theResult.set(mCamRotation);
		}
	}

	/**
	 * There is no geometry to hit.
	 */
	public int pick(int theLevel, Point3D theRayStart, Point3D theRayEnd, Point3D theWorldIntersection) {
		return -1;
	}

	public void setFog(int aFog) {
		mFog = aFog;
	}

	public void end(int aFlags) {
		mGraphics = null;
	}

	public void discardTexture(int textureId) {
	}

	public void drawObject(int objectId, Matrix33 rotation, Point3D translation) {
	}

	public void drawObjectScaled(int objectId, Matrix33 rotation, Point3D translation, Point3D scaling) {
	}

	public void drawLine(Point3D p1, Point3D p2, int color) {
	}

	public void drawSphere(Point3D center, int radius, int color, int detail) {
	}

	public void drawTripod(Matrix33 theRotation, Point3D thePosition, int theSize) {
	}

	public void annotateObject(int aIndex, Object aObject) {
	}

	/**
	 * Every caller passes the object count first and then sets objects 0 to count - 1; the other
	 * two arguments are kept as type and flags. Returns the scene handle.
	 */
	public int createScene(int sceneId, int objCount, int flags) {
		return addScene(new Scene(-1, objCount, flags, sceneId));
	}

	/**
	 * A scene table has one object per row: object, position, then the rotation for a complex
	 * scene.
	 */
	public void addStaticScene(int sceneId, int sceneType, int flags) {
		addDynamicScene(sceneId, sceneType, flags);
	}

	public int addDynamicScene(int sceneId, int sceneType, int flags) {
		return addScene(new Scene(sceneId, sceneType, flags, RM.getHeight(sceneId)));
	}

	public int addAnimatedScene(int sceneId, int sceneType, int flags, int animation) {
		int scene = addDynamicScene(sceneId, sceneType, flags);
		getScene(scene).animation = animation;
		return scene;
	}

	private int addScene(Scene scene) {
		mScenes.addElement(scene);
		return mScenes.size() - 1;
	}

	private Scene getScene(int sceneId) {
		return (Scene) mScenes.elementAt(sceneId);
	}

	public void renderScenes() {
	}

	public void clearScenes() {
		mScenes.removeAllElements();
		mActiveParticles = null;
	}

	public void setSceneColor(int sceneId, int color) {
		getScene(sceneId).color = color;
	}

	public void setSceneVisibility(int sceneId, boolean visible) {
		getScene(sceneId).visible = visible;
	}

	public void reloadObject(int vertexRes, int objectId) {
	}

	public void setObject(int sceneId, int objectIndex, int objectId) {
		getScene(sceneId).objects[objectIndex].setObject(objectId);
	}

	public void setObjectColor(int sceneId, int objectIndex, int color) {
		getScene(sceneId).objects[objectIndex].color = color;
	}

	/**
	 * Sets the property on every object of the scene.
	 */
	public void setObjectProperty(int sceneId, int property, int value) {
		SceneObject[] objects = getScene(sceneId).objects;
		for (int i = 0; i < objects.length; i++) {
			setObjectProperty(sceneId, i, property, value);
		}
	}

	public void setObjectProperty(int sceneId, int objectIndex, int property, int value) {
		if (property == OBJECT_PROPERTY_SCOPE) {
			getScene(sceneId).objects[objectIndex].scope = value;
		}
	}

	public void setObjectScale(int sceneId, int objectIndex, Point3D scale) {
		getScene(sceneId).objects[objectIndex].setScale(scale);
	}

	/**
	 * A null rotation or translation leaves that part unchanged.
	 */
	public void setObjectTransform(int sceneId, int objectIndex, Matrix33 rotation, Point3D translation) {
		getScene(sceneId).objects[objectIndex].setTransform(rotation, translation);
	}

	public void setObjectVisibility(int sceneId, int objectIndex, boolean visible) {
		getScene(sceneId).objects[objectIndex].visible = visible;
	}

	/**
	 * Adds the particle system created last to the scenes.
	 */
	public void addParticleSystem() {
		mActiveParticles = mParticles;
	}

	public IParticleSystem3D createParticleSystem(int type, int count) {
		mParticles = new ParticleSystemGLESAndroid(type, count);
		return mParticles;
	}

	public void drawParticles(IParticleSystem3D system) {
	}
}
