/*
 * Stand-in for the phone's JSR-135 VideoControl (MicroEmulator has none): the viewfinder of
 * the camera Player and its snapshot. Implemented by the camera in Manager.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {

    /** Display mode: the picture is drawn directly on a Canvas. */
    int USE_DIRECT_VIDEO = 1;

    /**
     * Sets the picture's top left corner on the Canvas.
     */
    void setDisplayLocation(int x, int y);

    /**
     * Sets the size the picture is shown in.
     *
     * @throws MediaException if resizing is not supported
     */
    void setDisplaySize(int width, int height) throws MediaException;

    /**
     * Shows or hides the picture.
     */
    void setVisible(boolean visible);

    /**
     * Takes a picture.
     *
     * @param imageType the format, e.g. "encoding=jpeg" or "encoding=png"
     * @return the encoded picture
     * @throws MediaException if the picture cannot be taken
     */
    byte[] getSnapshot(String imageType) throws MediaException;
}
