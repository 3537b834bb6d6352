/*
 * Declares the contract of a 3D renderer: property ids, scene types, bit flags for scenes and for
 * the start of a frame, end-of-frame values and axis colours. Its methods cover setup, viewport
 * and camera, lights and fog, immediate drawing of objects, lines, spheres and tripods, and the
 * management of scenes and their objects. Drawing methods come in begin/end and begin2D/end2D
 * pairs.
 */
package render3d;

import core.Matrix33;
import core.Point3D;
import core.graphics.ITBGraphics;

public interface IRenderer {
	/** renderer properties **/
	public static final int RENDERER_PROPERTY_MATERIALS_ID = 0;
	/**
	 * Property ids are plain numbers that each name one slot, not bits to combine.
	 */
	public static final int RENDERER_PROPERTY_LIGHTS_ID = 1;

	/** scene types **/
	public static final int SCENE_TYPE_SIMPLE = 0;
	/**
	 * SCENE_TYPE_COMPLEX makes AbstractSceneObject.init read a rotation from the scene row and
	 * reject rows narrower than 13 columns; the other types read only the translation and the
	 * object.
	 */
	public static final int SCENE_TYPE_COMPLEX = 1;
	public static final int SCENE_TYPE_GRAPH = 2;
	
	/** scene capabilities **/
	public static final int CAPABILITY_2D_OVER_3D = 1;
	
	/** scene flags **/
	public static final int SCENE_FLAG_NONE					= 0x0000;
	/**
	 * Scene flags are separate bits and can be ORed together; SCENE_FLAG_NONE sets none of them.
	 */
	public static final int SCENE_FLAG_FLUSH				= 0x0001;
	public static final int SCENE_FLAG_ADDITIONAL_DEPTH_PASS= 0x0002;
	public static final int SCENE_FLAG_CASTS_SHADOW			= 0x0004;

	/**
	 * Unlike the flags around them, these two end values are the consecutive numbers 0 and 1, not
	 * bits, so they cannot be tested as separate bits.
	 */
	public static final int END_FLAG_FLIP = 0;
	public static final int END_FLAG_FLUSH = 1;

	public static final int BEGIN_FLAG_NONE = 0;
	public static final int BEGIN_FLAG_CLEAR_COLOR_BUFFER = 1 << 0;
	public static final int BEGIN_FLAG_CLEAR_DEPTH_BUFFER = 1 << 1;
	/**
	 * Sets both clear bits at once, value 3.
	 */
	public static final int BEGIN_FLAG_CLEAR = BEGIN_FLAG_CLEAR_COLOR_BUFFER | BEGIN_FLAG_CLEAR_DEPTH_BUFFER;
	
	/**
	 * Opaque ARGB colours: red for the X axis, green for Y and blue for Z.
	 */
	public static final int TRIPOD_COLOR_X = 0xffff0000;
	public static final int TRIPOD_COLOR_Y = 0xff00ff00;
	public static final int TRIPOD_COLOR_Z = 0xff0000ff;
	
	public static final int OBJECT_PROPERTY_SCOPE = 0;
	
	public void setBackground(int color, int flags);
	
	public void init(int features);
	
	public boolean supports(int feature);
	
	public void flush();

	public void shutDown();

	public int getLeft();
	public int getTop();
	public int getWidth();
	public int getHeight();
	
	public void setRendererProperty(int propertyId, int property);
	
	public void begin(ITBGraphics g, int aBeginFlags);

	public void begin2D(ITBGraphics g);

	public void end2D();

	public ITBGraphics getGraphics(ITBGraphics g);

	public void setNearFar(int nearPlane, int farPlane);
	public void setFOV(int aFOV);
	
	public void setViewport(int x, int y, int width, int height);
	
	public void setLODHint(int aLOD);	
	
	/**
	 * Overload that also takes a scene id.
	 */
	public void setLODHint(int aLOD, int aScene);	
	
	public int projectVertex(Point3D vertex, Point3D result);

	public boolean isInFrustum(Point3D center, int radius);

	public int setLight(int aLight, int lightType);	
	
	public void setLightColor(int aLight, int aColor, int aMask);
	
	/**
	 * 
	 * @param disabledLight 0 to X
	 */
	public void disableLight(int disabledLight);

	public void setCamera(Point3D theTranslation, Matrix33 theRotation);	
	
	/**
	 * Two ways to place the camera: with an orientation matrix, or with a target point.
	 */
	public void setCamera(Point3D theTranslation, Point3D theTarget);	
	
	public void getCameraPosition(Point3D theResult);
	
	public void getCameraOrientation(Matrix33 theResult);
	
	public int pick(int theLevel, Point3D theRayStart, Point3D theRayEnd, Point3D theWorldIntersection);
	
	public void setFog(int aFog);
	
	public void end(int aFlags); 
	
	public void discardTexture(int textureId);
	
	public void drawObject(int objectId, Matrix33 rotation, Point3D translation);
	
	/**
	 * Takes the same arguments as drawObject plus a per-axis scaling point.
	 */
	public void drawObjectScaled(int objectId, Matrix33 rotation, Point3D translation, Point3D scaling);
	
	public void drawLine(Point3D p1, Point3D p2, int color);

	public void drawSphere(Point3D center, int radius, int color, int detail);

	public void drawTripod(Matrix33 theRotation, Point3D thePosition, int theSize);
	
	public void annotateObject(int aIndex, Object aObject);	
	
	/**
	 * Scenes are keyed by id; addStaticScene returns nothing, while the dynamic and animated
	 * variants return an int.
	 */
	public int createScene(int sceneId, int objCount, int flags);
	
	public void addStaticScene(int sceneId, int sceneType, int flags);
	
	public int addDynamicScene(int sceneId, int sceneType, int flags);
	
	public int addAnimatedScene(int sceneId, int sceneType, int flags, int animation);
	
	public void renderScenes();
	
	public void clearScenes(); 
	
	public void setSceneColor(int sceneId, int color);
	
	public void setSceneVisibility(int sceneId, boolean visible);
	
	public void reloadObject(int vertexRes, int objectId); 
	
	public void setObject(int sceneId, int objectIndex, int objectId);
	
	public void setObjectColor(int sceneId, int objectIndex, int color);
	
	public void setObjectProperty(int sceneId, int property, int value);
	
	/**
	 * The three-argument overload leaves out the object index; OBJECT_PROPERTY_SCOPE is the only
	 * object property constant declared here.
	 */
	public void setObjectProperty(int sceneId, int objectIndex, int property, int value);
	
	public void setObjectScale(int sceneId, int objectIndex, Point3D scale);

	public void setObjectTransform(int sceneId, int objectIndex, Matrix33 rotation, Point3D translation);

	public void setObjectVisibility(int sceneId, int objectIndex, boolean visible);

	public void addParticleSystem();
	
	public IParticleSystem3D createParticleSystem(int type, int count);	

	public void drawParticles(IParticleSystem3D system);
}
