/*
 * Stand-in for the phone's JSR-234 (AMMS) still image processing engine: the
 * MediaProcessor that GlobalManager gives, with its controls, done here with
 * javax.imageio and java.awt.image. Steps, each when its control is enabled:
 * crop and scale, colour effect, overlays; then the result is written as JPEG.
 */
package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageEffectControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.amms.control.imageeffect.OverlayControl;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Turns one still image into a JPEG. setInput decodes a stream or copies an lcdui Image into the
 * shared opaque RGB source; setOutput names the target. complete then runs crop and scale, effect
 * and overlays in that order, each only when enabled, and writes through the format control. Both
 * setters must come before complete, and settings and overlay layers stay between runs.
 */
class ImageProcessor implements MediaProcessor {

    private final FormatControl format = new FormatControl();
    private final TransformControl transform = new TransformControl();
    private final EffectControl effect = new EffectControl();
    private final Overlay overlay = new Overlay();

    /** The decoded input, opaque RGB. */
    private BufferedImage source;

    private OutputStream output;

    /** The program passes the whole stream: length is its size. */
    public void setInput(InputStream input, int length) throws MediaException {
        BufferedImage decoded;
        try {
            // The stream is read to its end whatever length is given; in JSR-234, length gives the
            // number of bytes to read, or MediaProcessor.UNKNOWN.
            decoded = ImageIO.read(input);
        } catch (IOException e) {
            throw new MediaException("Cannot read the input: " + e.getMessage());
        }
        if (decoded == null) {
            throw new MediaException("Input is not a readable image");
        }
        source = new BufferedImage(decoded.getWidth(), decoded.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = source.createGraphics();
        g.drawImage(decoded, 0, 0, null);
        g.dispose();
    }

    public void setInput(Object image) {
        // An RGB raster drops the alpha byte of the ARGB pixels.
        source = toBufferedImage((Image) image, BufferedImage.TYPE_INT_RGB);
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public void complete() throws MediaException {
        BufferedImage result = transform.apply(source);
        effect.apply(result);
        overlay.apply(result);
        try {
            format.write(result, output);
        } catch (IOException e) {
            throw new MediaException("Cannot write the output: " + e.getMessage());
        }
    }

    public Control[] getControls() {
        return new Control[] {format, transform, effect, overlay};
    }

    /**
     * Only the exact fully qualified name of an interface that a control declares directly is
     * matched. A bare name, which MMAPI resolves in javax.microedition.media.control, gives null
     * here.
     */
    public Control getControl(String controlType) {
        Control[] controls = getControls();
        for (int i = 0; i < controls.length; i++) {
            Class<?>[] types = controls[i].getClass().getInterfaces();
            for (int j = 0; j < types.length; j++) {
                if (types[j].getName().equals(controlType)) {
                    return controls[i];
                }
            }
        }
        return null;
    }

    /**
     * Copies the pixels of an lcdui Image into a new BufferedImage of the given type.
     */
    private static BufferedImage toBufferedImage(Image image, int type) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        BufferedImage copy = new BufferedImage(w, h, type);
        copy.setRGB(0, 0, w, h, argb, 0, w);
        return copy;
    }

    /** Output format: JPEG at a quality of 0..100. */
    private static class FormatControl implements ImageFormatControl {

        private int quality = 75;

        /** The program asks for "image/jpeg", the one format written here. */
        public void setFormat(String format) {
        }

        /** The program sets "quality", the one parameter kept here. */
        public int setParameter(String parameter, int value) {
            quality = value;
            return quality;
        }

        public void setMetadataOverride(boolean override) {
            // Decoding keeps no metadata of the input, so there is none to keep or override.
        }

        void write(BufferedImage image, OutputStream out) throws IOException {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);
            ImageOutputStream ios = new MemoryCacheImageOutputStream(out);
            try {
                writer.setOutput(ios);
                writer.write(null, new IIOImage(image, null, null), param);
            } finally {
                writer.dispose();
                ios.close();
            }
        }
    }

    /** Crop to the source rectangle, then scale to the target size. */
    private class TransformControl implements ImageTransformControl {

        private boolean enabled;
        private Rectangle rect;
        private int targetWidth;
        private int targetHeight;

        public int getSourceWidth() {
            return source.getWidth();
        }

        public int getSourceHeight() {
            return source.getHeight();
        }

        public void setSourceRect(int x, int y, int width, int height) {
            rect = new Rectangle(x, y, width, height);
        }

        public void setTargetSize(int width, int height, int rotation) {
            // The program always passes rotation 0; no rotation is applied.
            targetWidth = width;
            targetHeight = height;
        }

        public void setEnabled(boolean enable) {
            enabled = enable;
        }

        BufferedImage apply(BufferedImage image) {
            if (!enabled) {
                return image;
            }
            int w = targetWidth == 0 ? rect.width : targetWidth;
            int h = targetHeight == 0 ? rect.height : targetHeight;
            BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, rect.x, rect.y,
                    rect.x + rect.width, rect.y + rect.height, null);
            g.dispose();
            return scaled;
        }
    }

    /** Colour presets: "monochrome" (grey) and "negative" (inverted). */
    private static class EffectControl implements ImageEffectControl {

        private boolean enabled;
        private String preset;

        /**
         * Here any preset other than "negative", null included, gives grey; JSR-234's setPreset
         * rejects a preset it does not offer with IllegalArgumentException.
         */
        public void setPreset(String preset) {
            this.preset = preset;
        }

        public void setEnabled(boolean enable) {
            enabled = enable;
        }

        void apply(BufferedImage image) {
            if (!enabled) {
                return;
            }
            boolean negative = "negative".equals(preset);
            int w = image.getWidth();
            int h = image.getHeight();
            int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
            for (int i = 0; i < rgb.length; i++) {
                int r = (rgb[i] >> 16) & 0xff;
                int g = (rgb[i] >> 8) & 0xff;
                int b = rgb[i] & 0xff;
                if (negative) {
                    r = 255 - r;
                    g = 255 - g;
                    b = 255 - b;
                } else {
                    r = (299 * r + 587 * g + 114 * b) / 1000;
                    g = r;
                    b = r;
                }
                rgb[i] = (r << 16) | (g << 8) | b;
            }
            image.setRGB(0, 0, w, h, rgb, 0, w);
        }
    }

    /** Images drawn over the result, lowest order first, blended by their alpha. */
    private static class Overlay implements OverlayControl {

        private boolean enabled;
        private final List<Layer> layers = new ArrayList<Layer>();

        public int insertImage(Object image, int x, int y, int order) {
            int index = Math.min(order, layers.size());
            layers.add(index, new Layer((Image) image, x, y));
            return index;
        }

        public void setEnabled(boolean enable) {
            enabled = enable;
        }

        void apply(BufferedImage image) {
            if (!enabled) {
                return;
            }
            Graphics2D g = image.createGraphics();
            for (Layer layer : layers) {
                g.drawImage(toBufferedImage(layer.image, BufferedImage.TYPE_INT_ARGB),
                        layer.x, layer.y, null);
            }
            g.dispose();
        }
    }

    /** One overlay image and its position. */
    private static class Layer {

        final Image image;
        final int x;
        final int y;

        Layer(Image image, int x, int y) {
            this.image = image;
            this.x = x;
            this.y = y;
        }
    }
}
