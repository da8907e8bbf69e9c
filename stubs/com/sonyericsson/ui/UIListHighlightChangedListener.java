/*
 * Stand-in for the phone's UI library UIListHighlightChangedListener: told when the highlighted
 * row of a UIList changes, and when the list is first shown.
 */
package com.sonyericsson.ui;

public interface UIListHighlightChangedListener {

    /**
     * @param list the list whose highlight moved
     */
    void listHighlightChanged(UIList list);
}
