package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.ui.UIList;

import javax.microedition.media.MediaException;

/**
 * PostCard model, handles communication with media. The model is the main class of the PostCard
 * application, responsible for controlling program flow and holding the program state information.
 * Input is given through commands, which are passed on to the action manager.
 * <p>
 * The model does not initialize the screen; a view must be added before the start state is set up.
 * 
 */
public class InteractionModel {

    /**
     * Modes manager.
     */
    private ActionManager actionManager;

    /**
     * Initialize screen.
     */
    private boolean initializedScreen = false;

    /**
     * Constructor. Create an PostCard model instance.
     */
    public InteractionModel() {
        // Every public method delegates to this manager. This class adds only the check that a
        // view was registered.
        actionManager = new ActionManager();
    }

    /**
     * Initialize the model. Currently does nothing.
     */
    public void initialize() {
    }

    /**
     * Set the contact data.
     * 
     * @param contactPhoneNbr
     *            Phone number of the contact to send MMS to. Set null for send to last shown
     *            contact.
     * @param contactName
     *            Name of the contact to send MMS to. Set null for send to last shown contact or if
     *            no contact has been shown yet and contactPhoneNbr should be a provided address or
     *            phone number, not an ID.
     * @param contactImageUrl
     *            Url of the contact image for preview in outgoing screen. Set null for send to last
     *            shown contact or if no contact has been shown yet.
     */
    public void setContactInfo(final String contactPhoneNbr,
            final String contactName, final String contactImageUrl) {
        actionManager.setContactInfo(contactPhoneNbr, contactName, contactImageUrl);
    }

    /**
     * Returns the model interface that the views probably can use. This is only available after the
     * model initialization.
     * 
     * @return ModelInterface
     */
    public ModelInterface getModelInterface() {
        return actionManager.getModelInterface();
    }

    /**
     * Add a listener for views to get events from the model.
     * 
     * @param viewInterface
     *            View interface.
     */
    public void addView(final ModelListenerInterface viewInterface) {
        actionManager.addView(viewInterface);
        // This flag is never cleared, so one addView is enough for setupStartState.
        initializedScreen = true;
    }

    /**
     * When the application is paused, this method pauses the model's media resources. They keep
     * their internal state and can be resumed again.
     */
    public void pause() {
        actionManager.pauseResources();
    }

    /**
     * This method resumes the model's media resources.
     */
    public void resume() {
        actionManager.resumeResources();
    }

    /**
     * Leaves the current state and goes to the loadingState.
     */
    public void setupLoadingState() {
        actionManager.setupLoadingState();
    }

    /**
     * Check if model is ending.
     * 
     * @return True if model has finished ending and is ready to be shut down.
     */
    public boolean isShutdown() {
        return actionManager.isShutdown();
    }

    /**
     * Close the application.
     * 
     * @return True if could close directly, or false if it is not safe to close directly and will
     *         close asynchronously.
     */
    public boolean requestExit() {
        // A false result means closing continues asynchronously, and isShutdown reports when it
        // has finished.
        return actionManager.requestExit();
    }

    /**
     * Checks if there are any reasons not to directly close.
     * 
     * @return True if the midlet can exit directly, or false if it should only hide instead.
     */
    public boolean isDirectExitPermitted() {
        return actionManager.isDirectExitPermitted();
    }

    /**
     * Checks if content has been created.
     * 
     * @return True if audio has been recorded.
     */
    public boolean isContentCreated() {
        // Content counts as created only when audio has been recorded.
        return actionManager.isAudioRecorded();
    }

    // ____ General recording ____

    /**
     * Create the state to start running in.
     * 
     * @throws IllegalStateException
     *             View not registered before the call
     * @throws IllegalArgumentException
     *             Transit new mode is not a valid mode.
     * @throws MediaException
     *             if unable to transit states
     */
    public void setupStartState() throws IllegalArgumentException, IllegalStateException,
            MediaException {
        // Throws before touching the manager, so no start state is set up without a view.
        if (initializedScreen == false) {
            throw new IllegalStateException();
        }
        actionManager.setupStartState();
    }

    /**
     * Revert state. Return to previous state after interrupting dialog.
     * 
     * @throws IllegalStateException
     *             View not registered or not run is called before transit
     * @throws MediaException
     *             if unable to transit states
     */
    public void revertState() throws IllegalStateException, MediaException {
        // Unlike setupStartState, this does not check that a view was registered.
        actionManager.revertState();
    }

    /**
     * Performs an action for the currently selected option.
     * 
     * @param cameraList
     *            Reference to the camera list that shall be shown
     */
    public void performCameraOption(UIList cameraList) {
        actionManager.performCameraOption(cameraList);
    }

    /**
     * Hides the shown list.
     * 
     * @param doViewUpdate
     *            Force the view to update.
     */
    public void hideCameraList(final boolean doViewUpdate) {
        actionManager.hideCameraList(doViewUpdate);
    }

    /**
     * When the menu has been changed, the option buttons need to be updated.
     * 
     * @param cameraList
     *            Reference to the camera list that shall be shown
     */
    public void updateCameraList(final UIList cameraList) {
        actionManager.updateCameraList(cameraList);
    }

    /**
     * Handles a key pressed. Examines if the key makes the model change state, and if it does,
     * handles that as well.
     * 
     * @param keyCode
     *            Key code to handle.
     * @see ActionManager#handleCommand(int)
     */
    public void handleCommand(final int keyCode) {
        // No validity check is made here; isValidCommand and isValidSpecialKey are separate calls.
        actionManager.handleCommand(keyCode);
    }

    /**
     * Returns true if given command is valid for the current state and context.
     * 
     * @param command
     *            command to consider
     * @return true if given command is valid for the current state
     */
    public boolean isValidCommand(int command) {
        return actionManager.isValidCommand(command);
    }

    /**
     * Returns true if the given key is valid in the current state.
     * 
     * @param keyCode
     *            Key code for key that has been pressed
     * @return true if given key is valid for any command in the current state.
     */
    public boolean isValidSpecialKey(int keyCode) {
        return actionManager.isValidSpecialKey(keyCode);
    }

    /**
     * Check if the model is pending the completion of one or more MMS transfers.
     * 
     * @return True if the model is currently sending or receiving MMS transfers, or false not.
     */
    public boolean isPendingMMS() {
        return actionManager.isPendingMMS();
    }

    /**
     * Cancel the close after MMS transfers. Do not close the application after the current MMS
     * upload is finished.
     */
    public void cancelCloseAfterTransfers() {
        actionManager.cancelCloseAfterTransfers();
    }
}
