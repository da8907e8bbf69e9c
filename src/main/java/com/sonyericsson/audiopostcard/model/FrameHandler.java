package com.sonyericsson.audiopostcard.model;

import com.sonyericsson.audiopostcard.util.Configuration;
import com.sonyericsson.audiopostcard.util.SettingsManager;
import com.sonyericsson.ui.TextId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.OverlayControl;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Responsible for setting frame.
 * 
 */
class FrameHandler {
    /**
     * Picture image data, with frame if one was chosen
     */
    private static byte[] largeImageData = null;

    /**
     * Picture thumbnail image data, with frame if one was chosen
     */
    private static byte[] scaledImageData = null;

    /**
     * Cached class handle used only to reach getResourceAsStream. getNoOfFrames fills it on first
     * use and reuses it afterwards.
     */
    static Class resourceLoaderClass;

    /**
     * Gets the value that has been set as the current number of frames (images
     * to choose from).
     * @return the number of frames (images to choose from) that has been set.
     */
    public static int getNoOfFrames() {
        // This holds both the byte just read and the result. A missing resource returns 0. A
        // resource that exists but does not parse returns -1, the end-of-stream value left by the
        // loop; any non-digit, including a trailing newline, makes parseInt fail.
        int content = 0;
        InputStream is = null;
        try {
            Class loaderClass = resourceLoaderClass;
            if (loaderClass == null) {
                try {
                    // The resource path starts with "/", so it is resolved from the root whichever
                    // class is used to load it.
                    loaderClass = Class.forName("java.lang.Class");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                resourceLoaderClass = loaderClass;
            }
            // This is null when the resource is absent; the loop condition checks for that instead
            // of failing.
            is = loaderClass.getResourceAsStream("/noofframes.txt");
            StringBuffer noOfFrames = new StringBuffer();
            // Each byte becomes one char, so the file must hold single-byte text such as ASCII
            // digits; for example "12" gives 12.
            while (null != is && -1 != (content = is.read())) {
                noOfFrames.append((char)content);
            }
            content = Integer.parseInt(noOfFrames.toString());
        } catch (IOException e) {
            ;
        } catch (NumberFormatException e) {
            ;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
        return content;
    }

    /**
     * Returns the large picture frame image with the given filename.
     * 
     * @param filename
     *            name of the picture frame image
     * @return the large picture frame image with the given filename.
     * @throws IOException
     *             if picture frame is not found in given filename
     */
    public static Image loadLargeFrame(String filename) throws IOException {
        // Large frames live under /frames_large/ in the application archive. A missing name throws
        // IOException.
        return Image.createImage("/frames_large/" + filename);
    }

    /**
     * Adds a small picture frame on top of a picture
     * 
     * @param imageData
     *            Picture to add picture frame to.
     * @param overlayImageFilename
     *            Picture frame to be added to given picture.
     * @return The picture with the picture frame added
     * @throws MediaException
     *             If media processor is not supported
     * @throws IOException
     *             If image or picture frame is empty
     */
    public static byte[] addJpegImageWithSmallFrame(final byte[] imageData,
            final String overlayImageFilename) throws MediaException,
            IOException {
        Image frame = loadSmallFrame(overlayImageFilename);
        // The thumbnail is encoded at quality 100, while the full picture uses 95 in
        // addJpegImageWithLargeFrame.
        return addJpegImageWithFrame(imageData, frame, Configuration.PICTURE_QUALITY_LEVEL_SF);
    }

    /**
     * Adds a large picture frame on top of a picture
     * 
     * @param imageData
     *            Picture to add picture frame to.
     * @param overlayImageFilename
     *            Picture frame to be added to given picture.
     * @return The picture with the picture frame added
     * @throws MediaException
     *             If media processor is not supported
     * @throws IOException
     *             If image or picture frame is empty
     */
    public static byte[] addJpegImageWithLargeFrame(final byte[] imageData,
            final String overlayImageFilename) throws MediaException,
            IOException {
        Image frame = loadLargeFrame(overlayImageFilename);
        return addJpegImageWithFrame(imageData, frame, Configuration.PICTURE_QUALITY_LEVEL_LF);
    }

    /**
     * Returns picture file stored as <code>byte []</code> with the given frame
     * image added on top.
     * 
     * @param imageData
     *            <code>byte []</code> of image file.
     * @param frame
     *            <code>javax.microedition.lcdui.Image</code> frame to be put on
     *            top of iamge file.
     * @param pictureQuality
     *            Compression quality of jpg picture. Value between 0 and 100,
     *            where 0 is worst quality and 100 is the best quality.
     * @return the<code>byte []</code> of image file with the given frame image
     *         added on top.
     * @throws MediaException
     *             If media processor is not supported
     * @throws IOException
     *             If image is empty
     */
    private static byte[] addJpegImageWithFrame(final byte[] imageData,
            final Image frame, int pictureQuality) 
        throws MediaException, IOException {
        // A null imageData throws NullPointerException here, before any processor is created.
        ByteArrayInputStream in = new ByteArrayInputStream(imageData);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MediaProcessor mp = GlobalManager
                .createMediaProcessor("image/jpeg");
        // The byte count passed must match the stream length, so the whole array is given.
        mp.setInput(in, imageData.length);
        ImageFormatControl fc = (ImageFormatControl) mp
                .getControl("javax.microedition.amms.control.ImageFormatControl");
        fc.setFormat("image/jpeg");
        fc.setParameter("quality", pictureQuality);
        fc.setMetadataOverride(false);
        OverlayControl ol = (OverlayControl) mp
                .getControl("javax.microedition.amms.control.imageeffect.OverlayControl");
        // The frame is drawn unscaled at the picture's top-left corner, so it only covers the
        // picture fully when both have the same size.
        ol.insertImage(frame, 0, 0, 0);
        ol.setEnabled(true);
        mp.setOutput(out);
        // complete() runs the whole conversion; out holds the result only after it returns.
        mp.complete();

        return out.toByteArray();
    }

    /**
     * Returns the small picture frame image with the given filename.
     * 
     * @param filename
     *            name of the picture frame image
     * @return the small picture frame image with the given filename.
     * @throws IOException
     *             if picture frame is not found in given filename
     */
    public static Image loadSmallFrame(String filename) throws IOException {
        // Small frames live under /frames_small/. They are applied to the 240x180 thumbnails made
        // in rescaleAndAddSmallFrame.
        return Image.createImage("/frames_small/" + filename);
    }
    
    /**
     * Creates a large picture with a chosen frame and stores it in binary format.
     * @param imageData
     *            <code>byte []</code> of image file.
     * @param overlayImageFilename
     *            name of image file to be used as frame.
     * @throws IOException
     *             if image source was not full image data
     * @throws MediaException
     *             if specific image format is not supported by frame add
     *             processor
     */
    private static void storeWithFrame(final byte[] imageData,
            final String overlayImageFilename) throws IOException,
            MediaException {
        // Apply frame
        byte[] largePicture = addJpegImageWithLargeFrame(imageData,
                overlayImageFilename);
        // storeImage also keeps largePicture as the value returned by getLargeImageData.
        storeImage(largePicture);
    }

    /**
     * Generates small picture with frame added.
     * @param imageData
     *            <code>byte []</code> of image file.
     * @param overlayImageFilename
     *            name of image file to be used as frame.
     * @return the scaled-down picture with the frame added
     * @throws IOException
     *             if image source was not full image data
     * @throws MediaException
     *             if specific image format is not supported by frame add
     *             processor 
     */
    private static byte[] rescaleAndAddSmallFrame(byte[] imageData, String overlayImageFilename)
        throws IOException, MediaException {
        // The picture is shrunk to 240x180 before framing, the same size as the camera view in
        // ImageGrabber. The thumbnail is therefore JPEG-encoded twice, both times at quality 100.
        byte[] scaledImageData = ImageHandler.rescaleImage(imageData,
                Configuration.WINDOW_RESOLUTION_WIDTH,
                Configuration.WINDOW_RESOLUTION_HEIGHT,
                "image/jpeg",
                Configuration.PICTURE_QUALITY_LEVEL_SF);
        return addJpegImageWithSmallFrame(scaledImageData, overlayImageFilename);
    }
    
    /**
     * Keeps the given picture as large image data and saves it to the photo
     * folder.
     * @param imageData
     *            <code>byte []</code> of image file.
     * @throws IOException
     *             if the picture could not be saved
     */
    private static void storeImage(byte[] imageData) throws IOException {
            // This is assigned before saving, so if saveData throws, getLargeImageData already
            // returns the new picture.
            largeImageData = imageData;
            
            // Text 5810 is the file name prefix, and a leading '?' is removed. The text must not
            // be empty, or charAt(0) throws StringIndexOutOfBoundsException.
            String filenamePrefix = TextId.getString(Configuration.PHOTO_FILENAME_PREFIX);
            if ('?' == filenamePrefix.charAt(0)) {
                filenamePrefix = filenamePrefix.substring(1);
            }
            
            FileHandler.saveData(imageData, SettingsManager.getPhotoPath(), 
                    filenamePrefix, SettingsManager.getImageSuffix());
    }
    
    /**
     * @param imageData Picture image data
     * @throws IOException
     *             if image source was not full image data
     * @throws MediaException
     *             if specific image format is not supported by frame add
     *             processor 
     */
    public static void saveAndRescale(byte[] imageData) 
            throws IOException, MediaException {
        // The full picture is re-encoded as JPEG at quality 95, the same quality as the framed
        // path.
        byte[] newImageData = ImageHandler.rescaleImage(imageData,
                0,
                0,
                "image/jpeg",
                Configuration.PICTURE_QUALITY_LEVEL_LF);
        storeImage(newImageData);
        // The thumbnail is made from the re-encoded picture and assigned only after storeImage
        // succeeds. On failure the previous thumbnail stays.
        scaledImageData =  ImageHandler.rescaleImage(newImageData, 
                Configuration.WINDOW_RESOLUTION_WIDTH,
                Configuration.WINDOW_RESOLUTION_HEIGHT,
                "image/jpeg",
                Configuration.PICTURE_QUALITY_LEVEL_SF);
    }
    /**
     * @param imageData Picture image data
     * @throws IOException
     *             if image source was not full image data
     * @throws MediaException
     *             if specific image format is not supported by frame add
     *             processor 
     */
    public static void saveWithFrameAndRescale(byte[] imageData, String frameFileName)
            throws IOException, MediaException {
        // Saving comes first. If it throws, scaledImageData keeps the previous thumbnail, while
        // largeImageData may already hold the new picture.
        storeWithFrame(imageData, frameFileName);
        // The thumbnail is built from the unframed input plus the small frame, not by shrinking
        // the framed large picture.
        scaledImageData =  rescaleAndAddSmallFrame(imageData, frameFileName);
    }
    
    /**
     * Gets the stored image data.
     * @return the stored large ImageData
     */
    public static byte[] getLargeImageData() {
        // Returns the stored array itself. It is null until one of the save methods has run.
        return largeImageData;
    }

    /**
     * Gets the stored scaled-down image data.
     * @return the stored scaled-down image data.
     */
    public static byte[] getScaledImageData() {
        // This is null until saveAndRescale or saveWithFrameAndRescale completes. The storage is
        // static, so every caller sees the last saved picture.
        return scaledImageData;
    }
}
