package core;

/**
 * Watchdog of the game loop. MainThread keeps a field of this type but never starts one, so it
 * holds no static state.
 */
public class WatchDog
{
	public static void globalStaticReset()
	{
	}
}
