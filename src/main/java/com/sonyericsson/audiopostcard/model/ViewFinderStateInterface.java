package com.sonyericsson.audiopostcard.model;

/**
 * Interface for Various methods used in {@linkplain ViewFinderMode}
 * 
 */
interface ViewFinderStateInterface {

    /**
     * Increases the frame index used for View finder state
     */
    public void increaseFrameIndex();

    /**
     * It will decrease the frame index used for View finder state
     */
    public void decreaseFrameIndex();

    /**
     * It will return the Frame Index.
     */
    public int getFrameIndex();

    /**
     * Updates the large image
     */
    public void setLargeImage(byte[] image);

    /**
     * Check whether the initial option selection screen shown is to be shown or
     * not.It will be up to {@linkplain ViewFinderMode} class while transiting
     * from viewfinder state intimate ViewFinder class to show the options
     * selection frame again.
     * 
     * @return True Specifies the Initial Screen is shown for second time, FALSE
     *         otherwise
     */
    public boolean isInitialScreenShown();

    /**
     * set the initial option selection screen shown state.
     * 
     * @param initialScreenShown initial option selection screen shown
     */
    public void setInitialScreenShown(boolean initialScreenShown);

    /**
     * set the end framenumber of the available frames.
     * 
     * @param endFrame Number of available frames
     */
    public void setEndFrame(int endFrame);

}
