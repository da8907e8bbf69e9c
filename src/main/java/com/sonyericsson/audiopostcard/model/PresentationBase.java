package com.sonyericsson.audiopostcard.model;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;

/**
 * Base class for presentations.
 */
class PresentationBase implements ModelInterface {

    /* More details description for these variables can be found in model. */

    /** True when maximize of view is requested. */
    protected boolean maximizeRequested = false;

    /** True when minimize of view is requested. */
    protected boolean minimizeRequested = false;

    /** Text info status (visible => true). */
    protected boolean textVisible = false;

    /** Text is only temporary, need to check external status if should dissapear. */
    protected boolean textTimeoutActive = false;

    /** Text should be visible for the whole current state. */
    protected boolean isTextPersistent = false;

    /** Panel status (visible => true). */
    protected boolean panelVisible = false;

    /** Video panel status (visible => true). */
    protected boolean videoPanelVisible = false;

    /** Arrows status (visible => true). */
    protected boolean arrowsVisible = false;

    /** Small icon in message title (visible => true). */
    protected boolean textIconVisible = false;

    /** Self timer icon (visible => true). */
    protected boolean selfTimerIconVisible = false;

    /** Night mode icon (visible => true). */
    protected boolean nightModeIconVisible = false;

    /** True when statusbar will count upwards instead. True means up. */
    protected boolean isStatusBarCountingUp = false;

    /** Status bar status. */
    protected boolean statusBarVisible = false;

    /** Text info content. Used when text info is visible. */
    protected String[] textMessage;

    /** Text status bar content. Used when statusbar is visible. */
    protected String statusBarMessage;

    /** Elapsed time used for status bar. */
    protected long elapsedTime = 0;

    /** Max time used for status bar */
    protected long maxTime = 0;

    /** Small icon used for text info. */
    protected Image smallFrame;

    /** Snapshot. */
    protected Image snapshot;

    /** Text message icon used when presenting message. */
    protected Image textIcon;

    /** Dialog visible */
    protected boolean dialogVisible = false;

    /** Text message used for dialogs. */
    protected String[] dialogTextMessage;

    /** Icon image used for dialogs. */
    protected Image dialogIcon;

    /** Dialog timeout mode. See ModelInterface for details. */
    protected int dialogTimeoutMode;

    /** Dialog timeout only used for dialog timeout mode specified time. */
    protected int dialogTimeoutMs;

    /** Will exit after dialog be closed. */
    protected boolean exitAfterDialogEnabled = false;

    /** Alert visible. */
    protected boolean alertVisible = false;

    /** Alert message. */
    protected String alertTextMessage;

    /** Alert question. */
    protected String alertTextQuestion;

    /** Alert commands (control: labels, keyevents). */
    protected int[] alertCommands = null;

    /** Cameralist visible. */
    protected boolean cameraListVisible = false;

    /** Camera list commands (control: labels, keyevents). */
    protected int[] cameraListCommands = null;

    /** Camera list options. */
    protected int[] cameraListOptions = null;

    /** Camera list selected option. */
    protected int cameraListSelectedOption;

    /** Camera list title. */
    protected String cameraListTitle;

    /** Softkeys visible. */
    protected boolean softkeysVisible = false;

    /** Softkeys (control: labels, keyevents). */
    protected int[] softkeysArray = null;

    /** True when only small area with progress bar must be updated. */
    protected boolean paintOnlyProgressBar = false;

    /** Vector of ViewInterface: where the view gets added. */
    protected Vector viewVector;

    /** The videocontrol used for the viewfinder. */
    protected VideoControl videoControl = null;

    /** True if the viewfinder should be updated */
    protected boolean isVideoControlUpdated = false;

    /** True if the camera listbox (options) should be updated. */
    protected boolean cameraListUpdated = false;

    /** True value implies the backlight should be set on. */
    protected boolean backlightVisible = false;

    /** Check if snapshot wait screen should be visible or not. */
    protected boolean snapshotWaitScreenVisible = false;

    /** To ensure thread safeness. */
    protected Object textMessageChangeLock;

    /**
     * Get status to see if only the small area with the progress bar must be updated at next
     * repaint.
     *
     * @return true if only the progress bar must be repainted, false if whole screen should be
     *         painted.
     */
    public boolean updateSmallAreaOnly() {
        // The view reads this to limit repainting to the progress bar area.
        return paintOnlyProgressBar;
    }

    public boolean isPanelVisible() {
        return panelVisible;
    }

    public boolean areArrowsVisible() {
        return arrowsVisible;
    }

    public int getZoomLevel() {
        // There is no zoom in this base class, so this always returns 0 unless overridden.
        return 0;
    }

    public boolean isVideoPanelVisible() {
        return videoPanelVisible;
    }

    public boolean isNightModeIconVisible() {
        return nightModeIconVisible;
    }

    public boolean isSelfTimerIconVisible() {
        return selfTimerIconVisible;
    }

    public Image getSnapshot() {
        return snapshot;
    }

    public Image getSmallFrame() {
        return smallFrame;
    }

    public boolean isTextVisible() {
        return textVisible;
    }

    public String[] getTextMessage() {
        return textMessage;
    }

    public boolean isTextIconVisible() {
        return textIconVisible;
    }

    public Image getTextIcon() {
        return textIcon;
    }

    public boolean isStatusBarVisible() {
        return statusBarVisible;
    }

    public long getStatusBarProgressInPercent() {
        // Integer percent, rounded down: 3000 ms elapsed of 12000 gives 25.
        return (100 * this.elapsedTime) / maxTime;
    }

    public String getStatusBarTextTime() {
        long time;
        // Counting up shows the elapsed time. Otherwise the fixed maximum is shown, not the
        // remaining time.
        if (isStatusBarCountingUp) {
            time = elapsedTime;
        } else {
            time = maxTime;
        }

        return getTimeText(time);
    }

    public String getStatusBarMessage() {
        return statusBarMessage;
    }

    public boolean isDialogVisible() {
        // Read-and-clear: true is returned once per setting of dialogVisible, and any extra call
        // consumes the request. The maximize, minimize, video control, backlight and camera list
        // flags behave the same way.
        boolean flag = dialogVisible;
        dialogVisible = false;
        return flag;
    }

    public int getDialogTimeoutMode() {
        return dialogTimeoutMode;
    }

    public int getDialogTimeoutMs() {
        return dialogTimeoutMs;
    }

    public String[] getDialogMessage() {
        return dialogTextMessage;
    }

    public Image getDialogIcon() {
        return dialogIcon;
    }

    public boolean isExitAfterDialogEnabled() {
        return exitAfterDialogEnabled;
    }

    /**
     * Set exit after dialog.
     *
     * @param enabled
     *             True if exit shall be done after dialog.
     */
    public void setExitAfterDialogEnabled(boolean enabled) {
        exitAfterDialogEnabled = enabled;
    }

    public boolean isMaximizeRequested() {
        // One-shot, like isDialogVisible.
        boolean flag = maximizeRequested;
        maximizeRequested = false;
        return flag;
    }

    public boolean isMinimizeRequested() {
        boolean flag = minimizeRequested;
        minimizeRequested = false;
        return flag;
    }

    public boolean areSoftkeysVisible() {
        return softkeysVisible;
    }

    public int[] getSoftkeys() {
        return softkeysArray;
    }

    public boolean isCameraListVisible() {
        return cameraListVisible;
    }

    public int[] getCameraListCommands() {
        return cameraListCommands;
    }

    public int[] getCameraListOptions() {
        return cameraListOptions;
    }

    public String getCameraListTitle() {
        return cameraListTitle;
    }

    public int getCameraListSelectedOption() {
        return cameraListSelectedOption;
    }

    public boolean isAlertVisible() {
        // Unlike the dialog flag, the alert flag is not cleared on read. It stays true until the
        // model resets it.
        return alertVisible;
    }

    public String getAlertTextMessage() {
        return alertTextMessage;
    }

    public String getAlertTextQuestion() {
        return alertTextQuestion;
    }

    public int[] getAlertCommands() {
        return alertCommands;
    }

    public boolean isVideoControlUpdated() {
        // One-shot, so the view picks up the video control once per update.
        boolean flag = isVideoControlUpdated;
        isVideoControlUpdated = false;
        return flag;
    }

    public VideoControl getVideoControl() {
       return videoControl;
    }

    public boolean isBacklightVisible() {
       // One-shot: set by setBacklightVisible and consumed by the first read.
       boolean flag = backlightVisible;
       backlightVisible = false;
       return flag;
    }

    public boolean isCameraListUpdated() {
        // One-shot, so the listbox is refreshed once per change.
        boolean flag = cameraListUpdated;
        cameraListUpdated = false;
        return flag;
    }

    /**
     * Sets that the backlight should be visible.
     *
     * @param backlightVisible
     *            True for backlight to be active, false for not.
     */
    public void setBacklightVisible(boolean backlightVisible) {
        // Setting false withdraws a pending request that has not been read yet.
        this.backlightVisible = backlightVisible;
    }

    public boolean isSnapshotWaitScreenVisible() {
        return snapshotWaitScreenVisible;
    }

    /**
     * Create time in string format for the statusbar.
     *
     * @param time
     *             to format.
     *
     * @return The formatted time string.
     */
    public String getTimeText(long time) {
        long minutes = time / 60000;
        // Keeps the last two digits. 125000 ms gives "02:05", and 62 minutes gives "62". At 100
        // minutes or more it wraps, e.g. 100 minutes shows "00".
        String minute = ("0" + String.valueOf((time / 60000)));
        if (minute.length() > 2) {
            minute = minute.substring(minute.length() - 2, minute.length());
        }
        // Seconds within the minute, 0 to 59, padded to two digits: 45 gives "045", which is
        // trimmed to "45".
        String second = ("0" + String.valueOf(((time - (minutes * 60000)) / 1000)));
        if (second.length() > 2) {
            second = second.substring(second.length() - 2, second.length());
        }
        return (minute + ":" + second);
    }
}
