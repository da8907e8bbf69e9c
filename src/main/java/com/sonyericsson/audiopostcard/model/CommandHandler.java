package com.sonyericsson.audiopostcard.model;

/**
 * Class to handle which commands and special keys that are available at a given app state.
 */
public class CommandHandler {

    /** Constant for return within application. */
    public static final int COMMAND_BACK = 0;
    /** Constant used when activating record an audio captions. */
    public static final int COMMAND_ADD_VOICE = 1;
    /** Constant for Sending using MMS. */
    public static final int COMMAND_SEND = 2;
    /** Constant used when sending re-composed MMS but skip to the "Add Voice Caption?" options. */
    public static final int COMMAND_SHORT_SEND = 3;
    /** Constant used when stopping recording view. */
    public static final int COMMAND_STOP = 4;
    /** Constant used when replaying MMS with audio captions. */
    public static final int COMMAND_REPLAY = 5;
    /** Constant used when recording audio captions for the photo. */
    public static final int COMMAND_RERECORD = 6;
    /** Constant used when choosing 'yes' in the dialog. */
    public static final int COMMAND_YES = 7;
    /** Constant used when choosing 'no' in the dialog or when discarding the photo. */
    public static final int COMMAND_NO = 8;
    /** Constant used when activating the menu. */
    public static final int COMMAND_SELECT = 9;
    /** Constant used when getting back to camera view after deleting recording. */
    public static final int COMMAND_OK = 10;
    /** Constant used when viewing camera options list and user wants to abort. */
    public static final int COMMAND_CANCEL = 11;
    /** Constant for camera option: night mode. */
    public static final int COMMAND_NIGHTMODE = 12;
    /** Constant for camera option: self timer. */
    public static final int COMMAND_SELFTIMER = 13;
    /** Constant for camera option: effects. */
    public static final int COMMAND_EFFECTS = 14;
    /** Constant for camera option info. */
    public static final int COMMAND_CAMERA_OPTION_INFO = 15;
    /** Center select. */
    public static final int SPECIAL_KEY_SELECT = 16;
    /** Right selection key. */
    public static final int SPECIAL_KEY_SOFTKEY_RIGHT = 17;
    /** Left scrolling. */
    public static final int SPECIAL_KEY_LEFT = 18;
    /** Right scrolling. */
    public static final int SPECIAL_KEY_RIGHT = 19;

    /**
     * Commands and special keys share one numbering from 0 to 19, so every value is distinct, and
     * a new constant needs an unused number. Each array lists what is available in one app state,
     * and an empty array means nothing is available in that state.
     */
    static final int[] COMMANDS_VIEWFINDER = {
        CommandHandler.COMMAND_SELECT,
        CommandHandler.COMMAND_BACK,
        CommandHandler.COMMAND_NIGHTMODE,
        CommandHandler.COMMAND_SELFTIMER,
        CommandHandler.COMMAND_EFFECTS
    };
    static final int[] COMMANDS_ADD_VOICE_OR_SEND = {
        CommandHandler.COMMAND_ADD_VOICE,
        CommandHandler.COMMAND_SHORT_SEND,
        CommandHandler.COMMAND_BACK
    };
    static final int[] COMMANDS_RECORD_VOICE = {
        CommandHandler.COMMAND_STOP,
        CommandHandler.COMMAND_BACK
    };
    static final int[] COMMANDS_PLAY_VOICE = {
        CommandHandler.COMMAND_STOP,
        CommandHandler.COMMAND_BACK
    };
    static final int[] COMMANDS_DISCARD_REC_PROMPT = {
    };
    static final int[] COMMANDS_SEND_AUDIO_VIDEO = {
        CommandHandler.COMMAND_SEND,
        CommandHandler.COMMAND_BACK,
        CommandHandler.COMMAND_REPLAY,
        CommandHandler.COMMAND_RERECORD
    };
    static final int[] COMMANDS_SEND_MMS = {
    };
    static final int[] COMMANDS_CAMERA_OPTIONS = {
    };

    static final int[] SPECIAL_KEYS_VIEWFINDER = {
        CommandHandler.SPECIAL_KEY_SELECT,
        CommandHandler.SPECIAL_KEY_SOFTKEY_RIGHT,
        CommandHandler.SPECIAL_KEY_LEFT,
        CommandHandler.SPECIAL_KEY_RIGHT
    };
    static final int[] SPECIAL_KEYS_ADD_VOICE_OR_SEND = {
    };
    static final int[] SPECIAL_KEYS_RECORD_VOICE = {
    };
    static final int[] SPECIAL_KEYS_PLAY_VOICE = {
    };
    /**
     * This array holds COMMAND_ values (10 and 11), not SPECIAL_KEY_ values (16 to 19).
     */
    static final int[] SPECIAL_KEYS_DISCARD_REC_PROMPT = {
        CommandHandler.COMMAND_OK,
        CommandHandler.COMMAND_CANCEL
    };
    static final int[] SPECIAL_KEYS_SEND_AUDIO_VIDEO = {
    };
    static final int[] SPECIAL_KEYS_SEND_MMS = {
    };
    /**
     * This array also holds COMMAND_ values (15 and 0), not SPECIAL_KEY_ values.
     */
    static final int[] SPECIAL_KEYS_CAMERA_OPTIONS = {
            COMMAND_CAMERA_OPTION_INFO,
            COMMAND_BACK
    };

}
