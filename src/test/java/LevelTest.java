import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: level up at full health (the levelUp sound), death below zero health, revive with fuel. */
public class LevelTest extends GameHarness {

    /** RabbitGame mode 0 with the pet's keys free: no slide, stats refresh, message waiting or level-up. */
    private static final Condition PET_FREE = new Condition() {
        public boolean holds() {
            GameScreen r = game().gameView.getRenderer();
            return petMode(0).holds() && !GameScreen.refreshPending && r.deferredMessages.isEmpty() && !r.needsOverlay();
        }

        public String toString() {
            return "the pet screen";
        }
    };

    /** An action's animation has started (RabbitGame modes 3 to 5). */
    private static final Condition ACTING = new Condition() {
        public boolean holds() {
            return RabbitGame.mode >= 3 && RabbitGame.mode <= 5;
        }

        public String toString() {
            return "an action";
        }
    };

    /** Feeds the pet from the care menu (track 6, item 2); returns once RabbitGame mode 5 applied it. */
    private static void feed() {
        await("the pet screen", PET_FREE);
        final int turn = turns();
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return track(6).holds() && RabbitGame.mode == 12;
            }
        });
        moveTo(2);
        pressUntil(FIRE, ACTING);
        await("the feeding", new Condition() {
            public boolean holds() {
                return turns() != turn && RabbitGame.mode != 5;
            }
        });
    }

    /** Fire on the dead pet's screen: one revive (RabbitGame.triggerEvent), until mode 5 applied it. */
    private static void revive() {
        await("the dead pet's screen", PET_FREE);
        final int mood = pet().getMood();
        pressUntil(FIRE, ACTING);
        await("the revive", new Condition() {
            public boolean holds() {
                return pet().getMood() != mood && RabbitGame.mode != 5;
            }
        });
    }

    @Test
    public void levelUpDeathAndRevive() throws Exception {
        startNewPet();
        int level = Pet.statOf(13);

        // Feeding (+5 health) at 96 health reaches 100: the next level, health from the start.
        Pet.addHealth(96 - Pet.statOf(11));
        feed();
        assertEquals(level + 1, Pet.statOf(13));
        assertEquals(50, Pet.statOf(11));
        assertEquals(4, ((Integer) field(GameState.class, null, "currentIndex")).intValue());   // levelUp
        assertEquals(GameScreen.thresholdSprites[1], game().gameView.getRenderer().tileIndex);

        // Food past its limit costs 3 health: from 1 health the pet dies and loses the level.
        Pet.addHealth(1 - Pet.statOf(11));
        feed();
        assertEquals(-100, pet().getMood());
        assertEquals(0, Pet.statOf(11));
        assertEquals(level, Pet.statOf(13));

        // Each revive costs a carrot and adds 10; the pet lives again at 0.
        java.lang.reflect.Field mood = Pet.class.getDeclaredField("mood");
        mood.setAccessible(true);
        mood.setInt(pet(), -20);
        Pet.addFuel(1 - Pet.statOf(12));
        revive();
        assertEquals(-10, pet().getMood());
        assertEquals(0, Pet.statOf(12));

        await("the dead pet's screen", PET_FREE);
        pressUntil(FIRE, track(20));                    // no carrots: refused
        assertEquals(-10, pet().getMood());
        pressUntil(FIRE, petMode(0));

        Pet.addFuel(1);
        revive();
        assertEquals(0, pet().getMood());
        assertEquals(50, Pet.statOf(11));
        assertEquals(0, Pet.statOf(12));
        assertEquals(5, Pet.statOf(2));                 // food (7 after the last feeding) starts again
    }
}
