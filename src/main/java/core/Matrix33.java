package core;

import core.math.FM;

/**
 * 3x3 rotation in fixed point with 10 fraction bits (1024 is 1.0). ax, ay and az are the images
 * of the x, y and z axes, so a point p maps to ax * p.x + ay * p.y + az * p.z; for a camera, az is
 * the view direction. Temporaries come from a pool of CoreFeatures.TEMPORARIES_MATRIX33_MAX, as for
 * Point3D; pooled matrices hold stale values, so every setter writes all nine entries.
 */
public class Matrix33
{
	public Point3D	ax = new Point3D( 1024, 0, 0 );
	public Point3D	ay = new Point3D( 0, 1024, 0 );
	public Point3D	az = new Point3D( 0, 0, 1024 );

	private static int localStackPtr;
	private static Matrix33 locals[] = createLocals();

	private static Matrix33[] createLocals()
	{
		Matrix33[] m = new Matrix33[ CoreFeatures.TEMPORARIES_MATRIX33_MAX ];
		for ( int i = 0; i < m.length; i++ )
			m[ i ] = new Matrix33();
		return m;
	}

	/**
	 * Creates the identity.
	 */
	public Matrix33()
	{
	}

	public static final Matrix33 getLocal()
	{
		if ( localStackPtr >= CoreFeatures.TEMPORARIES_MATRIX33_MAX )
		{
			// freeLocal only pops, so temporaries must be freed in reverse order.
			throw new IllegalArgumentException( "Temporaries for Matrix33 exhausted. Increase CoreFeatures.TEMPORARIES_MATRIX33_MAX!" );
		}
		return locals[ localStackPtr++ ];
	}

	public static final void freeLocal( Matrix33 m )
	{
		localStackPtr--;
	}

	public final void set( Matrix33 m )
	{
		ax.set( m.ax );
		ay.set( m.ay );
		az.set( m.az );
	}

	/**
	 * Reads nine values: ax.x, ax.y, ax.z, then ay and az.
	 */
	public final void set( int[] a, int off )
	{
		ax.set( a, off );
		ay.set( a, off + 3 );
		az.set( a, off + 6 );
	}

	/**
	 * Reads nine values from columns col.. of a table row, in the order of set(int[], int).
	 */
	public final void setFromResource( int resId, int row, int col )
	{
		ax.setFromResource( resId, row, col );
		ay.setFromResource( resId, row, col + 3 );
		az.setFromResource( resId, row, col + 6 );
	}

	/**
	 * Rotation about y by an angle of 1024 units to the turn; 256 turns x into -z.
	 */
	public final void setRotationY( int angle )
	{
		int c = FM.cos( angle );
		int s = FM.sin( angle );
		ax.set( c, 0, -s );
		ay.set( 0, 1024, 0 );
		az.set( s, 0, c );
	}

	/**
	 * Rotation about z by an angle of 1024 units to the turn; 256 turns x into y.
	 */
	public final void setRotationZ( int angle )
	{
		setRotationZ( FM.cos( angle ), FM.sin( angle ) );
	}

	/**
	 * Rotation about z from its cosine and sine (1024 is 1.0): x turns into (cos, sin, 0).
	 */
	public final void setRotationZ( int cos, int sin )
	{
		ax.set( cos, sin, 0 );
		ay.set( -sin, cos, 0 );
		az.set( 0, 0, 1024 );
	}

	/**
	 * Transforms p in place.
	 */
	public final void transform( Point3D p )
	{
		transform( p, p );
	}

	/**
	 * Stores this matrix applied to in in out; in and out may be the same point.
	 */
	public final void transform( Point3D in, Point3D out )
	{
		long px = in.x;
		long py = in.y;
		long pz = in.z;
		out.x = (int)( ( ax.x * px + ay.x * py + az.x * pz ) >> 10 );
		out.y = (int)( ( ax.y * px + ay.y * py + az.y * pz ) >> 10 );
		out.z = (int)( ( ax.z * px + ay.z * py + az.z * pz ) >> 10 );
	}

	/**
	 * Sets this to this * m, so m acts first, in the local space of this rotation.
	 */
	public final void prepend( Matrix33 m )
	{
		// Each new axis is this matrix applied to the axis of m.
		int[] r = new int[ 9 ];
		Point3D[] axes = { m.ax, m.ay, m.az };
		for ( int i = 0; i < 3; i++ )
		{
			long px = axes[ i ].x;
			long py = axes[ i ].y;
			long pz = axes[ i ].z;
			r[ i * 3 ] = (int)( ( ax.x * px + ay.x * py + az.x * pz ) >> 10 );
			r[ i * 3 + 1 ] = (int)( ( ax.y * px + ay.y * py + az.y * pz ) >> 10 );
			r[ i * 3 + 2 ] = (int)( ( ax.z * px + ay.z * py + az.z * pz ) >> 10 );
		}
		set( r, 0 );
	}

	public static void globalStaticReset()
	{
		localStackPtr = 0;
		locals = createLocals();
	}
}
