package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.ui.TextId;
import com.sonyericsson.ui.UIList;

import javax.microedition.media.MediaException;

/**
 * This internal class coordinates jobs performed or requested from the view to
 * the model. It contains modules handling camera operations, audio operations
 * and postcard operations. This class handles commands given from the view. It
 * handles operations requested for all states. It informs the view when views
 * need updating.
 */
class ActionManager implements ActionManagerListener {
    private final PresentationManager presentationManager;
    private final StateHandler stateHandler;
    private final ViewFinderMode viewFinderMode;
    private final FreezeMode freezeMode;
    private final SendMode sendMode;
    /**
     * Set while handleKey runs. Keys that arrive meanwhile are routed to handleKeyWhileBusy
     * instead of starting a second handleKey.
     */
    private boolean busyHandlingKey = false;
    /**
     * Set when an exit is requested. Clearing it ends the wait loop in minimizeAndWaitForShutdown,
     * which then returns false. Volatile, as a resume on another thread clears it.
     */
    private volatile boolean closeAfterTransfers = false;

    /**
     * Constructs the module handling actions.
     * 
     */
    public ActionManager() {
        // presentationManager and stateHandler are created first because each mode is built with
        // references to them.
        presentationManager = new PresentationManager();
        stateHandler = new StateHandler();
        viewFinderMode = new ViewFinderMode(this, presentationManager,
                stateHandler);
        freezeMode = new FreezeMode(presentationManager, stateHandler, this);
        sendMode = new SendMode(presentationManager, stateHandler);
    }

    public void pauseResources() {
        freezeMode.pause();
        viewFinderMode.pause();
    }

    public void resumeResources() {
        // Coming back to the foreground cancels a pending close-after-transfers, so a waiting exit
        // is abandoned.
        if (closeAfterTransfers) {
            stopWaitingForTransfers();
        }
        freezeMode.resume();
        viewFinderMode.resume();

        // ..refresh views if necessary
        presentationManager.requestUpdateViews();
    }

    /**
     * Method for checking if instance of the class is shutdown.
     * 
     * @return true if instance shutdown, else false.
     */
    public boolean isShutdown() {
        if (stateHandler.getState() == ModelStateInterface.STATE_SHUTDOWN) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if direct exit is permitted
     * 
     */
    public boolean isDirectExitPermitted() {
        return stateHandler.isDirectExitPermitted();
    }

    /**
     * Returns true if audio has been recorded.
     * 
     */
    public boolean isAudioRecorded() {
        return stateHandler.isAudioRecorded();
    }

    /**
     * Initializes view finder video feed.
     * 
     */
    public void initializeVideo() {
        viewFinderMode.prepareVideoFeed();
    }

    /**
     * Prepares the rendering engine for the loading state.
     * 
     */
    public void setupLoadingState() {
        // Resets the modes and hides the panels and image, then marks the initial screen as shown
        // before loading begins.
        viewFinderMode.reset();
        presentationManager.reset();
        stateHandler.setInitialScreenShown(true);
        presentationManager.showPanel(false);
        presentationManager.showVideoPanel(false);
        presentationManager.showImage(null, true);
    }

    /**
     * Sets up general information that is available after MIDlet startUp and
     * can be used throughout midlet.
     * 
     */
    public void setupStartState() throws MediaException {

        // The frame index and video feed are prepared before the transit, because transit runs the
        // viewfinder state handler immediately.
        stateHandler.setFrameIndex(0);
        initializeVideo();
        transit(ModelStateInterface.STATE_VIEWFINDER);
    }

    /**
     * Getter for ModelInterface.
     * 
     * @return PresentationManager as ModelInterface.
     */
    public ModelInterface getModelInterface() {
        return presentationManager;
    }

    /**
     * Adds a UI view the view given instance is implementing
     * ModelListenerInterface
     * 
     * @param viewInterface
     *            is instance of View
     */
    public void addView(ModelListenerInterface viewInterface) {
        presentationManager.addView(viewInterface);
    }

    /**
     * Stores the contact's phone number, name and image URL in the state
     * handler.
     * 
     * @param contactPhoneNbr
     * @param contactName
     * @param contactImageUrl
     */

    public void setContactInfo(String contactPhoneNbr, String contactName,
            String contactImageUrl) {
        stateHandler.setContactPhoneNbr(contactPhoneNbr);
        stateHandler.setContactName(contactName);
        stateHandler.setContactImageUrl(contactImageUrl);
    }

    public void performCameraOption(UIList cameraList) {
        viewFinderMode.performCameraOption(cameraList);
    }

    public void hideCameraList(boolean doViewUpdate) {
        viewFinderMode.hideCameraList(doViewUpdate);
    }

    public void updateCameraList(UIList cameraList) {
        viewFinderMode.updateCameraList(cameraList);
    }

    /**
     * Errors from each mode's shutdown are swallowed so the other mode still shuts down and the
     * state always ends at 0.
     */
    public void shutdown(boolean requested) {
        try {
            viewFinderMode.shutdown();
        } catch (MediaException me) {
        } catch (IllegalStateException me) {
        }

        try {
            freezeMode.shutdown();
        } catch (MediaException me) {
        }
        stateHandler.setState(ModelStateInterface.STATE_SHUTDOWN);
    }

    public boolean requestExit() {
        boolean doExit;
        // Shutdown runs only if the wait ended with the close still wanted. If a resume cancelled
        // it, the application keeps running.
        doExit = minimizeAndWaitForShutdown();
        if (doExit) {
            shutdown(true);
        }
        return doExit;
    }

    /**
     * Method to handle input commands..
     * 
     * @param key
     *            is basic input command.
     */
    public void handleCommand(int key) {

        // Input counts as busy while a key is handled or timed text is shown. handleKey has no
        // branch for states 3 and 6, so keys in those states take effect only through
        // handleKeyWhileBusy.
        if (!busyHandlingKey && !isBusy()) {
            busyHandlingKey = true;
            try {
                handleKey(key);
            } catch (IllegalStateException e) {
                // Media, state and other exceptions shut the model down. An OutOfMemoryError only
                // shows text 8891 in a dialog and leaves the state unchanged.
                shutdown(false);
            } catch (MediaException me) {
                shutdown(false);
            } catch (OutOfMemoryError ome) {
                String[] messageStrings = { TextId.getString(Configuration.TEXT_OUT_OF_MEMORY) };
                presentationManager
                        .showDialogInfo(messageStrings, true, true);
            } catch (Exception e) {
                shutdown(false);
            } finally {
                // Cleared even after an error, so later keys are not ignored forever.
                busyHandlingKey = false;
            }
        } else {
            try {
                handleKeyWhileBusy(key);
            } catch (MediaException me) {
                shutdown(false);
            }
        }
    }

    /**
     * Method to check whether command passed the parameter is valid or not
     * under each state.
     * 
     * @param command
     * @return true if command is valid,else false.
     */

    public boolean isValidCommand(int command) {
        // A state outside 1 to 8, including 0, leaves the set null, so every command is invalid.
        int[] commandSet = null;
        int currentState = stateHandler.getState();
        switch (currentState) {
        case ModelStateInterface.STATE_VIEWFINDER:
            commandSet = CommandHandler.COMMANDS_VIEWFINDER;
            break;

        case ModelStateInterface.STATE_ADD_VOICE_OR_SEND:
            commandSet = CommandHandler.COMMANDS_ADD_VOICE_OR_SEND;
            break;

        case ModelStateInterface.STATE_RECORD_VOICE:
            commandSet = CommandHandler.COMMANDS_RECORD_VOICE;
            break;

        case ModelStateInterface.STATE_SEND_AUDIO_VIDEO:
            commandSet = CommandHandler.COMMANDS_SEND_AUDIO_VIDEO;
            break;

        case ModelStateInterface.STATE_SEND_MMS:
            commandSet = CommandHandler.COMMANDS_SEND_MMS;
            break;

        case ModelStateInterface.STATE_PLAY_VOICE:
            commandSet = CommandHandler.COMMANDS_PLAY_VOICE;
            break;
            
        case ModelStateInterface.STATE_DISCARD_REC_PROMPT:
            commandSet = CommandHandler.COMMANDS_DISCARD_REC_PROMPT;
            break;

        case ModelStateInterface.STATE_CAMERA_OPTIONS:
            commandSet = CommandHandler.COMMANDS_CAMERA_OPTIONS;
            break;
        }
        return isValidOption(command, commandSet);
    }

    /**
     * Method to check whether passed the special key command is enabled at the
     * current state.
     * 
     * @param key
     * @return true if special key is valid,else false.
     */

    public boolean isValidSpecialKey(int key) {
        int[] specialKeys = null;
        int currentState = stateHandler.getState();
        switch (currentState) {
        case ModelStateInterface.STATE_VIEWFINDER:
            specialKeys = CommandHandler.SPECIAL_KEYS_VIEWFINDER;
            break;

        case ModelStateInterface.STATE_ADD_VOICE_OR_SEND:
            specialKeys = CommandHandler.SPECIAL_KEYS_ADD_VOICE_OR_SEND;
            break;

        case ModelStateInterface.STATE_RECORD_VOICE:
            specialKeys = CommandHandler.SPECIAL_KEYS_RECORD_VOICE;
            break;

        case ModelStateInterface.STATE_SEND_AUDIO_VIDEO:
            specialKeys = CommandHandler.SPECIAL_KEYS_SEND_AUDIO_VIDEO;
            break;

        case ModelStateInterface.STATE_SEND_MMS:
            specialKeys = CommandHandler.SPECIAL_KEYS_SEND_MMS;
            break;

        case ModelStateInterface.STATE_PLAY_VOICE:
            specialKeys = CommandHandler.SPECIAL_KEYS_PLAY_VOICE;
            break;

        case ModelStateInterface.STATE_DISCARD_REC_PROMPT:
            specialKeys = CommandHandler.SPECIAL_KEYS_DISCARD_REC_PROMPT;
            break;

        case ModelStateInterface.STATE_CAMERA_OPTIONS:
            specialKeys = CommandHandler.SPECIAL_KEYS_CAMERA_OPTIONS;
            break;
        }
        return isValidOption(key, specialKeys);
    }

    /**
     * Method to check whether command/special key is valid.
     * 
     * @param option
     * @param optionSet
     * @return true if option/special key is valid,else false.
     */
    private boolean isValidOption(int option, int[] optionSet) {
        boolean isValid = false;
        // A null set means nothing is valid in the current state.
        if (optionSet != null) {
            for (int index = 0; index < optionSet.length; index++) {
                if (option == optionSet[index]) {
                    isValid = true;
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Handles key input command according to the current state.
     * 
     * @param key
     *            is basic input command.
     */
    private void handleKey(int key) throws MediaException,
            IllegalStateException, OutOfMemoryError {
        // States 3, 5 and 6 have no case here, so their keys are ignored on this path.
        int currentState = stateHandler.getState();

        switch (currentState) {
        case ModelStateInterface.STATE_VIEWFINDER:
            viewFinderMode.handleKeyViewFinder(key);
            break;

        case ModelStateInterface.STATE_ADD_VOICE_OR_SEND:
            freezeMode.handleKeyAddVoiceOrSend(key);
            break;

        case ModelStateInterface.STATE_SEND_AUDIO_VIDEO:
            freezeMode.handleKeySendAudioVideo(key);
            break;

        case ModelStateInterface.STATE_DISCARD_REC_PROMPT:
            freezeMode.handleKeyDiscardRecPrompt(key);
            break;

        case ModelStateInterface.STATE_CAMERA_OPTIONS:
            viewFinderMode.handleKeyCameraOptions(key);
            break;
        }

    }

    /**
     * Handles key input command for special key action.
     * 
     * @param key
     *            is a special key action .
     */
    private void handleKeyWhileBusy(int key) throws MediaException {

        int currentState = stateHandler.getState();
        switch (currentState) {
        case ModelStateInterface.STATE_VIEWFINDER:
            // Keys 16 and 17 stop an active viewfinder timer
            if (CommandHandler.SPECIAL_KEY_SELECT == key
                    || CommandHandler.SPECIAL_KEY_SOFTKEY_RIGHT == key) {
                viewFinderMode.stopTimerIfActive();
            }
            break;

        case ModelStateInterface.STATE_RECORD_VOICE:
            freezeMode.handleKeyRecordVoice(key);
            break;

        case ModelStateInterface.STATE_PLAY_VOICE:
            freezeMode.handleKeyPlayVoice(key);
            break;
        default:
            break;
        }
    }

    public void handleState() {
        int currentState = stateHandler.getState();
        switch (currentState) {
        case ModelStateInterface.STATE_VIEWFINDER:
            viewFinderMode.handleStateViewfinder();
            break;

        case ModelStateInterface.STATE_ADD_VOICE_OR_SEND:
            freezeMode.handleStateAddVoiceOrSend();
            break;

        case ModelStateInterface.STATE_RECORD_VOICE:
            freezeMode.handleStateRecordVoice();
            break;

        case ModelStateInterface.STATE_SEND_AUDIO_VIDEO:
            freezeMode.handleStateSendAudioVideo();
            break;

        case ModelStateInterface.STATE_SEND_MMS:
            sendMode.handleStateSendMMS();
            break;

        case ModelStateInterface.STATE_PLAY_VOICE:
            freezeMode.handleStatePlayVoice();
            break;

        case ModelStateInterface.STATE_DISCARD_REC_PROMPT:
            freezeMode.handleStateDiscardRecPrompt();
            break;
            
        case ModelStateInterface.STATE_CAMERA_OPTIONS:
            break;
        }
    }

    /**
     * Method to handle transit of states.
     * 
     * @param newState
     *            is state which to be transit.
     */
    public synchronized void transit(int newState) throws IllegalStateException,
            MediaException {
        // The current state is saved as last state first, so revertState can return to it. Calling
        // revertState twice swaps back and forth between two states.
        int currentState = stateHandler.getState();

        stateHandler.setLastState(currentState);

        // Keep the text area if it is timed or persistent
        if (!presentationManager.isTextTimeoutActive()
                && !presentationManager.isTextPersistent()) {
            presentationManager.hideText(false);
        }
        // Old keys are removed before the new state is set and its keys are added. handleState
        // runs last so it sees the new state and its keys.
        presentationManager.removeKeys(true);
        stateHandler.setState(newState);
        addKeys(newState, true);

        handleState();
    }

    public void revertState() throws MediaException {
        transit(stateHandler.getLastState());
    }

    /**
     * Method to add keys to the stack according to current state.
     * 
     * @param currentState
     */

    public void addKeys(int currentState, boolean doViewUpdate)
            throws IllegalArgumentException {
        // States without a key set, such as 0, throw. In transit this happens after setState has
        // already changed the state.
        int[] commandSet = getKeySet(currentState);
        if (commandSet == null) {
            throw new IllegalArgumentException();
        } else {
            presentationManager.addKeys(commandSet, doViewUpdate);
        }
    }

    /**
     * Method to get array of key commands under each state.
     * 
     * @param state
     * @return the key commands of the state, or null if it has none
     */
    private int[] getKeySet(int state) {
        int[] commandSet = null;
        switch (state) {
        case ModelStateInterface.STATE_VIEWFINDER:
            commandSet = CommandHandler.COMMANDS_VIEWFINDER;
            break;
        case ModelStateInterface.STATE_ADD_VOICE_OR_SEND:
            commandSet = CommandHandler.COMMANDS_ADD_VOICE_OR_SEND;
            break;
        case ModelStateInterface.STATE_RECORD_VOICE:
            commandSet = CommandHandler.COMMANDS_RECORD_VOICE;
            break;
        case ModelStateInterface.STATE_SEND_AUDIO_VIDEO:
            commandSet = CommandHandler.COMMANDS_SEND_AUDIO_VIDEO;
            break;
        case ModelStateInterface.STATE_SEND_MMS:
            commandSet = CommandHandler.COMMANDS_SEND_MMS;
            break;
        case ModelStateInterface.STATE_PLAY_VOICE:
            commandSet = CommandHandler.COMMANDS_PLAY_VOICE;
            break;
        case ModelStateInterface.STATE_DISCARD_REC_PROMPT:
            commandSet = CommandHandler.COMMANDS_DISCARD_REC_PROMPT;
            break;
        case ModelStateInterface.STATE_CAMERA_OPTIONS:
            commandSet = CommandHandler.COMMANDS_CAMERA_OPTIONS;
            break;
        case ModelStateInterface.STATE_SHUTDOWN: 
            break;
        default: 
            break;
        }

        return commandSet;
    }

    /**
     * Method to check busy or idle of application
     * 
     * @return true if busy, else false.
     */
    private boolean isBusy() {

        // Only a timed text counts as busy. A running recording or playback does not.
        return presentationManager.isTextTimeoutActive();
    }

    /**
     * Hides the application and waits for the shutdown if there are file
     * transfers in progress
     * 
     * @return true if the application will be shutdown directly, false if there
     *         are transfers in progress
     */
    public boolean minimizeAndWaitForShutdown() {
        // Hides the application, then checks every second for up to 300000 ms (5 minutes) while
        // transfers are pending and the close has not been cancelled. This blocks the calling
        // thread.
        boolean requestExit = true;
        closeAfterTransfers = true;
        presentationManager.hide(true);
        // Wait for shutdown if there are transfers on-going
        long endTime = System.currentTimeMillis() + Configuration.MAX_WAIT_TIMEOUT_MS;
        while (closeAfterTransfers
                && stateHandler.getNbrOfPendingTransfers() > 0
                && System.currentTimeMillis() < endTime) {
            // Allow for Network task to run
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Do nothing
            }
        }

        if (stateHandler.getNbrOfPendingTransfers() == 0) {
            // No transfers in progress, no need to wait
        }

        // Still true after the timeout even if transfers remain. It is false only when
        // stopWaitingForTransfers ran during the wait.
        requestExit = closeAfterTransfers;

        if (closeAfterTransfers && stateHandler.getNbrOfPendingTransfers() > 0) {
            // There are transfers in progress
        }

        return requestExit;
    }

    /**
     * Stop waiting for the transfers to end before shutdown
     */
    public void stopWaitingForTransfers() {
        closeAfterTransfers = false;
    }

    /**
     * Get a boolean saying if there are any pending transfers in the
     * application
     * 
     * @return True if there are pending transfers, otherwise false
     */
    public boolean isPendingMMS() {
        if (stateHandler.getNbrOfPendingTransfers() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Cancel any close's after transfers
     */
    public void cancelCloseAfterTransfers() {
        if (closeAfterTransfers) {
            stopWaitingForTransfers();
        }
    }
}
