package com.sonyericsson.audiopostcard.log;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Debug Methods.
 */
public class DebugLog {
    /**
     * Set to true to enable debug.
     */
    public static final boolean DEBUG_MODE = false;

    /**
     * The debug levels.
     */
    public static final int INFO = 0;
    /**
     * NONE is 3, above every message level, so using it as DEBUG_FILTER keeps every message out of
     * the log.
     */
    public static final int WARNING = 1;
    public static final int ERROR = 2;
    public static final int NONE = 3;

    /**
     * Determines the lowest level that is stored in the debug log:
     * 
     * INFO - DEBUG INFO, WARNING and ERROR messages are stored in the log WARNING
     * - DEBUG WARNING and ERROR messages are stored in the log ERROR - DEBUG
     * only error messages are stored in the log
     */
    public static final int DEBUG_FILTER = INFO;

    /**
     * LOG_FILE is the debug log file name
     */
    public static final String LOG_FILE = "file:///c:/Other/log.txt";

    /**
     * levelTag maps DebugLog.INFO = 0, DebugLog.WARNING = 1 and DebugLog.ERROR
     * = 2 to a printable String.
     */
    private static final String[] levelTag = { "Inf:", "Wrn:", "Err:" };

    /**
     * theLog holds the debug log data
     */
    @SuppressWarnings("unchecked")
    private static Vector theLog = null;

    /**
     * Print information to the log window. Filter out information below
     * DEBUG_FILTER.
     * <code>DEBUG_FILTER = DebugLog.INFO -> DebugLog.print is performed for DebugLog.INFO, 
     * DebugLog.WARNING and DebugLog.ERROR</code> <code>DEBUG_FILTER = DebugLog.ERROR -> DebugLog.print is performed for 
     * DebugLog.ERROR only</code> <code>DEBUG_FILTER = DebugLog.NONE -> DebugLog.print is performed for no logs</code>
     * 
     * @param message
     *            The text to be printed
     * @param level
     *            The debug level (DebugLog.INFO = 0, DebugLog.WARNING = 1 or
     *            DebugLog.ERROR = 2 )
     */
    private static final synchronized void print(String message, int level) {
        // The level must be INFO, WARNING or ERROR, because levelTag has only three entries and
        // has none for NONE.
        if (true == DEBUG_MODE && DEBUG_FILTER <= level) {
            System.out.println(levelTag[level] + message);
            // Messages are kept only after activateLog has created theLog. Before that they go to
            // the console only.
            if (theLog != null) {
                theLog.addElement(levelTag[level] + message);
            }
        }
    }

    /**
     * Intentionally empty.
     */
    public static void storeLog(Display disp) {
    }

    /**
     * Stores the Log Data in a Form
     */
    public static Form storeLogInForm() {
        // Returns null when debugging is off or the log was never activated, so callers must
        // handle a null Form.
        Form theForm = null;
        if (true == DEBUG_MODE && theLog != null) {
            String logString;
            theForm = new Form("Log");
            // Entries are appended in the order they were logged, so the oldest message is shown
            // first.
            for (int i = 0; i < theLog.size(); ++i) {
                logString = (String) theLog.elementAt(i);
                theForm.append(logString);
            }
        }
        return theForm;
    }

    /**
     * Activate Log
     */
    public static void activateLog() {
        // Calling this again keeps the existing vector and its entries.
        if (theLog == null) {
            theLog = new Vector();
        }
    }

    /**
     * Convenience method for DebugLog.print( message, DebugLog.INFO );
     */
    public static void info(String message) {
        // DEBUG_MODE is a constant, so with it false these wrappers do nothing and the message is
        // never stored.
        if (DEBUG_MODE) {
            print(message, INFO);
        }
    }

    /**
     * Convenience method for DebugLog.print( message, DebugLog.WARNING );
     */
    public static void warning(String message) {
        if (DEBUG_MODE) {
            print(message, WARNING);
        }
    }

    /**
     * Convenience method for DebugLog.print( message, DebugLog.ERROR );
     */
    public static void error(String message) {
        if (DEBUG_MODE) {
            print(message, ERROR);
        }
    }
}
