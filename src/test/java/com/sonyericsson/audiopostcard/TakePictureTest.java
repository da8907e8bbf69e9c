/*
 * Tests choosing a photo frame, taking and saving a framed picture, the failure paths, and scaling
 * a frame while keeping its transparency. Each test starts the program through Phone, drives it
 * with keys and commands, and waits on conditions. It reads the program's private fields and
 * methods by name through Phone.get, Phone.call and Phone.method. Every test closes the phone in a
 * finally block so a failing assertion does not leave it running. The helpers awaitFrame, pixel
 * and assertNear are shared by the tests.
 */
package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 2 and 3: choose a frame, take a picture; and the frame rescale rule. */
public class TakePictureTest {

    /**
     * Border colours of frames 1 and 2 as plain RGB; exact pixel checks OR in 0xFF000000 because
     * an opaque lcdui pixel carries alpha 0xFF.
     */
    static final int RED = 0xDC0000, BLUE = 0x003CDC;

    @Test
    public void leftAndRightStepThroughNoFrameAndFramesWrapping() {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            // From no frame (index 0), LEFT wraps back to the last frame, index 2. RIGHT then
            // wraps from 2 to 0, where colour -1 means no small frame, and on to 1.
            phone.key(Phone.LEFT);
            awaitFrame(phone, 2, BLUE);
            phone.key(Phone.RIGHT);
            awaitFrame(phone, 0, -1);
            phone.key(Phone.RIGHT);
            awaitFrame(phone, 1, RED);
        } finally {
            phone.close();
        }
    }

    @Test
    public void selectSavesTheFramedPictureNumberedAndShowsItsThumbnail() throws Exception {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            phone.key(Phone.RIGHT);
            awaitFrame(phone, 1, RED);
            phone.takePicture();
            // The command bar is compared as one string, so both the order of the labels and the
            // number of labels must match.
            assertEquals("|Add voice|Send|Back|", phone.commandLabels());
            assertEquals("Saved in Photos", ((String[]) Phone.get(phone.presentation(), "textMessage"))[0]);
            BufferedImage photo = ImageIO.read(phone.file("c:/pictures/Postcard001.jpeg"));
            BufferedImage scene = ImageIO.read(new File(Phone.SCENE));
            assertEquals(640, photo.getWidth());
            assertEquals(480, photo.getHeight());
            // Pixel (5,5) lies in the frame's red border, while the centre shows the scene through
            // the frame's clear middle; assertNear allows for JPEG error.
            assertNear(RED, photo.getRGB(5, 5));
            assertNear(scene.getRGB(320, 240), photo.getRGB(320, 240));
            Image thumbnail = (Image) Phone.get(phone.presentation(), "snapshot");
            // At a scale of 240/640 = 0.375, the photo's centre (320,240) lands at (120,90) in the
            // thumbnail, which is why the thumbnail is sampled there.
            assertEquals(240, thumbnail.getWidth());
            assertNear(RED, pixel(thumbnail, 2, 2));
            assertNear(scene.getRGB(320, 240), pixel(thumbnail, 120, 90));

            // After Back a second picture must be saved as Postcard002, so numbering goes on from
            // the saved file instead of writing over 001.
            phone.command("Back");
            phone.takePicture();
            assertTrue(phone.file("c:/pictures/Postcard002.jpeg").exists());
        } finally {
            phone.close();
        }
    }

    @Test
    public void aCameraWithoutPictureShowsOutOfMemoryAndStaysInTheViewfinder() {
        Phone phone = Phone.launch("aupoto:5551234|Home|x", null);
        try {
            // This phone is made with launch rather than start, so the test waits for state 1 with
            // Select itself before pressing it.
            phone.await("the viewfinder", 20000, () -> phone.state() == 1 && phone.commandLabels().contains("Select"));
            phone.command("Select");
            phone.await("the dialog", 20000, () -> phone.current() instanceof Alert);
            assertEquals("Out of memory", ((Alert) phone.current()).getString());
            phone.command("OK");
            phone.await("the viewfinder", 20000, () -> phone.commandLabels().contains("Select"));
            assertEquals(1, phone.state());
            // An empty folder shows that the failed Select left no file, not even a partial one.
            assertEquals(0, phone.file("c:/pictures").list().length);
        } finally {
            phone.close();
        }
    }

    @Test
    public void aPictureThatCannotBeSavedShowsOutOfMemoryAndStaysInTheViewfinder() {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            // A folder where the photo's file would be: the file cannot be written.
            assertTrue(phone.file("c:/pictures/Postcard001.jpeg").mkdir());
            // Select is pressed straight from the viewfinder; a write that fails must give the
            // same alert as a camera that gives no picture.
            phone.command("Select");
            phone.await("the dialog", 20000, () -> phone.current() instanceof Alert);
            assertEquals("Out of memory", ((Alert) phone.current()).getString());
            phone.command("OK");
            phone.awaitState(1, "|Select|");
        } finally {
            phone.close();
        }
    }

    /** ImageHandler.rescaleTransparentImage keeps the frame's transparency and its far border. */
    @Test
    public void aRescaledFrameKeepsItsTransparency() throws Exception {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            // The method is static, so it is invoked with a null receiver; it scales large frame 2
            // down to 240x180.
            Image frame = (Image) phone.method("model.ImageHandler", "rescaleTransparentImage", Image.class, int.class, int.class)
                .invoke(null, Image.createImage("/frames_large/2.png"), 240, 180);
            assertEquals(0xFF000000 | BLUE, pixel(frame, 0, 0));
            // The far corner (239,179) must still be opaque blue, so the scaling must not lose the
            // last row or column of the border.
            assertEquals(0xFF000000 | BLUE, pixel(frame, 239, 179));
            assertEquals(0, pixel(frame, 120, 90) >>> 24);
        } finally {
            phone.close();
        }
    }

    /** Waits for the frame index; the small frame's border has the colour, or no frame (-1). */
    private static void awaitFrame(Phone phone, int index, int colour) {
        // The condition checks the index, that smallFrame is null exactly when no frame is
        // expected, and idle, so the assertions below read a presentation that has settled.
        phone.await("frame " + index, 10000, () -> Phone.call(phone.stateHandler(), "getFrameIndex").equals(index)
            && (Phone.get(phone.presentation(), "smallFrame") == null) == (colour == -1) && phone.idle());
        Image frame = (Image) Phone.get(phone.presentation(), "smallFrame");
        if (colour == -1) {
            assertNull(frame);
        } else {
            assertEquals(0xFF000000 | colour, pixel(frame, 0, 0));
            // The unsigned shift keeps only the alpha byte, so an opaque pixel gives 255 rather
            // than -1; a result of 0 means fully transparent.
            assertEquals(0, pixel(frame, 120, 90) >>> 24);
        }
    }

    static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        // A 1x1 region with a scanlength of 1 copies exactly one ARGB pixel into argb[0].
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    /** Colours within a JPEG's error. */
    static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red; alpha is not compared. Example: expected
        // 0xDC0000 and actual 0xC80A05 differ by 20, 10 and 5, each within 24, so the assertion
        // passes.
        for (int shift = 0; shift < 24; shift += 8) {
            int e = (expected >> shift) & 0xFF, a = (actual >> shift) & 0xFF;
            assertFalse(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected), Math.abs(e - a) > 24);
        }
    }
}
