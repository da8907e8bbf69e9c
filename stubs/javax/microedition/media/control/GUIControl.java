/*
 * Stand-in for the phone's JSR-135 GUIControl (MicroEmulator has none): the control of a
 * Player that shows something on the screen. VideoControl extends it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {

    /**
     * Sets how and where the Player's picture is shown.
     *
     * @param mode the display mode (VideoControl.USE_DIRECT_VIDEO here)
     * @param arg for USE_DIRECT_VIDEO the Canvas the picture is shown on
     * @return null for USE_DIRECT_VIDEO
     */
    Object initDisplayMode(int mode, Object arg);
}
