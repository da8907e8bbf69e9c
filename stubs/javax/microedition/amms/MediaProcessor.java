/*
 * Stand-in for the phone's JSR-234 (AMMS) MediaProcessor interface: the members
 * the program calls to post-process a still image.
 */
package javax.microedition.amms;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

public interface MediaProcessor extends Controllable {

    /**
     * Sets the input as an encoded image stream.
     *
     * @param input the stream
     * @param length number of bytes in the stream
     */
    void setInput(InputStream input, int length) throws MediaException;

    /**
     * Sets the input as an image object (javax.microedition.lcdui.Image).
     */
    void setInput(Object image) throws MediaException;

    /**
     * Sets the stream the processed image is written to.
     */
    void setOutput(OutputStream output);

    /**
     * Processes the input and writes the result to the output; returns when done.
     *
     * @throws MediaException if processing fails
     */
    void complete() throws MediaException;
}
