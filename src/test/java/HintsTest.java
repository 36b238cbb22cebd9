import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Job 8: the hint bubbles of RabbitGame.tryAction (label 18 on track 16, mode 7), each once but
 * the repeating ones, and the hints option (command 41) that turns them off and on.
 */
public class HintsTest extends GameHarness {

    /** The hints whose bubbles showed, in order, and their texts. */
    private static final Vector shown = new Vector(), texts = new Vector();

    /** The text that the bubble of hint {@code id} showed. */
    private static String textOf(int id) {
        int at = shown.indexOf(new Integer(id));
        assertTrue("hint " + id + " in " + shown, at >= 0);
        return (String) texts.elementAt(at);
    }

    /** The pet screen, free: no slide, stats refresh or message waiting, no bubble and none queued. */
    private static final Condition FREE = new Condition() {
        public boolean holds() {
            return petMode(0).holds() && RabbitGame.lastAction == -1 && !GameScreen.refreshPending
                    && game().gameView.getRenderer().deferredMessages.isEmpty()
                    && ((Vector) field(RabbitGame.class, game().gameView, "queue")).isEmpty();
        }
    };

    /** Closes each bubble that shows (fire) until c holds on the free pet screen, noting its hint. */
    private static void closeBubblesUntil(String what, Condition c) {
        long end = System.currentTimeMillis() + 20000;
        for (;;) {
            if (RabbitGame.mode == 7 && track(16).holds()) {
                final int id = RabbitGame.lastAction;
                shown.addElement(new Integer(id));
                texts.addElement(label(18));
                pressUntil(FIRE, new Condition() {
                    public boolean holds() {
                        return RabbitGame.lastAction != id;
                    }
                });
            } else if (c.holds() && FREE.holds()) {
                // A bubble follows its action at once, or the next frame.
                frames(100);
                if (c.holds() && FREE.holds()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (pet mode " + RabbitGame.mode
                        + ", track " + GameController.menuScreen.currentIndex() + ", hints " + shown + ")");
            }
            frames(20);
        }
    }

    /** Runs care item {@code item} (track 6) from the pet screen, closing the bubbles it brings. */
    private static void care(int item) {
        final int turn = turns();
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return track(6).holds() && RabbitGame.mode == 12;
            }
        });
        moveTo(item);
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return RabbitGame.mode >= 3 && RabbitGame.mode <= 5 || RabbitGame.mode == 7 || turns() != turn;
            }
        });
        closeBubblesUntil("the action", new Condition() {
            public boolean holds() {
                return turns() != turn;
            }
        });
    }

    /** Fire on the options' hints item (track 11, item 3), then back to the pet. */
    private static void toggleHints() {
        openFromMenu(1, 11);
        moveTo(3);
        press(FIRE);
        pressUntil(SOFT_RIGHT, track(4));
        pressUntil(SOFT_RIGHT, petMode(0));
    }

    @Test
    public void eachHintShowsOnceAndTheOptionTurnsThemOffAndOn() {
        // A first run has the hints on: a new pet is welcomed by name, then asks for something.
        start();
        pressUntil(FIRE, track(3));
        pressUntil(SOFT_LEFT, gameState(4));
        closeBubblesUntil("the first hints", new Condition() {
            public boolean holds() {
                return shown.contains(new Integer(1));
            }
        });
        assertEquals(label(17), textOf(0));
        assertEquals(text(52), textOf(1));

        // A treat (care item 0) has its hint the first time only; so have the hints after it.
        care(0);
        assertEquals(text(53), textOf(2));
        care(0);
        for (int i = 0; i < shown.size(); i++) {
            assertEquals("hints " + shown, i, shown.lastIndexOf(shown.elementAt(i)));
        }

        // Off: no bubble, not even the hug's, a hint that repeats.
        toggleHints();
        assertFalse(RabbitGame.gameOver);
        assertEquals(text(44) + ": " + text(11), label(20));
        int before = shown.size();
        care(3);
        assertEquals(before, shown.size());

        // On again (the option marks every hint as shown): the hug's hint shows, as it repeats.
        toggleHints();
        assertTrue(RabbitGame.gameOver);
        assertEquals(text(44) + ": " + text(12), label(20));
        care(3);
        assertEquals(text(58), textOf(7));
    }
}
