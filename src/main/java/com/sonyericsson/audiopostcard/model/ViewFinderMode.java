package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.ui.TextId;
import com.sonyericsson.ui.UIList;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * This class handles various events during View Finder state in the
 * Application. It is handling Various View finder events treated from
 * {@linkplain ActionManager} The various camera options set from camera options
 * panel is taken care from {@link CameraOptionsHandler} This class also handles
 * the coordinations between the {@link PresentationManager} ,
 * {@link ActionManager} , {@link CameraOptionsHandler} ,
 * {@link AudioFramework} , {@link ImageGrabber}
 * 
 */
class ViewFinderMode {
    private ActionManagerListener actionManagerListener;

    private ImageGrabber imageGrabber;
    private PresentationManager presentationManager;
    private ViewFinderStateInterface stateHandler;
    private CameraOptionsHandler optionsHandler;

    /**
     * Default constructor
     * 
     * @param listener Events from viewfinder is send to this
     *            {@linkplain ActionManagerListener}
     * @param newPresentationManager PresentationManager reference
     * @param newStateInterface Updated references
     */
    public ViewFinderMode(ActionManagerListener listener,
            PresentationManager newPresentationManager,
            ViewFinderStateInterface newStateInterface) {
        actionManagerListener = listener;
        imageGrabber = new ImageGrabber();
        presentationManager = newPresentationManager;
        stateHandler = newStateInterface;
        // Initialize camera options
        optionsHandler = new CameraOptionsHandler(
                presentationManager);

        // This shuts down the grabber created above and replaces it with a new one. The instance
        // in use after construction is the one created here.
        createVideo();
        stateHandler.setEndFrame(FrameHandler.getNoOfFrames());
    }

    /**
     * It will request the PresentationManager to minimize the views and shutdown
     * the imageGrabber
     */
    public void shutdown() throws MediaException {
        // The flag is set before the update request, so that update sees the minimize request.
        presentationManager.minimizeRequested = true;
        presentationManager.requestUpdateViews();
        if (imageGrabber != null) {
            imageGrabber.shutdown();
        }
    }

    /**
     * It will invoke {@link ImageGrabber#pause()} to pause the image grabbing
     */
    public void pause() {
        imageGrabber.pause();
    }

    /**
     * It will invoke {@link ImageGrabber#resume()} to resume image grabbing
     */
    public void resume() {
        imageGrabber.resume();
    }

    /**
     * It will invoke {@link CameraOptionsHandler#reset()} method
     */
    public void reset() {
        optionsHandler.reset();
    }

    /**
     * It will only stop the timer only if the timer is active
     */
    public void stopTimerIfActive() {
        optionsHandler.stopTimerIfActive();
    }

    /**
     * Restarts the video feed of the imagegrabber and hands the new video
     * control to the presentation manager. Used to bring back working of the
     * imagegrabber, e.g. after a failed image capture.
     * 
     * @throws IllegalStateException Thrown when imagegrabber is null
     */
    public void prepareVideoFeed() throws IllegalStateException {
        // The steps run in order: the old feed is shut down, a new VideoControl is handed to the
        // presentation manager, and then the grabber is initialized. A MediaException skips the
        // remaining steps and is not passed on.
        if (imageGrabber == null) {
            throw new IllegalStateException();
        }
        try {
            imageGrabber.shutdown();
            VideoControl videoControl = imageGrabber.create();
            presentationManager.updateVideoControl(videoControl, true);
            imageGrabber.initialize();
        } catch (MediaException e) {
        }

    }

    /**
     * Calling this method will cause new instance of imagegrabber to be created
     */
    public void createVideo() {
        // Shutdown failures are ignored, so a new grabber is always created, even when the old one
        // could not be stopped.
        try {
            if (imageGrabber != null) {
                imageGrabber.shutdown();
            }
        } catch (MediaException e) {

        } catch (IllegalStateException e) {
        }
        imageGrabber = new ImageGrabber();
    }

    /**
     * Updates the imageGrabber with the newly selected option with camera
     * options
     * 
     * @param cameraList UIList reference for camera options
     */
    public void performCameraOption(UIList cameraList) {
        optionsHandler.performCameraOption(cameraList);
        // The mode is set after every option change, so turning night mode off returns the grabber
        // to "Auto".
        if (optionsHandler.isNightModeActive()) {
            imageGrabber.setCameraMode("Night mode");
        }
        else {
            imageGrabber.setCameraMode("Auto");
        }

    }

    /**
     * Hides the camera list box
     * 
     * @param doViewUpdate Force the view to update.
     */
    public void hideCameraList(boolean doViewUpdate) {
        optionsHandler.hideCameraList(doViewUpdate);
    }

    /**
     * Stores the latest update from UIList
     * 
     * @param cameraList the reference to the list
     */
    public void updateCameraList(UIList cameraList) {
        optionsHandler.updateCameraList(cameraList);
    }

    /**
     * handle Camera viewfinder state
     */
    void handleStateViewfinder() {
        presentationManager.setSnapshotWaitScreenVisible(false, false);
        if (!presentationManager.isImageVisible()) {
            presentationManager.showVideoPanel(false);
        }
        // Index 0 means no frame is chosen, so a frame is selected only for a positive index.
        if (stateHandler.getFrameIndex() > 0) {
            presentationManager.selectFrame(stateHandler.getFrameIndex());
        }
        // The first pass only clears the flag. Later passes also hide the panel and clear the
        // image left from the previous snapshot.
        if (stateHandler.isInitialScreenShown()) {
            stateHandler.setInitialScreenShown(false);
        }
        else {
            presentationManager.showPanel(false);
            presentationManager.showImage(null, false);
        }
        presentationManager.showArrows(false);
        presentationManager.setNightModeIconVisible(optionsHandler.isNightModeActive(), false);
        presentationManager.setTimerIconVisible(optionsHandler.isTimerEnabled(), true);
        try {
            // The video panel is hidden only when captureVideo succeeds.
            imageGrabber.captureVideo();
            presentationManager.hideVideoPanel(true);
        }
        catch (MediaException e) {

        }
    }

    /**
     * Handles the keys events for View finder states
     * 
     * @param key key to be handled in viewfinder state
     */
    void handleKeyViewFinder(int key) throws MediaException {
        if (key == CommandHandler.COMMAND_BACK) {
            actionManagerListener.shutdown(true);

        }
        // key OK
        else if (CommandHandler.COMMAND_SELECT == key) {
            // Remove commands for processing image (high responsive need)
            presentationManager.removeKeys(false);
            // hide arrows when capturing image
            presentationManager.hideArrows(true);
            // If True, the timer was interrupted by the user. Time to break.
            if (!handleTimer()) {
                // State 2 follows a successful snapshot. Either error shows the out-of-memory
                // dialog and goes to state 1 instead. Only the MediaException path rebuilds the
                // grabber and its video feed.
                int nextState = ModelStateInterface.STATE_ADD_VOICE_OR_SEND;
                try {
                    getSnapshot();
                }
                catch (MediaException e) {
                    String[] errorText = new String[1];
                    errorText[0] = TextId.getString(Configuration.TEXT_OUT_OF_MEMORY);
                    presentationManager.showDialogInfo(errorText, false, true);
                    // A new grabber is created first, and then its feed is created and handed to
                    // the presentation manager.
                    createVideo();
                    prepareVideoFeed();
                    nextState = ModelStateInterface.STATE_VIEWFINDER;
                }
                catch (OutOfMemoryError e) {
                    String[] errorText = new String[1];
                    errorText[0] = TextId.getString(Configuration.TEXT_OUT_OF_MEMORY);
                    presentationManager.showDialogInfo(errorText, false, true);
                    nextState = ModelStateInterface.STATE_VIEWFINDER;
                }
                actionManagerListener.transit(nextState);
            }
            else {
                //Available if user has canceled the camera timer
                // show arrows when finished capturing image
                //Add back the commands
                presentationManager.addKeys(CommandHandler.COMMANDS_VIEWFINDER, false);
                // The timer was canceled, so the commands and arrows removed for the capture are
                // restored.
                presentationManager.showArrows(true);
            }
        } // LEFT arrow
        else if (CommandHandler.SPECIAL_KEY_LEFT == key) {
            previousFrame();
        } // RIGHT arrow
        else if (CommandHandler.SPECIAL_KEY_RIGHT == key) {
            nextFrame();
        } // camera option key
        else if (CommandHandler.COMMAND_NIGHTMODE == key) {

            presentationManager.hideArrows(false);
            optionsHandler.setCameraOptionCommand(CommandHandler.COMMAND_NIGHTMODE);
            optionsHandler.handleCameraOption();
            actionManagerListener.transit(ModelStateInterface.STATE_CAMERA_OPTIONS);
        } // camera option key
        else if (CommandHandler.COMMAND_EFFECTS == key) {

            presentationManager.hideArrows(false);
            optionsHandler.setCameraOptionCommand(CommandHandler.COMMAND_EFFECTS);
            optionsHandler.handleCameraOption();
            actionManagerListener.transit(ModelStateInterface.STATE_CAMERA_OPTIONS);
        } // camera option key
        else if (CommandHandler.COMMAND_SELFTIMER == key) {

            presentationManager.hideArrows(false);
            optionsHandler.setCameraOptionCommand(CommandHandler.COMMAND_SELFTIMER);
            optionsHandler.handleCameraOption();
            actionManagerListener.transit(ModelStateInterface.STATE_CAMERA_OPTIONS);
        }
    }

    /**
     * This method contains the core functionality doing the snapshot. The
     * captured image gets the selected effect and frame, is saved and shown
     * scaled in a small panel.
     */
    public void getSnapshot() throws IllegalStateException, MediaException, OutOfMemoryError {
        try {
        presentationManager.setSnapshotWaitScreenVisible(true, true);
            try {
                // Waits 200 ms after requesting the wait screen before the snapshot is taken. An
                // interrupt only shortens the wait.
                Thread.sleep(200);
            }
            catch (InterruptedException e1) {
                
            }
        byte[] snapshot = imageGrabber.getSnapshot();
        String[] text = new String[4];
        text[0] = TextId.getString(Configuration.TEXT_SAVED_IN_PHOTOS);
        text[1] = "";
        text[2] = "";
        text[3] = "";
        presentationManager.showText(text, true);
        // The effect is applied at quality 95 before saving, so FrameHandler saves the image with
        // the effect.
        snapshot = PictureHandler.addEffect(snapshot, optionsHandler.getImageEffectMode(), Configuration.PICTURE_QUALITY_LEVEL_LF);
        // The frame index plus ".png", for example "3.png" for index 3. It is used only when the
        // index is above 0.
        String photoPath = stateHandler.getFrameIndex() + Configuration.FRAME_SUFFIX;
        if (stateHandler.getFrameIndex() > 0) {
            FrameHandler.saveWithFrameAndRescale(snapshot, photoPath);
        } else {
            FrameHandler.saveAndRescale(snapshot);
        }

        // The raw capture is replaced by FrameHandler's scaled data, which is what gets shown. The
        // large data goes to the state handler.
        snapshot = FrameHandler.getScaledImageData();
        stateHandler.setLargeImage(FrameHandler.getLargeImageData());

        Image image = Image.createImage(snapshot, 0, snapshot.length);
        // show the scaled image in a small panel
        presentationManager.hidePanel(false);
        presentationManager.hideArrows(false);
        presentationManager.hideNightModeIcon(false);
        presentationManager.hideTimerIcon(false);
        presentationManager.showFrame(null, false);
        presentationManager.showImage(image, false);
        // If stopping the capture fails, the feed is rebuilt before the rethrow. In that case the
        // text and the wait screen are not hidden here.
        try {
            imageGrabber.stopCapturing();
            presentationManager.hideText(false);
            presentationManager.setSnapshotWaitScreenVisible(false, true);
        }
        catch (MediaException e1) {
            prepareVideoFeed();
            throw new MediaException();
        }
         
        }
        catch (IllegalArgumentException e2) {
            throw new MediaException();
        }
        catch (SecurityException e) {
            throw new MediaException();
        }
        catch (IOException e) {
            throw new MediaException();
        }
    }

    /**
     * Handles the keys events for CAMERAOPTIONS state
     * 
     * @param key the key code
     */
    void handleKeyCameraOptions(int key) throws MediaException {
        if (key == CommandHandler.COMMAND_BACK) {
            optionsHandler.hideCameraList(true);
            // Back closes the list with animation and returns to state 1.
            actionManagerListener.transit(ModelStateInterface.STATE_VIEWFINDER);
            // show the info text again
        } else if (CommandHandler.COMMAND_CAMERA_OPTION_INFO == key) {
            optionsHandler.showCameraOptionInfo();
        }
    }

    /**
     * Handler for the camera timer. Calls the timer iteration method of choice
     * dependent on whether the timer is enabled or not.
     * 
     * @return True if the timer was canceled. False if it finished successfully
     */
    private boolean handleTimer() {
        // This returns false when the timer is disabled or the countdown throws, so in those cases
        // the snapshot is still taken.
        boolean timerAborted = false;

        if (optionsHandler.isTimerEnabled()) {
            try {
                timerAborted = timerCountdown();
            }
            catch (MediaException e) {
                // The failed countdown no longer counts as active.
                optionsHandler.setTimerActive(false);
            }
        }
        return timerAborted;
    }

    /**
     * Timer iteration method. Iterates in two different modes a total of 5 + 10
     * rounds audio beeps. The first 5 rounds in slow mode and the following 10
     * rounds in fast mode. The method blocks to allow for synchronous behavior
     * and stops when the timer is no longer active. Modifies
     * optionsHandler.isTimerActive() depending on success of iteration.
     * 
     * @return True if the timer was canceled. False if it finished successfully
     * @throws MediaException thrown by the Media components
     */
    private boolean timerCountdown() throws MediaException {
        // With the configured values there are 5 ticks of 1000 ms and then 10 ticks of 500 ms,
        // which is 10,000 ms of sleep in total.
        int[] countdownTicks = {Configuration.TIMER_COUNTDOWN_SLOW_NBR_OF_TICKS,
                Configuration.TIMER_COUNTDOWN_FAST_NBR_OF_TICKS};
        int[] countdownIntervalsMs = {Configuration.TIMER_COUNTDOWN_SLOW_INTERVAL_MS,
                Configuration.TIMER_COUNTDOWN_FAST_INTERVAL_MS};
        boolean aborted = false;
        AudioFramework cameraSoundHandler = new AudioFramework();
        int sequenceIndex = 0;
        int ticksCount = 0;
        // The timer is marked active before counting starts. Both loops check the flag before
        // every tick, so clearing it elsewhere ends the countdown at the next check.
        optionsHandler.setTimerActive(true);
        try {
            // Load audio sound from file
            cameraSoundHandler.loadAudioFromFile(Configuration.CAMERA_TIMER_SOUND_3GP_FILE,
                    AudioFramework.AUDIO_3GP);
            // Iterate over the sequences while the timer is active
            for (sequenceIndex = 0; optionsHandler.isTimerActive()
                    && sequenceIndex < countdownTicks.length; sequenceIndex++) {
                // While the timer is active, play audio for each tick of this
                // sequence and halt for a while in between
                for (ticksCount = 0; optionsHandler.isTimerActive()
                        && ticksCount < countdownTicks[sequenceIndex]; ticksCount++) {
                    cameraSoundHandler.play();
                    try {
                        Thread.sleep(countdownIntervalsMs[sequenceIndex]);
                    }
                    catch (InterruptedException e) {
                    }
                    // A beep that is still playing is stopped before the next tick plays it again.
                    if (cameraSoundHandler.isPlaying()) {
                        cameraSoundHandler.stop(false);
                    }
                }
            }
        }
        finally {
            // Remove audio sound from player and release it, also after a failed beep
            cameraSoundHandler.shutdown();
        }
        // If the timer was stopped during the countdown it was canceled
        if (!optionsHandler.isTimerActive()) {
            aborted = true;
        }
        optionsHandler.setTimerActive(false);
        return aborted;
    }

    /**
     * Steps the frame index and then shows the frame at the new index.
     */
    public void nextFrame() {
        stateHandler.increaseFrameIndex();
        presentationManager.selectFrame(stateHandler.getFrameIndex());
    }

    public void previousFrame() {
        stateHandler.decreaseFrameIndex();
        presentationManager.selectFrame(stateHandler.getFrameIndex());
    }

}
