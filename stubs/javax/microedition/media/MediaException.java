package javax.microedition.media;

/**
 * Stand-in for the MMAPI (JSR-135) class of the same name: a Player could not do what was asked.
 */
public class MediaException extends Exception {
    public MediaException(String message) {
        super(message);
    }
}
