/*
 * Exercises the self-timer from the viewfinder. The test sets the option and starts the countdown
 * with Select. Meanwhile it hooks a listener onto the timer sound's Player to count its starts,
 * then checks the time taken, the beep count and the saved photo. A second countdown is cancelled
 * with the select key and must leave the viewfinder with still only one photo. countBeeps finds
 * that Player by reflection in MicroEmulator's static player list.
 */
package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.microemu.MIDletBridge;

import org.junit.Test;

/**
 * Job 5: the self-timer counts down about ten seconds, playing the timer sound on each of its 15 ticks, then takes
 * the picture; the select key cancels it.
 */
public class SelfTimerTest {

    @Test
    public void theCountdownBeepsAndTakesThePictureAndTheSelectKeyCancelsIt() throws Exception {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            // Row 1 of the Self-timer list turns the timer on.
            phone.choose("Self-timer", 1);
            // The time is taken before Select, so the measured span covers the whole countdown;
            // the bounds accept 9500 ms up to 30000 ms.
            long start = System.currentTimeMillis();
            phone.command("Select");
            AtomicInteger beeps = countBeeps(phone);
            phone.awaitState(2, "|Add voice|");
            long took = System.currentTimeMillis() - start;
            assertTrue("took " + took + " ms", took >= 9500 && took < 30000);
            // 5 slow and 10 fast ticks; the first may come before the listener.
            assertTrue(beeps + " beeps", beeps.get() >= 13 && beeps.get() <= 15);
            // A fresh phone home gives the first photo the number 001.
            assertTrue(phone.file("c:/pictures/Postcard001.jpeg").exists());

            phone.command("Back");
            phone.awaitState(1, "|Select|");
            phone.command("Select");
            // The countdown is under way once Select leaves the commands; the 2-second sleep puts
            // the cancel in the middle of it.
            phone.await("the countdown", 10000, () -> !phone.commandLabels().contains("Select"));
            Phone.sleep(2000);
            // The SELECT key, not the Select command, cancels; Self-timer returning among the
            // commands shows that the viewfinder is back.
            phone.key(Phone.SELECT);
            phone.await("the cancelled countdown", 10000, () -> phone.commandLabels().contains("Self-timer"));
            assertEquals(1, phone.state());
            // Only the first photo exists, so the cancelled countdown saved none.
            assertEquals(1, phone.file("c:/pictures").list().length);
        } finally {
            phone.close();
        }
    }

    /** Finds the timer sound's player among MIDletBridge's players and counts its starts. */
    private static AtomicInteger countBeeps(Phone phone) throws Exception {
        // players is a private static field, so it is read with setAccessible and null as the
        // target.
        Field players = MIDletBridge.class.getDeclaredField("players");
        players.setAccessible(true);
        List<?> playing = (List<?>) players.get(null);
        Player[] timerSound = new Player[1];
        phone.await("the timer sound", 10000, () -> {
            // Iterates over a toArray copy rather than over the live list the emulator adds to.
            for (Object player : playing.toArray()) {
                // The timer sound is told apart by its audio/3gp content type, the type of the
                // copied cameratimer.3gp.
                if (player != null && "audio/3gp".equals(((Player) player).getContentType())) {
                    timerSound[0] = (Player) player;
                }
            }
            return timerSound[0] != null;
        });
        AtomicInteger beeps = new AtomicInteger();
        // Counts only STARTED events, so each tick that starts the player adds one.
        timerSound[0].addPlayerListener((player, event, data) -> {
            if (PlayerListener.STARTED.equals(event)) {
                beeps.incrementAndGet();
            }
        });
        return beeps;
    }
}
