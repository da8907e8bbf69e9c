package com.sonyericsson.audiopostcard.util;

/**
 * SettingsManager class is responsible for checking all options provided
 * for specific device in specific area
 */
public class SettingsManager {

    
    // Provides information about default image file type used:
    private static String imageFormat = "";
    // and image type
    private static String imageSuffix = "";
    private static String imageType = "";
    // Provides information about default audio file type used: 
    private static String audioFormat = "";
    // and audio type
    private static String audioSuffix = "";
    private static String audioType = "";
        
    // Default storage path
    private static String photoPath = "file:///c:/pictures/"; 
    
    /**
     * The prefix that marks each entry in the device encoding properties.
     */
    private static final String encodingTag = "encoding=";
    
    /**
     * Information about default image/video and audio codec can be retrieved
     * after calling this method.
     */
    public static void initialize() {

        // Encodings are read only when the capture property equals "true", ignoring case.
        // Otherwise, also when the device does not define it, the format, suffix and type keep
        // their initial values.
        if ("true".equalsIgnoreCase(System.getProperty("supports.audio.capture"))) {
            String encodingString = System.getProperty("audio.encodings");
            parseAudioEncodings(encodingString);
        }
        
        if ("true".equalsIgnoreCase(System.getProperty("supports.video.capture"))) {
            String encodingString = System.getProperty("video.snapshot.encodings");
            parseVideoEncodings(encodingString);
        }

    }

    /**
     * Creates correct format for sound quality and type based on
     * system properties
     * @param encodingString provided from the detected codec
     */
    private static void parseAudioEncodings(String encodingString) {
        parseEncodings(encodingString, true);
    }

    /**
     * Creates correct format for video quality and type based on
     * system properties
     * @param encodingString provided from the detected codec
     */
    private static void parseVideoEncodings(String encodingString) {
        parseEncodings(encodingString, false);
    }

    /**
     * Handling detected codec in correct format
     * @param encodingString  provided from the detected codec
     * @param isAudio is true if checking audio codec, false for image codec
     */
    private static void parseEncodings(String encodingString, boolean isAudio) {
        // Each pass takes the text from "encoding=" up to the first space and then drops
        // everything through that space; the last entry has no space and runs to the end. For
        // example, "encoding=jpeg encoding=png" yields "encoding=jpeg" and then "encoding=png".
        int begIndex = encodingString.indexOf(encodingTag);
        while (begIndex >= 0) {
            int endIndex = encodingString.indexOf(" ");
            if (endIndex > 0) {
                if (isAudio) {
                    parseAudioFormat(encodingString.substring(begIndex, endIndex));
                } else {
                    parseVideoFormat(encodingString.substring(begIndex, endIndex));
                }
                encodingString = encodingString.substring(endIndex + 1);
                begIndex = encodingString.indexOf(encodingTag);
            } else {
                if (isAudio) {
                    parseAudioFormat(encodingString.substring(begIndex));
                } else {
                    parseVideoFormat(encodingString.substring(begIndex));
                }
                begIndex = -1;
            }
        }
    }

    /**
     * Checks which video codec is found
     * @param format provided from the detected codec
     */
    private static void parseVideoFormat(String format) {
        // The preferred encoding always wins: a match replaces any earlier choice, and once a
        // match is stored, later entries are ignored. Without a match, the first entry seen is
        // kept. For example, "encoding=png encoding=jpeg" first stores png, then jpeg replaces it.
        if (imageFormat.indexOf(encodingTag + Configuration.IMAGE_PREFERRED_FORMAT) == -1 
                && format.indexOf(encodingTag + Configuration.IMAGE_PREFERRED_FORMAT) >= 0) {
            imageFormat = format;
            imageSuffix = Configuration.IMAGE_PREFERRED_TYPE;
            imageType = Configuration.IMAGE_PREFERRED_TYPE;
        } else if ((imageFormat.length() == 0)) {
            imageFormat = format;

            int index = format.indexOf("&");
            if (index >= 0) { // codec property ends with "&"
                // The format always starts with the tag, so the tag's characters are skipped and
                // the suffix ends at the first "&". For example, "encoding=png&x=1" gives "png".
                imageSuffix = format.substring(encodingTag.length(), index);
            } else {
                // codec property is directly after "=" sign:
                imageSuffix = format.substring(encodingTag.length());
            }

            imageType = imageSuffix;
        }
    }

    /**
     * Checks which audio codec is found
     * @param format provided from the detected codec
     */
    private static void parseAudioFormat(String format) {
        // This follows the same rule as the image codec: a match for AUDIO_PREFERRED_FORMAT
        // replaces an earlier choice, and otherwise the first entry seen is kept.
        if (audioFormat.indexOf(encodingTag + Configuration.AUDIO_PREFERRED_FORMAT) == -1
                && format.indexOf(encodingTag + Configuration.AUDIO_PREFERRED_FORMAT) >= 0) {
            audioFormat = format;
            audioSuffix = Configuration.AUDIO_PREFERRED_SUFFIX;
            audioType = Configuration.AUDIO_PREFERRED_TYPE;
        } else if ((audioFormat.length() == 0)) {
            audioFormat = format;

            int index = format.indexOf("&");
            if (index >= 0) { // codec property ends with "&"
                // The suffix is the text after "encoding=" and before the first "&", or up to the
                // end if there is no "&".
                audioSuffix = format.substring(encodingTag.length(), index);
            } else {
                // codec property is directly after "=" sign:
                audioSuffix = format.substring(encodingTag.length());
            }
            audioType = audioSuffix;
        }
    }
    
    /**
     * Return audio codec found on device.
     * @return found audio codec
     */
    public static String getAudioType() {
        return audioType;
    }
    
    /**
     * @return encoding format used in this implementation. Example: encoding=jpeg. 
     */
    public static String getImageFormat() {
        return imageFormat;
    }
    
    /**
     * Provides information about the directory used to save media files on this device.
     * Used while MediaCapture service stores file it has captured. 
     * At this moment set directly to c:\pictures\.
     * 
     * @return String that corresponds to path used to store media files.
     */
    public static String getPhotoPath() {
        return photoPath;
    }

    
    /**
     * Provides information about the suffix of the file type chosen for saved media files.
     * Used while MediaCapture service stores file it has captured.
     * 
     * @return Suffix of the image type used in this instance. Example: jpeg
     */
    public static String getImageSuffix() {
        return imageSuffix;
    }
    
    /**
     * @return Information about current used image type. Example: jpeg
     */
    public static String getImageType() {
        return imageType;
    }

    
}
