import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: the help and about texts scroll; the about text expands /b /a /v. */
public class TextScreensTest extends GameHarness {

    private static int scroll() {
        return ((Integer) field(TextView.class, GameController.menuScreen.getView(), "scrollPos")).intValue();
    }

    @Test
    public void helpScrollsAndAboutNamesDeviceGameAndVersion() {
        startNewPet();
        openFromMenu(6, 5);
        assertEquals(1, GameController.menuScreen.getCurrent().getState());
        assertEquals(0, scroll());
        press(DOWN);
        int down = scroll();
        assertTrue(down < 0);
        press(UP);
        assertTrue(scroll() > down);

        pressUntil(SOFT_RIGHT, track(4));
        moveTo(7);
        pressUntil(FIRE, track(7));
        String about = GameController.menuScreen.getLabel(10);
        assertTrue(about, about.indexOf(MainCanvas.getDeviceName()) >= 0);
        assertTrue(about, about.indexOf("Klulik") >= 0);
        assertTrue(about, about.indexOf("1.0.0") >= 0);
        assertFalse(about, about.indexOf('/') >= 0);
    }
}
