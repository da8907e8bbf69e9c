/*
 * Tests recording, replaying, re-recording and discarding a voice caption, plus the shown length
 * and the 60 s stop. Each test first takes a picture through takePicture, which stores the Phone
 * in a field; the @After method closes that phone even when an assertion fails. The kept audio and
 * its length are read by reflective calls to getAudioData and getRecordedTimeMs on the state
 * handler. The tests wait on these states: 1 with Select, 2 with the picture commands, 4 with a
 * caption, 6 during replay, and 7 for the delete question.
 */
package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

import org.junit.After;
import org.junit.Test;

/** Jobs 6 to 9: record a voice caption, replay it, re-record it, discard it; the time text and the 60 s limit. */
public class VoiceCaptionTest {

    /**
     * awaitState compares the whole command bar, so this string must match both the labels and
     * their order.
     */
    private static final String CAPTION_COMMANDS = "|Send|Back|Replay|Re-record|";
    private Phone phone;

    @After
    public void close() {
        // The phone is null when a test fails before takePicture has assigned it.
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void stopKeepsTheRecordingAndShowsItsLength() {
        long ms = recordAfterPicture(2000);
        // The upper bound allows for the delay between starting and stopping. With ms between 2000
        // and 3999, ms / 1000 is 2 or 3, which gives "00:02" or "00:03"; the fixed "00:0" prefix
        // holds only below 10 s.
        assertTrue("recorded " + ms + " ms", ms >= 2000 && ms < 4000);
        assertAmrOfLength(ms);
        assertEquals("Audio recorded 00:0" + ms / 1000, shownText());
    }

    @Test
    public void backWhileRecordingThrowsItAway() {
        takePicture();
        phone.command("Add voice");
        phone.awaitRecording();
        // The pause lets some audio be captured first, so the checks below show that Back throws
        // recorded data away.
        Phone.sleep(300);
        phone.command("Back");
        phone.awaitState(1, "|Select|");
        assertNull(Phone.call(phone.stateHandler(), "getAudioData"));
        assertEquals(Long.valueOf(0), Phone.call(phone.stateHandler(), "getRecordedTimeMs"));
    }

    /** A recorder that reports an error as it starts: no recording is kept, the program returns to Add voice. */
    @Test
    public void aRecorderErrorReturnsToAddVoiceWithoutACaption() {
        takePicture();
        Object handler = phone.audioHandler();
        Player recorder = (Player) Phone.get(handler, "player");
        boolean[] told = {false};
        // The listener fires when the handler's own player reports STARTED. It then passes
        // RECORD_ERROR to the handler, which acts as a PlayerListener, as if the recorder failed
        // at start; told lets the wait below know the error was delivered.
        recorder.addPlayerListener((player, event, data) -> {
            if (PlayerListener.STARTED.equals(event)) {
                ((PlayerListener) handler).playerUpdate(player, RecordControl.RECORD_ERROR, null);
                told[0] = true;
            }
        });
        phone.command("Add voice");
        phone.await("the recorder error", 20000, () -> told[0] && phone.idle());
        phone.awaitState(2, "|Add voice|Send|Back|");
        assertNull(Phone.call(phone.stateHandler(), "getAudioData"));
    }

    @Test
    public void replayPlaysForTheRecordingsLengthAndReturns() {
        long ms = recordAfterPicture(1500);
        long start = System.currentTimeMillis();
        phone.command("Replay");
        phone.await("the replay", 10000, () -> phone.state() == 6);
        phone.awaitState(4, CAPTION_COMMANDS);
        long played = System.currentTimeMillis() - start;
        // Replay must last about as long as the recording: at least 100 ms less than it, and
        // allowing up to 4 s for starting and returning.
        assertTrue("played " + played + " ms of " + ms, played >= ms - 100 && played < ms + 4000);
        assertEquals(ms, recordedMs());
    }

    @Test
    public void reRecordReplacesTheCaption() {
        recordAfterPicture(3000);
        long ms = record("Re-record", 800);
        // An upper bound of 2500 rules out the 3000 ms first take being kept, whether the new take
        // replaced it or was appended to it.
        assertTrue("recorded " + ms + " ms", ms >= 800 && ms < 2500);
        assertAmrOfLength(ms);
    }

    @Test
    public void backAsksToDeleteCancelKeepsOkGoesToTheViewfinder() {
        recordAfterPicture(300);
        phone.command("Back");
        // State 7 with OK and Cancel is the delete question. Cancel returns to the caption (state
        // 4), and OK drops the caption and goes back to the viewfinder (state 1).
        phone.awaitState(7, "|OK|Cancel|");
        assertEquals("Delete recording?", ((Alert) phone.current()).getString());
        phone.command("Cancel");
        phone.awaitState(4, CAPTION_COMMANDS);
        phone.command("Back");
        phone.awaitState(7, "|OK|Cancel|");
        phone.command("OK");
        phone.awaitState(1, "|Select|");
    }

    @Test
    public void recordingStopsByItselfAtSixtySeconds() throws Exception {
        takePicture();
        phone.command("Add voice");
        phone.awaitRecording();
        // The program measures from the media time it noted at the start: move that mark 59.5 s back.
        Object handler = phone.audioHandler();
        Field start = handler.getClass().getDeclaredField("recorderStartTimeMs");
        start.setAccessible(true);
        // Moving the private start mark back by 59500 makes about 59.5 s seem to have passed. The
        // program's own limit should then stop recording within moments, so the recorded time
        // falls between 60000 and 64999 and "01:00" is shown.
        start.setLong(handler, start.getLong(handler) - 59500);
        phone.awaitState(4, CAPTION_COMMANDS);
        long ms = recordedMs();
        assertTrue("recorded " + ms + " ms", ms >= 60000 && ms < 65000);
        assertEquals("Audio recorded 01:00", shownText());
    }

    private long recordAfterPicture(long ms) {
        takePicture();
        return record("Add voice", ms);
    }

    private void takePicture() {
        phone = Phone.start("aupoto:5551234|Home|x");
        phone.takePicture();
    }

    /** Records with the command for about ms; returns the recorded time. */
    private long record(String command, long ms) {
        phone.record(command, ms);
        return recordedMs();
    }

    private long recordedMs() {
        return (Long) Phone.call(phone.stateHandler(), "getRecordedTimeMs");
    }

    private void assertAmrOfLength(long ms) {
        byte[] audio = (byte[]) Phone.call(phone.stateHandler(), "getAudioData");
        // The data must open with the 6-byte "#!AMR\n" header.
        assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(audio, 6));
        for (int i = 6; i < audio.length; i++) {
            assertEquals(0x7C, audio[i]);
        }
        // Each byte after the header counts as one 20 ms frame: 2000 ms means 100 bytes, with 25
        // ms of slack.
        assertEquals((double) ms, (audio.length - 6) * 20.0, 25.0);
    }

    private String shownText() {
        return ((String[]) Phone.get(phone.presentation(), "textMessage"))[0];
    }
}
