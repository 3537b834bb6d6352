package game;

/**
 * The "more games" entry of the main menu (menu condition 32, action 58).
 */
public interface IMoreGames {
    /**
     * Reads the configuration; called once the game has its MIDlet.
     */
    public void init();

    /**
     * True if the entry is shown.
     */
    public boolean isEnabled();

    /**
     * The address the entry opens, or null for none.
     */
    public String getURL();
}
