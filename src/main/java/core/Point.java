package core;

import core.math.FM;

/**
 * 2D point or vector with int components, fixed point with 10 fraction bits where scaled (1024 is
 * 1.0). Temporaries come from a pool of CoreFeatures.TEMPORARIES_POINT_MAX, as for Point3D.
 */
public class Point
{
	public int	x;
	public int	y;

	private static int localStackPtr;
	private static Point locals[] = createLocals();

	private static Point[] createLocals()
	{
		Point[] p = new Point[ CoreFeatures.TEMPORARIES_POINT_MAX ];
		for ( int i = 0; i < p.length; i++ )
			p[ i ] = new Point();
		return p;
	}

	public Point()
	{
	}

	public Point( Point p )
	{
		set( p );
	}

	public static final Point getLocal()
	{
		if ( localStackPtr >= CoreFeatures.TEMPORARIES_POINT_MAX )
		{
			// freeLocal only pops, so temporaries must be freed in reverse order.
			throw new IllegalArgumentException( "Temporaries for Point exhausted. Increase CoreFeatures.TEMPORARIES_POINT_MAX!" );
		}
		return locals[ localStackPtr++ ];
	}

	public static final void freeLocal( Point p )
	{
		localStackPtr--;
	}

	public final void set( int newx, int newy )
	{
		x = newx;
		y = newy;
	}

	public final void set( Point p )
	{
		x = p.x;
		y = p.y;
	}

	public final void set( int[] p, int pi )
	{
		x = p[ pi ];
		y = p[ pi + 1 ];
	}

	public final void add( int dx, int dy )
	{
		x += dx;
		y += dy;
	}

	public final void sub( Point p )
	{
		x -= p.x;
		y -= p.y;
	}

	public final void setDiff( Point p0, Point p1 )
	{
		x = p0.x - p1.x;
		y = p0.y - p1.y;
	}

	/**
	 * Scales by the fixed point factor s: 1024 keeps the point, 512 halves it.
	 */
	public final void scale( int s )
	{
		x = (int)( ( (long)x * s ) >> 10 );
		y = (int)( ( (long)y * s ) >> 10 );
	}

	public final void negate()
	{
		x = -x;
		y = -y;
	}

	public final int dot( Point p )
	{
		return (int)( ( (long)x * p.x + (long)y * p.y ) >> 10 );
	}

	/**
	 * Rotates by a quarter turn in place: (x, y) becomes (y, -x), so (1024, 0) becomes (0, -1024).
	 * That is counter-clockwise as seen on a screen whose y axis points down; in the y-up physics
	 * it turns the bike's forward axis into its downward normal.
	 */
	public final void perpCCW()
	{
		int t = x;
		x = y;
		y = -t;
	}

	/**
	 * Normalises to length 1024. A zero vector is left unchanged.
	 */
	public final void unit()
	{
		int max = Math.max( Math.abs( x ), Math.abs( y ) );
		if ( max == 0 ) return;

		// Scales tiny and huge vectors into a range where the squares below keep their precision
		// and fit in an int.
		if ( max <= Point3D.UNIT_EPS )
		{
			int massive = 1024 / max;
			x *= massive;
			y *= massive;
		}
		if ( max > Point3D.UNIT_BIG )
		{
			int reduce = ( max / Point3D.UNIT_BIG ) + 1;
			x /= reduce;
			y /= reduce;
		}

		int radius = FM.sqrt( ( x * x + y * y ) >> 10 );
		if ( radius == 0 ) radius = 1;
		x = ( x << 10 ) / radius;
		y = ( y << 10 ) / radius;
	}

	public static void globalStaticReset()
	{
		localStackPtr = 0;
		locals = createLocals();
	}
}
