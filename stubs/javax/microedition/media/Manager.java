/*
 * Stand-in for the phone's JSR-135 Manager and its devices. It replaces MicroEmulator's Manager,
 * which has no camera or microphone and returns null for AMR content:
 * - "capture://video": the camera. It sees the picture in the image file named by system
 *   property camera.image (black when there is none). Its VideoControl shows that picture as the
 *   live view on the Canvas, at the display location and size while visible: under the Canvas's
 *   graphics in overlay mode (USE_DIRECT_VIDEO | 1 << 8, the phone's extension), over them
 *   otherwise. getSnapshot returns the picture as JPEG (PNG for encoding=png), or fails when
 *   there is none. It also answers for the JSR-234 CameraControl (the exposure mode is kept)
 *   and SnapshotControl.
 * - "capture://audio" (AMR): the microphone, with RecordControl. There is nothing to hear, so
 *   commit writes silence as AMR-NB: "#!AMR\n" and one NO_DATA frame per 20 ms recorded.
 * - createPlayer(stream, type): the speaker, with no sound output. AMR content lasts 20 ms a
 *   frame, other content lasts 0; at its end END_OF_MEDIA goes to the listeners.
 * Media time (microseconds) runs in real time while a Player is started. Each Player calls its
 * listeners on its own event thread, in order, never while a caller's lock is held.
 * The live view wraps MicroEmulator's DisplayAccess, and with it mends three races of
 * MicroEmulator's window (not of the phone): a full screen switch during a paint left the window's
 * Graphics moved for good, the soft-key menu's switch back to its screen reset the menu's
 * highlighted row before the menu read it, and a screen switch could leave the old screen's
 * commands on the soft keys. LiveView.keepOffset, LiveView.setCurrent and LiveView.repaint say how.
 */
package javax.microedition.media;

import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.amms.control.camera.SnapshotControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.ui.DisplayableUI;

public final class Manager {

    /** Length of one AMR frame in microseconds. */
    private static final long AMR_FRAME_MICROS = 20000;

    /** The header of an AMR-NB file. */
    private static final byte[] AMR_MAGIC = {'#', '!', 'A', 'M', 'R', '\n'};

    /**
     * Bytes in an AMR-NB frame, header byte included, by frame type (bits 6..3 of the header):
     * the eight speech modes, SID, then types with no payload (15 is NO_DATA).
     */
    private static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1,
            1, 1, 1, 1};

    /** AMR-NB frame header of a NO_DATA frame (type 15, quality bit set). */
    private static final int AMR_NO_DATA = 0x7C;

    private Manager() {
    }

    /**
     * Creates a capture Player: "capture://video" (the camera) or "capture://audio", optionally
     * with "?encoding=amr" (the microphone).
     *
     * @throws MediaException for any other locator
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        DevicePlayer player;
        if (locator.equals("capture://video")) {
            player = new Camera();
        } else if (locator.equals("capture://audio")
                || locator.equals("capture://audio?encoding=amr")) {
            player = new Microphone();
        } else {
            throw new MediaException("No player for " + locator);
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    /**
     * Creates a Player for the content read from the stream, played on the silent speaker.
     *
     * @param type the content type; "audio/amr" content lasts 20 ms a frame, other content 0
     */
    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = stream.read(buffer); n != -1; n = stream.read(buffer)) {
            content.write(buffer, 0, n);
        }
        long duration = 0;
        if ("audio/amr".equalsIgnoreCase(type)) {
            duration = amrDuration(content.toByteArray());
        }
        Player player = new Speaker(type, duration);
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    /**
     * Walks the AMR-NB frames, after the file header if there is one.
     *
     * @return the playing time in microseconds
     */
    private static long amrDuration(byte[] data) {
        int pos = 0;
        if (data.length >= AMR_MAGIC.length) {
            pos = AMR_MAGIC.length;
            for (int i = 0; i < AMR_MAGIC.length; i++) {
                if (data[i] != AMR_MAGIC[i]) {
                    pos = 0;
                }
            }
        }
        long frames = 0;
        while (pos < data.length) {
            pos += AMR_FRAME_SIZES[(data[pos] >> 3) & 0x0F];
            frames++;
        }
        return frames * AMR_FRAME_MICROS;
    }

    /**
     * The Player life cycle, media time, listeners and controls shared by the devices.
     */
    private abstract static class DevicePlayer implements Player {

        /** Runs the listener calls one after the other, and the speaker's end of media. */
        final ScheduledThreadPoolExecutor events = new ScheduledThreadPoolExecutor(1,
                runnable -> {
                    Thread thread = new Thread(runnable, "Player events");
                    thread.setDaemon(true);
                    return thread;
                });

        private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();

        private final String contentType;

        int state = UNREALIZED;

        /** Media time in microseconds when last started, stopped or set. */
        long time;

        /** System.nanoTime() when last started. */
        private long startedAt;

        DevicePlayer(String contentType) {
            this.contentType = contentType;
            // Started now, so that posting an event does not wait for a new thread.
            events.prestartCoreThread();
        }

        public synchronized void realize() throws MediaException {
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public synchronized void start() throws MediaException {
            prefetch();
            if (state != STARTED) {
                // Content played to its end plays again from the beginning.
                if (length() != TIME_UNKNOWN && time >= length()) {
                    time = 0;
                }
                state = STARTED;
                post(PlayerListener.STARTED, Long.valueOf(time));
                startedAt = System.nanoTime();
                onStart();
            }
        }

        public synchronized void stop() throws MediaException {
            stopStarted();
        }

        public synchronized void deallocate() {
            stopStarted();
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public synchronized void close() {
            if (state != CLOSED) {
                if (state == STARTED) {
                    halt();
                }
                onClose();
                state = CLOSED;
                post(PlayerListener.CLOSED, null);
                events.shutdown();
                MIDletBridge.removeMediaPlayer(this);
            }
        }

        /** The program sets the time of content it plays, not of live media. */
        public synchronized long setMediaTime(long now) throws MediaException {
            moveTo(Math.max(0, Math.min(now, length())));
            return time;
        }

        public synchronized long getMediaTime() {
            long now = time;
            if (state == STARTED) {
                now += (System.nanoTime() - startedAt) / 1000;
            }
            if (length() != TIME_UNKNOWN) {
                now = Math.min(now, length());
            }
            return now;
        }

        public synchronized int getState() {
            return state;
        }

        public synchronized long getDuration() {
            return length();
        }

        public synchronized String getContentType() {
            return contentType;
        }

        public void setLoopCount(int count) {
            // The content plays once: the project does not loop it.
        }

        public synchronized void addPlayerListener(PlayerListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public synchronized void removePlayerListener(PlayerListener listener) {
            listeners.remove(listener);
        }

        public synchronized Control[] getControls() {
            return controls();
        }

        /**
         * @param controlType the control's interface name; a name without a package is in
         *            javax.microedition.media.control
         * @return the control, or null if this Player has none of that type
         */
        public synchronized Control getControl(String controlType) {
            String name = controlType;
            if (name.indexOf('.') < 0) {
                name = "javax.microedition.media.control." + name;
            }
            try {
                Class<?> type = Class.forName(name);
                Control[] all = controls();
                for (int i = 0; i < all.length; i++) {
                    if (type.isInstance(all[i])) {
                        return all[i];
                    }
                }
            } catch (ClassNotFoundException e) {
                // No such control type.
            }
            return null;
        }

        /** @return the length of the content in microseconds, or TIME_UNKNOWN for live media */
        long length() {
            return TIME_UNKNOWN;
        }

        /** @return this Player's controls */
        Control[] controls() {
            return new Control[0];
        }

        /** Called when the media time starts running. */
        void onStart() {
        }

        /** Called when the media time stops running; state and media time are already set. */
        void onStop() {
        }

        /** Called on close, before the CLOSED event. */
        void onClose() {
        }

        /** Sets the media time, also while started. */
        void moveTo(long now) {
            boolean running = state == STARTED;
            if (running) {
                onStop();
            }
            time = now;
            startedAt = System.nanoTime();
            if (running) {
                onStart();
            }
        }

        /** Freezes the media time and goes back to PREFETCHED. */
        void halt() {
            time = getMediaTime();
            state = PREFETCHED;
            onStop();
        }

        /** Stops a started Player and tells the listeners. */
        private void stopStarted() {
            if (state == STARTED) {
                halt();
                post(PlayerListener.STOPPED, Long.valueOf(time));
            }
        }

        /** Hands an event to the listeners registered now, on the event thread. */
        void post(final String event, final Object data) {
            final PlayerListener[] targets = listeners.toArray(new PlayerListener[0]);
            events.execute(() -> {
                for (int i = 0; i < targets.length; i++) {
                    targets[i].playerUpdate(this, event, data);
                }
            });
        }
    }

    /**
     * The speaker: plays content for its length, silently.
     */
    private static final class Speaker extends DevicePlayer {

        private final long duration;

        /** The scheduled end of the content. */
        private ScheduledFuture<?> end;

        /** Counts starts and media time changes, so that a stale end is ignored. */
        private int run;

        Speaker(String type, long duration) {
            super(type);
            this.duration = duration;
        }

        long length() {
            return duration;
        }

        void onStart() {
            final int thisRun = ++run;
            end = events.schedule(() -> reachEnd(thisRun), duration - time,
                    TimeUnit.MICROSECONDS);
        }

        void onStop() {
            run++;
            end.cancel(false);
        }

        private synchronized void reachEnd(int endRun) {
            if (endRun != run || state != STARTED) {
                return;
            }
            halt();
            post(PlayerListener.END_OF_MEDIA, Long.valueOf(time));
        }
    }

    /**
     * The microphone: a capture Player with RecordControl that records silence.
     */
    private static final class Microphone extends DevicePlayer implements RecordControl {

        private OutputStream out;

        /** Between startRecord and stopRecord. */
        private boolean recording;

        /** Microseconds recorded. */
        private long recorded;

        /** Media time when the running stretch of recording began. */
        private long since;

        Microphone() {
            super("audio/amr");
        }

        Control[] controls() {
            return new Control[] {this};
        }

        public synchronized void setRecordStream(OutputStream stream) {
            out = stream;
        }

        public synchronized void startRecord() {
            if (!recording) {
                recording = true;
                // Recording waits for the Player to start.
                if (state == STARTED) {
                    onStart();
                }
            }
        }

        public synchronized void stopRecord() {
            if (recording) {
                if (state == STARTED) {
                    onStop();
                }
                recording = false;
                post(RECORD_STOPPED, Long.valueOf(getMediaTime()));
            }
        }

        public synchronized void commit() throws IOException {
            stopRecord();
            long frames = recorded / AMR_FRAME_MICROS;
            recorded = 0;
            out.write(AMR_MAGIC);
            for (long i = 0; i < frames; i++) {
                out.write(AMR_NO_DATA);
            }
            out.flush();
        }

        public synchronized void reset() {
            stopRecord();
            recorded = 0;
        }

        void onStart() {
            if (recording) {
                since = getMediaTime();
                post(RECORD_STARTED, Long.valueOf(since));
            }
        }

        void onStop() {
            if (recording) {
                recorded += getMediaTime() - since;
            }
        }

        void onClose() {
            reset();
        }
    }

    /**
     * The camera: a capture Player whose picture is the image file named by camera.image.
     */
    private static final class Camera extends DevicePlayer
            implements VideoControl, CameraControl, SnapshotControl {

        /** The phone's overlay flag for initDisplayMode: the Canvas is drawn over the video. */
        private static final int OVERLAY = 1 << 8;

        private String exposureMode = "auto";

        private Canvas canvas;

        private boolean overlay;

        private boolean visible;

        private int x;

        private int y;

        private int width;

        private int height;

        /** The live view at the display size; made when first drawn. */
        private Image view;

        Camera() {
            super("image/jpeg");
        }

        Control[] controls() {
            return new Control[] {this};
        }

        /** The program asks for USE_DIRECT_VIDEO on its Canvas, with the overlay flag first. */
        public synchronized Object initDisplayMode(int mode, Object arg) {
            canvas = (Canvas) arg;
            overlay = (mode & OVERLAY) != 0;
            width = canvas.getWidth();
            height = canvas.getHeight();
            LiveView.show(this);
            return null;
        }

        public synchronized void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public synchronized void setDisplaySize(int width, int height) throws MediaException {
            this.width = width;
            this.height = height;
            view = null;
        }

        public synchronized void setVisible(boolean visible) {
            this.visible = visible;
        }

        /** Draws the live view if it is visible on the displayable being painted. */
        void draw(Graphics g, Displayable painted, boolean underCanvas) {
            Image shown;
            int left;
            int top;
            synchronized (this) {
                if (!visible || painted != canvas || underCanvas != overlay || state == CLOSED) {
                    return;
                }
                if (view == null) {
                    view = picture(width, height);
                }
                shown = view;
                left = x;
                top = y;
            }
            g.drawImage(shown, left, top, Graphics.TOP | Graphics.LEFT);
        }

        /** The picture the camera sees, scaled; black when there is none. */
        private static Image picture(int w, int h) {
            BufferedImage scaled = rgb(seen(), w, h);
            return Image.createRGBImage(scaled.getRGB(0, 0, w, h, null, 0, w), w, h, false);
        }

        public byte[] getSnapshot(String imageType) throws MediaException {
            BufferedImage picture = seen();
            if (picture == null) {
                throw new MediaException("No picture in " + System.getProperty("camera.image"));
            }
            String format = imageType.indexOf("encoding=png") >= 0 ? "png" : "jpeg";
            ByteArrayOutputStream encoded = new ByteArrayOutputStream();
            try {
                ImageIO.write(rgb(picture, picture.getWidth(), picture.getHeight()), format,
                        encoded);
            } catch (IOException e) {
                throw new MediaException(e.getMessage());
            }
            return encoded.toByteArray();
        }

        /** @return the picture in the file named by camera.image, or null when none is readable */
        private static BufferedImage seen() {
            String file = System.getProperty("camera.image");
            try {
                return file == null ? null : ImageIO.read(new File(file));
            } catch (IOException e) {
                return null;
            }
        }

        /** @return the picture (none: black) drawn opaque at the size */
        private static BufferedImage rgb(BufferedImage picture, int w, int h) {
            BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(picture, 0, 0, w, h, null);
            g.dispose();
            return rgb;
        }

        public synchronized void setExposureMode(String mode) {
            exposureMode = mode;
        }

        public synchronized String getExposureMode() {
            return exposureMode;
        }
    }

    /**
     * The MIDlet's display as MicroEmulator paints it, with the live view of the last camera
     * shown on it drawn under or over the displayable.
     */
    private static final class LiveView implements DisplayAccess {

        private final DisplayAccess display;

        private volatile Camera camera;

        /** A switch asked for on the AWT event thread and not yet carried out. */
        private Displayable held;

        private LiveView(DisplayAccess display) {
            this.display = display;
        }

        static void show(Camera camera) {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            if (access == null || access.getDisplayAccess() == null) {
                return;
            }
            DisplayAccess current = access.getDisplayAccess();
            LiveView view = current instanceof LiveView ? (LiveView) current : new LiveView(current);
            view.camera = camera;
            access.setDisplayAccess(view);
        }

        public void paint(Graphics g) {
            Camera shown = camera;
            Displayable painted = display.getCurrent();
            if (shown != null) {
                shown.draw(g, painted, true);
            }
            display.paint(g);
            if (shown != null) {
                shown.draw(g, painted, false);
            }
            if (g instanceof J2SEDisplayGraphics) {
                keepOffset(((J2SEDisplayGraphics) g).getGraphics(), painted);
            }
        }

        /**
         * The window paints into one lasting AWT Graphics: J2SEDeviceDisplay.paintDisplayable
         * moves it by the paintable area's offset before this paint unless the displayable is a
         * Canvas that fills the display, and moves it back afterwards on the same test. A full
         * screen switch during the paint (the program's wait screen) would leave it moved for
         * good, so it is left moved by exactly what paintDisplayable will undo.
         */
        private static void keepOffset(Graphics2D awt, Displayable painted) {
            J2SEDeviceDisplay device =
                    (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
            Rectangle offset = new Rectangle();
            if (!(painted instanceof Canvas) || painted.getWidth() != device.getFullWidth()
                    || painted.getHeight() != device.getFullHeight()) {
                offset = device.getDisplayPaintable();
            }
            awt.translate(offset.x - (int) awt.getTransform().getTranslateX(),
                    offset.y - (int) awt.getTransform().getTranslateY());
        }

        /** Carries out a held switch before the command goes on (see setCurrent). */
        public void commandAction(Command c, Displayable d) {
            release();
            display.commandAction(c, d);
        }

        public Display getDisplay() {
            return display.getDisplay();
        }

        public void keyPressed(int keyCode) {
            display.keyPressed(keyCode);
        }

        public void keyRepeated(int keyCode) {
            display.keyRepeated(keyCode);
        }

        public void keyReleased(int keyCode) {
            display.keyReleased(keyCode);
        }

        public void pointerPressed(int x, int y) {
            display.pointerPressed(x, y);
        }

        public void pointerReleased(int x, int y) {
            display.pointerReleased(x, y);
        }

        public void pointerDragged(int x, int y) {
            display.pointerDragged(x, y);
        }

        public boolean isFullScreenMode() {
            return display.isFullScreenMode();
        }

        public void serviceRepaints() {
            display.serviceRepaints();
        }

        public Displayable getCurrent() {
            return display.getCurrent();
        }

        public DisplayableUI getCurrentUI() {
            return display.getCurrentUI();
        }

        /**
         * The soft-key menu, on the AWT event thread, switches back to its screen and then reads
         * its highlighted row, while the switch, carried out by MicroEmulator's event thread,
         * rebuilds the menu and moves the highlight to row 0. So a switch asked for on the AWT
         * event thread is held until the menu hands on its command, or else until that thread's
         * event is done; switches that the command makes still come after it.
         */
        public void setCurrent(Displayable d) {
            if (!EventQueue.isDispatchThread()) {
                display.setCurrent(d);
                return;
            }
            synchronized (this) {
                held = d;
            }
            EventQueue.invokeLater(this::release);
        }

        private void release() {
            Displayable d;
            synchronized (this) {
                d = held;
                held = null;
            }
            if (d != null) {
                display.setCurrent(d);
            }
        }

        public void sizeChanged() {
            display.sizeChanged();
        }

        /**
         * MicroEmulator calls this after each change of the soft keys. Its Display shows the next
         * screen's commands before it makes that screen current, so a program thread that changes
         * the commands of the screen still current in between (the viewfinder's, as the program
         * switches to a list) could put them on the soft keys after the next screen's. So the soft
         * keys are set once more from the screen on display, on MicroEmulator's event thread after
         * the switch under way. Only commands that fit on the soft keys are set again: more would
         * rebuild the soft-key menu, which a program thread may be rebuilding at the same time.
         */
        public void repaint() {
            display.getDisplay().callSerially(() -> {
                DisplayableUI shown = display.getCurrentUI();
                // A copy: a program thread may be changing the screen's commands meanwhile.
                Vector<?> commands = shown == null ? null : new Vector<>(shown.getCommandsUI());
                if (commands != null && commands.size() <= softKeys()) {
                    CommandManager.getInstance().updateCommands(commands);
                }
                display.repaint();
            });
        }

        /** @return the number of soft keys that show commands */
        private static int softKeys() {
            int keys = 0;
            for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
                if (((SoftButton) button).getType() == SoftButton.TYPE_COMMAND) {
                    keys++;
                }
            }
            return keys;
        }

        public void clean() {
            display.clean();
        }
    }
}
