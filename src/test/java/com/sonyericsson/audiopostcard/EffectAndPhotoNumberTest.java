/*
 * Checks two results of the camera path: the Negative effect must invert the saved photo's pixels
 * against the scene the emulated camera sees, and PhotoIndexHandler's file suffix must follow the
 * stored number. Both tests work in a freshly started phone, reach the MIDlet's own classes
 * through Phone, and close it in finally.
 */
package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Job 4's photo result (Effects: Negative) and the photo number rule of the record store. */
public class EffectAndPhotoNumberTest {

    @Test
    public void negativeGivesTheInvertedPhoto() throws Exception {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            // Row 2 of Effects is Negative; choose waits for the viewfinder before the picture is
            // taken.
            phone.choose("Effects", 2);
            phone.takePicture();
            File[] photos = phone.file("c:/pictures").listFiles();
            assertEquals(1, photos.length);
            BufferedImage photo = ImageIO.read(photos[0]);
            BufferedImage scene = ImageIO.read(new File(Phone.SCENE));
            // Samples the diagonal at 40, 150, 260 and 370, comparing each photo pixel with the
            // bitwise complement of the scene pixel.
            for (int xy = 40; xy < 480; xy += 110) {
                TakePictureTest.assertNear(~scene.getRGB(xy, xy), photo.getRGB(xy, xy));
            }
        } finally {
            phone.close();
        }
    }

    /** PhotoIndexHandler: the next number after the stored one, at least three digits. */
    @Test
    public void theNextPhotoNumberFollowsTheStoredOne() throws Exception {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            // The suffix is padded to three digits: 041 gives 042, and 999 gives 1000, so the
            // width grows rather than wrapping.
            phone.method("model.PhotoIndexHandler", "setFileSuffix", String.class).invoke(null, "041");
            assertEquals("042", phone.method("model.PhotoIndexHandler", "getFileSuffix").invoke(null));
            phone.method("model.PhotoIndexHandler", "setFileSuffix", String.class).invoke(null, "999");
            assertEquals("1000", phone.method("model.PhotoIndexHandler", "getFileSuffix").invoke(null));
        } finally {
            phone.close();
        }
    }
}
