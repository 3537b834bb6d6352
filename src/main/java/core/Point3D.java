/*
 * Integer 3D vector using 10-bit fixed point, where 1024 stands for 1.0, so a product of two
 * components is shifted right by 10 to stay in the same scale. Most methods widen operands to long
 * before multiplying, then cast the result back to int. A static pool of preallocated instances
 * acts as a stack of temporaries: getLocal hands out the next slot, and callers release slots in
 * reverse order with freeLocal, or roll back to a marker from getLocalMarker through
 * freeLocalsUntil. The shared axis vectors are public and mutable, and checkConstants restores
 * them if they were changed. Points can also be read from and written to packed int arrays of
 * three ints per point.
 */
package core;

import core.math.FM;

import debug.Debug;

public class Point3D 
{	
	static final int MBOOSTER_MAX_INSTANCES = -2;
		
	/**
	 * Layout of points packed in int arrays: each point takes PSTRIDE ints, with x, y and z at
	 * offsets PX, PY and PZ from its start.
	 */
	public static final int	PSTRIDE = 3;
	public static final int	PX = 0;
	public static final int	PY = 1;
	public static final int	PZ = 2;

	/**
	 * Thresholds used by unit(): a vector whose largest component is at most UNIT_EPS is scaled
	 * up, and one whose largest component is above UNIT_BIG is divided down, before the squared
	 * length is taken.
	 */
	public static final int UNIT_EPS = 500;	
	public static final int	UNIT_BIG = 26000;
	
	public int	x;
	public int	y;
	public int	z;
	
	/**
	 * Axis vectors have length 1024, that is 1.0. They are ordinary mutable objects, so a change
	 * to one affects every user until checkConstants runs.
	 */
	public static final Point3D	ZERO = new Point3D( 0,0,0);
	public static final Point3D	X = new Point3D( 1024,0,0 );
	public static final Point3D	Y = new Point3D( 0,1024,0 );
	public static final Point3D	Z = new Point3D( 0,0,1024 );

	public static final Point3D	NEGX = new Point3D( -1024,0,0 );
	public static final Point3D	NEGY = new Point3D( 0,-1024,0 );
	public static final Point3D	NEGZ = new Point3D( 0,0,-1024 );  
	
	/**
	 * Index of the next free slot in locals; every slot below it is in use.
	 */
	private static int localStackPtr;
	private static Point3D locals[] = new Point3D[ CoreFeatures.TEMPORARIES_POINT3D_MAX ];

	static
	{
		for ( int i = 0; i < CoreFeatures.TEMPORARIES_POINT3D_MAX; i++ )
			locals[ i ] = new Point3D();
	}
	
	public Point3D()
	{
	}

	public Point3D( Point3D p )
	{
		set( p );
	}

	public Point3D( int newx, int newy, int newz )
	{
		set( newx, newy, newz );
	}
	
	public Point3D( int[] p, int pi )
	{
		set( p, pi );
	}
	
	
	public void set( Point3D p )
	{
		x = p.x;
		y = p.y;
		z = p.z;
	}
	
	public void set( int newx, int newy, int newz )
	{
		x = newx;
		y = newy;
		z = newz;
	}
	
	/**
	 * Reads three consecutive ints starting at pi; unlike store, this does not hand back an
	 * advanced index.
	 */
	public void set( int[] p, int pi )
	{
		x = p[ pi++ ];	// x
		y = p[ pi++ ];	// y
		z = p[ pi ];		// z
	}
	
	/**
	 * Returns pi + 3, the index just past z, so successive calls can fill consecutive points in
	 * the same array.
	 */
	public int store( int[] p, int pi )
	{
		p[ pi++ ] = x;
		p[ pi++ ] = y;
		p[ pi++ ] = z;
		return pi;
	}
	
	public static final Point3D getLocal( int x, int y, int z )
	{  
		Point3D p = getLocal();
		p.set( x, y, z );

		return p;
	}
	
	public static final Point3D getLocal( Point3D pt_in )
	{  
		Point3D pt_out = getLocal();
		pt_out.set( pt_in );

		return pt_out;
	}

	/**
	 * Releases every temporary handed out after getLocalMarker returned mark; the next getLocal
	 * may hand those instances out again.
	 */
	public static final void freeLocalsUntil( int mark )
	{
		localStackPtr = mark;
	}
	
	/**
	 * Slots are not cleared, so the returned point still holds its last user's values; the
	 * overloads above overwrite them immediately.
	 */
	public static final Point3D getLocal()
	{  
		int index = localStackPtr;
		if (index >= CoreFeatures.TEMPORARIES_POINT3D_MAX)
		{
			throw new IllegalArgumentException("Temporaries for Point3D exhausted. Increase CoreFeatures.TEMPORARIES_POINT3D_MAX!" );
		}
		
		Point3D p = locals[ index++ ];
		localStackPtr = index;

		return p;
	}
	
	public static final int getLocalMarker()
	{
		return localStackPtr;
	}
	
	/**
	 * Only the stack pointer moves and the argument is ignored, so frees must happen in reverse
	 * order of getLocal, or a point still in use will be handed out again.
	 */
	public static final void freeLocal( Point3D p )
	{
		localStackPtr--;
	}
	
	/**
	 * Fixed-point cross product. Example: a = X and b = Y give z = (1024*1024) >> 10 = 1024, which
	 * is Z. All six components are read into locals before any field is written, so a or b may be
	 * this.
	 */
	public final void cross( Point3D a, Point3D b )
	{
		long uax = (long)a.x;
		long uay = (long)a.y;
		long uaz = (long)a.z;
		
		long ubx = (long)b.x;
		long uby = (long)b.y;
		long ubz = (long)b.z;

		x = 	(int)( ( (uay * ubz) - (uaz * uby) ) >> 10 );
		y = 	(int)( ( (uaz * ubx) - (uax * ubz) ) >> 10 );
		z = 	(int)( ( (uax * uby) - (uay * ubx) ) >> 10 );
	}
	
	/**
	 * Multiplies by a fixed-point factor: 1024 leaves the vector unchanged, 512 halves it with a
	 * shift, and s = 2048 turns x = 100 into (100*2048) >> 10 = 200.
	 */
	public final void scale( int s )
	{
		if(s != 1024)
		{
			if (s == 512)
			{
				x >>= 1;
				y >>= 1;
				z >>= 1;
			}
			else
			{
				long us = (long)s;
				long ux = (long)x;
				long uy = (long)y;
				long uz = (long)z;
			
				x = 	(int)( (ux * us) >> 10 );
				y = 	(int)( (uy * us) >> 10 );
				z = 	(int)( (us * uz) >> 10 );
			}
		}
	}
	
	public final void scale( int sx, int sy, int sz )
	{
		long ux = (long)x;
		long uy = (long)y;
		long uz = (long)z;
	
		x = 	(int)( (sx * ux) >> 10 );
		y = 	(int)( (sy * uy) >> 10 );
		z = 	(int)( (sz * uz) >> 10 );
	}
	
	public final void add( int x2, int y2, int z2 )
	{
		x += x2;
		y += y2;
		z += z2;
	}
	
	public final void add(Point3D p)
	{
		x += p.x;
		y += p.y;
		z += p.z;
	}
	
	public final void sub( Point3D p )
	{
		x -= p.x;
		y -= p.y;
		z -= p.z;
	}
	
	public final void sub( int x2, int y2, int z2 )
	{
		x -= x2;
		y -= y2;
		z -= z2;
	}
	
	
	public final void negate()
	{	  
		x = -x;
		y = -y;
		z = -z;
	}
	
	
	/**
	 * Arithmetic shift, so negative components stay negative and round toward minus infinity.
	 */
	public final void shiftR( int bits )
	{
		x = x >> bits;
		y = y >> bits;
		z = z >> bits;
	}
 
	public final void shiftL( int bits )
	{
		x = x << bits;
		y = y << bits;
		z = z << bits;
	}
	
	/**
	 * Fixed-point dot product; for example X.dot(X) is (1024*1024) >> 10 = 1024.
	 */
	public final int dot( int dx, int dy, int dz )
	{
		return (int)( ( ((long)x*(long)dx) + ((long)y*(long)dy) + ((long)z*(long)dz) ) >> 10 );
	}
	
	public final int dot(Point3D d)
	{
		return (int)( ( ((long)x*(long)(d.x)) + ((long)y*(long)(d.y)) + ((long)z*(long)(d.z)) ) >> 10 );
	}

	/**
	 * Squared length in fixed point, returned as a long rather than narrowed to int.
	 */
	public final long sqrLength()
	{
		long ux = (long)x;
		long uy = (long)y;
		long uz = (long)z;

		return( ( ux * ux ) + ( uy * uy ) + ( uz * uz ) ) >> 10;
	} 
	
	/**
	 * The squared length is narrowed to int before it is passed to FM.sqrt.
	 */
	public final int length()
	{
		long ux = (long)x;
		long uy = (long)y;
		long uz = (long)z;

		return FM.sqrt( (int)( ( ( ux * ux ) + ( uy * uy ) + ( uz * uz ) ) >> 10 ) );    
	} 
	
	
	/**
	 * Scales by newlen/len in fixed point. Example: len = 2048 and newlen = 1024 give f = (1024 <<
	 * 10) / 2048 = 512, which halves the vector. A zero vector is left unchanged.
	 */
	public final void setLength( int newlen )
	{
		int len = length();
		if ( ( len != 0 ) && ( len != newlen ) ) 
		{
			long f = ( ( ( (long)newlen ) << 10 ) / ( (long)len ) );
			
			scale( (int)f );
		}
	}
	

	/**
	 * Like setLength, but it only shrinks, and only when the length is above cap.
	 */
	public final void capLength( int cap )
	{
		int len = length();
		if ( ( len != 0 ) && ( len > cap ) ) 
		{
			long f = ( ( ( (long)cap ) << 10 ) / ( (long)len ) );
			
			scale( (int)f );
		}
	}	
	
	/**
	 * Both distance methods widen to long before subtracting and return the squared distance
	 * shifted right by 10.
	 */
	public final int dist( Point3D anotherpoint )
	{
		return FM.sqrt( distSquared( anotherpoint ) );
	}
	
	
	public final int distSquared( Point3D anotherpoint )
	{
		long ux = (long)anotherpoint.x;
		long uy = (long)anotherpoint.y;
		long uz = (long)anotherpoint.z;
		
		long dx = ux - (long)x;
		long dy = uy - (long)y;
		long dz = uz - (long)z;
		
		return (int)( ( ( dx * dx ) + ( dy * dy ) + ( dz * dz ) ) >> 10 );
	}
	
	
	/**
	 * Normalises to length 1024. A vector whose components are all zero is logged and left
	 * unchanged.
	 */
	public final void unit()
	{ 
		int max = Math.abs(x);
		
		max=Math.max( max, Math.abs(y) );
		max=Math.max( max, Math.abs(z) );
		
		if( 0 == max )
		{
			Debug.log("Point3D: Normalising zero length vector");
		}
		else
		{  
			// Scale tiny vectors up and huge vectors down so the
			// squared length below stays within int range.
			if (max <= UNIT_EPS)
			{
				// Integer division: max = 4 gives massive = 256, so (3,4,0) becomes (768,1024,0).
				int massive = 1024 / max;
				x *= massive;
				y *= massive;
				z *= massive;
			}
			if (max > UNIT_BIG)
			{
				// Example: max = 60000 gives reduce = 60000/26000 + 1 = 3, so the largest
				// component drops to 20000, below UNIT_BIG.
				int reduce = (max / UNIT_BIG) + 1;
				x /= reduce;
				y /= reduce;
				z /= reduce;
			}
						
			int radius = FM.sqrt( ( x * x + y * y + z * z ) >> 10 );
			if ( 0 == radius ) 
			{
				Debug.log("Point3D: Normalising zero length vector");
			}
			
			// Prevents division by zero; with radius 1 each component is only shifted left by 10
			// bits.
			if ( 0 == radius ) radius = 1;	
			
			x = ( x << 10 ) / radius;
			y = ( y << 10 ) / radius;
			z = ( z << 10 ) / radius;
		}
	}


	/**
	 * Divides by a fixed-point value: c = 2048 (2.0) turns x = 1024 into (1024 << 10) / 2048 =
	 * 512. c = 0 throws ArithmeticException.
	 */
	public final void div(int c)
	{
		long ux = ((long)x << 10) / (long)c;
		long uy = ((long)y << 10) / (long)c;
		long uz = ((long)z << 10) / (long)c;

		x  = (int)ux;
		y  = (int)uy;
		z  = (int)uz;
	}

  
	/**
	 * Component-wise maximum; min below is its mirror.
	 */
	public final void max( Point3D pt )
	{
		if ( pt.x > x ) x = pt.x;
		if ( pt.y > y ) y = pt.y;
		if ( pt.z > z ) z = pt.z;
	}

	
	public final void min( Point3D pt )
	{
		if ( pt.x < x ) x = pt.x;
		if ( pt.y < y ) y = pt.y;
		if ( pt.z < z ) z = pt.z;
	}

	/**
	 * eps is compared against the fixed-point squared distance, not against the distance itself.
	 */
	public boolean isAlmost( Point3D p, int eps )
	{
		int d = distSquared( p );
		if (d <= eps) return true;
		return false;
	}
	
	/**
	 * Exact component comparison; a null argument gives false.
	 */
	public boolean isEqual( Point3D p )
	{
		if (p == null) return false;
		if (x != p.x) return false;
		if (y != p.y) return false;
		if (z != p.z) return false;
		return true;
	}
	
	public String toString()
	{
		return "pt[" + x + "," + y + "," + z + "]";
	}
	
	/**
	 * Box test: true when every component's absolute value is at most length. It is not a
	 * Euclidean length check.
	 */
	public final boolean checkDistance( int length )
	{
		int p0 = x < 0 ? -x : x;
		int p1 = y < 0 ? -y : y;
		int p2 = z < 0 ? -z : z;
		
		if ( p0 > length ) return false;
		if ( p1 > length ) return false;
		if ( p2 > length ) return false;
		
		return true;
	}
	
	/**
	 * Returns an arbitrary normal of this vector
	 * @param u an empty vector that will store the result
	 */
	public void getRandomNormal(Point3D u) 
	{
		// A vector parallel to Y would give a zero cross product, so X is used when this lies
		// within squared distance 10 of the Y axis. The result is not normalised.
		if ((long) x * x + (long) z * z > 10) u.cross(this, Point3D.Y);
		else u.cross(this, Point3D.X);
	}

	/**
	 * Subtracts normal scaled by this·normal. The result lies in the plane only when normal has
	 * length 1024. The temporary is freed before returning, so the pool is left balanced.
	 */
	public void projectToPlane(Point3D normal)
	{
		Point3D temp = getLocal();
		temp.set(normal);
		temp.scale(this.dot(normal));
		this.sub(temp);
		freeLocal(temp);
	}

	public void setDiff(Point3D p0, Point3D p1)
	{
		x = p0.x - p1.x;
		y = p0.y - p1.y;
		z = p0.z - p1.z;
	}

	public void setScaled(Point3D factor, int s)
	{
		x = (s * factor.x) >> 10;
		y = (s * factor.y) >> 10;
		z = (s * factor.z) >> 10;
	}

	/**
	 * Linear interpolation toward to, where ratio 0..1024 means 0..1. Ratio 0 leaves this
	 * unchanged and 1024 copies to. Example: x = 0, to.x = 1024 and ratio = 256 give 0 +
	 * ((1024*256) >> 10) = 256.
	 */
	public void blend(Point3D to, int ratio)
	{
		if (ratio == 0) return;
		
		if (ratio == 1024)
		{
			x = to.x;
			y = to.y;
			z = to.z;
		}
		else
		{
			long tempX = x + (((long)(to.x - x) * ratio) >> 10);
			x = (int) tempX;
			long tempY = y + (((long)(to.y - y) * ratio) >> 10);
			y = (int) tempY;
			long tempZ = z + (((long)(to.z - z) * ratio) >> 10);
			z = (int) tempZ;
		}		
	}
	
	/**
	 * Same interpolation on a packed point in dest, computed as the weighted sum dest*(1024 -
	 * ratio) + to*ratio, shifted right by 10.
	 */
	public static void blend(int[] dest, int offset, Point3D to, int ratio)
	{
		if (ratio == 0) return;
		
		if (ratio == 1024)
		{
			dest[offset + Point3D.PX] = to.x;
			dest[offset + Point3D.PY] = to.y;
			dest[offset + Point3D.PZ] = to.z;
		}
		else
		{
			int inverseRatio = 1024 - ratio;
			long tempX = (((long)dest[offset + Point3D.PX] * inverseRatio) + ((long)to.x * ratio)) >> 10;
			dest[offset + Point3D.PX] = (int) tempX;
			long tempY = (((long)dest[offset + Point3D.PY] * inverseRatio) + ((long)to.y * ratio)) >> 10;
			dest[offset + Point3D.PY] = (int) tempY;
			long tempZ = (((long)dest[offset + Point3D.PZ] * inverseRatio) + ((long)to.z * ratio)) >> 10;
			dest[offset + Point3D.PZ] = (int) tempZ;
		}		
	}
	
	/**
	 * Array-to-array form; destp is overwritten in place, and the source values are read through
	 * srcp.
	 */
	public static void blend(int[] destp, int destOffset, int[] srcp, int srcOffset, int ratio)
	{
		if (ratio == 0) return;
		
		if (ratio == 1024)
		{
			destp[destOffset + Point3D.PX] = srcp[srcOffset + Point3D.PX];
			destp[destOffset + Point3D.PY] = srcp[srcOffset + Point3D.PY];
			destp[destOffset + Point3D.PZ] = srcp[srcOffset + Point3D.PZ];
		}
		else
		{
			int inverseRatio = 1024 - ratio;
			long tempX = (((long)destp[destOffset + Point3D.PX] * inverseRatio) + ((long)srcp[srcOffset + Point3D.PX] * ratio)) >> 10;
			destp[destOffset + Point3D.PX] = (int) tempX;
			long tempY = (((long)destp[destOffset + Point3D.PY] * inverseRatio) + ((long)srcp[srcOffset + Point3D.PY] * ratio)) >> 10;
			destp[destOffset + Point3D.PY] = (int) tempY;
			long tempZ = (((long)destp[destOffset + Point3D.PZ] * inverseRatio) + ((long)srcp[srcOffset + Point3D.PZ] * ratio)) >> 10;
			destp[destOffset + Point3D.PZ] = (int) tempZ;
		}		
	}
	
	/**
	 * Ratio 0 copies from and 1024 copies to exactly; between them the result is from + ((to -
	 * from) * ratio >> 10).
	 */
	public void setBlend(Point3D from, Point3D to, int ratio)
	{
		if (ratio == 0) 
		{
			x = from.x;
			y = from.y;
			z = from.z;
		}
		else if (ratio == 1024)
		{
			x = to.x;
			y = to.y;
			z = to.z;
		}
		else
		{
			long tempX = (long)from.x + (((long)(to.x - from.x) * ratio) >> 10);
			x = (int) tempX;
			long tempY = (long)from.y + (((long)(to.y - from.y) * ratio) >> 10);
			y = (int) tempY;
			long tempZ = (long)from.z + (((long)(to.z - from.z) * ratio) >> 10);
			z = (int) tempZ;
		}		
	}
	
	/**
	 * Fills this from two packed points, using the same weighted-sum form as the static blend.
	 */
	public void setBlend(int[] from, int fromOffset, int[] to, int toOffset, int ratio)
	{
		if (ratio == 0) 
		{
			x = from[fromOffset + Point3D.PX];
			y = from[fromOffset + Point3D.PY];
			z = from[fromOffset + Point3D.PZ];
		}
		else if (ratio == 1024)
		{
			x = to[toOffset + Point3D.PX];
			y = to[toOffset + Point3D.PY];
			z = to[toOffset + Point3D.PZ];
		}
		else
		{
			int inverseRatio = 1024 - ratio;
			long tempX = (((long)from[fromOffset + Point3D.PX] * inverseRatio) + ((long)to[toOffset + Point3D.PX] * ratio)) >> 10;
			x = (int) tempX;
			long tempY = (((long)from[fromOffset + Point3D.PY] * inverseRatio) + ((long)to[toOffset + Point3D.PY] * ratio)) >> 10;
			y = (int) tempY;
			long tempZ = (((long)from[fromOffset + Point3D.PZ] * inverseRatio) + ((long)to[toOffset + Point3D.PZ] * ratio)) >> 10;
			z = (int) tempZ;
		}		
	}
	

	public void setFromResource(int resid, int r)
	{
	    // Passes resid with r, r+1 and r+2 to RM.getValue for x, y and z.
	    x = RM.getValue(resid, r++);
	    y = RM.getValue(resid, r++);
	    z = RM.getValue(resid, r++);
	}	

	public void setFromResource(int resid, int i, int r)
	{
	    x = RM.getValue(resid, i, r++);
	    y = RM.getValue(resid, i, r++);
	    z = RM.getValue(resid, i, r++);
	}	

	/**
	 * Mirror of setFromResource(resid, i, r): writes x, y and z at r, r+1 and r+2.
	 */
	public void storeToResource(int resid, int i, int r)
	{
		RM.setValue(resid, i, r++, x);
		RM.setValue(resid, i, r++, y);
		RM.setValue(resid, i, r++, z);
	}	
	
	/**
	 * Replaces the pool with new instances and resets the pointer to 0, so points taken from
	 * getLocal before this call are outside the new pool.
	 */
	public static void globalStaticReset()
	{
		locals = null;
		localStackPtr = 0;
		
		locals = new Point3D[ CoreFeatures.TEMPORARIES_POINT3D_MAX ];
		for ( int i = 0; i < CoreFeatures.TEMPORARIES_POINT3D_MAX; i++ )
		{
			locals[ i ] = new Point3D();
		}		
	}

	/**
	 * Logs p and restores it when any component differs from the expected values.
	 */
	static final void checkConstant(Point3D p, String name, int x, int y, int z)
	{
		boolean redo = false;
		if (p.x != x) { redo = true; }
		if (p.y != y) { redo = true; }
		if (p.z != z) { redo = true; }
		if (redo)
		{
			Debug.log(name + " was altered (" + p.toString() + ")!");
			p.set(x,y,z);
		}
	}
	
	public static final void checkConstants()
	{
		checkConstant(Point3D.ZERO, "Point3D.ZERO", 0, 0, 0);
		checkConstant(Point3D.X,    "Point3D.X", 1024, 0, 0);
		checkConstant(Point3D.Y,    "Point3D.Y", 0, 1024, 0);
		checkConstant(Point3D.Z,    "Point3D.Z", 0, 0, 1024);
		checkConstant(Point3D.NEGX, "Point3D.NEGX", -1024, 0, 0);
		checkConstant(Point3D.NEGY, "Point3D.NEGY", 0, -1024, 0);
		checkConstant(Point3D.NEGZ, "Point3D.NEGZ", 0, 0, -1024);
	}
	
	public static final int dist( Point3D a, Point3D b )
	{
		return FM.sqrt(Point3D.distSquared(a, b));
	}
	
	/**
	 * Static form of distSquared, returning the fixed-point squared distance narrowed to int.
	 */
	public static final int distSquared( Point3D a, Point3D b )
	{
		long ax = b.x - a.x;
		long ay = b.y - a.y;
		long az = b.z - a.z;		
		return (int)(((ax * ax) + (ay * ay) + (az * az)) >> 10);
	}
	
	/**
	 * Adds a scaled by the fixed point factor s.
	 */
	public final void addScaled(Point3D a, int s)
	{
		// Example: a.x = 512 and s = 2048 add (512*2048) >> 10 = 1024 to x.
		this.x+=( ( a.x*s )>>10 );
		this.y+=( ( a.y*s )>>10 );
		this.z+= ( ( a.z*s )>>10 ); 
	}

	/**
	 * Subtracts a scaled by the fixed point factor s.
	 */
	public final void subScaled(Point3D a, int s)
	{
		this.x-=( ( a.x*s )>>10 );
		this.y-=( ( a.y*s )>>10 );
		this.z-= ( ( a.z*s )>>10 ); 
	}
}
