package game;

/**
 * The other "more games" implementation, which GameFeatures leaves off
 * (MORE_GAMES_IMPLEMENTATION_DCHOC is false); StaticProxy resets it, and it holds no static state.
 */
public class DChocMoreGames {
    public static void globalStaticReset() {
    }
}
