/*
 * Stand-in for the phone's JSR-234 (AMMS) OverlayControl: images drawn, with
 * their alpha, over the processed image.
 */
package javax.microedition.amms.control.imageeffect;

import javax.microedition.media.Control;

public interface OverlayControl extends Control {

    /**
     * Adds an image (javax.microedition.lcdui.Image) drawn with its top left
     * corner at x, y. Lower orders are drawn first; an image already at the given
     * order moves up by one.
     *
     * @return the order the image got
     */
    int insertImage(Object image, int x, int y, int order);

    /**
     * Turns the overlay on or off (off by default).
     */
    void setEnabled(boolean enable);
}
