package com.sonyericsson.audiopostcard.model;

import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;

/**
 * Interface for communication between model and view.
 */
public interface ModelInterface {

    /* Dialog settings: */
    /**
     * Dialog timeout mode default time.
     */
    int DIALOG_MODE_TIMEOUT_AUTO = 0;
    /**
     * Dialog timeout mode specified time (time from model), timeout = 0 is same as no timeout.
     */
    int DIALOG_MODE_TIMEOUT_MANUAL = 1;
    /**
     * Dialog timeout mode no timeout.
     */
    int DIALOG_MODE_TIMEOUT_NONE = 2;

    /**
     * Check if only small area with progress bar should be updated.
     *
     * @return Small area only updated
     */
    boolean updateSmallAreaOnly();

    /**
     * Check if panels should be painted.
     *
     * @return True if arrow and zoom panels should be painted. False if not.
     */
    boolean isPanelVisible();

    /**
     * @return Arrows visible.
     */
    boolean areArrowsVisible();

    /**
     * @return Zoom value
     */
    int getZoomLevel();

    /**
     * @return Video panel visible.
     */
    boolean isVideoPanelVisible();

    /**
     * @return Night mode icon visible.
     */
    boolean isNightModeIconVisible();

    /**
     * @return Self timer icon visible.
     */
    boolean isSelfTimerIconVisible();

    /**
     * Get last snapshot
     *
     * @return Snapshot image
     */
    Image getSnapshot();

    /**
     * Get last snapshot but with smaller size, used for stamp text.
     *
     * @return Small frame original color
     */
    Image getSmallFrame();

    /**
     * Check status of text message.
     *
     * @return False if no text should be displayed.
     */
    boolean isTextVisible();

    /**
     * Get text message.
     *
     * @return First element of array is the message. Second element is image text, which can be
     *         empty.
     */
    String[] getTextMessage();

    /**
     * Check if text message icon is visible.
     *
     * @return Text message icon. True if icon should be visible.
     */
    boolean isTextIconVisible();

    /**
     * Get message icon.
     *
     * @return Text message icon
     */
    Image getTextIcon();

    /**
     * Check status of status bar.
     *
     * @return False if status bar are not visible.
     */
    boolean isStatusBarVisible();

    /**
     * Get time for what is done in percent (to update status bar).
     *
     * @return Percent
     */
    long getStatusBarProgressInPercent();

    /**
     * Get text time for the progress bar.
     *
     * @return text time.
     */
    String getStatusBarTextTime();

    /**
     * Get text message for the status bar.
     *
     * @return text message, empty string meaning no text.
     */
    String getStatusBarMessage();

    /**
     * Check if dialog is visible. True => dialog visible.
     *
     * @return Dialog visible
     */
    boolean isDialogVisible();

    /**
     * Get timeout mode for the dialog.
     *
     * @return DIALOG_MODE_TIMEOUT_AUTO, DIALOG_MODE_TIMEOUT_MANUAL or
     *         DIALOG_MODE_TIMEOUT_NONE
     */
    int getDialogTimeoutMode();

    /**
     * Get timeout for the dialog.
     *
     * @return Dialog timeout
     */
    int getDialogTimeoutMs();

    /**
     * Get dialog message. Empty {null, null} message means no message.
     *
     * @return Dialog message
     */
    String[] getDialogMessage();

    /**
     * Get dialog icon.
     *
     * @return Dialog icon
     */
    Image getDialogIcon();

    /**
     * Check if exit after dialog is enabled.
     *
     * @return Exit after dialog
     */
    boolean isExitAfterDialogEnabled();

    /**
     * Check if maximize is requested.
     *
     * @return Maximize requested
     */
    boolean isMaximizeRequested();

    /**
     * Check if minimize is requested.
     *
     * @return Minimize requested
     */
    boolean isMinimizeRequested();

    /**
     * Check if soft keys are visible.
     *
     * @return Soft keys visible
     */
    boolean areSoftkeysVisible();

    /**
     * Get soft keys array.
     *
     * @return Soft keys
     */
    int[] getSoftkeys();

    /**
     * Check if camera list is visible.
     *
     * @return Camera listbox visible
     */
    boolean isCameraListVisible();

    /**
     * Get camera list commands.
     *
     * @return Commands
     */
    int[] getCameraListCommands();

    /**
     * Get camera list options.
     *
     * @return Camera options
     */
    int[] getCameraListOptions();

    /**
     * Get camera list title.
     *
     * @return title for the listbox
     */
    String getCameraListTitle();

    /**
     * Get selected option.
     *
     * @return Selected option
     */
    int getCameraListSelectedOption();

    /**
     * @return Check if camera listbox should update or not.
     */
    boolean isCameraListUpdated();

    /**
     * Check if alert is visible.
     *
     * @return True if alert is visible.
     */
    boolean isAlertVisible();

    /**
     * Get text message for alert.
     *
     * @return Alert message
     */
    String getAlertTextMessage();

    /**
     * Get text question to user.
     *
     * @return The question asked to the user.
     */
    String getAlertTextQuestion();

    /**
     * Get alert commands.
     *
     * @return Alert commands
     */
    int[] getAlertCommands();

    /**
     * @return True if view should use the videocontrol.
     */
    boolean isVideoControlUpdated();

    /**
     * @return Videocontrol used for viewfinder.
     */
    VideoControl getVideoControl();

    /**
     * @return True if view should set the backlight visible action to app manager.
     */
    boolean isBacklightVisible();

    /**
     * Check if snapshot wait screen should be visible.
     *
     * @return True if snapshot wait screen should be visible.
     */
    boolean isSnapshotWaitScreenVisible();
}
