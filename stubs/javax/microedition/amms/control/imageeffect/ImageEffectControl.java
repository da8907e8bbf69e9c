/*
 * Stand-in for the phone's JSR-234 (AMMS) ImageEffectControl: colour effect
 * presets ("monochrome", "negative").
 */
package javax.microedition.amms.control.imageeffect;

import javax.microedition.media.Control;

public interface ImageEffectControl extends Control {

    /**
     * Chooses the effect.
     */
    void setPreset(String preset);

    /**
     * Turns the effect on or off (off by default).
     */
    void setEnabled(boolean enable);
}
