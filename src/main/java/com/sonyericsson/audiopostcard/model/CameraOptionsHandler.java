package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.ui.TextId;
import com.sonyericsson.ui.UIList;

/**
 * Handler for camera option state. Owns all objects needing that needs to be reset when leaving camera
 * option state. Handles everything that needs to show camera option list and options therein.
 *
 */
class CameraOptionsHandler {

    private PresentationManager presentationManager;

    /** Last camera option command given. */
    public int cameraOption;

    /** Last image effect mode given, the index selected in the effects list. */
    private int imageEffectMode;

    /** Indicates whether self timer is enabled or not. */
    private boolean timerEnabled;

    /** Indicates whether self timer is active or not. */
    private boolean timerActive;

    /** Flag for picture night mode. */
    private boolean nightModeActive;

    /** Current settings list */
    private UIList cameraList;

    /**
     * Constructor.
     *
     * @param presentationManager
     *            to present UI:s.
     */
    public CameraOptionsHandler(final PresentationManager presentationManager) {
        this.presentationManager = presentationManager;

        // imageEffectMode is the selected row of the effects list, so it stays in the range 0 to
        // 2.
        imageEffectMode = Configuration.EFFECT_NONE; // Default image effect mode
        timerEnabled = false; // Disable timer by default
    }

    /**
     * Reset camera option flag to default values.
     */
    public void reset() {
        // Initial state of camera commands
        timerEnabled = false;
        // The image effect is not reset, so it survives leaving this state.
        setTimerActive(false);

        // reset night mode control flag
        nightModeActive = false;
    }

    /**
     * Handle camera command (self timer, etc.)
     */
    void handleCameraOption() {
        String title = null;
        int[] options = null;
        int[] commands = null;
        int selectedIndex = 0;
        boolean valid = true;

        // cameraOption selects which list to show, and any other value shows nothing. For the two
        // on/off lists, row 0 means off and row 1 means on, and the preselected row mirrors the
        // current flag.
        switch (cameraOption) {
            case CommandHandler.COMMAND_NIGHTMODE:
                title = TextId.getString(Configuration.TEXT_NIGHTMODE);
                options = new int[] { Configuration.NIGHTMODE_OPTION_OFF,
                        Configuration.NIGHTMODE_OPTION_ON };
                if (nightModeActive) {
                    selectedIndex = 1;
                } else {
                    selectedIndex = 0;
                }

                // The night mode softkeys depend on the preselected row; see
                // getCommandsForNightMode().
                commands = getCommandsForNightMode(selectedIndex);

                break;

            case CommandHandler.COMMAND_SELFTIMER:
                title = TextId.getString(Configuration.TEXT_SELFTIMER);
                options = new int[] { Configuration.SELFTIMER_OPTION_OFF,
                        Configuration.SELFTIMER_OPTION_ON };
                if (timerEnabled) {
                    selectedIndex = 1;
                } else {
                    selectedIndex = 0;
                }

                commands = new int[] { CommandHandler.COMMAND_BACK };
                break;

            case CommandHandler.COMMAND_EFFECTS:
                title = TextId.getString(Configuration.TEXT_EFFECTS);
                options = new int[] { Configuration.EFFECTS_OPTION_OFF,
                        Configuration.EFFECTS_OPTION_BLACK_AND_WHITE,
                        Configuration.EFFECTS_OPTION_NEGATIVE };
                selectedIndex = imageEffectMode;
                // The effects list always offers the info command.
                commands = new int[] { CommandHandler.COMMAND_BACK,
                        CommandHandler.COMMAND_CAMERA_OPTION_INFO };

                break;

            default:
                valid = false;
                break;
        }

        if (valid) {
            presentationManager.showCameraList(title, options, commands, selectedIndex, true);
        }
    }

    /**
     * Perform a camera option command.
     *
     * @param settingsList
     *            the current settings list
     */
    void performCameraOption(final UIList settingsList) {
        // Lists are identified by their title text, so these titles must match the ones set in
        // handleCameraOption(). An index outside the handled rows leaves the setting unchanged.
        String title = settingsList.getTitle();
        int index = settingsList.getSelectedIndex();

        if (title.compareTo(TextId.getString(Configuration.TEXT_NIGHTMODE)) == 0) {
            switch (index) {
                case 0:
                    nightModeActive = false;
                    break;

                case 1:
                    nightModeActive = true;
                    break;

                default:
                    break;
            }
        } else if (title.compareTo(TextId.getString(Configuration.TEXT_SELFTIMER)) == 0) {
            switch (index) {
                case 0:
                    timerEnabled = false;
                    break;

                case 1:
                    timerEnabled = true;
                    break;

                default:
                    break;
            }
        } else if (title.compareTo(TextId.getString(Configuration.TEXT_EFFECTS)) == 0) {
            switch (index) {
                case 0:
                    imageEffectMode = Configuration.EFFECT_NONE;
                    break;

                case 1:
                    imageEffectMode = Configuration.EFFECT_MONOCHROME;
                    break;

                case 2:
                    imageEffectMode = Configuration.EFFECT_NEGATIVE;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Hides the camera options list.
     *
     * @param doViewUpdate
     *            whether the view is updated after hiding.
     */
    void hideCameraList(final boolean doViewUpdate) {
        presentationManager.hideCameraList(doViewUpdate);
    }

    /**
     * Shows info about the highlighted camera option.
     */
    void showCameraOptionInfo() {
        // This uses the list last passed to updateCameraList(), and cameraList is null until then.
        int index = cameraList.getHighlightIndex();
        String title = cameraList.getTitle();
        // The self timer list has no info text, so an empty message is shown for it.
        String infoMessage = "";

        if (title.compareTo(TextId.getString(Configuration.TEXT_NIGHTMODE)) == 0) {
            infoMessage = TextId.getString(Configuration.NIGHTMODE_OPTION_HLP);
        } else if (title.compareTo(TextId.getString(Configuration.TEXT_EFFECTS)) == 0) {
            switch (index) {
                case 0:
                    infoMessage = TextId.getString(Configuration.EFFECTS_OPTION_OFF_HLP);
                    break;

                case 1:
                    infoMessage = TextId.getString(Configuration.EFFECTS_OPTION_BLACK_AND_WHITE_HLP);
                    break;

                case 2:
                    infoMessage = TextId.getString(Configuration.EFFECTS_OPTION_NEGATIVE_HLP);
                    break;

                default:
                    break;
            }
        }

        presentationManager.showDialogInfo(new String[] { infoMessage }, false, true);
    }

    /**
     * Update the camera options list.
     *
     * @param settingsList
     *            The list that may be updated.
     */
    void updateCameraList(final UIList settingsList) {
        // adjust the softkeys based on whether the user selects standard or night
        if (cameraOption == CommandHandler.COMMAND_NIGHTMODE) {
            // The softkeys are recomputed from the highlighted row each time the highlight moves
            // in the night mode list.
            int selectedIndex = settingsList.getHighlightIndex();
            int[] commands = getCommandsForNightMode(selectedIndex);

            presentationManager.showCameraList(null, null, commands, settingsList
                    .getHighlightIndex(), false); // Do not request focus (false)
            presentationManager.modifyCameraList(true, true);
        }

        // Remembered so that showCameraOptionInfo() can read the highlight and the title.
        cameraList = settingsList;
    }

    /**
     * Get appropriate commands for the night mode menu.
     *
     * @param selectedIndex
     *            the index of the selected option
     * @return array with commands.
     */
    private int[] getCommandsForNightMode(final int selectedIndex) {
        int[] commands = null;
        // Row 0 gives only the back command. Every other row also gets the info command.
        if (selectedIndex == 0) {
            // Night mode off: only the back command
            commands = new int[] { CommandHandler.COMMAND_BACK };
        } else { // night mode active: back and info commands
            commands = new int[] { CommandHandler.COMMAND_BACK, CommandHandler.COMMAND_CAMERA_OPTION_INFO };
        }

        return commands;
    }

    /**
     * Stop timer setup if it's active.
     */
    void stopTimerIfActive() {
        // The active flag is only cleared when the timer is also enabled.
        if (isTimerEnabled() && isTimerActive()) {
            // Stop timer
            setTimerActive(false);
        }
    }

    /**
     * Checks if self timer is active.
     *
     * @return Timer state
     */
    public synchronized boolean isTimerActive() {
        // Synchronized with setTimerActive() so that readers on other threads see the latest
        // value.
        return timerActive;
    }

    /**
     * Stops or starts timer.
     *
     * @param timerActivationState
     *            timer state
     */
    public synchronized void setTimerActive(final boolean timerActivationState) {
        this.timerActive = timerActivationState;
    }

    /**
     * Checks if self timer is enabled in the UI.
     *
     * @return Timer state
     */
    boolean isTimerEnabled() {
        return timerEnabled;
    }

    /**
     * Checks if night mode is active.
     *
     * @return Night mode flag.
     */
    boolean isNightModeActive() {
        return nightModeActive;
    }

    /**
     * Return image effect mode set by user.
     *
     * @return The image effect mode.
     */
    int getImageEffectMode() {
        return imageEffectMode;
    }

    /**
     * Set the last camera option command.
     *
     * @param cameraOptionCommand the camera option command.
     */
    void setCameraOptionCommand(final int cameraOptionCommand) {
        this.cameraOption = cameraOptionCommand;
    }
}
