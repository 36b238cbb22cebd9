/*
 * Opens the options screen (menu item 1, track 11) and changes the volume, vibration, music and
 * language, checking each row's label. It then overwrites the volume and vibration in memory and
 * invokes the private loadSettings by reflection. The values that come back show that what the
 * options set was stored and can be read again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Job 9: volume, vibration, music and language options; the settings saved and loaded again. */
public class OptionsTest extends GameHarness {

    private static int volume() {
        return ((Byte) field(GameController.class, null, "volumeLevel")).intValue();
    }

    @Test
    public void theOptionsChangeAndAreSavedAndLoadedAgain() throws Exception {
        startNewPet();
        openFromMenu(1, 11);
        // The volume moves 20 a step: 60, then RIGHT gives 80, and LEFT twice gives 40, which its
        // label shows as 40 / 20 = 2.
        assertEquals(60, volume());
        press(RIGHT);
        assertEquals(80, volume());
        press(LEFT);
        press(LEFT);
        assertEquals(40, volume());
        assertEquals(text(9) + ": 2", label(11));
        // Held, the key repeats its command every 200 ms (GameController.handleCommand).
        MainCanvas canvas = (MainCanvas) MainCanvas.getCanvas();
        // Held for 300 ms, RIGHT acts at the press and again at 200 ms, so 40 goes to 60 and then
        // to 80.
        canvas.keyPressed(RIGHT);
        frames(300);
        canvas.keyReleased(RIGHT);
        frames(100);
        assertEquals(80, volume());

        moveTo(1);
        press(FIRE);
        assertFalse(MainCanvas.isVibrateEnabled());
        assertEquals(text(10) + ": " + text(11), label(12));

        moveTo(2);
        assertTrue(GameController.isMusicOn());
        press(FIRE);
        assertFalse(GameController.isMusicOn());
        assertEquals(text(46) + ": " + text(11), label(16));

        moveTo(5);
        press(FIRE);
        assertEquals("English", text(0));
        pressUntil(SOFT_RIGHT, track(4));

        // What the next start reads (GameController.loadSettings at load step 4) is what was saved.
        java.lang.reflect.Field vol = GameController.class.getDeclaredField("volumeLevel");
        // Setting 100 and vibration on just before loading makes the 80 and off that follow
        // provable only as values read back from storage.
        vol.setAccessible(true);
        vol.setByte(null, (byte) 100);
        MainCanvas.setVibrateEnabled(true);
        Method load = GameController.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        assertEquals(Boolean.TRUE, load.invoke(game()));
        assertEquals(80, volume());
        assertFalse(MainCanvas.isVibrateEnabled());
        assertFalse(GameController.isMusicOn());
        assertEquals(1, ((Integer) field(GameController.class, game(), "lastChoice")).intValue());
    }
}
