package core;

/**
 * Each math class keeps its own pool of temporaries (Point, Point3D, Rect, Matrix33 getLocal and
 * freeLocal) and resets it itself, so this class holds no static state.
 */
public class Temporaries
{
	public static void globalStaticReset()
	{
	}
}
