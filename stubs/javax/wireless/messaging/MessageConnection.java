/*
 * Stand-in for the phone's WMA 2.0 (JSR-205) MessageConnection: a connection that creates and
 * sends messages. Connector.open("semcmms://NUMBER:APPID") gives the implementation,
 * org.microemu.cldc.semcmms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    /** Message type of a multipart message (MMS). */
    String MULTIPART_MESSAGE = "multipart";

    /**
     * Creates a message of the type, addressed to the connection's recipient.
     */
    Message newMessage(String type);

    void send(Message msg) throws IOException, InterruptedIOException;
}
