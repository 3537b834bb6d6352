package javax.microedition.media;

/**
 * Stand-in for the MMAPI (JSR-135) interface of the same name: told of a Player's events.
 */
public interface PlayerListener {
    String END_OF_MEDIA = "endOfMedia";

    void playerUpdate(Player player, String event, Object eventData);
}
