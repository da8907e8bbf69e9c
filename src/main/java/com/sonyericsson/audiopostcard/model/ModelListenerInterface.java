package com.sonyericsson.audiopostcard.model;

/**
 * Interface to be implemented by classes which needs to get informed about model updates.
 */
public interface ModelListenerInterface {

    /**
     * Calls view update. This function is called from model when something interesting have
     * happened and view needs to get updated.
     */
    void modelUpdate();
}
