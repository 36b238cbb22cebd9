import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: multi-tap input on the name screen, with delete; the name is kept and shown. */
public class NameTest extends GameHarness {

    private static String typed() {
        return GameController.overlayView.getText();
    }

    @Test
    public void multiTapDeleteAndConfirmKeepTheName() {
        start();
        pressUntil(FIRE, track(3));
        assertEquals(game().font.getText(19), typed());
        // The right soft key deletes, one letter a press.
        while (typed().length() > 0) {
            press(SOFT_RIGHT);
        }
        // Two quick taps of 2 give B; after a pause, 6 three times gives O; then 2, 2 again.
        press(50);
        press(50);
        frames(600);
        press(54);
        press(54);
        press(54);
        frames(600);
        press(50);
        press(50);
        assertEquals("BOB", typed());

        pressUntil(SOFT_LEFT, gameState(4));
        assertEquals("BOB", RabbitGame.getPetName());
        FontRenderer texts = game().font;
        assertEquals(texts.getText(50) + "BOB" + texts.getText(51), GameController.menuScreen.getLabel(17));
        assertEquals(texts.getText(47) + "BOB", GameController.menuScreen.getLabel(15));
    }
}
