package core;

/**
 * Rotation quaternion. The game uses none yet; StaticProxy resets it with the other math classes,
 * and it holds no static state.
 */
public class Quaternion
{
	public static void globalStaticReset()
	{
	}
}
