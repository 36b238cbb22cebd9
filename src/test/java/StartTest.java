import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: loading screen through the load steps, the first run's language choice, then the title. */
public class StartTest extends GameHarness {

    @Test
    public void loadsThenAsksForTheLanguageThenShowsTheTitle() {
        launch();
        // The first run stops at load step 6 for the language choice (two text pages).
        await("the language choice", track(1));
        frames(100);
        Object loading = field(GameController.class, null, "loadingView");
        int step = ((Integer) field(LoadingView.class, loading, "step")).intValue();
        int steps = ((Integer) field(LoadingView.class, loading, "steps")).intValue();
        assertEquals(9, steps);
        assertEquals(7, step);
        assertEquals(2, game().font.getPages());

        pressUntil(RIGHT, new Condition() {
            public boolean holds() {
                return MenuPanel.getSelected() == 1;
            }
        });
        pressUntil(FIRE, track(2));
        // English picked: the loading went on to its end, and the title shows its caption.
        assertNull(field(GameController.class, null, "loadingView"));
        assertEquals(9, ((Integer) field(GameController.class, game(), "loadStep")).intValue());
        assertEquals(3, game().menuScreen.getCurrent().getState());
        assertEquals(game().font.getText(1), MenuPanel.caption);
        assertEquals("English", game().font.getText(0));
        assertTrue(game().gameView != null);
    }
}
