/*
 * SKELETON stand-in for the phone's PIM API (JSR 75): to be written.
 */
package javax.microedition.pim;

public abstract class PIM {
    public static PIM getInstance() { return null; }
    public abstract String[] listPIMLists(int type);
    public abstract PIMList openPIMList(int type, int mode, String name) throws PIMException;
}
