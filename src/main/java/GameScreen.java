import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// SKELETON: to be written.
public final class GameScreen {
    public static SpriteSheet sprites;
    public static int textScroll;
    public static boolean refreshPending;
    public static int[] thresholds = {-1};
    public static int[] thresholdSprites = {0, 0};
    public static int[] levelZones = {0};
    public static int[] levelSprites = {0};
    public static int[] levelCosts = {0};
    public static int[] levelHints = {0};
    public static boolean healCancelled, healSucceeded, walkCompleted, sleepInterrupted;
    public static boolean fishingActive;
    public static int activeState, zoneTarget, zoneEnd;

    public int tileIndex;
    public int overlayFrame;
    public boolean medicineUsed;
    public SpriteSheet sceneSprites;
    public Vector activeMessages = new Vector(), pendingMessages = new Vector(), deferredMessages = new Vector();
    public boolean itemsShown, resultShown, roundEnd, quitRequested, reelPending;

    public GameScreen(MIDlet midlet) { }

    public static void setSprites(SpriteSheet s) { sprites = s; }
    public static SpriteSheet getHudSprites(GameScreen gs) { return null; }
    public static void drawButtons(Graphics g, int left, boolean leftOn, int mid, boolean midOn, int right, boolean rightOn) { }
    public static void drawBackdrop(Graphics g) { }
    public static void refreshView() { }
    public static void setFlag(int i, boolean v) { }
    public static boolean checkRow(int row, int count) { return true; }

    public final void setHudSprites(SpriteSheet s) { }
    public final void reset() { }
    public final void setOverlay(int id) { }
    public final boolean hasOverlay() { return false; }
    public final boolean needsOverlay() { return false; }
    public final boolean selectState(int s) { return false; }
    public final void enterState() { }
    public final boolean tick(int elapsed, Pet pet) { return true; }
    public final boolean tickTransition(int elapsed) { return true; }
    public final void advanceTile(int elapsed) { }
    public final void updateAnim(int elapsed, Pet pet) { }
    public final void setAnimType(int t) { }
    public final void setBubble(int b) { }
    public final void paint(Graphics g, Pet pet) { }
    public final void paintOverlay(Graphics g, Pet pet) { }
    public final void drawStatus(Graphics g, Pet pet) { }
    public final void drawGauge(Graphics g, int level, int stage, int rank) { }
    public final void drawMessages(Graphics g) { }
    public final void addMessageOnce(int id, int arg, boolean flag) { }
    public final void drawItems(Graphics g) { }
    public final void updateItems(int elapsed, Pet pet) { }
    public final int takeBite() { return -1; }
    public final boolean isSleepFinished() { return true; }
    public final boolean isSleepGood() { return true; }
    public final boolean isTrainingSuccessful() { return true; }
    public final void resetFishing(Pet pet) { }
    public final void attachView(Graphics g, MenuPanel panel) { }
    public final void drawInfoPanel(Graphics g, Pet pet) { }
    public final void drawList(Graphics g) { }
    // the floating texts and slot marks (RabbitGame.tracks())
    public final void addTrack(int id) { }
    public final void removeTrack(int id) { }
    public final boolean hasRoom() { return true; }
    public final void updateTrack(int kind, int delta, boolean flag, boolean highlight) { }
    public final void updateTrack(int kind, int delta, boolean flag, int x, int y) { }
    // the footer of text screens (RabbitGame.getFooter())
    public final int drawFooter(Graphics g, int height) { return 0; }
}
