/*
 * Stand-in for the phone's JSR-234 (AMMS) CameraControl: the camera setting the program
 * changes, its exposure mode. Implemented by the camera in javax.microedition.media.Manager.
 */
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface CameraControl extends Control {

    /**
     * Sets the exposure mode, e.g. "Auto" or "Night mode".
     */
    void setExposureMode(String mode);

    /**
     * @return the exposure mode in use
     */
    String getExposureMode();
}
