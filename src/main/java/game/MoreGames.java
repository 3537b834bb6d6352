/*
 * Logs a start line and the strings it is given; the STR_ constants are indices into that string
 * array.
 */
package game;

import debug.Debug;

public class MoreGames
{
    public static final int STR_GET = 1;
    public static final int STR_ERROR_CONNECT = 3;
    public static final int STR_LOADING = 2;
    public static final int STR_RETRY = 5;
    public static final int STR_ERROR_MARKET = 4;
    public static final int STR_CAPTION = 0;
    public static final int STR_COUNT = 6;

    /**
     * pStrings needs at least STR_COUNT (6) entries, since each is read by index.
     */
    public static void showMoreGames(String[] pStrings, String pCaption, String pBackMenuRecursionLabel)
    {
        Debug.log("Started more games...");
        Debug.log("String params:");
        for(int i = 0; i < STR_COUNT; ++i)
        {
            Debug.log("\t" + pStrings[i]);
        }
    }
}
