package com.sonyericsson.audiopostcard.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * A class for reading and saving pictures from a file.
 */
class FileHandler {

    /** Class reference used for loading resources. */
    static Class resourceClass;


    /**
     * Reads the image.
     *
     * @param filepath
     *            path to the file.
     * @param isResourceFile
     *            if true, reads the image from the application resources.
     * @return the image.
     */
    public static Image readImageFromFile(final String filepath, final boolean isResourceFile) {
        // Returns null when the data cannot be read. Image.createImage throws
        // IllegalArgumentException for data it cannot decode.
        byte[] imageData = null;
        Image image = null;

        if (isResourceFile) {
            imageData = readDataFromResource(filepath);
        } else {
            imageData = readData(filepath);
        }
        if (imageData != null) {
            image = Image.createImage(imageData, 0, imageData.length);
        }

        return image;
    }

    /**
     * Reads the image data from a file.
     *
     * @param filepath
     *            path to the file.
     * @return the image data as a byte array.
     */
    public static byte[] readData(final String filepath) {
        byte[] imageData = null;
        FileConnection fc = null;
        InputStream is = null;

        try {
            // filepath must be a file connection URL and is opened read only. I/O errors, bad
            // paths and OutOfMemoryError all give a null result.
            fc = (FileConnection) Connector.open(filepath, Connector.READ);
            is = fc.openInputStream();
            imageData = readDataFromStream(is);
        } catch (final IOException ioe) {
            // data stays null
        } catch (final IllegalArgumentException iae) {
            // data stays null
        } catch (final OutOfMemoryError ome) {
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (final IOException e) {
                // ignored
            }
        }
        return imageData;
    }

    /**
     * Reads the image data from an application resource.
     *
     * @param filepath
     *            the image resource path.
     * @return the image data as a byte array.
     */
    public static byte[] readDataFromResource(final String filepath) {
        byte[] imageData = null;
        InputStream is = null;

        try {
            if (resourceClass == null) {
                try {
                    // Resources are looked up through java.lang.Class, so relative names resolve
                    // inside java/lang. Paths should therefore start with "/". The class is looked
                    // up once and cached in a static field.
                    resourceClass = Class.forName("java.lang.Class");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            }

            is = resourceClass.getResourceAsStream(filepath);
            // A missing resource gives a null stream and therefore a null result.
            if (is != null) {
                imageData = readDataFromStream(is);
            }
        } catch (final IOException ioe) {
            // data stays null
        } catch (final IllegalArgumentException iae) {
            // data stays null
        } catch (final OutOfMemoryError ome) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final IOException e) {
                // ignored
            }
        }
        return imageData;
    }

    /**
     * Reads the image data from a stream.
     *
     * @param stream
     *            the input stream.
     * @return the image data as a byte array.
     * @throws IOException
     *             if I/O error occurs.
     */
    private static byte[] readDataFromStream(final InputStream stream) throws IOException {

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole stream is read into memory in 1024-byte chunks. An empty stream yields a
        // zero-length array.
        final byte[] buff = new byte[1024];

        int len = 0;
        while ((len = stream.read(buff)) != -1) {
            baos.write(buff, 0, len);
        }
        return baos.toByteArray();
    }

    /**
     * Saves the image to a file.
     *
     * @param data
     *            the image data.
     * @param path
     *            the directory of the file.
     * @param prefix
     *            prefix to be added to the file name, before the index and extension.
     * @param extension
     *            the extension of the file.
     * @throws IOException
     *             if opening, creating, writing or closing the file fails.
     */
    public static void saveData(final byte[] data, final String path, final String prefix,
            final String extension) throws IOException {
        FileConnection fconn = null;
        OutputStream outputStream = null;
        String filePath = null;
        String idno = PhotoIndexHandler.getFileSuffix();

        // The name is path + prefix + suffix + "." + extension, so path must end with a separator.
        filePath = path + prefix + idno + "." + extension;

        if (filePath == null) {
            throw new IOException();
        }

        try {
            fconn = (FileConnection) Connector.open(filePath);
            // An existing file with the same name is reused rather than created.
            if (!fconn.exists()) {
                fconn.create();
            }
            outputStream = fconn.openOutputStream();
            outputStream.write(data);

            // The suffix is stored back only after the write succeeds.
            PhotoIndexHandler.setFileSuffix(idno);
        } catch (final IOException ioe) {
            // A failure to open or write reaches the caller, after the file is closed below.
            throw ioe;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (fconn != null) {
                fconn.close();
            }
        }
    }

    /**
     * Removes a file.
     *
     * @param filepath
     *            the path to the file.
     */
    public static void removeFile(final String filepath) {

        FileConnection fconn = null;
        try {
            // A missing file is a no-op, and errors leave the file in place.
            fconn = (FileConnection) Connector.open(filepath);
            if (fconn.exists()) {
                fconn.delete();
            }
        } catch (final IOException ioe) {
            // file not removed
        } finally {
            try {
                if (fconn != null) {
                    fconn.close();
                }
            } catch (final IOException e) {
                // ignored
            }
        }
    }
}
