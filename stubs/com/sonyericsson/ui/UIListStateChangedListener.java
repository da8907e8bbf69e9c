/*
 * Stand-in for the phone's UI library UIListStateChangedListener: told when the user selects a
 * row of a UIList.
 */
package com.sonyericsson.ui;

public interface UIListStateChangedListener {

    /**
     * @param list the list whose selected row the user chose
     */
    void listStateChanged(UIList list);
}
