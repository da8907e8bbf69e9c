/*
 * Stand-in for the phone's WMA 2.0 (JSR-205) MessagePart: one part of a multipart message, with
 * its content, MIME type, content id and content location.
 */
package javax.wireless.messaging;

public class MessagePart {

    private final byte[] contents;
    private final String mimeType;
    private final String contentId;
    private final String contentLocation;

    /**
     * @param enc the encoding of text content; not kept here
     * @throws SizeExceededException not raised by the stand-in, which sets no size limit
     */
    public MessagePart(byte[] contents, String mimeType, String contentId,
            String contentLocation, String enc) throws SizeExceededException {
        this.contents = contents;
        this.mimeType = mimeType;
        this.contentId = contentId;
        this.contentLocation = contentLocation;
    }

    public byte[] getContent() {
        return contents;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getContentID() {
        return contentId;
    }

    public String getContentLocation() {
        return contentLocation;
    }
}
