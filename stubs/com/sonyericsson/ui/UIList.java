/*
 * Stand-in for the phone's UI library UIList: a list that tells its listeners about the user's
 * keys. Up/Down move the highlight and tell the highlight listener, as does the first showing of
 * the list; the select key selects the highlighted row and tells the state listener. The keys
 * come through PublicList.
 */
package com.sonyericsson.ui;

import javax.microedition.lcdui.PublicList;

public class UIList extends PublicList {

    private UIListStateChangedListener stateListener;

    private UIListHighlightChangedListener highlightListener;

    public UIList(String title, int listType) {
        super(title, listType);
    }

    public void setListStateListener(UIListStateChangedListener listener) {
        stateListener = listener;
    }

    public void setListHighlightListener(UIListHighlightChangedListener listener) {
        highlightListener = listener;
    }

    protected void highlightChanged() {
        if (highlightListener != null) {
            highlightListener.listHighlightChanged(this);
        }
    }

    protected void rowSelected() {
        if (stateListener != null) {
            stateListener.listStateChanged(this);
        }
    }
}
