package core.nativewrappers;

/**
 * This class provides useful static inline methods that simplify native
 * calls: prepareForNativeCalls() should be called before making native
 * calls, and doneWithNativeCalls() should be called afterwards.
 * They are empty here, but you should take advantage of them to make
 * your code more portable.
 * isArm7 is a flag used to check what kind of platform the game is
 * running on.
 */
public class NativeCallHandler
{
    public static void prepareForNativeCalls(){}
    public static void doneWithNativeCalls(){}
    
    public static void lockInput(){}
    public static void unlockInput(){}
    
    public static void lockGameThread(){}
    public static void unlockGameThread(){}
    
    /**
     * Always returns true, so every caller that checks it takes the same path on every platform
     * this class is built for.
     */
    public static boolean isArm7(){ return true; }
}
