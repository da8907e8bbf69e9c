/*
 * Callbacks a canvas uses to switch the shown view, request exit, set up the video display, and
 * get the listeners it attaches to its lists and dialogs.
 */
package com.sonyericsson.audiopostcard.view;

import com.sonyericsson.ui.UIListHighlightChangedListener;
import com.sonyericsson.ui.UIListStateChangedListener;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public interface ViewEventInterface {
    
    /**
     * Called from the canvas's paint, once, after its first paint.
     */
    public void setUpDisplayScreen();
    
    public void requestExit();

    /**
     * A null view is passed to minimize, so that no view is shown.
     */
    public void requestViewSwitch(Displayable newView);
    
    public UIListStateChangedListener getUIListStateChangedListener();

    public UIListHighlightChangedListener getUIListHighlightChangedListener();
    
    public CommandListener getCommandListener();
}
