package com.sonyericsson.audiopostcard;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's Headless emulator, in-process, with the start
 * script's arguments and properties (run.sh), and drives it as a user does: keys, soft-key
 * commands and the phone's lifecycle calls. The MIDlet's classes come from MicroEmulator's MIDlet
 * class loader, so its objects are read by reflection.
 */
public final class Phone {

    public static final String MIDLET = "com.sonyericsson.audiopostcard.application.AudioPostcard";
    public static final String SCENE = new File("stubs/camera/scene.png").getAbsolutePath();
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    private static int count;

    /** The phone's home (user.home): its storage is below .microemulator/filesystem. */
    public final File home;
    public final File outbox;
    public final MIDlet midlet;

    private Phone(File home, File outbox, MIDlet midlet) {
        this.home = home;
        this.outbox = outbox;
        this.midlet = midlet;
    }

    /** Starts the MIDlet invoked with url, its camera seeing the scene picture; waits for the viewfinder. */
    public static Phone start(String url) {
        Phone phone = launch(url, SCENE);
        phone.awaitState(1, "|Select|Back|Night mode|Self-timer|Effects|");
        return phone;
    }

    /** Starts the MIDlet invoked with url; cameraImage null: the camera sees no picture. Does not wait. */
    public static Phone launch(String url, String cameraImage) {
        File home = new File("target/test-phone/" + System.nanoTime() + "-" + (++count)).getAbsoluteFile();
        File storage = new File(home, ".microemulator/filesystem");
        new File(storage, "c:/pictures").mkdirs();
        new File(storage, "tpa:/preset/system/sound").mkdirs();
        File outbox = new File(home, "outbox");
        outbox.mkdirs();
        copy(new File("stubs/phone/tpa/preset/system/sound/cameratimer.3gp"), new File(storage, "tpa:/preset/system/sound/cameratimer.3gp"));
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", home.getPath());
        System.setProperty("supports.audio.capture", "true");
        System.setProperty("audio.encodings", "encoding=amr");
        System.setProperty("supports.video.capture", "true");
        System.setProperty("video.snapshot.encodings", "encoding=jpeg");
        if (cameraImage == null) {
            System.clearProperty("camera.image");
        } else {
            System.setProperty("camera.image", cameraImage);
        }
        System.setProperty("mms.outbox", outbox.getPath());
        System.setProperty("invocation.url", url);
        String classes = new File("target/classes").getAbsolutePath();
        Headless.main(new String[] {"--appclasspath", classes, "--rms", "file",
            "--device", "org/microemu/device/large/device.xml",
            "--impl", "org.microemu.cldc.file.FileSystem", "--quiet", MIDLET});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !MIDLET.equals(midlet.getClass().getName())) {
            throw new AssertionError("the MIDlet did not start: " + midlet);
        }
        return new Phone(home, outbox, midlet);
    }

    /** A file of the phone's storage, e.g. "c:/pictures/Postcard001.jpeg". */
    public File file(String path) {
        return new File(home, ".microemulator/filesystem/" + path);
    }

    /** True once the MIDlet has ended (MicroEmulator shows its launcher instead). */
    public boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Ends the MIDlet as the phone does unconditionally, if it still runs. */
    public void close() {
        if (!ended()) {
            try {
                access().destroyApp(true);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    public MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    public DisplayAccess display() {
        return access().getDisplayAccess();
    }

    public Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key (key codes of MicroEmulator's device: UP, DOWN, LEFT, RIGHT, SELECT). */
    public void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /** The labels of the commands of the current screen, joined by "|". */
    public String commandLabels() {
        StringBuffer labels = new StringBuffer("|");
        Displayable current = current();
        if (current != null) {
            for (Object command : commands(current)) {
                labels.append(((Command) command).getLabel()).append('|');
            }
        }
        return labels.toString();
    }

    /** Chooses the command with this label on the current screen, as its soft key does. */
    public void command(String label) {
        Displayable current = current();
        for (Object command : commands(current)) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, current);
                return;
            }
        }
        throw new AssertionError("no command " + label + " in " + commandLabels());
    }

    /** The model's state (ModelStateInterface: 1 viewfinder, 2 add voice or send, ...). */
    public int state() {
        return ((Integer) call(stateHandler(), "getState")).intValue();
    }

    public Object stateHandler() {
        return get(actionManager(), "stateHandler");
    }

    /** The model's ActionManager: it holds the modes, the state and the presentation. */
    public Object actionManager() {
        return get(get(midlet, "interactionModel"), "actionManager");
    }

    /** The model's PresentationManager: what the screens show. */
    public Object presentation() {
        return get(actionManager(), "presentationManager");
    }

    public Object audioHandler() {
        return get(get(get(actionManager(), "freezeMode"), "audioFramework"), "audioHandler");
    }

    /** A method of a program class, e.g. method("model.PhotoIndexHandler", "getFileSuffix"). */
    public Method method(String className, String name, Class<?>... types) throws Exception {
        Method method = midlet.getClass().getClassLoader()
            .loadClass("com.sonyericsson.audiopostcard." + className).getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method;
    }

    /** True when no key is being handled: a key meanwhile would be dropped. */
    public boolean idle() {
        return !((Boolean) get(actionManager(), "busyHandlingKey")).booleanValue();
    }

    /** Waits for the state with commands whose labels start with these, and for the program to take keys again. */
    public void awaitState(int state, String commands) {
        await("state " + state + " with " + commands, 30000,
            () -> state() == state && commandLabels().startsWith(commands) && idle());
    }

    /** Takes a picture with Select in the viewfinder; waits for the add-voice state. */
    public void takePicture() {
        awaitState(1, "|Select|");
        command("Select");
        awaitState(2, "|Add voice|");
    }

    /** Chooses a camera option (Night mode, Self-timer, Effects); waits for its list. */
    public void openList(String option) {
        command(option);
        await("the " + option + " list", 20000,
            () -> state() == 8 && current() instanceof List && option.equals(current().getTitle()));
    }

    /** Sets a camera option to the row (0 the first) with Down and Select; waits for the viewfinder. */
    public void choose(String option, int row) {
        openList(option);
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(SELECT);
        awaitState(1, "|Select|");
    }

    /** Waits for the recording to run with its status bar shown. */
    public void awaitRecording() {
        await("the recording and its status bar", 20000, () -> state() == 3 && (Boolean) call(audioHandler(), "isRecordingAudio")
            && (Boolean) call(presentation(), "isStatusBarVisible"));
    }

    /** Records with the command (Add voice, Re-record) for about ms, stops; waits for the recording kept (state 4). */
    public void record(String command, long ms) {
        command(command);
        awaitRecording();
        sleep(ms);
        command("Stop");
        awaitState(4, "|Send|Back|Replay|Re-record|");
    }

    /** Waits up to ms for the condition; fails naming what did not happen. */
    public void await(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + (ended() ? "ended" : "" + state())
                    + ", commands " + commandLabels() + ")");
            }
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field of any class in the object's hierarchy. */
    public static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a field of any class in the object's hierarchy. */
    public static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method with no arguments of any class in the object's hierarchy. */
    public static Object call(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException e) {
                continue;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no method " + name + " in " + target.getClass());
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                continue;
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Vector<?> commands(Displayable displayable) {
        return (Vector<?>) call(displayable, "getCommands");
    }

    private static void copy(File from, File to) {
        try {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
