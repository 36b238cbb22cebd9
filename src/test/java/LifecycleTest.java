/*
 * Drives the midlet through pauseApp, startApp and destroyApp and checks the static state they
 * share between the canvas, the controller and the music. Music index 0 is started first so that
 * the pause has a player to stop. After startApp the game runs on, but the music only comes back
 * at the next key press. "rgs" is deleted before destroyApp, so the one record found afterwards
 * can only come from that save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 14: pause and resume (pauseApp/startApp) with the music back at the next key; destroyApp
 * saves the pet and the settings.
 */
public class LifecycleTest extends GameHarness {

    /**
     * GameState's static player is read by reflection; null means no music player exists at that
     * moment.
     */
    private static Player player() {
        return (Player) field(GameState.class, null, "player");
    }

    @Test
    public void pauseResumeAndDestroySave() throws Exception {
        startNewPet();
        KlulikMidlet midlet = KlulikMidlet.getMidlet();
        GameState.play(0, true);

        midlet.pauseApp();
        assertFalse(MainCanvas.resumed);
        assertEquals(Boolean.TRUE, field(GameController.class, null, "paused"));
        assertNull(player());
        // The index played before the pause stays pending (0) while no player exists; once the
        // music has started again it becomes -1.
        assertEquals(0, GameState.pendingIndex);

        midlet.startApp();
        assertTrue(MainCanvas.resumed);
        await("the game to go on", new Condition() {
            public boolean holds() {
                return Boolean.FALSE.equals(field(GameController.class, null, "paused"));
            }
        });
        // Resuming alone does not recreate the player; the key press below is what starts the
        // music.
        assertNull(player());
        press(SOFT_LEFT);
        await("the music", new Condition() {
            public boolean holds() {
                return player() != null && player().getState() == Player.STARTED;
            }
        });
        assertEquals(-1, GameState.pendingIndex);

        RecordStore.deleteRecordStore("rgs");
        midlet.destroyApp(true);
        assertFalse(MainCanvas.running);
        assertNull(player());
        assertEquals(1, RecordStore.openRecordStore("rgs", false).getNumRecords());
        assertTrue(MainCanvas.loadRecord("Settings") != null);
    }
}
