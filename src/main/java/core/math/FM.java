package core.math;

import core.Point;

import java.util.Random;

/**
 * Fixed point math with 10 fraction bits (CoreFeatures.MATH_FIXEDPOINT_PRECISION), so 1024 is 1.0.
 * Angles have 1024 units to the full turn: 256 is 90 degrees.
 */
public class FM
{
	/** Number of angle units in a full turn. */
	public static final int ANGLE_FULL = 1024;

	private static Random sRandom = new Random();

	/**
	 * Sine of every angle unit of one turn, 1024 = 1.0. Built from Math.sin, because
	 * CoreFeatures.MATH_TRIGONOMETRY_SUPPORTED is true.
	 */
	private static int[] sSinTable = createSinTable();

	private static int[] createSinTable()
	{
		int[] table = new int[ ANGLE_FULL ];
		for ( int i = 0; i < ANGLE_FULL; i++ )
		{
			table[ i ] = (int)Math.round( Math.sin( i * 2.0 * Math.PI / ANGLE_FULL ) * 1024.0 );
		}
		return table;
	}

	public static int clamp( int v, int lo, int hi )
	{
		if ( v < lo ) return lo;
		if ( v > hi ) return hi;
		return v;
	}

	/**
	 * Returns a random value in [lo, hi). An empty range gives lo.
	 */
	public static int getRandom( int lo, int hi )
	{
		if ( hi <= lo ) return lo;
		return lo + (int)( ( sRandom.nextInt() & 0xFFFFFFFFL ) % ( (long)hi - lo ) );
	}

	public static void setRandomSeed( int seed )
	{
		sRandom.setSeed( seed );
	}

	/**
	 * Sine of an angle in 1024 units to the turn; any int wraps.
	 */
	public static int sin( int a )
	{
		return sSinTable[ a & ( ANGLE_FULL - 1 ) ];
	}

	public static int cos( int a )
	{
		return sSinTable[ ( a + ( ANGLE_FULL >> 2 ) ) & ( ANGLE_FULL - 1 ) ];
	}

	/**
	 * Stores cos(a) in out.x and sin(a) in out.y.
	 */
	public static void sincos( int a, Point out )
	{
		out.x = cos( a );
		out.y = sin( a );
	}

	/**
	 * Fixed point square root: sqrt(1024) is 1024. Values up to 0 give 0.
	 */
	public static int sqrt( int x )
	{
		if ( x <= 0 ) return 0;
		return (int)isqrt( ( (long)x ) << 10 );
	}

	/**
	 * Fixed point square root of a long value, as sqrt.
	 */
	public static long sqrt64( long x )
	{
		if ( x <= 0 ) return 0;
		return isqrt( x << 10 );
	}

	/** Integer square root, rounded down. */
	private static long isqrt( long v )
	{
		long r = (long)Math.sqrt( v );
		while ( r * r > v ) r--;
		while ( ( r + 1 ) * ( r + 1 ) <= v ) r++;
		return r;
	}

	/** Number of set bits. */
	public static int countOnes( int v )
	{
		return Integer.bitCount( v );
	}

	/** Mask with the low n bits set. */
	public static int makeOnes( int n )
	{
		return n >= 32 ? -1 : ( 1 << n ) - 1;
	}

	/** Whole minutes of a time in milliseconds. */
	public static int getMinute( int ms )
	{
		return ms / 60000;
	}

	/** Seconds (0..59) of a time in milliseconds. */
	public static int getSecond( int ms )
	{
		return ( ms / 1000 ) % 60;
	}

	/** Hundredths of a second (0..99) of a time in milliseconds. */
	public static int getHundreds( int ms )
	{
		return ( ms / 10 ) % 100;
	}

	public static void globalStaticReset()
	{
		sRandom = new Random();
		sSinTable = createSinTable();
	}
}
