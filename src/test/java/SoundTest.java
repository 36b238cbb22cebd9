import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 17: GameState plays the game's sounds by index, loops music, follows the volume and stops. */
public class SoundTest extends GameHarness {

    private static Player player() {
        return (Player) field(GameState.class, null, "player");
    }

    @Test
    public void playsLoopsFollowsTheVolumeAndStops() {
        start();
        assertEquals(13, ((Integer) field(GameState.class, null, "resourceCount")).intValue());
        GameState.setVolume((byte) 60);
        GameState.play(0, true);
        Player music = player();
        assertEquals(Player.STARTED, music.getState());
        assertEquals(Boolean.TRUE, field(GameState.class, null, "looping"));
        // The same sound again goes on playing.
        GameState.play(0, true);
        assertSame(music, player());

        // Volume 0 stops the sound, and nothing plays until the volume is up again.
        GameState.setVolume((byte) 0);
        assertNull(player());
        GameState.play(1, false);
        assertNull(player());

        // MicroEmulator has no AMR player: the effect is skipped quietly.
        GameState.setVolume((byte) 60);
        GameState.play(7, false);
        assertNull(player());

        GameState.play(4, false);
        assertTrue(player() != null);
        GameState.stop();
        assertNull(player());
        assertEquals(-1, ((Integer) field(GameState.class, null, "currentIndex")).intValue());
    }
}
