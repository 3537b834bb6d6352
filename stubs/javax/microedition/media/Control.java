package javax.microedition.media;

/**
 * Stand-in for the MMAPI (JSR-135) interface of the same name: a control a Player hands out.
 */
public interface Control {
}
