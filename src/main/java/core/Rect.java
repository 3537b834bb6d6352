package core;

/**
 * Integer rectangle. right = left + width and bottom = top + height are exclusive. Temporaries come
 * from a pool of CoreFeatures.TEMPORARIES_RECT_MAX, as for Point3D.
 */
public class Rect
{
	public int	left;
	public int	top;
	public int	right;
	public int	bottom;

	private static int localStackPtr;
	private static Rect locals[] = createLocals();

	private static Rect[] createLocals()
	{
		Rect[] r = new Rect[ CoreFeatures.TEMPORARIES_RECT_MAX ];
		for ( int i = 0; i < r.length; i++ )
			r[ i ] = new Rect();
		return r;
	}

	public Rect()
	{
	}

	public static final Rect getLocal()
	{
		if ( localStackPtr >= CoreFeatures.TEMPORARIES_RECT_MAX )
		{
			// freeLocal only pops, so temporaries must be freed in reverse order.
			throw new IllegalArgumentException( "Temporaries for Rect exhausted. Increase CoreFeatures.TEMPORARIES_RECT_MAX!" );
		}
		return locals[ localStackPtr++ ];
	}

	public static final void freeLocal( Rect r )
	{
		localStackPtr--;
	}

	/**
	 * Sets position and size (not right and bottom).
	 */
	public final void set( int x, int y, int width, int height )
	{
		left = x;
		top = y;
		right = x + width;
		bottom = y + height;
	}

	public final void set( Rect r )
	{
		left = r.left;
		top = r.top;
		right = r.right;
		bottom = r.bottom;
	}

	public final int getWidth()
	{
		return right - left;
	}

	public final int getHeight()
	{
		return bottom - top;
	}

	public final int getCenterX()
	{
		return ( left + right ) >> 1;
	}

	public final int getCenterY()
	{
		return ( top + bottom ) >> 1;
	}

	public final boolean isEmpty()
	{
		return right <= left || bottom <= top;
	}

	public final void setEmpty()
	{
		left = top = right = bottom = 0;
	}

	/**
	 * Intersects in place. An empty result keeps a size of zero, never a negative one.
	 */
	public final void intersect( int x, int y, int width, int height )
	{
		if ( x > left ) left = x;
		if ( y > top ) top = y;
		if ( x + width < right ) right = x + width;
		if ( y + height < bottom ) bottom = y + height;
		if ( right < left ) right = left;
		if ( bottom < top ) bottom = top;
	}

	public final void intersect( Rect r )
	{
		intersect( r.left, r.top, r.getWidth(), r.getHeight() );
	}

	public final boolean intersects( Rect r )
	{
		return left < r.right && r.left < right && top < r.bottom && r.top < bottom
			&& !isEmpty() && !r.isEmpty();
	}

	public final boolean contains( int x, int y )
	{
		return x >= left && x < right && y >= top && y < bottom;
	}

	public final boolean contains( Rect r )
	{
		return r.left >= left && r.right <= right && r.top >= top && r.bottom <= bottom;
	}

	/**
	 * Grows to the bounding box of both. An empty rectangle becomes a copy of r.
	 */
	public final void unionRect( Rect r )
	{
		if ( r.isEmpty() ) return;
		if ( isEmpty() )
		{
			set( r );
			return;
		}
		if ( r.left < left ) left = r.left;
		if ( r.top < top ) top = r.top;
		if ( r.right > right ) right = r.right;
		if ( r.bottom > bottom ) bottom = r.bottom;
	}

	public final void move( int dx, int dy )
	{
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	public final void move( Point p )
	{
		move( p.x, p.y );
	}

	/**
	 * Keeps the size and centres on (cx, cy).
	 */
	public final void setCenter( int cx, int cy )
	{
		set( cx - ( getWidth() >> 1 ), cy - ( getHeight() >> 1 ), getWidth(), getHeight() );
	}

	/**
	 * Scales width by sx and height by sy (1024 = 1.0) about the same centre.
	 */
	public final void scaleCentered( int sx, int sy )
	{
		int cx = getCenterX();
		int cy = getCenterY();
		int w = ( getWidth() * sx ) >> 10;
		int h = ( getHeight() * sy ) >> 10;
		set( cx - ( w >> 1 ), cy - ( h >> 1 ), w, h );
	}

	public final void inflate( int l, int t, int r, int b )
	{
		left -= l;
		top -= t;
		right += r;
		bottom += b;
	}

	public static void globalStaticReset()
	{
		localStackPtr = 0;
		locals = createLocals();
	}
}
