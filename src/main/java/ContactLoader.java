/*
 * Reads the device's first contact list read-only on whatever thread runs it, collecting up to 500
 * pairs of upper-cased name and phone number. The pairs are Shell-sorted by name and copied into
 * Platform.table, and the count is passed to Platform.setCounter. Any failure, including a device
 * without PIM support, leaves the table null and the counter at -1. Platform.ready is set last,
 * after table and counter are final, so other code can poll that flag.
 */
import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

final class ContactLoader implements Runnable {
    public final void run() {
        int count = 0;
        // Cleared first so a table from an earlier run is not left in place while this run is
        // still filling records.
        Platform.table = null;
        String[][] records = new String[500][];

        try {
            // Throws ClassNotFoundException when the PIM optional package is absent, which the
            // outer handler turns into a counter of -1.
            Class.forName("javax.microedition.pim.PIM");
            String[] listNames = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
            PIMList contactList = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, listNames[0]);

            try {
                // count grows only after an entry is filled, so a 501st contact overflows records
                // and the caught exception ends the loop with count at 500.
                for (Enumeration e = contactList.items(); e.hasMoreElements(); ++count) {
                    Contact contact = (Contact) e.nextElement();
                    records[count] = new String[2];
                    try {
                        records[count][0] = contact.getString(Contact.FORMATTED_NAME, 0).toUpperCase();
                    } catch (Exception ex) {
                        records[count][0] = "---------";
                    }
                    try {
                        records[count][1] = contact.getString(Contact.TEL, 0);
                    } catch (Exception ex) {
                        records[count][1] = "---------";
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            } finally {
                try { contactList.close(); } catch (Exception e) {}
            }

            if (count > 0) {
                Platform.table = new String[count][];
                Platform.setCounter(count);

                // Shell sort by upper-cased name
                int gap;
                // Gaps halve from count/2 down to 1: for count 10 they run 5, 2, 1, and the final
                // gap-1 pass is a plain insertion sort that leaves the rows fully ordered.
                for (gap = count / 2; gap > 0; gap = gap == 2 ? 1 : gap / 2) {
                    for (int index = gap; index < count; ++index) {
                        int origin = index;
                        String[] current = records[index];
                        while (origin >= gap && current[0].compareTo(records[origin - gap][0]) < 0) {
                            records[origin] = records[origin - gap];
                            origin -= gap;
                        }
                        records[origin] = current;
                    }
                }

                for (int i = 0; i < count; ++i) {
                    Platform.table[i] = records[i];
                }
            }
        } catch (ClassNotFoundException e) {
            Platform.table = null;
            Platform.setCounter(-1);
        } catch (Exception e) {
            Platform.table = null;
            Platform.setCounter(-1);
        }

        Platform.ready = true;
    }
}
