/*
 * Full-screen game canvas that keeps nearly all of its state in static fields, so other classes
 * reach it through static calls. initGame builds the default key table, applies optional overrides
 * from the k.txt resource, creates a 320-pixel-high back buffer, initializes GameState and starts
 * the GameLoop thread. Key events become bit masks accumulated in keyState. renderScene draws the
 * current scene into the back buffer and paint copies it to the screen, centered. Pause and resume
 * flags track visibility changes. Two record store helpers save and load bytes under store names
 * prefixed by the application name.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends Canvas {
    private static MainCanvas instance = null;
    private static Canvas canvas = null;
    private static MIDlet midlet = null;
    private static Display display = null;
    private GameLoop loopThread;
    private static GameState resources;
    public static GameController scene = null;
    public static volatile boolean running = false;
    public static volatile boolean resumed = false;
    /**
     * Set by pauseGame and read through isPendingPause; clearPending is what resets it.
     */
    private static volatile boolean suspended = false;
    public static boolean hidden = false;
    private static boolean storeBusy = false;
    /**
     * While true, pauseGame does nothing and resumeGame skips its release step; markHidden sets it
     * and refreshShown clears it only when the canvas is visible.
     */
    private static boolean hideLocked = false;
    /**
     * Set on pause or resume so that the next key press raises keyJustPressed.
     */
    private static boolean wasResumed = false;
    public static long lastFrameTime = 0;
    public static int frameTime = 0;
    private static boolean initialized = false;
    private static boolean hasVibrator = false;
    private static boolean keyBound = false;
    private static boolean useNumpadMap = false;
    private static boolean useAlphaMap = false;
    private static String statusText = null;
    private static RecordStore recordStore = null;
    private static Image backBuffer = null;
    private static Graphics backGraphics = null;
    private static StringBuffer debugLog = new StringBuffer("\nDBG_SB:");
    private boolean alarmScheduled = false;
    /**
     * Bit mask of held game keys: up 1, down 2, left 4, right 8, fire 16, soft keys 64 and 128,
     * and 256, 512, 1024, 2048 and 4096 for the remaining mapped keys.
     */
    private static int keyState;
    /**
     * Slots: 1 to 5 are left, right, up, down and fire; 6 to 15 are the digits 1 to 9 and 0; 16
     * and 17 the soft keys; 18 pound; 19 star; 20 and 21 extra keys. initGame assigns no value to
     * slot 0.
     */
    private static int[] keyCodes;
    private static int lastKey;
    private static int keyMask;
    private static int releaseMask;
    private static boolean keyDirty = true;
    private static boolean keyJustPressed = false;
    private static boolean vibrateEnabled = true;
    private static String appName = null;

    public MainCanvas(MIDlet app) {
        instance = this;
        this.setFullScreenMode(true);
        canvas = this;
        midlet = app;
        display = null;
    }

    public final void initGame(Display newDisplay) {
        String symbol;
        display = newDisplay;
        initialized = false;
        hasVibrator = false;
        keyBound = false;
        useNumpadMap = true;
        useAlphaMap = true;
        keyCodes = new int[22];
        keyCodes[16] = 6;
        keyCodes[17] = 7;
        keyCodes[1] = LEFT;
        keyCodes[2] = RIGHT;
        keyCodes[3] = UP;
        keyCodes[4] = DOWN;
        keyCodes[5] = FIRE;
        keyCodes[6] = KEY_NUM1;
        keyCodes[7] = KEY_NUM2;
        keyCodes[8] = KEY_NUM3;
        keyCodes[9] = KEY_NUM4;
        keyCodes[10] = KEY_NUM5;
        keyCodes[11] = KEY_NUM6;
        keyCodes[12] = KEY_NUM7;
        keyCodes[13] = KEY_NUM8;
        keyCodes[14] = KEY_NUM9;
        keyCodes[15] = KEY_NUM0;
        keyCodes[19] = KEY_STAR;
        keyCodes[18] = KEY_POUND;
        keyCodes[20] = 0;
        keyCodes[21] = -8;
        Vector tokens = new Vector();
        int idx = 0;
        String token = "";
        String buffer = "";

    split:
        {
            // Optional key overrides: whitespace-separated tokens read from k.txt
            DataInputStream stream = new DataInputStream(midlet.getClass().getResourceAsStream("k.txt"));
            try {
                while (true) {
                    // Reads one byte at a time until readByte throws EOFException, which is the
                    // normal exit from this loop; each byte becomes one char.
                    buffer += (char) stream.readByte();
                }
            } catch (EOFException eof) {
                // A failed close skips parsing entirely and keeps the default key table.
                try { stream.close(); } catch (Exception e) { break split; }
                while (idx < buffer.length()) {
                    // Carriage returns are dropped so CRLF and LF files split alike; a space or
                    // newline ends a token, and empty tokens are discarded.
                    if (buffer.charAt(idx) == '\r') {
                        ++idx;
                        continue;
                    }
                    if (buffer.charAt(idx) == '\n' || buffer.charAt(idx) == ' ') {
                        if (token.length() > 0) tokens.addElement(token);
                        token = new String();
                        ++idx;
                        continue;
                    }
                    token += buffer.charAt(idx);
                    ++idx;
                }
                if (token.length() > 0) tokens.addElement(token);
                // Tokens fill slots 16, 17, then 1 to 5, and optionally 20 and 21. A token
                // starting with n or c keeps a built-in code instead of a number: "n n c c c c c
                // -5" gives KEY_STAR, KEY_POUND, the five Canvas constants, and -5 in slot 20. The
                // first missing or unparsable token stops parsing, keeping the slots already set.
                int sel = 0;
                try {
                    symbol = (String) tokens.elementAt(sel);
                    keyCodes[16] = (symbol.charAt(0) == 'n') ? KEY_STAR : Integer.parseInt((String) tokens.elementAt(sel));
                    ++sel;
                    symbol = (String) tokens.elementAt(sel);
                    keyCodes[17] = (symbol.charAt(0) == 'n') ? KEY_POUND : Integer.parseInt((String) tokens.elementAt(sel));
                    ++sel;
                    symbol = (String) tokens.elementAt(sel);
                    keyCodes[1] = (symbol.charAt(0) == 'c') ? LEFT : Integer.parseInt((String) tokens.elementAt(sel));
                    ++sel;
                    symbol = (String) tokens.elementAt(sel);
                    keyCodes[2] = (symbol.charAt(0) == 'c') ? RIGHT : Integer.parseInt((String) tokens.elementAt(sel));
                    ++sel;
                    symbol = (String) tokens.elementAt(sel);
                    keyCodes[3] = (symbol.charAt(0) == 'c') ? UP : Integer.parseInt((String) tokens.elementAt(sel));
                    ++sel;
                    symbol = (String) tokens.elementAt(sel);
                    keyCodes[4] = (symbol.charAt(0) == 'c') ? DOWN : Integer.parseInt((String) tokens.elementAt(sel));
                    ++sel;
                    symbol = (String) tokens.elementAt(sel);
                    keyCodes[5] = (symbol.charAt(0) == 'c') ? FIRE : Integer.parseInt((String) tokens.elementAt(sel));
                    ++sel;
                    if (tokens.size() > sel) keyCodes[20] = Integer.parseInt((String) tokens.elementAt(sel++));
                    if (tokens.size() > sel) keyCodes[21] = Integer.parseInt((String) tokens.elementAt(sel));
                } catch (Exception e) {}
            } catch (Exception readErr) {
                try { stream.close(); } catch (Exception e) {}
            } catch (Throwable fatal) {
                try {
                    stream.close();
                } catch (Exception e) {
                    break split;
                }
                throw fatal;
            }
        }

        // The buffer is 320 pixels high, matching the clip in renderScene and the centering math
        // in paint.
        backBuffer = Image.createImage(GameController.screenWidth, 320);
        backGraphics = backBuffer.getGraphics();
        resources = GameState.getInstance();
        GameState.init(midlet, 13);
        initialized = true;
        loopThread = new GameLoop(this);
        loopThread.start();
    }

    public static void renderScene() {
        if (backGraphics != null && scene != null) {
            backGraphics.translate(-backGraphics.getTranslateX(), -backGraphics.getTranslateY());
            backGraphics.setClip(0, 0, 240, 320);
            scene.paint(backGraphics);
        }
    }

    public static void logDebug(String msg) {
        debugLog.append('\n');
        debugLog.append(msg);
    }

    public final void paint(Graphics g) {
        try {
            g.setClip(0, 0, 240, 320);
            if (scene != null) {
                g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                // The black fill covers the bands above and below the buffer on screens taller
                // than 320 pixels.
                if (canvas.getHeight() > 320) {
                    g.setColor(0);
                    g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                }

                int offsetY;
                // Centers the buffer vertically: a 400-pixel canvas gives offsetY 40, while
                // shorter canvases clamp to 0 and crop the bottom. offsetX centers a buffer
                // narrower than 240 pixels.
                if ((offsetY = (canvas.getHeight() - 320) / 2) < 0) offsetY = 0;
                int offsetX = (240 - GameController.screenWidth) / 2;
                g.drawImage(backBuffer, offsetX, offsetY, 0);
            }
        } catch (Throwable t) {}
    }

    public final void scheduleAlarm(long delayMillis) {
        // Registers at most once per canvas instance and only while music is on; a failed
        // registration still leaves the flag set.
        if (!GameController.isMusicOn() || this.alarmScheduled) return;
        try {
            this.alarmScheduled = true;
            // The alarm is set for this MIDlet's class name at 86400000 ms, one day, from now.
            PushRegistry.registerAlarm(midlet.getClass().getName(), System.currentTimeMillis() + 86400000L);
        } catch (SecurityException e) {} catch (ConnectionNotFoundException e) {} catch (ClassNotFoundException e) {}
    }

    protected final void showNotify() {
        // Ignored until initGame has supplied a display, so a show event before then does not
        // resume.
        if (display != null) MainCanvas.resumeGame();
    }

    protected final void hideNotify() {
        MainCanvas.pauseGame();
    }

    public static void pauseGame() {
        // No effect unless currently resumed and not locked by markHidden, so repeated hide events
        // pause only once.
        if (!resumed || hideLocked) {
            return;
        }
        resumed = false;
        suspended = true;
        GameState.release();
        wasResumed = true;
        if (scene != null) {
            GameController.pauseGame();
        }
        resetKeys();
    }

    public static void refreshShown() {
        if (canvas != null && canvas.isShown()) {
            hidden = false;
            hideLocked = false;
        } else {
            hidden = true;
        }
    }

    public static void markHidden() {
        hideLocked = true;
    }

    public static void resumeGame() {
        // Keys are reset even when already resumed; only the flag change and the release are
        // guarded.
        MainCanvas.resetKeys();
        if (resumed) {
            return;
        }
        resumed = true;
        // While hideLocked, the state flips to resumed but GameState is not released and no
        // first-press marker is armed.
        if (!hideLocked) {
            GameState.release();
            wasResumed = true;
        }
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static void requestGc() {
        System.gc();
    }

    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {}
    }

    public static Canvas getCanvas() {
        return canvas;
    }

    public static void setFullScreen() {
        instance.setFullScreenMode(true);
    }

    public static void flushScreen() {
        MainCanvas.renderScene();
        if (instance != null) {
            instance.repaint();
            instance.serviceRepaints();
        }
    }

    public static String getLastError() {
        return null;
    }

    public static int getKeyState() {
        return keyState;
    }

    public static boolean isKeyHeld(int keyMask) {
        // Every bit of the mask must be held: isKeyHeld(5) is true only when both up (1) and left
        // (4) are set.
        if ((keyState & keyMask) == keyMask) return true;
        return false;
    }

    public static void setKeyState(int state) {
        keyState = keyState;
    }

    // Translates a raw key code into the game's key bit mask
    private static int mapKeyToMask(int keyCode) {
        // Absolute values are compared so a configured code matches a key reported with either
        // sign. Soft keys are tested first, so they win over any other slot holding the same code.
        if (Math.abs(keyCode) == Math.abs(keyCodes[16])) return 64;
        if (Math.abs(keyCode) == Math.abs(keyCodes[17])) return 128;
        if (useNumpadMap) {
            // Digits also map onto directions; corner digits give combined masks, e.g. 1 gives 5,
            // up 1 plus left 4, and 9 gives 10, down 2 plus right 8.
            if (Math.abs(keyCode) == Math.abs(keyCodes[5]) || Math.abs(keyCode) == Math.abs(keyCodes[10]) || keyCode == KEY_NUM5) return 16;
            if (Math.abs(keyCode) == Math.abs(keyCodes[3]) || Math.abs(keyCode) == Math.abs(keyCodes[7]) || keyCode == KEY_NUM2) return 1;
            if (Math.abs(keyCode) == Math.abs(keyCodes[4]) || Math.abs(keyCode) == Math.abs(keyCodes[13]) || keyCode == KEY_NUM8) return 2;
            if (Math.abs(keyCode) == Math.abs(keyCodes[1]) || Math.abs(keyCode) == Math.abs(keyCodes[9]) || keyCode == KEY_NUM4) return 4;
            if (Math.abs(keyCode) == Math.abs(keyCodes[2]) || Math.abs(keyCode) == Math.abs(keyCodes[11]) || keyCode == KEY_NUM6) return 8;
            if (useAlphaMap) {
                if (Math.abs(keyCode) == Math.abs(keyCodes[6]) || keyCode == KEY_NUM1) return 5;
                if (Math.abs(keyCode) == Math.abs(keyCodes[8]) || keyCode == KEY_NUM3) return 9;
                if (Math.abs(keyCode) == Math.abs(keyCodes[12]) || keyCode == KEY_NUM7) return 6;
                if (Math.abs(keyCode) == Math.abs(keyCodes[14]) || keyCode == KEY_NUM9) return 10;
            }
        } else {
            if (Math.abs(keyCode) == Math.abs(keyCodes[5])) return 16;
            if (Math.abs(keyCode) == Math.abs(keyCodes[3])) return 1;
            if (Math.abs(keyCode) == Math.abs(keyCodes[4])) return 2;
            if (Math.abs(keyCode) == Math.abs(keyCodes[1])) return 4;
            if (Math.abs(keyCode) == Math.abs(keyCodes[2])) return 8;
        }
        if (Math.abs(keyCode) == Math.abs(keyCodes[19]) || keyCode == KEY_STAR) return 2048;
        if (Math.abs(keyCode) == Math.abs(keyCodes[15]) || keyCode == KEY_NUM0) return 4096;
        if (Math.abs(keyCode) == Math.abs(keyCodes[18]) || keyCode == KEY_POUND) return 1024;
        if (Math.abs(keyCode) == Math.abs(keyCodes[21])) return 256;
        if (Math.abs(keyCode) == Math.abs(keyCodes[20])) return 512;
        return 0;
    }

    public static int getConfiguredKeyCode(int index) {
        return keyCodes[index];
    }

    public final void keyPressed(int keyCode) {
        lastKey = keyCode;
        keyMask = MainCanvas.mapKeyToMask(keyCode);
        keyState |= keyMask;
        keyDirty = true;
        // Only the first press after a pause or resume raises keyJustPressed, which stays set
        // until clearKeyJustPressed.
        if (wasResumed) {
            wasResumed = false;
            keyJustPressed = true;
        }
    }

    public final void keyReleased(int keyCode) {
        releaseMask = MainCanvas.mapKeyToMask(keyCode);
        // Clears every bit of the released key's mask, so releasing digit 1 (mask 5) also drops up
        // or left held through another key.
        keyState &= ~releaseMask;
        keyDirty = true;
    }

    public static void resetKeys() {
        if (keyCodes != null) {
            // Slot 0 is left at its array default by initGame, so lastKey becomes 0 once the table
            // exists.
            lastKey = keyCodes[0];
        }
        releaseMask = 0;
        keyMask = 0;
        keyState = 0;
        keyDirty = true;
    }

    public static int getLastKeyCode() {
        return lastKey;
    }

    public static boolean isKeyDirtyFlag() {
        return keyDirty;
    }

    public static void vibrate() {
        if (vibrateEnabled) {
            try {
                // Vibrates for 300 ms; any exception, including from a display not yet set by
                // initGame, is swallowed.
                display.vibrate(300);
            } catch (Exception e) {}
        }
    }

    public static void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public static boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    // Replaces the newest record of the named store with the stream contents
    public static void saveRecord(String recordName, ByteArrayOutputStream data) {
        recordStore = null;
        try {
            storeBusy = true;
            // The store name is the trimmed MIDlet-Name followed by recordName; the store is
            // created if it does not exist.
            recordStore = RecordStore.openRecordStore(getAppName().trim() + recordName, true);
            if (recordStore.getNumRecords() > 0) {
                // getNextRecordID minus one is the ID of the most recently added record.
                recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
            }
            byte[] bytes = data.toByteArray();
            recordStore.addRecord(bytes, 0, bytes.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        } finally {
            if (recordStore != null) {
                try { recordStore.closeRecordStore(); } catch (Exception ignored) {}
            }
        }
    }

    public static DataInputStream loadRecord(String recordName) {
        try {
            storeBusy = true;
            // Returns a stream over the latest record and leaves the store open in recordStore for
            // closeStore; an empty store is closed and gives null, as does any exception.
            recordStore = RecordStore.openRecordStore(getAppName().trim() + recordName, true);
            if (recordStore != null && recordStore.getNumRecords() > 0) {
                byte[] data = recordStore.getRecord(recordStore.getNextRecordID() - 1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                return dis;
            }
            recordStore.closeRecordStore();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void closeStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {}
    }

    public static String getAppName() {
        if (appName == null) {
            // Read once from the application properties and cached for later calls.
            appName = midlet.getAppProperty("MIDlet-Name");
        }
        return appName;
    }

    public static String getAppVersion() {
        return midlet.getAppProperty("MIDlet-Version");
    }

    public static String getDeviceName() {
        return "se_k800";
    }

    static MIDlet getMidlet() {
        return midlet;
    }

    static void resizeCanvas(MainCanvas canvas, int width, int height) {
        canvas.sizeChanged(width, height);
    }

    static boolean isPendingPause() {
        return suspended;
    }

    static boolean clearPending(boolean value) {
        suspended = false;
        return false;
    }

    static boolean isReady() {
        return initialized;
    }

    static boolean isStoreBusy() {
        return storeBusy;
    }

    static boolean setStoreBusy(boolean value) {
        storeBusy = false;
        return false;
    }

    static boolean isKeyJustPressed() {
        return keyJustPressed;
    }

    static boolean clearKeyJustPressed(boolean value) {
        keyJustPressed = false;
        return false;
    }

    static boolean clearKeyDirty(boolean value) {
        keyDirty = false;
        return false;
    }

    // Clears the two soft key bits (masks 64 and 128)
    static int clearSoftKeys(int value) {
        keyState &= ~0xc0;
        return keyState;
    }
}
