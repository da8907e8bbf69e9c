/*
 * Stand-in for the phone's Nokia UI API DeviceControl: the backlight. There is no light to set
 * here, so the call is accepted and does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    /**
     * @param num the light
     * @param level the level, 0 to 100
     */
    public static void setLights(int num, int level) {
    }
}
