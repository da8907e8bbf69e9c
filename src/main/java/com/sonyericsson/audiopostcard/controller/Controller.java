package com.sonyericsson.audiopostcard.controller;

import javax.microedition.lcdui.Display;

/**
 * The interface which is implemented Controller to provide the access to
 * controller methods. 
 *
 */
public interface Controller {

    /**
     * Called by start
     * @param d display
     */
    void start(Display d);

    /**
     * Called by pause
     */
    void pause();

    /**
     * Called by resume
     */
    void resume();

    /**
     * Called by isApplicationPaused
     * @return boolean pause state of the app
     */
    boolean isApplicationPaused();

    /**
     * Called by shutdown
     */
    void shutdown();

    /**
     * Called by requestExit
     */
    void requestExit();

    /**
     * Called by getDisplay
     * @return Display the value of display variable
     */
    Display getDisplay();

}
