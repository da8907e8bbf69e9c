package com.sonyericsson.audiopostcard.model;

import javax.microedition.media.MediaException;

/**
 * The callback interface ActionManager passes to ViewFinderMode and FreezeMode, letting them
 * change state, shut down or request exit.
 */
interface ActionManagerListener {
    /**
     * Shuts down the model.
     * 
     * @param requested
     *            true if the shutdown was requested, false if it follows an
     *            error.
     */

    public void shutdown(boolean requested);

    /**
     * Method to handle transit of states.
     * 
     * @param newState
     *            is state which to be transit.
     */
    public void transit(int newState) throws IllegalStateException,
            MediaException;

    /**
     * Hides the application and waits for the shutdown if there are file
     * transfers in progress
     * 
     * @return true if the application will be shutdown directly, false if there
     *         are transfers in progress
     */
    public boolean minimizeAndWaitForShutdown();

    /**
     * Request the exit process
     * 
     * @return True if the exit can be done, false if exit is not performed
     */
    public boolean requestExit();
}
