/*
 * Stand-in for the phone's PIM API (JSR 75), which MicroEmulator lacks: the entry point to the
 * phone's contact list. Only the members that the game calls. The one contact list it offers is
 * ContactFile, read from the file that the system property klulik.contacts names.
 */
package javax.microedition.pim;

public abstract class PIM {
    public static final int CONTACT_LIST = 1;

    public static final int READ_ONLY = 1;

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new ContactFile();
        }
        return instance;
    }

    public abstract String[] listPIMLists(int type);

    public abstract PIMList openPIMList(int type, int mode, String name) throws PIMException;
}
