/*
 * Stand-in for the phone's PIM API (JSR 75), which MicroEmulator lacks.
 * Only the members that the game calls. See README, "Stand-ins".
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
