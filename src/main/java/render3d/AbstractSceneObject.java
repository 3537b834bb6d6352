/*
 * Holds the placement and culling bounds of one object in a scene that is read from integer
 * resource tables through RM. init reads the translation, an optional rotation and the object
 * reference from the scene row. setObject then looks the object up in the shared definition table
 * set by setObjectDefinitions to find its bounding-sphere data. setScale and setTransform
 * overwrite the pose and rebuild the bounds when a sphere exists; scales use fixed point with 10
 * fraction bits, so 1024 means 1.0.
 */
package render3d;

import core.Matrix33;
import core.Point3D;
import core.RM;

public abstract class AbstractSceneObject {
	/**
	 * Indices into a three-int animation record holding the start, the frame count and the frame
	 * time; ANIM_INFO_SIZE is the record length.
	 */
	protected static final int ANIM_INFO_START = 0;
	protected static final int ANIM_INFO_FRAMES = 1;
	protected static final int ANIM_INFO_FRAMETIME = 2;
	protected static final int ANIM_INFO_SIZE = 3;
	
	public int color = 0xffffffff;
	
	/**
	 * Resource id of the object definition table, shared by every instance; it has to be set
	 * before setObject runs, and globalStaticReset sets it back to 0.
	 */
	protected static int sObjDef;
	
	/**
	 * Ints of the sphere resource: center x, y and z at 0 to 2, and the unscaled squared radius at
	 * 3.
	 */
	private int[] sphereData;
	private int sphereID = -1;

	public int obj; /* ref. index of obj */
	public byte bestFrustumPlane; /* cache for frustum culling */
	public Point3D translation = new Point3D();
	public Matrix33 rotation;
	public Point3D scale;

	public Point3D sphereCenter;
	/**
	 * Squared radius, already multiplied by the square of the largest scale component.
	 */
	public int sphereRadiusSq;
	public Point3D aabbCenter;
	public Point3D aabbExtent;

	public static void globalStaticReset() {
		sObjDef = 0;
	}
	
	public static final void setObjectDefinitions(int aObjDef) {
		sObjDef = aObjDef;
	}
	
	/**
	 * Each output component adds up the absolute values of one component of the three axes, each
	 * times the matching input extent, so the rotated box stays enclosed; with identity axes of
	 * 1024 the extent comes out unchanged.
	 */
	private void transformAABB(Point3D extent, Point3D ex, Matrix33 rotation, Point3D orientedExtent) {
		rotation.transform(extent, orientedExtent);
		Point3D f = rotation.ax;
		Point3D g = rotation.ay;
		Point3D h = rotation.az;

		int ex_x = ex.x;
		int ex_y = ex.y;
		int ex_z = ex.z;
		int f_x = f.x;
		if(f_x < 0) {
			f_x = -f_x;
		}
		
		int f_y = f.y;
		if(f_y < 0) {
			f_y = -f_y;
		}
		int f_z = f.z;
		if(f_z < 0) {
			f_z = -f_z;
		}

		int g_x = g.x;
		if(g_x < 0) {
			g_x = -g_x;
		}
		int g_y = g.y;
		if(g_y < 0) {
			g_y = -g_y;
		}
		int g_z = g.z;
		if(g_z < 0) {
			g_z = -g_z;
		}
		
		int h_x = h.x;
		if(h_x < 0) {
			h_x = -h_x;
		}
		int h_y = h.y;
		if(h_y < 0) {
			h_y = -h_y;
		}
		int h_z = h.z;
		if(h_z < 0) {
			h_z = -h_z;
		}
		
		// the extent is replaced by its oriented form (fixed point, 10 fraction bits)
		ex.x = (f_x * ex_x + g_x * ex_y + h_x * ex_z) >> 10;
		ex.y = (f_y * ex_x + g_y * ex_y + h_y * ex_z) >> 10;
		ex.z = (f_z * ex_x + g_z * ex_y + h_z * ex_z) >> 10;
	}

	protected void init(int aScene, int aObjDefId, int aSceneType) {
		translation.setFromResource(aScene, aObjDefId, 1);
		if (aSceneType == IRenderer.SCENE_TYPE_COMPLEX) {
			final int width = RM.getWidth(aScene);
			// Translation is read from offset 1 and the rotation from offset 4, so a complex row
			// narrower than 13 columns has no room for those entries.
			if (width < 13) {
				throw new IllegalArgumentException("Scene is not complex: " + aScene);
			}
			if (rotation == null) {
				rotation = new Matrix33();
			}
			rotation.setFromResource(aScene, aObjDefId, 4);
		}
		int obj = RM.getValue(aScene, aObjDefId, 0);
		setObject(obj);
	}
	
	protected void setObject(int aObj) {
		obj = aObj;
		
		// Field 0 of the object's definition row is its sphere resource; a negative value means no
		// sphere and clears sphereCenter.
		if (((sphereID = RM.getValue(sObjDef, obj, 0)) >= 0)) {
			// sphere
			sphereData = RM.getInts(sphereID);
			updateBounding();
		} else {
			sphereCenter = null;
		}
	}
		
	public void setScale(Point3D aScale) {
		if (scale == null) {
			scale = new Point3D(aScale);
		} else {
			scale.set(aScale);
		}
		if (sphereID >= 0) {
			updateBounding();
		}
	}	
	

	public void setTransform(Matrix33 aRotation, Point3D aTranslation) {
		// A null argument leaves that part of the pose as it was.
		if (aTranslation != null) {
			translation.set(aTranslation);
		}
		if (aRotation != null) {
			if (rotation == null) {
				rotation = new Matrix33();
			}
			rotation.set(aRotation);
		}
		if (sphereID >= 0) {
			updateBounding();
		}
	}
	
	
	protected void updateBounding() {
		// Only the sphere is rebuilt here; updateBoundingAABB has to be called on its own.
		if (obj >= 0) {
			updateBoundingSphere();
		}
	}
	
	protected void updateBoundingAABB() {
		int aabbID;
		if ((aabbID = RM.getValue(sObjDef, obj, 1)) >= 0) {
			int aabbData[] = RM.getInts(aabbID);
			if (aabbCenter == null) {
				aabbCenter = new Point3D();
				aabbExtent = new Point3D();
			}
			int off = 0;
			// The box resource holds six ints: the center, then the extent.
			aabbCenter.x = aabbData[off++];
			aabbCenter.y = aabbData[off++];
			aabbCenter.z = aabbData[off++];

			aabbExtent.x = aabbData[off++];
			aabbExtent.y = aabbData[off++];
			aabbExtent.z = aabbData[off++];
			if (scale != null) {
				aabbExtent.scale(scale.x, scale.y, scale.z);	
			}
		} else {
			aabbCenter = null;
			aabbExtent = null;
		}
	}
	
	protected void updateBoundingSphere() {
		if (sphereID >= 0) {
			if (sphereCenter == null) {
				sphereCenter = new Point3D();
			}
			sphereCenter.set(sphereData, 0);

			int radiusSq = sphereRadiusSq = sphereData[3];
			if (scale != null) {
				// apply scale factor
				int max = scale.x;
				if (scale.y > max) {
					max = scale.y;
				}
				if (scale.z > max) {
					max = scale.z;
				}
				// Example: a largest scale of 2048 (2.0) gives (2048*2048)>>10 = 4096, and
				// radiusSq*4096>>10 quadruples the squared radius, which doubles the radius.
				sphereRadiusSq = (radiusSq * ((max * max) >> 10)) >> 10;		
			}
		} else {
			sphereCenter = null;
		}
	}
}
