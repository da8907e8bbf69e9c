/*
 * Tests how the MIDlet leaves and returns: Back steps from state 2 to the viewfinder and then ends
 * the MIDlet, a phone-side destroyApp(false) asks for confirmation, and pauseApp and startApp stop
 * and restart the camera. requestEnd runs destroyApp on its own thread because that call does not
 * return until the Alert is answered. answer then replies with a command and waits for that thread
 * to record what destroyApp gave. The outcome array is shared between the two threads and guarded
 * by synchronizing on it.
 */
package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;

/** Job 11: leave (Back, the phone's request to end, pause and resume). */
public class LeaveTest {

    @Test
    public void backInStateTwoReturnsToTheViewfinderAndBackThereEnds() {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            phone.takePicture();
            phone.command("Back");
            phone.awaitState(1, "|Select|");
            phone.command("Back");
            phone.await("the MIDlet to end", 20000, phone::ended);
        } finally {
            phone.close();
        }
    }

    @Test
    public void endRequestIsConfirmedCancelKeepsRunningOkEnds() throws Exception {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            phone.takePicture();
            Object[] outcome = requestEnd(phone);
            assertEquals("Exit application?", answer(phone, "Cancel", outcome));
            // Cancel makes destroyApp throw MIDletStateChangeException, refusing the end, so the
            // MIDlet keeps running in state 2.
            assertTrue(outcome[0] instanceof MIDletStateChangeException);
            phone.await("state 2 back", 20000, () -> phone.commandLabels().equals("|Add voice|Send|Back|"));
            assertFalse(phone.ended());

            // With a recording kept, the confirmation asks about the recording instead; OK lets
            // destroyApp return normally and the MIDlet ends.
            phone.record("Add voice", 300);
            outcome = requestEnd(phone);
            assertEquals("Delete recording?", answer(phone, "OK", outcome));
            assertEquals("returned", outcome[0]);
            phone.await("the MIDlet to end", 20000, phone::ended);
        } finally {
            phone.close();
        }
    }

    @Test
    public void pauseStopsTheCameraAndResumeRestartsItOnTheLastScreen() throws Exception {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            // The camera Player is reached through viewFinderMode, imageGrabber and grabber; state
            // 400 is Player.STARTED and 300 is Player.PREFETCHED.
            Object camera = Phone.get(Phone.get(Phone.get(phone.actionManager(),
                "viewFinderMode"), "imageGrabber"), "grabber");
            phone.await("the camera to run", 20000, () -> Integer.valueOf(400).equals(Phone.call(camera, "getState")));
            Object screen = phone.current();
            phone.access().pauseApp();
            // pauseApp must have stopped the camera by the time it returns, so the state is
            // checked at once without waiting.
            assertEquals(300, Phone.call(camera, "getState"));
            // Another screen takes the display, so resume has to bring back the MIDlet's own
            // screen.
            phone.display().setCurrent(new Form("another application"));
            phone.await("the other screen", 20000, () -> phone.current() instanceof Form);
            phone.access().startApp();
            assertEquals(400, Phone.call(camera, "getState"));
            // Identity with the saved Displayable shows that the same screen object came back.
            phone.await("the last screen", 20000, () -> phone.current() == screen && phone.commandLabels().contains("|Select|"));
        } finally {
            phone.close();
        }
    }

    /** The phone asks the MIDlet to end (destroyApp(false)) from its own thread; outcome[0]: what it gave. */
    private static Object[] requestEnd(Phone phone) {
        Object[] outcome = new Object[1];
        // Any exception is caught, so a refusal is recorded as the exception object itself.
        Thread thread = new Thread(() -> {
            Object result;
            try {
                phone.access().destroyApp(false);
                result = "returned";
            } catch (Exception e) {
                result = e;
            }
            synchronized (outcome) {
                outcome[0] = result;
            }
        });
        // Daemon, so a destroyApp that never returns cannot keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        // Returns only once the Alert shows, so answer can read it.
        phone.await("the confirmation", 20000, () -> phone.current() instanceof Alert);
        return outcome;
    }

    /** Answers the confirmation; returns its text once destroyApp has given its outcome. */
    private static String answer(Phone phone, String command, Object[] outcome) {
        // The text is read before the command, because answering replaces the Alert.
        String text = ((Alert) phone.current()).getString();
        phone.command(command);
        // Polls under the same lock the other thread writes with, so the outcome is seen once it
        // is set.
        phone.await("destroyApp to return", 20000, () -> {
            synchronized (outcome) {
                return outcome[0] != null;
            }
        });
        return text;
    }
}
