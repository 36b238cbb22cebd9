/*
 * Checks how the game fills its contact table at start: one test points the game at a written
 * contacts file and checks the sorted, upper-cased table; the other loads the game's classes apart
 * from the JVM's own copy, with PIM hidden, and checks that the loader still finishes with no
 * table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** Job 18: the game's start loads the phone's contacts through PIM; without PIM the counter is -1. */
public class ContactsTest extends GameHarness {

    @Test
    public void theStartLoadsTheContactsSortedByName() throws Exception {
        // Three entries, one "name;number" a line, out of order and in mixed case, so sorting and
        // upper-casing both show.
        File file = File.createTempFile("contacts", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write("zosia;111\nAdam;222\nmarek;333\n".getBytes("UTF-8"));
        out.close();
        // Set before start(), which launches the game only once a JVM.
        System.setProperty("klulik.contacts", file.getPath());

        start();
        await("contacts", new Condition() {
            public boolean holds() {
                return Platform.ready;
            }
        });
        assertEquals(3, Platform.getCounter());
        assertEquals("ADAM", Platform.table[0][0]);
        assertEquals("222", Platform.table[0][1]);
        assertEquals("MAREK", Platform.table[1][0]);
        assertEquals("ZOSIA", Platform.table[2][0]);
    }

    @Test
    public void withoutPimTheCounterIsMinusOne() throws Exception {
        // The game's classes again, in a loader that has no javax.microedition.pim.
        URL classes = new File("target/classes").toURI().toURL();
        // PIM classes are refused before delegation, so they cannot load.
        ClassLoader noPim = new URLClassLoader(new URL[] {classes}, null) {
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("javax.microedition.pim.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        // A second Platform with its own statics, reached only by reflection.
        final Class platform = noPim.loadClass("Platform");
        platform.getMethod("startWorker").invoke(null);
        await("the loader", new Condition() {
            public boolean holds() {
                return Boolean.TRUE.equals(field(platform, null, "ready"));
            }
        });
        Method counter = platform.getMethod("getCounter");
        // invoke boxes the int, so -1 meets an Integer.
        assertEquals(-1, counter.invoke(null));
        assertNull(field(platform, null, "table"));
    }
}
