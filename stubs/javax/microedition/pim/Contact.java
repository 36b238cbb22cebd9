/*
 * Stand-in for the phone's PIM API (JSR 75), which MicroEmulator lacks.
 * Only the members that the game calls. See README, "Stand-ins".
 */
package javax.microedition.pim;

public interface Contact {
    int FORMATTED_NAME = 105;

    int TEL = 115;

    String getString(int field, int index);
}
