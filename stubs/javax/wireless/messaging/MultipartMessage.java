/*
 * Stand-in for the phone's WMA 2.0 (JSR-205) MultipartMessage: an MMS made of message parts.
 * MessageConnection.newMessage(MessageConnection.MULTIPART_MESSAGE) gives the implementation.
 */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {

    void setSubject(String subject);

    void addMessagePart(MessagePart part) throws SizeExceededException;

    /** Names the part, by its content id, that the presentation starts from. */
    void setStartContentId(String contentId);
}
