/*
 * Stand-in for the phone's "semcmms" messaging protocol and for the operator's MMS centre (a
 * server). MicroEmulator's Connector.open looks up org.microemu.cldc.<protocol>.Connection, so
 * Connector.open("semcmms://NUMBER:APPID") gives this MessageConnection to NUMBER.
 *
 * send delivers the message to the folder named by the system property "mms.outbox": one new
 * folder per message, numbered 1, 2, ... (the next free number), holding each part under its
 * content location and message.txt, one line each:
 *   recipient: NUMBER
 *   subject: SUBJECT
 *   start: START CONTENT ID
 *   part: CONTENT ID MIME TYPE      (one line per part, in the order added)
 * message.txt is written last, so a message is complete once it is there.
 */
package org.microemu.cldc.semcmms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private static final String PROTOCOL = "semcmms://";
    private static final String OUTBOX_PROPERTY = "mms.outbox";

    /** The recipient: the URL between the protocol and the last colon (the application id). */
    private String recipient;

    public javax.microedition.io.Connection openConnection(String name, int mode,
            boolean timeouts) throws IOException {
        String address = name.substring(PROTOCOL.length());
        int colon = address.lastIndexOf(':');
        recipient = colon < 0 ? address : address.substring(0, colon);
        return this;
    }

    /** The program asks only for MULTIPART_MESSAGE. */
    public Message newMessage(String type) {
        return new Mms(recipient);
    }

    public void send(Message msg) throws IOException {
        String outbox = System.getProperty(OUTBOX_PROPERTY);
        if (outbox == null) {
            throw new IOException("no MMS centre: " + OUTBOX_PROPERTY + " is not set");
        }
        Mms mms = (Mms) msg;
        File folder = newFolder(new File(outbox));

        StringBuffer text = new StringBuffer();
        text.append("recipient: ").append(mms.address).append('\n');
        text.append("subject: ").append(mms.subject).append('\n');
        text.append("start: ").append(mms.startContentId).append('\n');
        for (MessagePart part : mms.parts) {
            write(new File(folder, part.getContentLocation()), part.getContent());
            text.append("part: ").append(part.getContentID()).append(' ')
                    .append(part.getMIMEType()).append('\n');
        }
        write(new File(folder, "message.txt"), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void close() {
        // nothing is held open
    }

    /** Creates the outbox's next free numbered folder. */
    private static File newFolder(File outbox) throws IOException {
        outbox.mkdirs();
        for (int n = 1; ; n++) {
            File folder = new File(outbox, String.valueOf(n));
            if (folder.mkdir()) {
                return folder;
            }
            if (!folder.isDirectory()) {
                throw new IOException("cannot create " + folder);
            }
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** The multipart message this connection creates. */
    private static final class Mms implements MultipartMessage {

        final String address;
        String subject;
        String startContentId;
        final List<MessagePart> parts = new ArrayList<MessagePart>();

        Mms(String address) {
            this.address = address;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void addMessagePart(MessagePart part) {
            parts.add(part);
        }

        public void setStartContentId(String contentId) {
            startContentId = contentId;
        }
    }
}
