import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the minigame from the menu (command 26, RabbitGame mode 10) to its end and back to the pet. */
public class MinigameTest extends GameHarness {

    private static Object minigame(String name) {
        return field(Minigame.class, game().gameView.minigame, name);
    }

    private static int number(String name) {
        return ((Integer) minigame(name)).intValue();
    }

    /** RabbitGame's mode, with the menu track when given (-1: any), and no slide running. */
    private static Condition mode(final int mode, final int track) {
        return new Condition() {
            public boolean holds() {
                return RabbitGame.mode == mode && GameController.moveDirection == 0
                        && (track < 0 || GameController.menuScreen.currentIndex() == track);
            }

            public String toString() {
                return "mode " + mode + " on track " + track + " (now mode " + RabbitGame.mode + " on track "
                        + GameController.menuScreen.currentIndex() + ")";
            }
        };
    }

    private static final Condition ITEM_4 = new Condition() {
        public boolean holds() {
            return MenuPanel.getSelected() == 4;
        }
    };

    /** From the pet: the care menu, its item 4 (the minigame), its screen (track 8), the round. */
    private static void startRound() {
        pressUntil(SOFT_RIGHT, mode(1, 4));
        pressUntil(DOWN, ITEM_4);
        pressUntil(FIRE, track(8));
        pressUntil(FIRE, mode(10, -1));
        assertEquals(0, number("phase"));
    }

    @Test
    public void aRoundFromTheMenuEndsAndItsResultReachesThePet() {
        start();
        RabbitGame.gameOver = false;                     // hints off (the hints option)
        pressUntil(FIRE, track(3));                      // a new pet with the default name
        pressUntil(SOFT_LEFT, gameState(4));
        startRound();

        // The rabbit answers the keys.
        int x = number("rabbitX");
        MainCanvas canvas = (MainCanvas) MainCanvas.getCanvas();
        canvas.keyPressed(LEFT);
        frames(300);
        canvas.keyReleased(LEFT);
        assertTrue(number("rabbitX") < x);

        // The round runs to its end: 15 things, one every 800 ms, each falling for about 3 s.
        long end = System.currentTimeMillis() + 30000;
        while (number("phase") == 0 && System.currentTimeMillis() < end) {
            frames(50);
        }
        assertEquals(1, number("phase"));
        boolean won = ((Boolean) minigame("won")).booleanValue();
        int carrots = number("carrots"), rubbers = number("rubbers");
        int fuel = Pet.statOf(12), kills = Pet.statOf(15), health = Pet.statOf(11);

        press(FIRE);                                     // back to the pet, with the result
        await("the pet", mode(0, -1));
        assertEquals(3, number("phase"));
        if (won) {
            assertEquals(fuel + carrots / 5, Pet.statOf(12));
            assertEquals(kills + rubbers, Pet.statOf(15));
        } else {
            assertEquals(health - 10, Pet.statOf(11));
        }

        // The right soft key leaves a round for the care menu, on the minigame's item.
        startRound();
        press(SOFT_RIGHT);
        await("the care menu", mode(1, 4));
        assertTrue(ITEM_4.holds());
        assertEquals(3, number("phase"));
    }
}
