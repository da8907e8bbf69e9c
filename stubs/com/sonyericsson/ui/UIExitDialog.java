/*
 * Stand-in for the phone's UI library UIExitDialog: how the phone's end key treats the running
 * MIDlet. There is no end key here; the chosen behaviour is kept.
 */
package com.sonyericsson.ui;

public class UIExitDialog {

    private static int endKeyBehavior;

    /**
     * @param behavior the phone's end key behaviour for this MIDlet
     */
    public static void setEndKeyBehavior(int behavior) {
        endKeyBehavior = behavior;
    }
}
