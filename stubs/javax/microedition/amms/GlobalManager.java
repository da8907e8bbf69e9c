/*
 * Stand-in for the phone's JSR-234 (AMMS) GlobalManager: gives the still image
 * MediaProcessor that this host implements with javax.imageio and java.awt.image.
 */
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {

    private GlobalManager() {
    }

    /**
     * Creates a processor for still images.
     *
     * @param contentType "image/jpeg" (input given as an encoded stream) or
     *            "image/raw" (input given as an lcdui Image), the types the program asks for
     * @return a new processor
     */
    public static MediaProcessor createMediaProcessor(String contentType)
            throws MediaException {
        return new ImageProcessor();
    }
}
