import java.io.File;
import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless device, with the JAD's properties, and
 * presses keys on the real canvas. The MIDlet's classes come from the system class loader
 * (--appclassloader system), so a test reads the game's own state directly. Surefire gives every
 * test class a fresh JVM, since the game keeps its state in statics; start() runs once a JVM.
 */
public abstract class GameHarness {
    /** Raw key codes of the MicroEmulator device, mapped by MainCanvas to its key bits. */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;

    private static boolean started;

    /** Starts the game and waits until it shows menu track {@code track}. */
    public static synchronized void start(int track) {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", new File("target/klulik.jad").getAbsolutePath(), "KlulikMidlet"});
        }
        awaitTrack(track);
    }

    /** Waits until the game's frames have run for {@code ms}. */
    public static void frames(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A key press long enough for the game loop to see it, then its release. */
    public static void press(int keyCode) {
        MainCanvas canvas = (MainCanvas) MainCanvas.getCanvas();
        canvas.keyPressed(keyCode);
        frames(120);
        canvas.keyReleased(keyCode);
        frames(120);
    }

    public interface Condition {
        boolean holds();
    }

    public static void await(String what, Condition c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            frames(20);
        }
    }

    public static void awaitTrack(final int track) {
        await("menu track " + track, new Condition() {
            public boolean holds() {
                return GameController.menuScreen != null && GameController.menuScreen.currentIndex() == track;
            }
        });
    }

    /** Reads a static or instance field of the game that has no accessor. */
    public static Object field(Class type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static GameController game() {
        return GameController.getInstance();
    }
}
