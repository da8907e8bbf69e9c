package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.file.URLOperation;
import com.sonyericsson.ui.UIIcon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageEffectControl;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Handles processing of bitmaps and images.
 */
class PictureHandler {

    /**
     * Set picture effect if set and return the new image with updated quality.
     *
     * @param effect
     *            Color effect: 1 for monochrome, 2 for negative, anything else for no effect
     * @param imageData
     *            Binary image data.
     * @param pictureQuality
     *            JPEG quality used when encoding the processed image
     * @return Byte array containing processed image.
     * @throws MediaException
     *             Exception setting up AMMS.
     * @throws IOException
     *             Exception reading and writing picture data.
     */
    public static byte[] addEffect(byte[] imageData, int effect, int pictureQuality)
            throws MediaException, IOException {

        String effectName = null;

        // Only 1 and 2 have presets. Any other value returns imageData itself without re-encoding,
        // so pictureQuality has no effect then.
        switch (effect) {
        case Configuration.EFFECT_MONOCHROME:
            effectName = "monochrome";
            break;
        case Configuration.EFFECT_NEGATIVE:
            effectName = "negative";
            break;
        default:
            effectName = null;
        }

        if (effectName == null) {
            return imageData;
        }

        ByteArrayInputStream in = new ByteArrayInputStream(imageData);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MediaProcessor processor = null;
        // Input is decoded as JPEG, and the format control below writes JPEG again.
        processor = GlobalManager.createMediaProcessor("image/jpeg");

        // Setup the input and output
        processor.setInput(in, imageData.length);

        // Controls
        ImageFormatControl imageFormatControl = null;
        ImageEffectControl imageEffectControl = null;

        // Controls are looked up by their full interface names. Both must be configured before
        // complete() runs the processing.
        imageFormatControl = (ImageFormatControl)processor
                .getControl("javax.microedition.amms.control.ImageFormatControl");
        imageEffectControl = (ImageEffectControl)processor
                .getControl("javax.microedition.amms.control.imageeffect.ImageEffectControl");

        imageFormatControl.setFormat("image/jpeg");
        // The quality applies to the re-encoded JPEG output.
        imageFormatControl.setParameter("quality", pictureQuality);

        imageEffectControl.setPreset(effectName);
        imageEffectControl.setEnabled(true);

        processor.setOutput(out);
        // Blocks until the processed image has been written to out.
        processor.complete();

        return out.toByteArray();
    }

    /**
     * Get a scaled contact picture, or default image if no picture exists.
     *
     * @param url
     *            The URL of the contact picture.
     * @return The contact picture with alpha. If no contact picture exists
     *         the default contact icon will be returned with alpha.
     */
    public static Image getContactPicture(String url) {
        Image image = null;
        String filePath = null;

        try {
            filePath = URLOperation.reverseURL(url);

            // Any caught failure in these steps leaves image null, and the finally block then
            // substitutes the default icon.
            final byte[] imageData = FileHandler.readData(filePath);
            Image contactImage = Image.createImage(imageData, 0, imageData.length);
            // The contact picture and the fallback icon are both scaled to 94x94, so callers get
            // one size either way.
            image = ImageHandler.rescaleTransparentImage(contactImage,
                    Configuration.CONTACT_ICON_RESOLUTION_WIDTH,
                    Configuration.CONTACT_ICON_RESOLUTION_HEIGHT);

        } catch (NoClassDefFoundError e) { // not existing class, not expected
        } catch (IllegalArgumentException e) { // reading data from URL did not work
        } catch (NullPointerException e) { // filepath or url is null
        } catch (IOException e) { // reading image from filepath did not work
        } catch (SecurityException e) { // restricted access
        } finally {
            // This also runs while an uncaught exception is propagating, but that exception still
            // reaches the caller.
            if (image == null) {
                // fall back to the default contact icon
                Image iconImage = UIIcon.createUIIcon(Configuration.ICON_CONTACT);
                image = ImageHandler.rescaleTransparentImage(iconImage,
                        Configuration.CONTACT_ICON_RESOLUTION_WIDTH,
                        Configuration.CONTACT_ICON_RESOLUTION_HEIGHT);
            }
        }
        return image;
    }
}
