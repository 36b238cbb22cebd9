import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;

import org.junit.Test;

/** Job 15: exit from the menu saves the pet (record store "rgs") and the settings; a restart reads them. */
public class PersistenceTest extends GameHarness {

    @Test
    public void thePetAndItsNameComeBackAfterExit() throws Exception {
        startNewPet();
        Pet.addFuel(5);
        Pet.addHealth(-7);
        int fuel = Pet.statOf(12);
        int health = Pet.statOf(11);
        Object born = field(Pet.class, game().gameView.getState(), "startTime");
        openMenu();
        moveTo(8);
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return !MainCanvas.running;
            }
        });

        // The next start: GameController.loadSettings (load step 4) and a new RabbitGame (step 7).
        RabbitGame.setPetName("");
        Pet.addFuel(-fuel);
        Method loadSettings = GameController.class.getDeclaredMethod("loadSettings");
        loadSettings.setAccessible(true);
        assertEquals(Boolean.TRUE, loadSettings.invoke(game()));
        assertEquals("KLULIK", RabbitGame.getPetName());
        assertFalse(RabbitGame.gameOver);
        RabbitGame restarted = new RabbitGame(KlulikMidlet.getMidlet(), game());
        assertEquals(fuel, Pet.statOf(12));
        assertEquals(health, Pet.statOf(11));
        assertEquals(born, field(Pet.class, restarted.getState(), "startTime"));
    }
}
