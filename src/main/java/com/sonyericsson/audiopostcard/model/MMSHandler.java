package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.audiopostcard.util.SettingsManager;
import com.sonyericsson.ui.TextId;
import com.sonyericsson.wma.extension.NativeMMSSendRegister;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.SizeExceededException;

/**
 * Handles MMS sending and interaction with Wireless MessageAPI.
 */
class MMSHandler {
    /**
     * Prefix of the connection URL. sendMMS appends the receiver number, a colon and the
     * application tag.
     */
    private static String SEMC_MMS_TAG = "semcmms://";

    /**
     * Holds the Class object that readSmilContent uses to load resources, so Class.forName runs
     * only on the first call.
     */
    static Class cachedClass;

    /**
     * Constructs and sends a new MMS. Failures while connecting, building or sending the
     * message are thrown to the caller.
     *
     * @param phoneNbr
     *            Phone number of the receiver
     * @param imageData
     *            Image data
     * @param audioData
     *            Audio data or null if no audio should be sent
     * @param recordingDuration
     *            Length of the recording in ms or 0 if no audio should be sent.
     *
     * @throws IllegalArgumentException
     *             Image data are not available
     */
    public static void sendMMS(String phoneNbr, byte[] imageData, byte[] audioData,
            long recordingDuration) throws IllegalArgumentException, SizeExceededException,
            IOException {
        MessageConnection conn = null;
        MultipartMessage msg = null;

        // Checked before registering, so a rejected call leaves nothing to unregister.
        if (imageData == null) {
            throw new IllegalArgumentException();
        }

        NativeMMSSendRegister sendRegister = NativeMMSSendRegister.getInstance();

        // InterruptedIOException is a subclass of IOException, so its handler must stay before the
        // IOException handler.
        try {
            // Registration stays in effect until the finally block removes it, which happens on
            // success and on every failure.
            sendRegister.addNativeSendingApplication("AudioPostcard");

            String connectionURL = new StringBuffer(SEMC_MMS_TAG).append(phoneNbr)
                    .append(":").append("AudioPostcard").toString();
            conn = (MessageConnection)Connector.open(connectionURL);
            msg = (MultipartMessage)conn.newMessage(MessageConnection.MULTIPART_MESSAGE);

            // SizeExceededException from adding a part is an IOException, so it reaches the
            // IOException handler, which passes it on.
            createMMS(msg, imageData, audioData, recordingDuration);
            conn.send(msg);
        } catch (InterruptedIOException e) {
            // sending was interrupted, the message is not sent
            throw e;
        } catch (IOException e) {
            // sending failed, the message is not sent
            throw e;
        } catch (IllegalArgumentException e) {
            // invalid address or message content, the message is not sent
            throw e;
        } finally {
            sendRegister.removeNativeSendingApplication("AudioPostcard");

            try {
                if (conn != null) {
                    // A failing close is ignored so it cannot replace the outcome of the send.
                    conn.close();
                }
            } catch (IOException ioe) {
                // exception cannot be handled.
            }
        }
    }

    /**
     * Creates a new MMS.
     *
     * @param msg
     *            MultipartMessage that should contain attachments.
     * @param imageData
     *            Binary image data.
     * @param audioData
     *            Binary audio data
     * @param recordingDuration
     *            Duration of the audio recording in ms.
     * @throws IOException
     *             Exception caused by error reading file
     * @throws IllegalArgumentException
     *             Image data are not available
     * @throws SizeExceededException
     *             when this attachment is added to a multipart
     *             message and indicates that the operation would
     *             violate MMA.
     */
    protected static void createMMS(MultipartMessage msg, byte[] imageData, byte[] audioData,
            long recordingDuration) throws IllegalArgumentException, IOException,
            SizeExceededException {

        if (imageData == null) {
            throw new IllegalArgumentException();
        }

        // The subject is a localized string resolved through TextId.
        msg.setSubject(TextId.getString(Configuration.TEXT_MMS_TITLE));

        StringBuffer smilTemplate = readSmilContent();

        byte[] smilContent;

        // The audio flag uses the same condition as addAudio below, so the SMIL references
        // audio.amr exactly when that part is attached. The image flag is always true because
        // imageData was checked above.
        smilContent = adaptSmilTemplate(smilTemplate, audioData != null, true, recordingDuration);

        addSmilTemplate(msg, smilContent);

        String imageType = SettingsManager.getImageType();
        addImage(msg, imageType, imageData);

        if (audioData != null) {
            String audioType = SettingsManager.getAudioType();
            addAudio(msg, audioType, audioData);
        }

        // Must equal the content ID given to the SMIL part in addSmilTemplate, so the presentation
        // starts from it.
        msg.setStartContentId("main.smil");
    }

    /**
     * @return the content of main.smil as StringBuffer. Throws IOException if file cannot be read.
     */
    protected static StringBuffer readSmilContent() throws IOException {
        StringBuffer smilContent = new StringBuffer();

        Class resourceClass = cachedClass;
        if (resourceClass == null) {
            try {
                // Any Class object works here, because the resource path below is absolute and is
                // resolved from the resource root.
                resourceClass = Class.forName("java.lang.Class");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = resourceClass;
        }

        InputStream inputStream = resourceClass.getResourceAsStream("/main.smil");

        try {
            int content;
            // Each byte becomes one char with no charset decoding, so the template is read as
            // single-byte text.
            while ((content = inputStream.read()) != -1) {
                smilContent.append((char)content);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return smilContent;
    }

    /**
     * Adapts the standard SMIL template to the content.
     *
     * @param smilContent
     *            SMIL content that should be adapted.
     * @param audioAvailable
     *            True if audio should be sent, otherwise false.
     * @param imageAvailable
     *            True if image should be sent, otherwise false.
     * @param recordingDuration
     *            Duration of the audio recording (long as timestamps are in long as well) in ms.
     * @return Content of adapted template as byte[].
     */
    protected static byte[] adaptSmilTemplate(StringBuffer smilContent, boolean audioAvailable,
            boolean imageAvailable, long recordingDuration) {

        StringBuffer attachments = new StringBuffer();

        // With audio, the paragraph lasts as long as the recording, e.g. 12000 gives <par
        // dur="12000ms">. Without audio, or for 4 ms or less, the fixed "4ms" value is used.
        if (audioAvailable
                && recordingDuration > Configuration.AUDIO_POSTCARD_DEFAULT_PLAY_DURATION) {
            attachments.append(new StringBuffer("<par dur=\"").append(recordingDuration).append(
                    "ms\">").toString());
        } else {
            attachments.append("<par dur=\"4ms\">");
        }

        if (imageAvailable) {
            // These src names must match the content locations set in addImage and addAudio.
            attachments.append("\r\n<img src=\"image.jpg\" region=\"Image\"></img>");
        }

        if (audioAvailable) {
            attachments.append("\r\n<audio src=\"audio.amr\"></audio>");
        }

        attachments.append("\r\n</par>");

        // Every occurrence of the placeholder is replaced. A template without it passes through
        // unchanged.
        smilContent = replaceString(smilContent.toString(), "<attachments></attachments>",
                attachments.toString());

        // Encoded with the platform default charset.
        return smilContent.toString().getBytes();
    }

    /**
     * Adds the smil template to the message.
     *
     * @param msg
     *            The multipart message to which SMIL template should be added.
     * @param smilContentData
     *            The smil template that should be added.
     * @throws SizeExceededException Thrown if smil message is larger than the maximum size.
     */
    protected static void addSmilTemplate(MultipartMessage msg, byte[] smilContentData)
            throws SizeExceededException {
        String mimeType = "application/smil";
        // Content ID and location are both "main.smil", the ID that createMMS sets as the start
        // part.
        MessagePart msgPart = new MessagePart(smilContentData, mimeType, "main.smil",
                "main.smil", null);
        msg.addMessagePart(msgPart);
    }

    /**
     * Adds the image to the message.
     *
     * @param msg
     *            The multipart message to which image should be added.
     * @param imageData
     *            The image data that should be added.
     * @param imageType
     *            The image type that (jpeg, gif etc).
     * @throws SizeExceededException Thrown if image is larger than the maximum size.
     */
    protected static void addImage(MultipartMessage msg, String imageType, byte[] imageData)
            throws SizeExceededException {
        String mimeType = "image/raw";

        // An empty type falls back to "image/raw", and "jpeg" gives "image/jpeg". The part name
        // stays "image.jpg" whatever the type, because the SMIL refers to that name.
        if (imageType.length() > 0) {
            mimeType = new StringBuffer("image/").append(imageType).toString();
        }

        MessagePart msgPart = new MessagePart(imageData, mimeType, "image.jpg",
                "image.jpg", null);
        msg.addMessagePart(msgPart);
    }

    /**
     * Adds the audio to the message.
     *
     * @param msg
     *            The multipart message to which audio should be added.
     * @param audioType
     *            The audio type.
     * @param audioData
     *            The audio data that should be added.
     * @throws SizeExceededException Thrown if audio file is larger than the maximum size.
     */
    protected static void addAudio(MultipartMessage msg, String audioType, byte[] audioData)
            throws SizeExceededException {
        String mimeType = "audio/raw";

        // As in addImage: an empty type gives "audio/raw" and "amr" gives "audio/amr". The name
        // stays "audio.amr".
        if (audioType.length() > 0) {
            mimeType = new StringBuffer("audio/").append(audioType).toString();
        }

        MessagePart msgPart = new MessagePart(audioData, mimeType, "audio.amr",
                "audio.amr", null);
        msg.addMessagePart(msgPart);
    }

    /**
     * Replaces all occurrences of a search string within another string
     * with a replacement string.
     *
     * @param text the original <code>String</code>.
     * @param searchStr the <code>String</code> that should be replaced
     * @param replacementStr the <code>String</code> that should be substituted for each occurrence
     *            of the
     *            search <code>String</code>.
     * @return the text <code>String</code> after the substitutions have been made.
     */
    protected static StringBuffer replaceString(String text, String searchStr, String replacementStr) {
        StringBuffer replacedString = new StringBuffer();
        int searchStringPos = text.indexOf(searchStr);
        int startPos = 0;
        int searchStringLength = searchStr.length();

        // Scans left to right without overlapping matches and copies the text between them.
        // Example: "a<x>b<x>c" with "<x>" replaced by "-" gives "a-b-c".
        while (searchStringPos != -1) {
            replacedString.append(text.substring(startPos, searchStringPos)).append(replacementStr);
            startPos = searchStringPos + searchStringLength;
            searchStringPos = text.indexOf(searchStr, startPos);
        }
        replacedString.append(text.substring(startPos, text.length()));

        return replacedString;
    }

}
