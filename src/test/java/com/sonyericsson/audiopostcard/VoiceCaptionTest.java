package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.microemu.MIDletBridge;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs 6 to 9: record a voice caption, replay it, re-record it, discard it; the time text and the 60 s limit.
 * Job 5's beeps: the self-timer plays the timer sound on the player for each of its 15 ticks.
 */
public class VoiceCaptionTest {

    private static final String CAPTION_COMMANDS = "|Send|Back|Replay|Re-record|";
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void stopKeepsTheRecordingAndShowsItsLength() {
        long ms = recordAfterPicture(2000);
        assertTrue("recorded " + ms + " ms", ms >= 2000 && ms < 4000);
        assertAmrOfLength(ms);
        assertEquals("Audio recorded 00:0" + ms / 1000, shownText());
    }

    @Test
    public void backWhileRecordingThrowsItAway() {
        takePicture();
        phone.command("Add voice");
        awaitRecording();
        Phone.sleep(300);
        phone.command("Back");
        phone.awaitState(1, "|Select|");
        assertNull(Phone.call(phone.stateHandler(), "getAudioData"));
        assertEquals(Long.valueOf(0), Phone.call(phone.stateHandler(), "getRecordedTimeMs"));
    }

    @Test
    public void replayPlaysForTheRecordingsLengthAndReturns() {
        long ms = recordAfterPicture(1500);
        long start = System.currentTimeMillis();
        phone.command("Replay");
        phone.await("the replay", 10000, () -> phone.state() == 6);
        phone.awaitState(4, CAPTION_COMMANDS);
        long played = System.currentTimeMillis() - start;
        assertTrue("played " + played + " ms of " + ms, played >= ms - 100 && played < ms + 4000);
        assertEquals(ms, recordedMs());
    }

    @Test
    public void reRecordReplacesTheCaption() {
        recordAfterPicture(3000);
        long ms = record("Re-record", 800);
        assertTrue("recorded " + ms + " ms", ms >= 800 && ms < 2500);
        assertAmrOfLength(ms);
    }

    @Test
    public void backAsksToDeleteCancelKeepsOkGoesToTheViewfinder() {
        recordAfterPicture(300);
        phone.command("Back");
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
        awaitRecording();
        // The program measures from the media time it noted at the start: move that mark 59.5 s back.
        Object handler = audioHandler();
        Field start = handler.getClass().getDeclaredField("recorderStartTimeMs");
        start.setAccessible(true);
        start.setLong(handler, start.getLong(handler) - 59500);
        phone.awaitState(4, CAPTION_COMMANDS);
        long ms = recordedMs();
        assertTrue("recorded " + ms + " ms", ms >= 60000 && ms < 65000);
        assertEquals("Audio recorded 01:00", shownText());
    }

    @Test
    public void timeTextIsMinutesAndSeconds() throws Exception {
        phone = Phone.start("aupoto:5551234|Home|x");
        Object presentation = Phone.get(phone.actionManager(), "presentationManager");
        Method timeText = presentation.getClass().getMethod("getTimeText", long.class);
        timeText.setAccessible(true);
        assertEquals("02:05", timeText.invoke(presentation, Long.valueOf(125000)));
    }

    @Test
    public void selfTimerBeepsOnEveryTick() throws Exception {
        phone = Phone.start("aupoto:5551234|Home|x");
        phone.command("Self-timer");
        phone.await("the self-timer list", 20000, () -> phone.state() == 8 && phone.current() instanceof List);
        phone.key(Phone.DOWN);
        phone.key(Phone.SELECT);
        phone.awaitState(1, "|Select|");
        phone.command("Select");
        Field players = MIDletBridge.class.getDeclaredField("players");
        players.setAccessible(true);
        java.util.List<?> playing = (java.util.List<?>) players.get(null);
        Player[] timerSound = new Player[1];
        phone.await("the timer sound", 10000, () -> {
            for (Object player : playing.toArray()) {
                try {
                    if (player != null && "audio/3gp".equals(((Player) player).getContentType())) {
                        timerSound[0] = (Player) player;
                    }
                } catch (IllegalStateException closed) {
                    continue;
                }
            }
            return timerSound[0] != null;
        });
        AtomicInteger beeps = new AtomicInteger();
        timerSound[0].addPlayerListener((player, event, data) -> {
            if (PlayerListener.STARTED.equals(event)) {
                beeps.incrementAndGet();
            }
        });
        phone.awaitState(2, "|Add voice|");
        // 5 slow and 10 fast ticks; the first may come before the listener.
        assertTrue(beeps + " beeps", beeps.get() >= 13 && beeps.get() <= 15);
    }

    private long recordAfterPicture(long ms) {
        takePicture();
        return record("Add voice", ms);
    }

    private void takePicture() {
        phone = Phone.start("aupoto:5551234|Home|x");
        phone.takePicture();
    }

    /** Chooses the command, records for about ms, stops; returns the recorded time. */
    private long record(String command, long ms) {
        phone.command(command);
        awaitRecording();
        assertTrue((Boolean) Phone.call(Phone.get(phone.actionManager(), "presentationManager"), "isStatusBarVisible"));
        Phone.sleep(ms);
        phone.command("Stop");
        phone.awaitState(4, CAPTION_COMMANDS);
        return recordedMs();
    }

    private void awaitRecording() {
        phone.await("the recording", 10000, () -> phone.state() == 3 && (Boolean) Phone.call(audioHandler(), "isRecordingAudio"));
    }

    private long recordedMs() {
        return (Long) Phone.call(phone.stateHandler(), "getRecordedTimeMs");
    }

    private void assertAmrOfLength(long ms) {
        byte[] audio = (byte[]) Phone.call(phone.stateHandler(), "getAudioData");
        assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(audio, 6));
        for (int i = 6; i < audio.length; i++) {
            assertEquals(0x7C, audio[i]);
        }
        assertEquals((double) ms, (audio.length - 6) * 20.0, 25.0);
    }

    private String shownText() {
        return ((String[]) Phone.get(Phone.get(phone.actionManager(), "presentationManager"), "textMessage"))[0];
    }


    private Object audioHandler() {
        return Phone.get(Phone.get(Phone.get(phone.actionManager(), "freezeMode"), "audioFramework"), "audioHandler");
    }
}
