package com.sonyericsson.audiopostcard.model;

/**
 * Transiting to state where captured audio is saved in freeze mode.
 * 
 */
interface FreezeStateInterface {
    /**
     * Sets the data to be transfered, keeps local image of it.
     * 
     * @param data Data to transfer.
     */
    void setAudioData(byte[] data);
    
    /**
     * Sets recorded audio to given time
     * 
     * @param timeMs time recorded in milliseconds
     */
    void setRecordedTimeMs(long timeMs);
}
