/*
 * Stand-in for the phone's UI library UIAlert: the phone's dialog. Here it is an lcdui Alert
 * showing the message, with no title. It waits for a command until a timeout is set.
 */
package com.sonyericsson.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class UIAlert extends Alert {

    /**
     * @param message the text shown
     * @param dialogType the phone's dialog look; there is one look here
     */
    public UIAlert(String message, int dialogType) {
        this(message, null, dialogType);
    }

    /**
     * @param message the text shown
     * @param type the alert type, or null
     * @param dialogType the phone's dialog look; there is one look here
     */
    public UIAlert(String message, AlertType type, int dialogType) {
        super(null, message, null, type);
        setTimeout(Alert.FOREVER);
    }
}
