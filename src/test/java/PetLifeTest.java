import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 3: the living pet. While the game runs, each step of the pet's time (settings row 12) lowers
 * the need the pet asks for in its bubble, with a floating text where it goes below zero; the time
 * the game was off (from the save time in the record "rgs") costs fuel (settings rows 6 and 7) and,
 * when the fuel runs out, a part of the health (row 8).
 */
public class PetLifeTest extends GameHarness {

    private static void set(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int setting(int row) {
        return ((int[][]) field(Pet.class, game().gameView.getState(), "settings"))[row][0];
    }

    private static int overlay() {
        return ((Integer) field(GameScreen.class, game().gameView.getRenderer(), "overlay")).intValue();
    }

    /**
     * Every need at 5 (between its limits 2 and 10), the given health and fuel, a pet that asks for
     * nothing, and the pet's time step just taken.
     */
    private static void needs(Pet pet, int health, int fuel) {
        set(pet, "lastTickTime", new Long(System.currentTimeMillis()));
        for (int i = 0; i <= 10; i++) {
            Pet.stats[i] = 5;
        }
        Pet.stats[11] = Pet.stats[20] = health;
        Pet.stats[12] = fuel;
        set(pet, "selected", new Integer(-1));
    }

    /** A floating text of this kind and value is on the pet screen. */
    private static Condition floating(final int kind, final int value) {
        return new Condition() {
            public boolean holds() {
                Vector texts = (Vector) ((Vector) field(GameScreen.class, game().gameView.getRenderer(), "texts")).clone();
                for (int i = 0; i < texts.size(); i++) {
                    FloatingText t = (FloatingText) texts.elementAt(i);
                    if (t.kind == kind && t.value == value) {
                        return true;
                    }
                }
                return false;
            }

            public String toString() {
                return "a floating text " + value + " of kind " + kind;
            }
        };
    }

    private static Condition stat(final int i, final int value) {
        return new Condition() {
            public boolean holds() {
                return Pet.statOf(i) == value;
            }

            public String toString() {
                return "stat " + i + " at " + value + " (now " + Pet.statOf(i) + ")";
            }
        };
    }

    /**
     * Saves the pet (RabbitGame.saveStateToRms), moves the record's save time back by
     * {@code seconds}, and starts the game's view again from the record, as load step 7 does.
     */
    private static void restartAfter(long seconds) throws Exception {
        game().gameView.saveStateToRms();
        RecordStore store = RecordStore.openRecordStore("rgs", false);
        byte[] record = store.getRecord(1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        in.readUTF();
        in.skipBytes(4 * in.readInt() + 4);         // the stats, the mood
        int slots = in.readInt();
        in.skipBytes(4 + 4 * slots);                // the slots used, the slots
        in.skipBytes(4 * in.readInt());             // the counters
        int at = record.length - in.available();
        long saved = in.readLong() - seconds * 1000L;
        for (int i = 0; i < 8; i++) {
            record[at + i] = (byte) (saved >>> (56 - 8 * i));
        }
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
        game().gameView = new RabbitGame(KlulikMidlet.getMidlet(), game());
    }

    @Test
    public void theAskedForNeedDropsAsThePetsTimePasses() {
        final Pet pet = freePet();
        needs(pet, 50, 20);
        Pet.stats[2] = 0;                            // hungry: at its lower limit
        await("the pet to ask for food", new Condition() {
            public boolean holds() {
                return pet.getSelected() == 2;
            }
        });
        press(SOFT_LEFT);                            // the bubble comes at once (resetTimers)
        await("the food bubble", new Condition() {
            public boolean holds() {
                return overlay() == 25;
            }
        });

        set(pet, "lastTickTime", new Long(System.currentTimeMillis() - setting(12) * 1000L));
        await("a step of the pet's time", stat(2, -1));
        assertEquals(49, Pet.statOf(11));            // a need below zero costs health
        await("its text", floating(2, -1));

        await("an idle animation", new Condition() {
            public boolean holds() {
                return overlay() >= 3 && overlay() <= 12;
            }
        });
    }

    @Test
    public void theTimeTheGameWasOffCostsFuelAndHealthWithoutIt() throws Exception {
        freePet();
        long away = 10 * 3600;
        int fuelUsed = (int) (1 + (away - setting(6) * 3600L) / (setting(7) * 3600L));

        needs(game().gameView.getState(), 60, fuelUsed + 1);
        restartAfter(away);
        await("the fuel used while away", stat(12, 1));
        await("its text", floating(1, -fuelUsed));
        int health = Pet.statOf(11);                 // after what the time away does besides

        needs(game().gameView.getState(), 60, fuelUsed - 1);
        restartAfter(away);
        await("the fuel gone", stat(12, 0));
        assertEquals(health - health * setting(8) / 100, Pet.statOf(11));
    }

    /**
     * The pet's frames are drawn at the offsets of their sheet. In a format-4 sheet each tile and
     * cell offset is 12 bits in three bytes; a low byte of 0x80 or more stays positive.
     */
    @Test
    public void aFormatFourSheetKeepsItsOffsets() throws Exception {
        start();
        File sai = new File("target/test-classes/f4.sai");
        FileOutputStream out = new FileOutputStream(sai);
        out.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 4,
            1, 0, 0x11, (byte) 0xC8, (byte) 0x90,                 // a tile of image 0 at X 0x1C8, Y 0x190
            0, 0, 0, 0, 1, 4,
            1, 0, 0, 0x00, (byte) 0xC8, (byte) 0x80,              // a cell of frame 0 at X 200, Y 128
            0, 0, 0, 0, 0, 100});
        out.close();
        SpriteSheet sheet = new SpriteSheet(KlulikMidlet.getMidlet(), "f4.sai", "ld.sgs", 240, 320, 0, null, false);
        sai.delete();
        assertEquals(0x1C8, ((short[][]) field(SpriteSheet.class, sheet, "offsetX"))[0][0]);
        assertEquals(0x190, ((short[][]) field(SpriteSheet.class, sheet, "offsetY"))[0][0]);
        assertEquals(200, sheet.cellOffsetX[0][0]);
        assertEquals(128, ((short[][]) field(SpriteSheet.class, sheet, "cellOffsetY"))[0][0]);
    }
}
