package com.sonyericsson.audiopostcard.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Responsible for rescaling pictures and images.
 * 
 */
class ImageHandler {

    /**
     * Rescales a picture to fit the given size.
     * 
     * @param imageData
     *            The picture to rescale.
     * @param newSizeX
     *            The size of the new width.
     * @param newSizeY
     *            The size of the new height.
     * @param imageFormat
     *            Format of image as set by SettingsManager
     * @param jpegQuality
     *            Quality of jpg scaled image. Value between 0 and 100, where 0
     *            is worst quality and 100 is the best quality.
     * @return The rescaled picture.
     * @throws MediaException
     *             if media processor is not supported.
     */
    public static byte[] rescaleImage(final byte[] imageData, 
            final int newSizeX, final int newSizeY,
            final String imageFormat, final int jpegQuality)
            throws MediaException {
        ByteArrayInputStream in = new ByteArrayInputStream(imageData);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MediaProcessor mp = GlobalManager.createMediaProcessor(imageFormat);
        // Raw input is decoded into an Image first; other formats are streamed with their byte
        // count. The output is always JPEG, whatever the input format.
        if (imageFormat.equalsIgnoreCase("image/raw")) {
            mp.setInput(Image.createImage(imageData, 0, imageData.length));
        } else {
            mp.setInput(in, imageData.length);
        }
        ImageFormatControl fc = (ImageFormatControl) mp
                .getControl("javax.microedition.amms.control.ImageFormatControl");
        ImageTransformControl tc = (ImageTransformControl) mp
                .getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");

        fc.setFormat("image/jpeg");
        fc.setParameter("quality", jpegQuality);
        int sizeX = tc.getSourceWidth();
        int sizeY = tc.getSourceHeight();
        // The whole source is used, and nothing is cropped.
        tc.setSourceRect(0, 0, sizeX, sizeY);
        // The third argument is the rotation, here 0. Width and height are set independently, so a
        // source whose aspect ratio differs from the target's is stretched.
        tc.setTargetSize(newSizeX, newSizeY, 0);
        tc.setEnabled(true);
        
        mp.setOutput(out);
        mp.complete();

        return out.toByteArray();
    }
    
    /**
     * Rescales a transparent image to fit the given size. Ensures that the
     * frames keep its transparency.
     * 
     * @param src
     *            The image to rescale.
     * @param sizeX
     *            The size of the new width.
     * @param sizeY
     *            The size of the new height.
     * @return The rescaled image.
     */
    public static Image rescaleTransparentImage(Image src, int sizeX, int sizeY) {
        int[] imageData = new int[src.getWidth() * src.getHeight()];
        int[] scaledImageData = null;
        // getRGB returns ARGB pixels and createRGBImage is told to keep alpha, so transparent
        // frame areas stay transparent.
        src.getRGB(imageData, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        scaledImageData = rescaleArray(imageData, src.getWidth(),
                src.getHeight(), sizeX, sizeY);
        return Image.createRGBImage(scaledImageData, sizeX, sizeY, true);
    }
    
    /**
     * Resizes an array to the given size.
     * 
     * @param src
     *            The array to resize.
     * @param x
     *            The size of the source width.
     * @param y
     *            The size of the source height.
     * @param x2
     *            The size of the wanted width.
     * @param y2
     *            The size of the wanted height.
     * @return The resized array.
     */
    private static int[] rescaleArray(final int[] src,
            final int x, final int y, final int x2, final int y2) {
        // Nearest-neighbour scaling in fixed point with 10 fraction bits (1024 = 1 << 10). For a
        // width of 320 scaled to 240, ratioX = 1365, and the last column 239 reads source column
        // (239 * 1365) >> 10 = 318. Rounding down keeps every index inside src. A target size of 0
        // throws ArithmeticException.
        final int precision = 1024;
        int ratioX = (precision * x) / x2;
        int ratioY = (precision * y) / y2;
        int[] dest = new int[x2 * y2];
        int dx, dy;
        for (int yy = 0; yy < y2; yy++) {
            dy = (yy * ratioY) >> 10;
            for (int xx = 0; xx < x2; xx++) {
                dx = (xx * ratioX) >> 10;
                dest[(yy * x2) + xx] = src[(dy * x) + dx];
            }
        }
        return dest;
    }

}
