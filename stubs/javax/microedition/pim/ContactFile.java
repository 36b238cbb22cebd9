/*
 * Stand-in for the phone's contact list (JSR 75), which MicroEmulator lacks: the one contact list
 * of this machine, read from the UTF-8 file that the system property klulik.contacts names, one
 * contact a line as "name;phone" (blank lines skipped, the phone may be left out). Without the
 * property or the file the list is empty. Read-only: each items() reads the file again.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

final class ContactFile extends PIM implements PIMList {
    static final String NAME = "Contacts";

    public String[] listPIMLists(int type) {
        return type == CONTACT_LIST ? new String[] { NAME } : new String[0];
    }

    public PIMList openPIMList(int type, int mode, String name) throws PIMException {
        if (type != CONTACT_LIST || !NAME.equals(name)) {
            throw new PIMException("no such list: " + name);
        }
        return this;
    }

    public Enumeration items() throws PIMException {
        Vector contacts = new Vector();
        String path = System.getProperty("klulik.contacts");
        if (path == null || !new File(path).isFile()) {
            return contacts.elements();
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    int sep = line.indexOf(';');
                    contacts.addElement(sep < 0 ? new Entry(line.trim(), "")
                            : new Entry(line.substring(0, sep).trim(), line.substring(sep + 1).trim()));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read " + path + ": " + e.getMessage());
        }
        return contacts.elements();
    }

    /** Nothing stays open: items() closes the file it reads. */
    public void close() {
    }

    /** One contact: its formatted name and one phone number; an empty one is no value. */
    static final class Entry implements Contact {
        private final String name, phone;

        Entry(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }

        public String getString(int field, int index) {
            String value;
            if (field == FORMATTED_NAME) {
                value = name;
            } else if (field == TEL) {
                value = phone;
            } else {
                throw new IllegalArgumentException("field not supported: " + field);
            }
            if (index != 0 || value.length() == 0) {
                throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
            }
            return value;
        }
    }
}
