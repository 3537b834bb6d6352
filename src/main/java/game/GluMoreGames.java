package game;

import core.MainThread;
import core.Tinlet;

/**
 * The "more games" entry as the application properties (the JAD) configure it: the entry is on
 * when DC-Bin-Support-GetMoreGames is "true" and an address is given. DC-Bin-Support-GetMoreGamesURL
 * "true" says that the properties give the address; the one address property they have is the
 * standard MIDlet-Info-URL.
 */
public class GluMoreGames implements IMoreGames {
    private boolean mEnabled;
    private String mURL;

    public static void globalStaticReset() {
    }

    public void init() {
        Tinlet tinlet = MainThread.getInstance().getTinlet();
        mURL = null;
        if ("true".equals(tinlet.getAppProperty("DC-Bin-Support-GetMoreGamesURL"))) {
            mURL = tinlet.getAppProperty("MIDlet-Info-URL");
        }
        mEnabled = "true".equals(tinlet.getAppProperty("DC-Bin-Support-GetMoreGames")) && (mURL != null);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getURL() {
        return mURL;
    }
}
