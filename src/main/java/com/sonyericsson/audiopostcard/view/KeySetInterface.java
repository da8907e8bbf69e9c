package com.sonyericsson.audiopostcard.view;

import javax.microedition.lcdui.Command;

/**
 * Key identifiers run from 0 to 9 and go to handleKeyPressed and translateKeyToCommand. The
 * KEY_CODE values are raw device key codes that LayeredCanvas maps onto those identifiers.
 */
public interface KeySetInterface {

    /**
     * Key identifiers.
     */
    public static final int LEFT_KEY = 0;
    public static final int RIGHT_KEY = 1;
    public static final int UP_KEY = 2;
    public static final int DOWN_KEY = 3;
    public static final int NBR_ONE_KEY = 4;
    public static final int NBR_TWO_KEY = 5;
    public static final int VOLUME_UP_KEY = 6;
    public static final int VOLUME_DOWN_KEY = 7;
    public static final int SELECT_KEY = 8;
    public static final int RIGHT_SOFT_KEY = 9;

    /**
     * The key code for volume up, down, select and softkey. Used by views and
     * canvas to compare with the pressed key code.
     */    
    public static final int KEY_CODE_VOLUME_UP = -36;
    public static final int KEY_CODE_VOLUME_DOWN = -37;
    public static final int KEY_CODE_SELECT = -5;
    public static final int KEY_CODE_RIGHT_SOFTKEY = -7;
    
    /**
     * Method translating key code to commands.
     * @param key defined in this interface.
     * @return Command if found, else null.
     */
    public Command translateKeyToCommand(int key);

    /**
     * Method for handling key events.
     * @param key_code defined in this interface.
     */
    public void handleKeyPressed(int key_code);
    
}
