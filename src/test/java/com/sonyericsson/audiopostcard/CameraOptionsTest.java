/*
 * Drives the camera option lists of the emulated phone through Phone: each test starts the MIDlet
 * in the viewfinder, opens a list with its soft-key command, moves the highlight with key presses,
 * and checks the rows, the commands offered and the help Alert. Key handling runs apart from the
 * test thread, so every check after a key waits with await until the commands or the highlight
 * change. The chosen setting is then read by reflection from the viewfinder mode's objects.
 */
package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.PublicList;

import org.junit.Test;

/** Job 4: camera options, through the option lists and their soft keys. */
public class CameraOptionsTest {

    @Test
    public void nightModeOnShowsItsHelpOnlyWhileOnIsHighlightedAndSetsTheCamerasExposure() {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            phone.openList("Night mode");
            assertEquals("|Off|On|", rows((List) phone.current()));
            assertEquals("|Back|", phone.commandLabels());
            phone.key(Phone.DOWN);
            // The Info command appears only for the On row, so its arrival shows that the
            // highlight has moved to row 1.
            phone.await("Info while On is highlighted", 20000, () -> phone.commandLabels().equals("|Info|Back|"));
            assertEquals("Better pictures in low light", info(phone));
            phone.key(Phone.UP);
            // Moving back up to Off must remove Info again, leaving exactly |Back|.
            phone.await("Info gone while Off is highlighted", 20000, () -> phone.commandLabels().equals("|Back|"));
            phone.key(Phone.DOWN);
            phone.key(Phone.SELECT);
            // Selecting On returns to the viewfinder (state 1), and awaitState also waits until
            // keys are taken again before the camera is read.
            phone.awaitState(1, "|Select|");
            // The camera control behind the image grabber must now report the night exposure, and
            // the presentation must show the night-mode icon.
            assertEquals("Night mode", Phone.call(Phone.get(viewFinderMode(phone, "imageGrabber"), "cameraControl"), "getExposureMode"));
            assertEquals(Boolean.TRUE, Phone.call(phone.presentation(), "isNightModeIconVisible"));
        } finally {
            phone.close();
        }
    }

    @Test
    public void effectsInfoFollowsTheHighlightAndBackKeepsTheEffect() {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            phone.openList("Effects");
            assertEquals("|Off|Black & white|Negative|", rows((List) phone.current()));
            // Off is highlighted when the list opens, so info already reports the first row's
            // help.
            assertEquals("No effect", info(phone));
            down(phone, 1);
            assertEquals("Pictures in black and white", info(phone));
            down(phone, 2);
            assertEquals("Pictures in negative colours", info(phone));
            // Back leaves without selecting, so the effect mode stays at index 0 (Off) although
            // Negative was highlighted.
            phone.command("Back");
            phone.awaitState(1, "|Select|");
            assertEquals(0, Phone.call(viewFinderMode(phone, "optionsHandler"), "getImageEffectMode"));
        } finally {
            phone.close();
        }
    }

    private static void down(Phone phone, int row) {
        phone.key(Phone.DOWN);
        // Waits until the highlight reaches row before the caller sends its next key.
        phone.await("row " + row + " highlighted", 20000, () -> ((PublicList) phone.current()).getHighlightIndex() == row);
    }

    /** Chooses Info, returns the help text shown, and dismisses it back to the list. */
    private static String info(Phone phone) {
        // Info is added only after the highlight change has been handled, so it is awaited before
        // being chosen.
        phone.await("Info", 20000, () -> phone.commandLabels().contains("|Info|"));
        phone.command("Info");
        phone.await("the help text", 20000, () -> phone.current() instanceof Alert);
        String text = ((Alert) phone.current()).getString();
        // Waiting for the List again keeps the caller's next key from landing on the Alert.
        phone.command("OK");
        phone.await("the list again", 20000, () -> phone.current() instanceof List);
        return text;
    }

    private static Object viewFinderMode(Phone phone, String field) {
        // Two reflection steps: the ActionManager's viewFinderMode field, then the named field of
        // that mode.
        return Phone.get(Phone.get(phone.actionManager(), "viewFinderMode"), field);
    }

    private static String rows(List list) {
        // Rows are joined as |a|b| in the same form as commandLabels, so an empty list gives |.
        StringBuffer rows = new StringBuffer("|");
        for (int i = 0; i < list.size(); i++) {
            rows.append(list.getString(i)).append('|');
        }
        return rows.toString();
    }
}
