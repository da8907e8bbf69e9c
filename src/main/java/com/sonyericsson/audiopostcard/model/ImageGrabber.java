package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.audiopostcard.util.SettingsManager;

import java.io.IOException;

import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.amms.control.camera.SnapshotControl;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * Handles the camera player, its live view and snapshot capture.
 * 
 */
class ImageGrabber implements PlayerListener {

    /**
     * Player for the handler.
     */
    private Player grabber;

    /**
     * Video control for grabber.
     */
    private VideoControl videoControl;

    /**
     * Camera control for grabber.
     */
    private CameraControl cameraControl;

    /**
     * Snapshot control for grabber.
     */
    private SnapshotControl snapshotControl;

    /**
     * Lock used to synchronize the grabber and its underlying player while
     * pausing and resuming.
     */
    private Object pauseResumeLock;

    /**
     * Camera not initialized yet.
     */
    private static final int STATE_VOID = 0;

    /**
     * Camera created, but not added to GUI.
     */
    private static final int STATE_CREATED = 1;

    /**
     * Camera running and added to GUI.
     */
    private static final int STATE_RUNNING = 2;

    /**
     * Camera paused and removed from GUI.
     */
    private static final int STATE_PAUSED = 3;

    /**
     * Camera stopped and removed from GUI.
     */
    private static final int STATE_STOPPED = 4;

    /**
     * Camera is in an error state.
     */
    private static final int STATE_ERROR = 5;

    /**
     * Current image handler state, one of STATE_VOID, STATE_CREATED,
     * STATE_RUNNING, STATE_PAUSED, STATE_STOPPED, STATE_ERROR. Use state
     * management methods to enforce transition order.
     */
    private int state = STATE_VOID;

    /**
     * Constructor.
     */
    public ImageGrabber() {
        // pause, resume and shutdown hold pauseResumeLock, so a shutdown never runs during a
        // pause or resume.
        pauseResumeLock = new Object();
    }

    /**
     * When the pause has been requested, this method stops and hides the
     * player.
     */
    public void pause() {
        synchronized (pauseResumeLock) {
            // Only a running camera is paused, so resume restarts only what pause stopped. A
            // failed stop leaves STATE_ERROR, which only shutdown leaves.
            if (STATE_RUNNING == state) {
                try {
                    grabber.stop();
                    hide();
                    state = STATE_PAUSED;
                } catch (MediaException e) {
                    state = STATE_ERROR;
                }
            }
        }
    }

    /**
     * When the application resumes, the player is restarted again using the
     * paused state if the player is in that state.
     */
    public void resume() {
        synchronized (pauseResumeLock) {
            // A failed restart also ends in STATE_ERROR.
            if (STATE_PAUSED == state) {
                try {
                    grabber.start();
                    show();
                    state = STATE_RUNNING;
                } catch (MediaException e) {
                    state = STATE_ERROR;
                }
            }
        }
    }

    /**
     * Creates a player and gets the graphical view for the capture device.
     * 
     * @return VideoControl to use for video display
     * @throws MediaException
     *             if capture device could not be acquired or video view not
     *             supported
     * @throws IllegalStateException
     *             if handler already have player instance
     */
    public VideoControl create() throws IllegalStateException, MediaException {
        // Allowed only from STATE_VOID, so a second create needs shutdown first. The order is
        // create, initialize, captureVideo, then stopCapturing or pause and resume; shutdown
        // returns to STATE_VOID.
        if (state != STATE_VOID) {
            throw new IllegalStateException();
        }

        try {
            // The player must be realized before getControl can return its controls.
            grabber = Manager.createPlayer("capture://video");
            grabber.addPlayerListener(this);
            grabber.realize();
            videoControl = (VideoControl) grabber
                    .getControl("VideoControl");
            // On this failure, or an IOException mapped to MediaException below, the state stays
            // STATE_VOID.
            if (videoControl == null) {
                throw new MediaException();
            }

            // Set only once the video control exists, since every later step uses it.
            state = STATE_CREATED;
        } catch (IOException e) {
            throw new MediaException();
        } finally {
            // A player created by a failed create is closed, as shutdown does not close it.
            if (state == STATE_VOID && grabber != null) {
                grabber.close();
            }
        }
        return videoControl;
    }

    /**
     * Initializes the player and sets up the video that the camera is set on.
     * 
     * @throws MediaException
     *             if the operation failed or video view not supported
     * @throws IllegalStateException
     *             if the grabber is not in the created state
     */
    public void initialize() throws IllegalStateException,
            MediaException {
        // initialize leaves the state at STATE_CREATED. It must therefore run before captureVideo,
        // after which it throws.
        if (state != STATE_CREATED) {
            throw new IllegalStateException();
        }

        // Setup video for camera
        try {
            // setDisplayLocation throws IllegalStateException until initDisplayMode has been
            // called on the control returned by create. That case reaches callers as
            // MediaException.
            setUpVideo();
        } catch (IllegalStateException e) {
            throw new MediaException();
        }

        // Create the camera control
        cameraControl = (CameraControl) grabber
                .getControl("javax.microedition.amms.control.camera.CameraControl");
        if (cameraControl == null) {
            throw new MediaException();
        }

        snapshotControl = (SnapshotControl) grabber
                .getControl("javax.microedition.amms.control.camera.SnapshotControl");
        // getSnapshot uses videoControl, so a null snapshot control changes nothing.
        if (snapshotControl == null) {
            // Ok to continue without snapshot control
            ;
        }
    }

    /**
     * Set up the video for the grabber.
     * 
     * @throws IllegalStateException
     *             grabber not in correct mode, should be at least in
     *             STATE_CREATED state.
     */
    private void setUpVideo() {
        if (state != STATE_CREATED) {
            throw new IllegalStateException();
        }
        
        // The live view is 240x180 at (0, 41), the same size as the framed thumbnails built in
        // FrameHandler.
        try {
            // A MediaException from these calls is ignored, and initialize still succeeds.
            videoControl.setDisplayLocation(Configuration.POSITION_WINDOW_LEFT_X,
                    Configuration.POSITION_WINDOW_TOP_Y);
            videoControl.setDisplaySize(Configuration.WINDOW_RESOLUTION_WIDTH,
                    Configuration.WINDOW_RESOLUTION_HEIGHT);
        } catch (MediaException e) {
        }
    }

    /**
     * Starts grabber and displays live capture view in handlers assigned area.
     * 
     * @throws MediaException
     *             if the player could not be started
     */
    public void captureVideo() throws MediaException {
        // Starts only from STATE_CREATED or STATE_STOPPED, and STATE_RUNNING is a no-op.
        // STATE_PAUSED, STATE_ERROR and STATE_VOID are ignored without an exception. Prefetch
        // comes before start.
        if (STATE_CREATED == state || STATE_STOPPED == state) {
            grabber.prefetch();
            grabber.start();
            show();
            state = STATE_RUNNING;
        } else if (STATE_RUNNING == state) {
            // Do nothing
        }
    }

    /**
     * Zoom is not supported; always reports zoom level 0.
     * 
     * @return int value for the new zoom level.
     * @throws IllegalStateException
     *             camera not in running state
     */
    public int increaseZoom() throws IllegalStateException {
        // This requires a running camera even though it only returns 0. The other zoom and
        // brightness methods behave the same.
        if (STATE_RUNNING != state) {
            throw new IllegalStateException();
        }

        return 0;
    }

    /**
     * Zoom is not supported; always reports zoom level 0.
     * 
     * @return int value for the new zoom level.
     * @throws IllegalStateException
     *             camera not in running state
     */
    public int decreaseZoomLevel() throws IllegalStateException {
        if (STATE_RUNNING != state) {
            throw new IllegalStateException();
        }

        return 0;
    }

    /**
     * Brightness is not supported; always reports brightness level 0.
     * 
     * @return int value for the new brightness level.
     * @throws IllegalStateException
     *             camera not in running state
     */
    public int increaseBrightness() throws IllegalStateException {
        if (STATE_RUNNING != state) {
            throw new IllegalStateException();
        }

        return 0;
    }

    /**
     * Brightness is not supported; always reports brightness level 0.
     * 
     * @return int value for the new brightness level.
     * @throws IllegalStateException
     *             camera not in running state
     */
    public int decreaseBrightness() throws IllegalStateException {
        if (STATE_RUNNING != state) {
            throw new IllegalStateException();
        }

        return 0;
    }

    /**
     * Captures the video image currently shown and returns it as a
     * representative image.
     * 
     * @return byte[] taken snapshot
     * @throws IllegalStateException
     *             camera not in running state
     * @throws MediaException
     *             snapshot could not be created on device
     * @throws SecurityException
     *             snapshot could not be created due to missing capture
     *             permission.
     */
    public byte[] getSnapshot() throws IllegalStateException,
            MediaException, SecurityException {
        byte[] imageData = null;
        if (state != STATE_RUNNING) {
            throw new IllegalStateException();
        }
        // The snapshot encoding comes from the settings. A null or empty result throws
        // MediaException.
        String format = SettingsManager.getImageFormat();
        imageData = videoControl.getSnapshot(format);

        if (null != imageData && 0 != imageData.length) {
            return imageData;
        }
        throw new MediaException();
    }

    /**
     * While running, this method hides the view, stops the grabber and sets
     * its state to stopped.
     * 
     * @throws MediaException
     *             the player could not stop recording
     * @throws IllegalStateException
     *             transition from current state is not allowed
     */
    public void stopCapturing() throws MediaException, IllegalStateException {
        if (state != STATE_RUNNING) {
            throw new IllegalStateException();
        }

        // The view is hidden before the player stops. A failed stop throws and leaves the state at
        // STATE_RUNNING with the view hidden.
        hide();
        grabber.stop();
        state = STATE_STOPPED;
    }

    /**
     * If the frame where the camera is shown is visible, this method hides it.
     * Use show() to display again.
     */
    private void hide() {
        if (videoControl != null) {
            videoControl.setVisible(false);
        }
    }

    /**
     * If the frame where the camera is shown is hidden, this method makes it
     * visible again.
     */
    private void show() {
        // Show the camera view if applicable
        if (videoControl != null) {
            videoControl.setVisible(true);
        }
    }

    /**
     * Shuts down the grabber and closes all related middleware resources.
     * 
     * @throws MediaException
     *             shutdown of player failed
     */
    public synchronized void shutdown() throws MediaException {
        // Only a running player is stopped; any other non-void state, including STATE_ERROR, is
        // closed directly, also when the stop fails. The state returns to STATE_VOID so create
        // can run again.
        synchronized (pauseResumeLock) {
            try {
                if (STATE_RUNNING == state) {
                    grabber.stop();
                }
            } finally {
                if (state != STATE_VOID) {
                    grabber.close();
                }
                state = STATE_VOID;
            }
        }
    }

    /**
     * Set the exposure mode for the camera.
     * 
     * @param exposureMode
     *            One of the <code>EXPOSURE_..</code> attributes in the
     *            CameraControl MIDP API.
     */
    public void setCameraMode(String exposureMode) {
        // Has no effect before initialize has obtained a camera control.
        if (cameraControl != null) {
            cameraControl.setExposureMode(exposureMode);
        }
    }

    /**
     * Get the current exposure mode for the camera.
     * 
     * @return The used exposure mode, or an empty string if there is no
     *         camera control
     */
    public String getCameraMode() {
        String exposureMode = "";
        if (cameraControl != null) {
            exposureMode = cameraControl.getExposureMode();
        }

        return exposureMode;
    }

    /**
     * Receives player events; an error event puts the grabber in the error
     * state.
     * 
     * @param player
     *            Player whose state has changed.
     * @param event
     *            String description of event that caused the player to change
     *            state.
     * @param data
     *            Optional data related to the given event.
     */
    public void playerUpdate(Player player, String event, Object data) {

        // Check the event that has caused the update.
        if (event.equalsIgnoreCase(PlayerListener.CLOSED)
                || event.equalsIgnoreCase(PlayerListener.DEVICE_UNAVAILABLE)
                || event.equalsIgnoreCase(PlayerListener.DEVICE_AVAILABLE)
                || event.equalsIgnoreCase(PlayerListener.END_OF_MEDIA)) {
            // Ignored
        } else if (event.equalsIgnoreCase(PlayerListener.ERROR)) {
            // Only an error event changes the state, and this does not take pauseResumeLock.
            state = STATE_ERROR;
        } else if (event.equalsIgnoreCase(PlayerListener.STARTED)
                || event.equalsIgnoreCase(PlayerListener.STOPPED)) {
            // Ignored
        }
    }
}
