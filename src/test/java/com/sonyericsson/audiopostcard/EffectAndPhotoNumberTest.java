package com.sonyericsson.audiopostcard;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Job 4's photo result (Effects: Negative) and the photo number rule of the record store. */
public class EffectAndPhotoNumberTest {

    @Test
    public void negativeGivesTheInvertedPhoto() throws Exception {
        Phone phone = Phone.start("aupoto:5551234|Home|x");
        try {
            phone.await("the commands", 10000, () -> phone.commandLabels().contains("Effects"));
            phone.command("Effects");
            phone.await("the effects list", 10000, () -> phone.state() == 8 && phone.current() != null
                && "Effects".equals(phone.current().getTitle()));
            phone.key(Phone.DOWN);
            phone.key(Phone.DOWN);
            phone.key(Phone.SELECT);
            phone.await("the viewfinder", 10000, () -> phone.state() == 1 && phone.commandLabels().contains("Select"));
            phone.takePicture();
            File[] photos = phone.file("c:/pictures").listFiles();
            assertEquals(1, photos.length);
            BufferedImage photo = ImageIO.read(photos[0]);
            BufferedImage scene = ImageIO.read(new File(Phone.SCENE));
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
            Class<?> handler = phone.midlet.getClass().getClassLoader()
                .loadClass("com.sonyericsson.audiopostcard.model.PhotoIndexHandler");
            Method set = handler.getDeclaredMethod("setFileSuffix", String.class);
            Method next = handler.getDeclaredMethod("getFileSuffix");
            set.setAccessible(true);
            next.setAccessible(true);
            set.invoke(null, "041");
            assertEquals("042", next.invoke(null));
            set.invoke(null, "999");
            assertEquals("1000", next.invoke(null));
        } finally {
            phone.close();
        }
    }
}
