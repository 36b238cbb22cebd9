import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 16: an optional k.txt beside the classes overrides the soft keys and the directions. */
public class KeysTest extends GameHarness {

    private static final File KEYS = new File("target/test-classes/k.txt");

    @BeforeClass
    public static void writeKeys() throws Exception {
        FileOutputStream out = new FileOutputStream(KEYS);
        // left soft, right soft, left, right, up, down, fire: MicroEmulator's arrow and select keys
        out.write("-6 -7\r\n-3 -4 -1 -2 -5\n".getBytes("US-ASCII"));
        out.close();
    }

    @AfterClass
    public static void removeKeys() {
        KEYS.delete();
    }

    @Test
    public void theArrowKeysOfKtxtMoveAndSelect() {
        startNewPet();
        assertEquals(-3, MainCanvas.getConfiguredKeyCode(1));
        assertEquals(-5, MainCanvas.getConfiguredKeyCode(5));
        pressUntil(SOFT_RIGHT, track(4));
        press(-2);
        assertEquals(1, MenuPanel.getSelected());
        press(-1);
        assertEquals(0, MenuPanel.getSelected());
        press(-2);
        press(-5);
        await("the options", track(11));
    }
}
