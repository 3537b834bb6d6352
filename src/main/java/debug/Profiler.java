package debug;

/**
 * Profiler. Profiling is off (DebugFeatures.PROFILE_ENABLED is false), so it holds no static state.
 */
public class Profiler
{
	public static void globalStaticReset()
	{
	}
}
