/*
 * Stand-in for the phone's JSR-234 (AMMS) ImageTransformControl: crop to a source
 * rectangle and scale to a target size.
 */
package javax.microedition.amms.control.imageeffect;

import javax.microedition.media.Control;

public interface ImageTransformControl extends Control {

    /**
     * @return the width of the input image
     */
    int getSourceWidth();

    /**
     * @return the height of the input image
     */
    int getSourceHeight();

    /**
     * Sets the part of the input that is used; by default the whole input.
     */
    void setSourceRect(int x, int y, int width, int height);

    /**
     * Sets the size of the output; 0 keeps the size of the source rectangle.
     *
     * @param rotation degrees of rotation
     */
    void setTargetSize(int width, int height, int rotation);

    /**
     * Turns the transform on or off (off by default).
     */
    void setEnabled(boolean enable);
}
