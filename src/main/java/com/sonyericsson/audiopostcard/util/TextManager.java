package com.sonyericsson.audiopostcard.util;

/**
 * Holds methods related to Text handling. Mainly used for adjusting timeouts
 * for textviews so that they will not flash for just short while.
 */
public class TextManager {

    // Timeouts for the text areas:
    private static final int UI_GUI_FEEDBACK_START_TIMEOUT = 800;

    private static final int UI_GUI_FEEDBACK_ROW_TIME = 500;

    /**
     * Get Timeout length for the status area's MMS text. Used to allow the text to stay on for a
     * while even after status changes if text is short, enough for user to read.
     * 
     * @param lines The number of lines in the text we are timing
     * @return The time in milliseconds
     */
    public static int getTextTimeoutMs(int lines) {
        // 800 ms plus 500 ms per line. For example, 3 lines give 2,300 ms and 0 lines give 800 ms.
        return UI_GUI_FEEDBACK_START_TIMEOUT + UI_GUI_FEEDBACK_ROW_TIME * lines;
    }

}
