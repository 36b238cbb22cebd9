import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 7: '*' on the pet screen opens the info panel (track 17, MenuPanel state 7: the pet's age,
 * level and stats), its left soft key the list (track 19, state 8); an idle pet's panel is track 34.
 */
public class InfoTest extends GameHarness {

    private static final int STAR = 42;

    /** Makes the pet {@code seconds} old. */
    private static void age(long seconds) throws Exception {
        java.lang.reflect.Field born = Pet.class.getDeclaredField("startTime");
        born.setAccessible(true);
        born.setLong(pet(), System.currentTimeMillis() - seconds * 1000L);
    }

    /** The age text that the open panel last drew (Pet.formatElapsed keeps it). */
    private static Condition ageShown(final String age) {
        return new Condition() {
            public boolean holds() {
                return age.equals(field(Pet.class, pet(), "timeText"));
            }

            public String toString() {
                return "the age " + age + " (shown: " + field(Pet.class, pet(), "timeText") + ")";
            }
        };
    }

    /** Track {@code track} shows MenuPanel state {@code state} in RabbitGame mode {@code mode}. */
    private static Condition panel(final int track, final int state, final int mode) {
        return new Condition() {
            public boolean holds() {
                return track(track).holds() && GameController.menuScreen.getCurrent().getState() == state
                        && RabbitGame.mode == mode;
            }

            public String toString() {
                return "track " + track + " (state " + state + ", mode " + mode + ")";
            }
        };
    }

    /** The panel's box is drawn where the pet's room is otherwise. */
    private static final Condition BOX = new Condition() {
        public boolean holds() {
            return pixel(120, 250) == 0xFFFFF0;
        }

        public String toString() {
            return "the panel's box";
        }
    };

    @Test
    public void infoPanelShowsTheAgeAndOpensTheList() throws Exception {
        startNewPet();
        age(7500);
        pressUntil(STAR, panel(17, 7, 1));
        await("the info panel", BOX);
        await("the age in hours", ageShown("2" + text(73)));
        age(30);
        await("the age in seconds", ageShown("30" + text(71)));
        age(3 * 86400);
        await("the age in days", ageShown("3" + text(74)));

        pressUntil(SOFT_LEFT, panel(19, 8, 1));
        await("the list", BOX);
        age(125);
        await("the age in minutes", ageShown("2" + text(72)));
        pressUntil(SOFT_RIGHT, petMode(0));

        // With the light off (an idle pet) '*' opens track 34, and '*' closes it again.
        pet().setEnabled(false);
        pressUntil(STAR, panel(34, 7, 6));
        pressUntil(STAR, petMode(0));
        pet().setEnabled(true);

        // The panel opened again later, at 2 hours, shows hours, though it last showed 2 minutes.
        age(7500);
        pressUntil(STAR, panel(17, 7, 1));
        await("the info panel", BOX);
        assertEquals("2" + text(73), field(Pet.class, pet(), "timeText"));
    }
}
