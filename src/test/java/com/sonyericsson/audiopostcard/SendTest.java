/*
 * Sends postcards through the emulated MMS outbox and checks what lands there: the picture, the
 * optional voice, and the SMIL that plays them. Each test starts the phone and reaches state 2 or
 * 4. Some tests then overwrite the state handler's largeImage, audioData or recordedTimeMs fields
 * by reflection to set up a size case. The test then sends and reads folder 1 of the outbox. send
 * and sendFails both close the phone in finally, and InvokedAgainTest reuses HOME, send and read.
 */
package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job 10: send the MMS; and the exit after transfers (job 11): the MIDlet ends once it is sent. */
public class SendTest {

    /**
     * The contact used for sending; its number 5551234 must appear as the recipient.
     */
    static final String HOME = "aupoto:5551234|Home|file%3A%2F%2F%2Fc%3A%2Fcontact.png";
    /**
     * The size the tests probe: image plus audio of exactly LIMIT bytes keeps the audio, and one
     * byte more drops it.
     */
    static final int LIMIT = 296960;

    @Test
    public void sendsThePictureAndTheVoiceToTheContactThenEnds() throws Exception {
        Phone phone = recordVoice(Phone.start(HOME));
        // The recorded duration becomes the SMIL par duration, so the expected body is built from
        // it.
        long recordedMs = ((Long) Phone.call(phone.stateHandler(), "getRecordedTimeMs")).longValue();
        assertTrue(recordedMs > 4);
        File message = send(phone, "Send");
        assertEquals("recipient: 5551234\nsubject: Audio postcard\nstart: main.smil\n"
            + "part: main.smil application/smil\npart: image.jpg image/jpeg\npart: audio.amr audio/amr\n",
            read(message, "message.txt"));
        assertEquals(attachments(recordedMs, true), body(message));
        File[] photos = phone.file("c:/pictures").listFiles();
        assertEquals(1, photos.length);
        // The picture sent must be byte for byte the photo saved on the phone.
        assertArrayEquals(Files.readAllBytes(photos[0].toPath()),
            Files.readAllBytes(new File(message, "image.jpg").toPath()));
        // #!AMR followed by a newline is the AMR file header.
        assertTrue(read(message, "audio.amr").startsWith("#!AMR\n"));
    }

    @Test
    public void sendsThePictureAloneFromTheAddVoiceState() throws Exception {
        Phone phone = Phone.start(HOME);
        phone.takePicture();
        File message = send(phone, "Send");
        assertEquals("recipient: 5551234\nsubject: Audio postcard\nstart: main.smil\n"
            + "part: main.smil application/smil\npart: image.jpg image/jpeg\n", read(message, "message.txt"));
        // Without audio the par duration is 4 ms.
        assertEquals(attachments(4, false), body(message));
    }

    /** SendMode's size rule at its limit, and the SMIL's shortest duration with audio. */
    @Test
    public void keepsAudioUpToTheSizeLimitAndGivesShortAudioFourMs() throws Exception {
        Phone phone = recordVoice(Phone.start(HOME));
        // Sizes the audio so that image plus audio equal LIMIT exactly: an image of n bytes gets
        // LIMIT minus n bytes of audio.
        Phone.set(phone.stateHandler(), "audioData", new byte[LIMIT - largeImage(phone).length]);
        // A recorded time of 3 ms is below the shortest duration, so the body still shows 4ms.
        Phone.set(phone.stateHandler(), "recordedTimeMs", Long.valueOf(3));
        File message = send(phone, "Send");
        assertEquals(LIMIT - largeImage(phone).length, new File(message, "audio.amr").length());
        assertEquals(attachments(4, true), body(message));
    }

    @Test
    public void leavesTheAudioOutPastTheSizeLimit() throws Exception {
        Phone phone = recordVoice(Phone.start(HOME));
        // One byte over the limit: the audio is left out, but the picture is still sent.
        Phone.set(phone.stateHandler(), "audioData", new byte[LIMIT + 1 - largeImage(phone).length]);
        File message = send(phone, "Send");
        assertFalse(new File(message, "audio.amr").exists());
        assertEquals(attachments(4, false), body(message));
    }

    @Test
    public void sendsNothingWhenThePictureAloneIsTooLargeAndTellsIt() {
        Phone phone = Phone.start(HOME);
        phone.takePicture();
        // A picture alone one byte over the limit cannot be sent, so the failure is shown and the
        // outbox stays empty.
        Phone.set(phone.stateHandler(), "largeImage", new byte[LIMIT + 1]);
        sendFails(phone);
        assertEquals(0, phone.outbox.list().length);
    }

    /** The MMS centre cannot take the message (a file stands where it would go). */
    @Test
    public void aFailedSendIsToldThenTheMidletEnds() throws Exception {
        Phone phone = Phone.start(HOME);
        phone.takePicture();
        // A file named 1 stands where the message folder would be created; afterwards it is still
        // the only entry.
        assertTrue(new File(phone.outbox, "1").createNewFile());
        sendFails(phone);
        assertEquals(1, phone.outbox.list().length);
    }

    /** Sends with Send; waits for the failure to be shown, then for the MIDlet to end. */
    static void sendFails(Phone phone) {
        try {
            phone.command("Send");
            // The failure must be shown while the MIDlet still runs; the MIDlet then ends by
            // itself.
            phone.await("the failure", 20000, () -> !phone.ended() && phone.current() instanceof Alert
                && "Out of memory".equals(((Alert) phone.current()).getString()));
            phone.await("the MIDlet to end", 30000, phone::ended);
        } finally {
            phone.close();
        }
    }

    static Phone recordVoice(Phone phone) {
        phone.takePicture();
        // Records for about 500 ms, so the recorded time exceeds 4 ms.
        phone.record("Add voice", 500);
        return phone;
    }

    /** Sends with the command, waits for the MIDlet to end; returns the one message in the outbox. */
    static File send(Phone phone, String command) {
        try {
            phone.command(command);
            phone.await("the MIDlet to end", 30000, phone::ended);
        } finally {
            phone.close();
        }
        // The first message is written to folder 1 of the outbox, and exactly one entry must
        // exist.
        assertEquals(1, phone.outbox.list().length);
        return new File(phone.outbox, "1");
    }

    static byte[] largeImage(Phone phone) {
        return (byte[]) Phone.get(phone.stateHandler(), "largeImage");
    }

    static String read(File folder, String name) throws Exception {
        // ISO-8859-1 maps each byte to one char, so binary parts such as the AMR header compare as
        // text.
        return new String(Files.readAllBytes(new File(folder, name).toPath()), "ISO-8859-1");
    }

    /** The SMIL's body; the head is the template's. */
    static String body(File message) throws Exception {
        String smil = read(message, "main.smil");
        // With no <body> in the file, indexOf gives -1 and substring throws.
        return smil.substring(smil.indexOf("<body>"));
    }

    static String attachments(long ms, boolean audio) {
        // Lines inside par end in \r\n, while the body's own lines end in \n; for example,
        // attachments(4, false) gives a par of 4ms holding only the image.
        return "<body>\n<par dur=\"" + ms + "ms\">\r\n<img src=\"image.jpg\" region=\"Image\"></img>"
            + (audio ? "\r\n<audio src=\"audio.amr\"></audio>" : "") + "\r\n</par>\n</body>\n</smil>\n";
    }
}
