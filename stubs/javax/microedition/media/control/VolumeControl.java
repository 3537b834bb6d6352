package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for the MMAPI (JSR-135) interface of the same name: the volume of a Player.
 */
public interface VolumeControl extends Control {
    /** Sets the volume, 0 (silent) to 100 (full), and returns it. */
    int setLevel(int level);
}
