import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.TextMessage;

import org.microemu.app.Headless;
import org.microemu.microedition.io.ConnectorAdapter;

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

    /** Starts the MIDlet, as MicroEmulator does, and returns at once. */
    public static void launch() {
        started = true;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", new File("target/klulik.jad").getAbsolutePath(), "KlulikMidlet"});
    }

    /**
     * Starts the game and waits for the title screen (track 2); on a first run it picks the first
     * language (track 1) on the way.
     */
    public static synchronized void start() {
        if (!started) {
            launch();
            await("the language choice or the title", new Condition() {
                public boolean holds() {
                    int track = GameController.menuScreen.currentIndex();
                    return track == 1 || track == 2;
                }
            });
            pressUntil(FIRE, track(2));
        }
    }

    /** Starts the game and names a new pet with the default name: the pet screen (game state 4). */
    public static void startNewPet() {
        start();
        pressUntil(FIRE, track(3));
        pressUntil(SOFT_LEFT, gameState(4));
        closeHints();
        // Hints off, as the hints option sets it, so that no bubble pops up over a test's keys.
        RabbitGame.gameOver = false;
    }

    /** Closes the hint bubbles (RabbitGame mode 7) until the pet screen (mode 0) is free. */
    public static void closeHints() {
        for (int i = 0; i < 40; i++) {
            frames(250);
            if (GameController.moveDirection != 0) {
                continue;
            }
            if (RabbitGame.mode == 7) {
                press(FIRE);
            } else if (RabbitGame.mode == 0 && RabbitGame.lastAction == -1) {
                return;
            }
        }
        throw new AssertionError("the hints do not close");
    }

    /** Presses key until c holds (a press can fall into a slide or a screen's start). */
    public static void pressUntil(int key, Condition c) {
        for (int i = 0; i < 10 && !c.holds(); i++) {
            press(key);
            for (int t = 0; t < 30 && !c.holds(); t++) {
                frames(50);
            }
        }
        await(c.toString(), c);
    }

    /** The menu shows track {@code track} and no slide is running. */
    public static Condition track(final int track) {
        return new Condition() {
            public boolean holds() {
                return GameController.menuScreen.currentIndex() == track && GameController.moveDirection == 0;
            }

            public String toString() {
                return "menu track " + track;
            }
        };
    }

    /** The current menu's selected item (the selection is shared by all menus). */
    public static Condition selected(final int item) {
        return new Condition() {
            public boolean holds() {
                return MenuPanel.getSelected() == item;
            }

            public String toString() {
                return "item " + item;
            }
        };
    }

    /** Opens item {@code item} of the pet's menu (track 4) and waits for track {@code track}. */
    public static void openFromMenu(int item, int track) {
        openMenu();
        moveTo(item);
        pressUntil(FIRE, track(track));
    }

    /** Opens the pet's menu (track 4) from the pet screen, or stays in it. */
    public static void openMenu() {
        pressUntil(SOFT_RIGHT, new Condition() {
            public boolean holds() {
                return track(4).holds() && RabbitGame.mode == 1;
            }
        });
    }

    /** Moves the current menu's selection down to {@code item}, a press at a time. */
    public static void moveTo(int item) {
        for (int i = 0; i < 20 && MenuPanel.getSelected() != item; i++) {
            final int before = MenuPanel.getSelected();
            press(DOWN);
            await("the selection to move", new Condition() {
                public boolean holds() {
                    return MenuPanel.getSelected() != before;
                }
            });
        }
        await("the selection", selected(item));
    }

    /** RabbitGame's mode (0: the pet screen, free) and no slide running. */
    public static Condition petMode(final int mode) {
        return new Condition() {
            public boolean holds() {
                return RabbitGame.mode == mode && GameController.moveDirection == 0;
            }

            public String toString() {
                return "pet mode " + mode;
            }
        };
    }

    /** GameController's state: 1 loading, 3 menus, 4 the pet. */
    public static Condition gameState(final int state) {
        return new Condition() {
            public boolean holds() {
                return ((Integer) field(GameController.class, null, "state")).intValue() == state;
            }

            public String toString() {
                return "game state " + state;
            }
        };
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
                throw new AssertionError("timed out waiting for " + what + " (track "
                        + GameController.menuScreen.currentIndex() + ", item " + MenuPanel.getSelected()
                        + ", pet mode " + RabbitGame.mode + ")");
            }
            frames(20);
        }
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

    private static boolean petReady;

    /** A new pet once a JVM, then the free pet screen. */
    public static Pet freePet() {
        if (!petReady) {
            startNewPet();
            petReady = true;
        }
        await("the pet", petMode(0));
        return pet();
    }

    public static Pet pet() {
        return game().gameView.getState();
    }

    /** The pet's turns (Pet.performAction, decay) so far. */
    public static int turns() {
        return ((Integer) field(Pet.class, pet(), "turnCount")).intValue();
    }

    public static String text(int i) {
        return game().font.getText(i);
    }

    public static String label(int i) {
        return GameController.menuScreen.getLabel(i);
    }

    /** The colour the game last drew at x, y (MainCanvas's back buffer). */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((Image) field(MainCanvas.class, null, "backBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The SMS sent while {@link #PAID} answered them: "number:text", one after the other. */
    public static final StringBuffer paidSms = new StringBuffer();

    /**
     * Premium SMS answered as paid. Only the tests set the billing to paid: they register this sms
     * connection with the emulator (ImplFactory.registerGCF) in place of the stand-in, which refuses.
     */
    public static final ConnectorAdapter PAID = new ConnectorAdapter() {
        public Connection open(String name, int mode, boolean timeouts) throws IOException {
            return new org.microemu.cldc.sms.Connection() {
                public void send(Message msg) {
                    paidSms.append(address).append(':').append(((TextMessage) msg).getPayloadText());
                }
            }.open(name);
        }
    };
}
