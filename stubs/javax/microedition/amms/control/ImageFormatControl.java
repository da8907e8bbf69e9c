/*
 * Stand-in for the phone's JSR-234 (AMMS) ImageFormatControl: the output format
 * and its parameters (here JPEG and its quality).
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface ImageFormatControl extends Control {

    /**
     * Sets the output format (MIME type).
     */
    void setFormat(String format);

    /**
     * Sets an integer parameter of the output format, e.g. "quality" (0..100).
     *
     * @return the value actually set
     */
    int setParameter(String parameter, int value);

    /**
     * Whether metadata of the input is overridden (true) or kept (false).
     */
    void setMetadataOverride(boolean override);
}
