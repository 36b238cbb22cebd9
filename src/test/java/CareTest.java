import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;

/**
 * Job 4: the care actions of the care menu (track 6, opened by fire on the pet screen): each runs
 * its animation (RabbitGame mode 4, the renderer's state) and then applies its column of the
 * effects table (Pet.performAction); the refusals show their screens and change nothing.
 */
public class CareTest extends GameHarness {

    /** Items of the care menu (track 6). */
    private static final int FEED = 2, HUG = 3, BATHE = 4, USE = 5, GROOM = 6, TRAIN = 7, HEAL = 8, WALK = 9, SLEEP = 10;

    /** RabbitGame's mode on menu track {@code track}, no slide running. */
    private static Condition menu(final int mode, final int track) {
        return new Condition() {
            public boolean holds() {
                return petMode(mode).holds() && track(track).holds();
            }

            public String toString() {
                return "mode " + mode + " on track " + track;
            }
        };
    }

    /** Fire on the pet screen: the care menu (RabbitGame mode 12), then its item {@code item}. */
    private static void careMenu(int item) {
        free();
        pressUntil(FIRE, menu(12, 6));
        select(item);
    }

    /** The pet screen takes keys again: no slide, no refresh marked (GameScreen.refreshView). */
    private static void free() {
        await("the pet screen free", new Condition() {
            public boolean holds() {
                GameScreen renderer = game().gameView.getRenderer();
                return petMode(0).holds() && !GameScreen.refreshPending && renderer.deferredMessages.isEmpty()
                        && !renderer.needsOverlay() && RabbitGame.lastAction == -1;
            }
        });
    }

    /** Moves the care menu's selection to {@code item} the shorter way round its 12 items. */
    private static void select(int item) {
        for (int i = 0; i < 12 && MenuPanel.getSelected() != item; i++) {
            final int before = MenuPanel.getSelected();
            press((item - before + 12) % 12 <= 6 ? DOWN : UP);
            await("the selection to move", new Condition() {
                public boolean holds() {
                    return MenuPanel.getSelected() != before;
                }
            });
        }
        await("the selection", selected(item));
    }

    /**
     * Every need at 5 (room for its action's +4, above its lower limit 2 after any -2), health 50,
     * fuel 10, medicine 1; returns these stats.
     */
    private static int[] fill() {
        for (int i = 0; i <= 10; i++) {
            Pet.stats[i] = 5;
        }
        Pet.stats[11] = Pet.stats[20] = 50;
        Pet.stats[12] = 10;
        Pet.stats[14] = 1;
        return (int[]) Pet.stats.clone();
    }

    /** Fire on the selected item: the animation of renderer state {@code state}, then the pet. */
    private static void run(final int state) {
        press(FIRE);
        await("the animation of state " + state, new Condition() {
            public boolean holds() {
                return RabbitGame.mode == 4 && GameScreen.activeState == state;
            }
        });
        await("the pet", petMode(0));
    }

    /** Care item {@code item} from the menu with the stats of fill(); returns them. */
    private static int[] care(int item, int state) {
        careMenu(item);
        int[] before = fill();
        run(state);
        return before;
    }

    /**
     * The effects table's column of {@code action}: each need (rows 0-10), health by row 11 plus
     * {@code health}, fuel by row 12 where it is a cost.
     */
    private static void assertEffect(String what, int[] before, int action, int health) {
        int[][] effects = game().gameView.getState().effects;
        for (int i = 0; i <= 10; i++) {
            assertEquals(what + ": need " + i, before[i] + effects[i][action], Pet.statOf(i));
        }
        assertEquals(what + ": health", before[11] + effects[11][action] + health, Pet.statOf(11));
        assertEquals(what + ": fuel", before[12] + Math.min(0, effects[12][action]), Pet.statOf(12));
    }

    private static int[] stats() {
        return (int[]) Pet.stats.clone();
    }

    @Test
    public void eachCareActionRunsItsAnimationThenItsEffect() {
        Pet pet = freePet();
        int[][] effects = pet.effects;
        assertEffect("feed", care(FEED, 13), 2, 0);
        assertEffect("bathe", care(BATHE, 4), 7, 0);
        assertEffect("hug", care(HUG, 6), 9, 0);
        assertEffect("groom", care(GROOM, 9), 10, 0);
        assertEffect("walk", care(WALK, 17), 5, 0);

        int[] before = care(TRAIN, 14);
        if (game().gameView.getRenderer().isTrainingSuccessful()) {
            assertEffect("training", before, 3, 0);
        } else {
            assertArrayEquals("a failed training", before, stats());
        }

        // A heal takes the medicine; a failed one (GameScreen.healSucceeded) first loses what row 11
        // gives, so its health ends where it was.
        before = care(HEAL, 15);
        assertEffect("heal", before, 4, GameScreen.healSucceeded ? 0 : -effects[11][4]);
        assertEquals(before[14] - 1, Pet.statOf(14));

        // The right soft key ends a walk early: no effect.
        careMenu(WALK);
        before = fill();
        press(FIRE);
        await("the walk", petMode(4));
        press(SOFT_RIGHT);
        await("the pet", petMode(0));
        assertFalse(GameScreen.walkCompleted);
        assertArrayEquals("a walk ended early", before, stats());

        // The item (the light off): its effect, then the pet idles until the light is on again.
        assertEffect("use item", care(USE, 10), 8, 0);
        assertFalse(pet.isEnabled());
        free();
        pressUntil(FIRE, menu(6, 12));               // the menu of the idle pet, its item 3 the item again
        moveTo(3);
        press(FIRE);
        await("the light on", new Condition() {
            public boolean holds() {
                return game().gameView.getState().isEnabled() && menu(6, 12).holds();
            }
        });
        pressUntil(SOFT_RIGHT, petMode(0));

        // Sleep needs the shop's wife: the offer (track 18), paid, then the pet sleeps and gets a slot.
        careMenu(SLEEP);
        press(FIRE);
        await("the offer", track(18));
        ImplFactory.registerGCF("sms", PAID);
        try {
            pressUntil(FIRE, track(24));
        } finally {
            ImplFactory.unregistedGCF("sms", PAID);
        }
        before = fill();
        run(11);
        assertEffect("sleep", before, 6, 0);
        assertEquals(before[16] + 1, Pet.statOf(16));

        // A pet that is not tired (Pet.canPerform(6) == 5) sleeps badly: twice row 11 lost, and
        // its rest overflows to its upper limit plus the overflow delta, which health takes too.
        int[] rest = ((int[][]) field(Pet.class, pet, "limits"))[6];
        careMenu(SLEEP);
        before = fill();
        Pet.stats[6] = rest[1];
        assertEquals(5, pet.canPerform(6));
        run(12);
        assertEquals(rest[1] + rest[2], Pet.statOf(6));
        assertEquals(before[11] - 2 * effects[11][6] + rest[2], Pet.statOf(11));
        assertEquals(before[16], Pet.statOf(16));
    }

    /** With stat {@code stat} at 0, care item {@code item} shows track {@code track} and changes nothing. */
    private static void assertRefused(int item, int stat, int track) {
        careMenu(item);
        int[] before = fill();
        Pet.stats[stat] = 0;
        before[stat] = 0;
        pressUntil(FIRE, track(track));
        assertArrayEquals(before, stats());
        pressUntil(FIRE, petMode(0));
    }

    @Test
    public void refusalsShowTheirScreensAndChangeNothing() {
        freePet();
        // No fuel (Pet.canPerform(1) == 1): the treat is refused (track 20).
        assertRefused(0, 12, 20);
        // One carrot is enough: the treat runs (state 2) and takes it.
        careMenu(0);
        Pet.stats[12] = 1;
        run(2);
        assertEquals(0, Pet.statOf(12));

        // No medicine: the heal is refused (track 31).
        assertRefused(HEAL, 14, 31);

        // No things (stat 16): nothing to release (track 21).
        careMenu(11);
        Pet.stats[16] = 0;
        pressUntil(FIRE, track(21));
        pressUntil(FIRE, petMode(0));
    }
}
