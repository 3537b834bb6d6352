package core;

/**
 * 3x4 transform. The game uses none yet; StaticProxy resets it with the other math classes, and
 * it holds no static state.
 */
public class Matrix34
{
	public static void globalStaticReset()
	{
	}
}
