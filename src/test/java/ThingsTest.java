import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 6: a good sleep makes room for a thing, which starts on a later turn; it shows on the things
 * screen (RabbitGame mode 8) and is released there with a carrot, but not without one.
 */
public class ThingsTest extends GameHarness {

    private static Condition pixelIs(final int x, final int y, final int rgb) {
        return new Condition() {
            public boolean holds() {
                return pixel(x, y) == rgb;
            }

            public String toString() {
                return "colour " + Integer.toHexString(rgb) + " at " + x + "," + y + " (now "
                        + Integer.toHexString(pixel(x, y)) + ")";
            }
        };
    }

    /** RabbitGame mode 0 with the pet's keys free: no slide, stats refresh or message waiting. */
    private static final Condition PET_FREE = new Condition() {
        public boolean holds() {
            return petMode(0).holds() && !GameScreen.refreshPending
                    && game().gameView.getRenderer().deferredMessages.isEmpty();
        }

        public String toString() {
            return "the pet screen";
        }
    };

    private static final Condition CARE_MENU = new Condition() {
        public boolean holds() {
            return track(6).holds() && RabbitGame.mode == 12;
        }

        public String toString() {
            return "the care menu";
        }
    };

    /** Runs care item {@code item} (track 6) from the pet screen; returns once mode 5 applied it. */
    private static void care(int item) {
        await("the pet screen", PET_FREE);
        final int turn = turns();
        pressUntil(FIRE, CARE_MENU);
        moveTo(item);
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return RabbitGame.mode >= 3 && RabbitGame.mode <= 5 || turns() != turn;
            }
        });
        await("the action", new Condition() {
            public boolean holds() {
                return turns() != turn && RabbitGame.mode != 5;
            }
        });
    }

    @Test
    public void thingsStartShowAndAreReleasedWithACarrot() {
        startNewPet();
        RabbitGame.turnOffSound();                      // the shop's wife: the pet may sleep
        Pet.stats[6] = 5;                               // tired: a good sleep

        care(10);
        assertEquals(1, Pet.statOf(16));
        assertEquals(-1, pet().getSlot(0)[1]);          // its slot is free
        assertEquals(0, pet().getSlotCount());

        // Every second turn a free slot starts with a chance (spawnRules); treats (item 0) pass turns.
        for (int i = 0; i < 12 && pet().getSlotCount() == 0; i++) {
            care(0);
        }
        assertEquals(1, pet().getSlotCount());
        assertEquals(0, pet().getSlot(0)[1]);

        // The care menu opens on its things item; the things screen shows the growing thing.
        await("the pet screen", PET_FREE);
        pressUntil(FIRE, CARE_MENU);
        assertTrue(selected(11).holds());
        pressUntil(FIRE, petMode(8));
        await("the growing thing", pixelIs(16, 97, 0x90C060));

        // Without carrots fire releases nothing; with one it frees the slot for a carrot.
        Pet.addFuel(-Pet.statOf(12));
        press(FIRE);
        assertEquals(1, pet().getSlotCount());
        assertEquals(0, pet().getSlot(0)[1]);
        Pet.addFuel(3);
        press(FIRE);
        await("the release", new Condition() {
            public boolean holds() {
                return pet().getSlotCount() == 0;
            }
        });
        assertEquals(-1, pet().getSlot(0)[1]);
        assertEquals(1, Pet.statOf(16));
        assertEquals(2, Pet.statOf(12));
        await("the free slot", pixelIs(16, 97, 0xE0F0E0));

        pressUntil(SOFT_RIGHT, petMode(0));
    }
}
