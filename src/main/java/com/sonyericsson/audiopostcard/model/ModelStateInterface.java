package com.sonyericsson.audiopostcard.model;

/**
 * States for model.
 */
interface ModelStateInterface {

    /** Model start state. */
    int STATE_START = 1;

    /** Model shutdown state. */
    int STATE_SHUTDOWN = 0;

    /** Model viewfinder (picture-taking) state. */
    int STATE_VIEWFINDER = 1;

    /** Model add voice or send state. */
    int STATE_ADD_VOICE_OR_SEND = 2;

    /** Model record voice state. */
    int STATE_RECORD_VOICE = 3;

    /** Model send audio video state. */
    int STATE_SEND_AUDIO_VIDEO = 4;

    /** Model send MMS state. */
    int STATE_SEND_MMS = 5;

    /** Model play voice state. */
    int STATE_PLAY_VOICE = 6;

    /** Model discard recording prompt state. */
    int STATE_DISCARD_REC_PROMPT = 7;

    /** Model camera options state. */
    int STATE_CAMERA_OPTIONS = 8;
}
