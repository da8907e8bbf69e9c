package com.sonyericsson.audiopostcard.util;

/**
 * This Interface contains much of the static configuration relevant for the
 * application.
 * 
 */
public interface Configuration {

    // ----- Global Preferences and references -----

    /**
     * Images are taken from the camera as this image format.
     */
    public static final String IMAGE_PREFERRED_FORMAT = "jpeg";

    /**
     * SettingsManager stores this as both the image suffix and the image type when a device
     * encoding matches IMAGE_PREFERRED_FORMAT.
     */
    public static final String IMAGE_PREFERRED_TYPE = "jpeg";

    /**
     * JPEG is also the suffix.
     */
    public static final String IMAGE_PREFERRED_SUFFIX = "JPG";

    /**
     * Audio is recorded only as AMR (encoding is not set).
     */
    public static final String AUDIO_PREFERRED_FORMAT = "amr";

    /**
     * SettingsManager stores this as the audio type, and AUDIO_PREFERRED_SUFFIX as the audio
     * suffix, when a device encoding matches.
     */
    public static final String AUDIO_PREFERRED_TYPE = "amr";

    /**
     * AMR is also the suffix.
     */
    public static final String AUDIO_PREFERRED_SUFFIX = "AMR";

    /**
     * File suffix used for the frames saved.
     */
    public static final String FRAME_SUFFIX = ".png";

    /**
     * 240 by 180 is 4:3, the same ratio as 320 by 240 and 640 by 480.
     */
    public static final int WINDOW_RESOLUTION_WIDTH = 240;

    public static final int WINDOW_RESOLUTION_HEIGHT = 180;

    // Used to position the image in SMIL.
    public static final int POSITION_WINDOW_LEFT_X = 0;

    /**
     * The window spans rows 41 to 221, because 41 + 180 = 221.
     */
    public static final int POSITION_WINDOW_TOP_Y = 41;

    // The large photo UIs
    public static final int VIDEO_RESOLUTION_WIDTH = 320;

    public static final int VIDEO_RESOLUTION_HEIGHT = 240;

    // The large photo UIs
    public static final int POSITION_PHOTO_RESOLUTION_WIDTH = 640;

    public static final int POSITION_PHOTO_RESOLUTION_HEIGHT = 480;

    // The AudioPostcardView
    public static final int CONTACT_ICON_RESOLUTION_WIDTH = 94;

    public static final int CONTACT_ICON_RESOLUTION_HEIGHT = 94;

    public static final int POSITION_TIMER_ICON_X = 188;

    public static final int POSITION_TIMER_ICON_Y = 241;

    public static final int POSITION_NIGHTMODE_ICON_X = 212;

    public static final int POSITION_NIGHTMODE_ICON_Y = 241;

    public static final int POSITION_PANEL_BACKGROUND_X = 0;

    public static final int POSITION_PANEL_BACKGROUND_Y = 0;

    public static final int POSITION_ZOOM_ICON_X = 4;

    public static final int POSITION_ZOOM_ICON_Y = 4;

    public static final int POSITION_ZOOM_TEXT_X = 13;

    public static final int POSITION_ZOOM_TEXT_Y = 9;

    public static final int POSITION_LEFT_ARROW_X = 4;

    public static final int POSITION_LEFT_ARROW_Y = 114;

    public static final int POSITION_DIALOG_TOP_LEFT_X = 0;

    /**
     * The dialog spans rows 197 to 266, because 197 + 69 = 266.
     */
    public static final int POSITION_DIALOG_TOP_LEFT_Y = 197;

    public static final int SIZE_PANEL_BACKGROUND_WIDTH = 240;

    public static final int SIZE_PANEL_BACKGROUND_HEIGHT = 37;

    public static final int STATUS_BAR_EDGE_SPACE = 4;

    public static final int STATUS_BAR_EDGE_THICKNESS = 1;

    public static final int STATUS_BAR_HEIGHT = 12;

    public static final int STATUS_BAR_OVERLAY_LEVEL = 0x70000000;

    public static final int DIALOG_UPPER_EDGE_SPACE = 6;

    public static final int DIALOG_TEXT_SPACE = 3;

    public static final int DIALOG_TEXT_STATUSBAR_SPACE = 4;

    public static final int DIALOG_HEIGHT = 69;

    public static final int BOTTOM_TEXT_ROW_SPACE = 20;

    public static final int ICON_TEXT_SPACE = 4;

    public static final int BACKGROUND_COLOR_R = 0x5D;

    public static final int BACKGROUND_COLOR_G = 0x5D;

    public static final int BACKGROUND_COLOR_B = 0x5D;

    public static final int STATUS_BAR_FILL_COLOR_R = 0xFF;

    public static final int STATUS_BAR_FILL_COLOR_G = 0x80;

    public static final int STATUS_BAR_FILL_COLOR_B = 0x00;

    /**
     * Total max size of MMS including text and images.
     */
    public static final int MAX_MMS_ATTACHMENT_SIZE_BYTES = 290 * 1024;

    // Application Identifier:
    public static final String MMS_APPLICATION_ID = "AudioPostcard";

    /**
     * Path to where the default resources are stored inside the jar
     */
    public static final String PATH_DEFAULT_RESOURCE = "/default/";

    /**
     * Path to where the large frames are stored inside the jar
     */
    public static final String PATH_LARGE_FRAMES = "/frames_large/";

    /**
     * Path to where the small frames are stored inside the jar
     */
    public static final String PATH_SMALL_FRAMES = "/frames_small/";

    // ----- Global Icons -----
    public static final int ICON_LEFT_ARROW = 0xEDA2;

    public static final int ICON_RIGHT_ARROW = 0xEDA4;

    public static final int ICON_BUBBLE_ICON = 0xEDA3;

    public static final int ICON_CONTACT = 0xEE4B;

    public static final int ICON_NIGHTMODE = 0xEC3C;

    public static final int ICON_TIMER = 0xEC6C;

    public static final int ICON_ZOOM = 0xEC76;

    public static final int ICON_BACKGROUND = 0xEDA1;

    // ----- Global Text IDs and String Tags -----

    /**
     * The auto generated filename prefix
     */

    public static final int PHOTO_FILENAME_PREFIX = 5810;

    public static final int TEXT_RECORD_AUDIO_PROGRESS = 5813;

    /**
     * This has the same ID as TEXT_AUDIO_RECORDED, so both show the same string.
     */
    public static final int TEXT_PLAY_AUDIO_PROGRESS = 5811;

    public static final int TEXT_OPTIONS = 0x0D69;

    public static final int TEXT_BACK = 0x0CF6;

    public static final int TEXT_ADD_VOICE = 0x16B0;

    public static final int TEXT_SEND = 0x0D8D;

    /**
     * This has the same ID as TEXT_SEND.
     */
    public static final int TEXT_SHORT_SEND = 0x0D8D;

    public static final int TEXT_STOP = 0x0D95;

    public static final int TEXT_SELECT = 0x02BB;

    public static final int TEXT_REPLAY = 0x16B6;

    public static final int TEXT_RERECORD = 0x16B7;

    public static final int TEXT_OK = 0x0D64;

    public static final int TEXT_NIGHTMODE = 0x0374;

    public static final int TEXT_SELFTIMER = 0x0395;

    public static final int TEXT_EFFECTS = 0x02C8;

    public static final int TEXT_CAMERA_OPTION_INFO = 0x0D37;

    public static final int TEXT_MMS_TITLE = 5817;

    public static final int TEXT_OPTION_YES = 0x0DA5;

    public static final int TEXT_OPTION_NO = 0x0D5F;

    /**
     * This has the same ID as TEXT_OK.
     */
    public static final int TEXT_OPTION_OK = 0x0D64;

    public static final int TEXT_OPTION_CANCEL = 0x0CFD;

    public static final int TEXT_PLEASE_WAIT = 3439;

    /**
     * ViewFinderMode shows this as the first text row while a snapshot is processed.
     */
    public static final int TEXT_SAVED_IN_PHOTOS = 916;

    public static final int TEXT_AUDIO_RECORDED = 5811;

    public static final int TEXT_SENDING_PICTURE = 5816;

    public static final int TEXT_DELETE_RECORDING_PROMPT = 5812;

    public static final int TEXT_EXIT_APPLICATION_PROMPT = 6079;

    /**
     * This is shown for both MediaException and OutOfMemoryError during a snapshot.
     */
    public static final int TEXT_OUT_OF_MEMORY = 8891;

    // ----- Persistant storage -----
    // name of the recordstore
    public static final String RECORD_STORE_NAME = "Album_Image_Suffix";

    // suffix for images
    public static final String FILENAME_SUFFIX = "000";

    // SMIL filename
    public static final String FILENAME_SMIL_TEMPLATE = "main.smil";

    /**
     * String tag to replace in the SMIL template
     */
    public static final String TAG_MMS_ATTACHMENTS = "<attachments></attachments>";

    public static final String FILENAME_MMS_IMAGE = "image.jpg";

    public static final String FILENAME_MMS_AUDIO = "audio.amr";

    /**
     * File holding the frame configuration
     */
    public static final String FILENAME_FRAME_CONFIG = "/noofframes.txt";

    // ----- TIMERS and Counters -----
    /**
     * Duration of the 3gp clip in seconds
     */
    public static final long AUDIO_POSTCARD_DEFAULT_PLAY_DURATION = 4L;

    /**
     * The maximum length of the audio recording in milliseconds.
     */
    public static final int AUDIO_CAPTURE_MAX_TIME_MS = 1000 * 60;

    /**
     * The maximum waiting time in ms before we should give up on waiting for
     * MMS to be sent or received.
     */
    public static final int MAX_WAIT_TIMEOUT_MS = 5 * 60 * 1000;

    // Picture quality level to be used for images
    public static final int PICTURE_QUALITY_LEVEL_SF = 100;

    /**
     * ViewFinderMode uses this level when it applies the image effect to a snapshot.
     */
    public static final int PICTURE_QUALITY_LEVEL_LF = 95;

    // Constants representing the lists with options
    public static final int LIST_NIGHTMODE = 0;

    public static final int LIST_SELFTIMER = 1;

    public static final int LIST_EFFECTS = 2;

    // PopupDialog options for CAL
    public static final int NIGHTMODE_OPTION_ON = 0x1C05;

    public static final int NIGHTMODE_OPTION_OFF = 0x1B91;

    public static final int NIGHTMODE_OPTION_HLP = 0x0373;

    /**
     * These share IDs with the night mode options, so both lists show the same On and Off strings.
     */
    public static final int SELFTIMER_OPTION_ON = 0x1C05;

    public static final int SELFTIMER_OPTION_OFF = 0x1B91;

    public static final int EFFECTS_OPTION_OFF = 0x1B91;

    public static final int EFFECTS_OPTION_BLACK_AND_WHITE = 0x02D7;

    public static final int EFFECTS_OPTION_NEGATIVE = 0x02D8;

    public static final int EFFECTS_OPTION_OFF_HLP = 0x02C1;

    public static final int EFFECTS_OPTION_BLACK_AND_WHITE_HLP = 0x02BF;

    public static final int EFFECTS_OPTION_NEGATIVE_HLP = 0x02C0;

    // Camera Timer Tick Limits
    public static final int TIMER_COUNTDOWN_SLOW_NBR_OF_TICKS = 5;

    public static final int TIMER_COUNTDOWN_FAST_NBR_OF_TICKS = 10;

    public static final int TIMER_COUNTDOWN_SLOW_INTERVAL_MS = 1000;

    public static final int TIMER_COUNTDOWN_FAST_INTERVAL_MS = 500;

    // 3GP sound file for the camera timer
    public static final String CAMERA_TIMER_SOUND_3GP_FILE = "file:///tpa:/preset/system/sound/cameratimer.3gp";

    // image effect enumeration
    public static final int EFFECT_NONE = 0;

    public static final int EFFECT_MONOCHROME = 1;

    public static final int EFFECT_NEGATIVE = 2;

}
