import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's renderer: the pet screen (status, gauge, bubbles, idle animations, floating texts and
 * messages), the animations of the care actions and their outcomes, the things screen (RabbitGame
 * mode 8), the menu list (MenuPanel state 5), the info panel (7), the results list (8), the
 * soft-key bar and the footer box of text screens. The art is flat cells of the sheets
 * h (sprites) and k (the HUD) plus Graphics fills; texts come from GameController's font (the text table).
 */
public final class GameScreen {
    /** The h sheet: sequences 10 + state are the action props, 35 the stat icons (frame = stat). */
    public static SpriteSheet sprites;
    /** The k sheet: soft-key buttons by sequence (frame 1 on, 0 off), 2 the strip of the bar. */
    private static SpriteSheet hud;
    public static int textScroll;
    /** Set by refreshView: the stats changed; menus wait until the status has shown it. */
    public static boolean refreshPending;
    private static int refreshTime;
    /** Levels above thresholds[i] draw the pet with thresholdSprites[i + 1] (it grows). */
    public static int[] thresholds = {1, 3};
    public static int[] thresholdSprites = {40, 41, 42};
    /** Icons (stat icon frames, -1 none) of the items of menus 4/12, 6, 33 and 11/36. */
    public static int[] levelZones = {};
    public static int[] levelSprites = {1, 0, 2, 9, 7, 8, 10, 3, 4, 5, 6, 16};
    public static int[] levelCosts = {6, 12, 15, 14};
    public static int[] levelHints = {};
    /** Outcomes of the last heal, walk and sleep (RabbitGame mode 5). */
    public static boolean healCancelled, healSucceeded, walkCompleted, sleepInterrupted;
    /** Set around an enterState that only shows the state's pose, without its animation. */
    public static boolean fishingActive;
    /** The selected state and where a new thing's mark appears while it is 15. */
    public static int activeState, zoneTarget, zoneEnd;
    /** Marks: 6 the pet is shown dead (cleared on revive), 10 a new thing appeared. */
    private static boolean[] flags = new boolean[16];

    private static final int PROPS = 10, ICONS = 35, PET_DEAD = 43, THING = 44;
    private static final int BAR = 280, PET_X = 120, PET_Y = 250, ACTION_TIME = 2000;
    /** Per state: the stat (need) it serves, shown as its caption; -1 none. */
    private static final byte[] STATE_STAT = {0, 0, 1, 1, 7, 7, 9, 9, 9, 10, 8, 6, 6, 2, 3, 4, 0, 5, -1, -1, -1, 12, 12, -1};
    /** Per state: the GameState sound it plays; -2 one of the dances. */
    private static final byte[] STATE_SOUND = {-1, -1, 10, 10, 9, 9, -1, -1, -1, -1, -1, 11, 11, 10, 12, -1, -2, 12, 8, -1, -1, 7, 7, -1};
    /** The stocks shown on the status row. */
    private static final int[] STOCKS = {12, 14, 15, 16};

    public int tileIndex;
    /** Time into the level-up transition (RabbitGame.resetLevel sets 0); -1 none. */
    public int overlayFrame = -1;
    public boolean medicineUsed;
    public SpriteSheet sceneSprites;
    /** Messages: {id, arg}; the one shown, those waiting, and those shown after all others. */
    public Vector activeMessages = new Vector(), pendingMessages = new Vector(), deferredMessages = new Vector();
    public boolean itemsShown, resultShown, roundEnd, quitRequested, reelPending;

    private int state = -1;
    /** Time into the running action's animation; -1 when none runs. */
    private int actionTime = -1;
    private boolean sleepFinished, trainingOk;
    private int overlay, overlayTime, bubble, bubbleTime, animType = 7, animTime, messageTime, clock;
    /** The floating texts (FloatingText) and the ids of the things' tracks (Integer). */
    private Vector texts = new Vector(), tracks = new Vector();

    public GameScreen(MIDlet midlet) {
    }

    public static void setSprites(SpriteSheet s) {
        sprites = s;
    }

    public final void setHudSprites(SpriteSheet s) {
        hud = s;
    }

    public static SpriteSheet getHudSprites(GameScreen gs) {
        return hud;
    }

    public static void refreshView() {
        refreshPending = true;
        refreshTime = 400;
    }

    public static void setFlag(int i, boolean v) {
        flags[i] = v;
    }

    /** Pet.tickSlots picks a free slot until this accepts it: any slot that exists. */
    public static boolean checkRow(int row, int count) {
        return row >= 0 && row < count;
    }

    /** A new game: no messages, texts, marks, overlays or running action. */
    public final void reset() {
        activeMessages.removeAllElements();
        pendingMessages.removeAllElements();
        deferredMessages.removeAllElements();
        texts.removeAllElements();
        tracks.removeAllElements();
        flags = new boolean[16];
        overlay = bubble = 0;
        animType = 7;
        overlayFrame = actionTime = -1;
    }

    // ---- animation state ----

    public final void setOverlay(int id) {
        overlay = id;
        overlayTime = 2000;
    }

    public final boolean hasOverlay() {
        return overlay != 0;
    }

    /** Input waits while the level-up transition shows. */
    public final boolean needsOverlay() {
        return overlayFrame >= 0;
    }

    public final void setBubble(int b) {
        bubble = b;
        bubbleTime = 2500;
    }

    public final void setAnimType(int t) {
        animType = t;
        animTime = 1500;
    }

    /** Always true: RabbitGame goes on with enterState in mode 3. */
    public final boolean selectState(int s) {
        state = s;
        activeState = s;
        zoneTarget = PET_X;
        zoneEnd = PET_Y - 60;
        return true;
    }

    /** Starts the selected state's animation and sound and draws its outcomes. */
    public final void enterState() {
        if (state == 20 || state == 23) {
            flags[6] = true;
        }
        if (fishingActive || state < 0) {
            return;
        }
        actionTime = 0;
        resetFishing(null);
        int s = STATE_SOUND[state];
        if (s != -1) {
            GameState.play(s == -2 ? Gradient.randomInt(0, 3) : s, false);
        }
    }

    /** Draws the outcomes of the next action; the right soft key can still end it early. */
    public final void resetFishing(Pet pet) {
        healCancelled = medicineUsed = sleepInterrupted = sleepFinished = false;
        walkCompleted = true;
        healSucceeded = Gradient.randomInt(0, 3) > 0;
        trainingOk = Gradient.randomInt(0, 2) > 0;
    }

    /**
     * Advances the running action; true once, when its animation is done. The right soft key ends
     * a sleep, heal or walk early. With no action running in mode 4 (the room with the light off),
     * the pet screen (mode 0) takes over, which handles the keys of a sleeping pet.
     */
    public final boolean tick(int elapsed, Pet pet) {
        if (actionTime < 0) {
            if (RabbitGame.mode == 4) {
                RabbitGame.mode = 0;
            }
            return false;
        }
        actionTime += elapsed;
        if (isCancellable() && MainCanvas.isKeyHeld(128)) {
            MainCanvas.resetKeys();
            healCancelled = state == 15;
            medicineUsed = healCancelled && actionTime >= ACTION_TIME / 2;
            walkCompleted = state != 17;
            sleepInterrupted = state == 11 || state == 12;
            actionTime = ACTION_TIME;
        }
        if (actionTime < ACTION_TIME) {
            return false;
        }
        sleepFinished = !sleepInterrupted;
        actionTime = -1;
        return true;
    }

    private boolean isCancellable() {
        return state == 11 || state == 12 || state == 15 || state == 17;
    }

    /** The level-up transition; true when it is over. */
    public final boolean tickTransition(int elapsed) {
        overlayFrame += elapsed;
        return overlayFrame >= 2500;
    }

    public final void advanceTile(int elapsed) {
        clock += elapsed;
    }

    /** Ages the overlay, bubble, idle animation, floating texts and messages. */
    public final void updateAnim(int elapsed, Pet pet) {
        if ((overlayTime -= elapsed) <= 0) {
            overlay = 0;
        }
        if ((bubbleTime -= elapsed) <= 0) {
            bubble = 0;
        }
        if ((animTime -= elapsed) <= 0) {
            animType = 7;
        }
        if (refreshPending && (refreshTime -= elapsed) <= 0) {
            refreshPending = false;
        }
        for (int i = texts.size() - 1; i >= 0; i--) {
            FloatingText t = (FloatingText) texts.elementAt(i);
            t.dirty = false;
            if (!t.update(elapsed)) {
                texts.removeElementAt(i);
            }
        }
        if (activeMessages.isEmpty()) {
            Vector next = pendingMessages.isEmpty() ? deferredMessages : pendingMessages;
            if (!next.isEmpty()) {
                activeMessages.addElement(next.elementAt(0));
                next.removeElementAt(0);
                messageTime = 0;
            }
        } else if ((messageTime += elapsed) > 2500) {
            activeMessages.removeAllElements();
        }
    }

    public final void updateItems(int elapsed, Pet pet) {
        updateAnim(elapsed, pet);
    }

    /** Turning the light on: the pet wakes with a greeting. No item is picked (-1). */
    public final int takeBite() {
        setOverlay(13);
        return -1;
    }

    public final boolean isSleepFinished() {
        return sleepFinished;
    }

    /** A sleep is good when the pet needed it (state 11; 12 is the pet that was not tired). */
    public final boolean isSleepGood() {
        return state == 11;
    }

    public final boolean isTrainingSuccessful() {
        return trainingOk;
    }

    // ---- messages, floating texts and the things' marks ----

    /** Queues message id (text 20 + id, then arg if not negative) unless it is queued already. */
    public final void addMessageOnce(int id, int arg, boolean deferred) {
        if (text(20 + id).length() == 0 || hasMessage(activeMessages, id) || hasMessage(pendingMessages, id)
                || hasMessage(deferredMessages, id)) {
            return;
        }
        (deferred ? deferredMessages : pendingMessages).addElement(new int[] {id, arg});
    }

    private static boolean hasMessage(Vector v, int id) {
        for (int i = 0; i < v.size(); i++) {
            if (((int[]) v.elementAt(i))[0] == id) {
                return true;
            }
        }
        return false;
    }

    public final void addTrack(int id) {
        tracks.addElement(new Integer(id));
    }

    /** A finished thing leaves: its mark goes and its icon floats up. */
    public final void removeTrack(int id) {
        tracks.removeElement(new Integer(id));
        texts.addElement(new FloatingText(this, PET_X, PET_Y - 60, -3, "", true));
    }

    /** Room for one more floating text. */
    public final boolean hasRoom() {
        return texts.size() < 12;
    }

    /** A stat change: at the pet when it is the action's own stat, else at the status row. */
    public final void updateTrack(int kind, int delta, boolean flag, boolean highlight) {
        updateTrack(kind, delta, flag, highlight ? PET_X : 120, highlight ? PET_Y - 60 : 60);
    }

    /** Adds delta to this frame's text of the same kind, or starts a new text at x, y. */
    public final void updateTrack(int kind, int delta, boolean flag, int x, int y) {
        for (int i = 0; i < texts.size(); i++) {
            FloatingText t = (FloatingText) texts.elementAt(i);
            if (t.dirty && t.kind == kind && t.sign == (flag ? 1 : 0)) {
                t.addValue(delta);
                return;
            }
        }
        if (hasRoom()) {
            FloatingText t = new FloatingText(this, x, y, kind, delta, flag);
            t.dirty = true;
            texts.addElement(t);
        }
    }

    // ---- drawing ----

    private static String text(int i) {
        return GameController.getInstance().font.getText(i);
    }

    /** The small font in colour variant c (0 black, 1 white, 2 blue). */
    private static FontRenderer font(int c) {
        GameController.selectFont(1, c);
        return GameController.getInstance().font;
    }

    private static int lineHeight() {
        return GameController.getInstance().font.metrics.getHeight();
    }

    /** The strip of the soft-key bar. */
    public static void drawBackdrop(Graphics g) {
        if (hud == null) {
            return;
        }
        int w = hud.getCellWidth(2, 0);
        for (int x = 0; w > 0 && x < 240; x += w) {
            hud.drawCellAnimated(g, 2, 0, x, 320, 0);
        }
    }

    /** The soft-key bar: k sequences left, middle and right (-1 none), frame 1 when on. */
    public static void drawButtons(Graphics g, int left, boolean leftOn, int mid, boolean midOn, int right, boolean rightOn) {
        drawBackdrop(g);
        drawButton(g, left, leftOn, 0);
        drawButton(g, mid, midOn, 1);
        drawButton(g, right, rightOn, 2);
    }

    private static void drawButton(Graphics g, int id, boolean on, int slot) {
        if (hud == null || id < 0 || hud.getCellCount(id) == 0) {
            return;
        }
        // The cell's box goes to the slot's corner of the bar whatever the sheet's offsets are.
        int x = slot * (240 - hud.getCellWidth(id, 0)) / 2 - hud.cellOffsetX[id][0] - hud.groupMinX[hud.cellFrames[id][0]];
        int y = (BAR + 320 - hud.getCellHeight(id, 0)) / 2 - hud.getTopOffset(id, 0);
        hud.drawCellAnimated(g, id, on ? 1 : 0, x, y, 0);
    }

    /** The box of a text screen above the bar, height high; returns where its text starts. */
    public final int drawFooter(Graphics g, int height) {
        int top = BAR - 6 - height;
        g.setColor(0x203070);
        g.fillRoundRect(6, top - 2, 228, height + 4, 12, 12);
        Gradient.fillGradientVertical(g, 8, top, 224, height, 0xFFFFFF, 0xD0E0F0);
        return top + 5;
    }

    private static void box(Graphics g, int y, int h) {
        g.setColor(0xFFFFF0);
        g.fillRoundRect(8, y, 224, h, 12, 12);
        g.setColor(0x806020);
        g.drawRoundRect(8, y, 224, h, 12, 12);
    }

    /** The room from y top down to the bar, dark with the light off, and the things' marks. */
    private void drawRoom(Graphics g, Pet pet, int top) {
        boolean on = pet.isEnabled();
        g.setColor(on ? 0xF0E6C8 : 0x202030);
        g.fillRect(0, top, 240, 200 - top);
        Gradient.fillGradientVertical(g, 0, 200, 240, BAR - 200, on ? 0xC09860 : 0x181820, on ? 0x806038 : 0x000000);
        for (int i = 0; i < tracks.size(); i++) {
            if (pet.hasSlot(((Integer) tracks.elementAt(i)).intValue())) {
                sprites.drawCellAnimated(g, THING, 0, 20 + i % 10 * 22, 272 - i / 10 * 14, 0);
            }
        }
    }

    /** The sheet's frame time. */
    private static int frameTime() {
        return sprites.getDelay() > 0 ? sprites.getDelay() : 100;
    }

    private void drawPet(Graphics g, int x, int y) {
        sprites.drawCellAnimated(g, flags[6] ? PET_DEAD : tileIndex, clock / (frameTime() * 4), x, y, 0);
    }

    /** A hop every few frames: during actions, idle overlays (3..12) and idle animations. */
    private int hop(boolean moving) {
        return moving ? (clock / (frameTime() * 2) & 1) * 8 : 0;
    }

    /** The pet screen: room, pet, its bubbles, the stocks and the level-up. */
    public final void drawStatus(Graphics g, Pet pet) {
        drawRoom(g, pet, 0);
        drawPet(g, PET_X, PET_Y - hop(overlay >= 3 && overlay <= 12 || animType != 7));
        // A bubble right of the pet: the need it asks for, or its mood; the things' bubble left.
        if (overlay != 0 && (overlay < 3 || overlay > 12) && overlay != 8) {
            g.setColor(0xFFFFFF);
            g.fillRoundRect(150, 150, 40, 30, 14, 14);
            int need = pet.getSelected();
            if (overlay == 2) {
                font(0).drawString(g, ":(", 170, 158, 1);
            } else if (need < 0 || overlay == 1 || overlay == 13 || overlay == 29) {
                font(0).drawString(g, ":)", 170, 158, 1);
            } else {
                sprites.drawCellAnimated(g, ICONS, need, 164, 159, 0);
            }
        }
        if (bubble != 0) {
            g.setColor(0xFFFFFF);
            g.fillRoundRect(50, 150, 40, 30, 14, 14);
            sprites.drawCellAnimated(g, THING, 0, 70, 174, 0);
        }
        // The stocks, marked while the stats refresh, or red while a stat is below zero.
        if (refreshPending || Pet.hasNegativeStat(texts)) {
            g.setColor(refreshPending ? 0xFFF080 : 0xF08080);
            g.fillRect(0, 27, 240, 16);
        }
        FontRenderer f = font(0);
        for (int k = 0; k < STOCKS.length; k++) {
            sprites.drawCellAnimated(g, ICONS, STOCKS[k], 6 + k * 60, 29, 0);
            f.drawString(g, Pet.statOf(STOCKS[k]) + (STOCKS[k] == 16 && flags[10] ? "!" : ""), 22 + k * 60, 28, 0);
        }
        if (overlayFrame >= 0 && (clock >> 8 & 1) == 0) {
            GameController.selectFont(0, 2);
            GameController.getInstance().font.drawString(g, text(69), 120, 90, 1);
        }
    }

    /** The top bar: health (or, dead, the revive progress), its trend and the level. */
    public final void drawGauge(Graphics g, int level, int stage, int rank) {
        g.setColor(0x304050);
        g.fillRect(0, 0, 240, 26);
        if (level >= 0) {
            Gradient.fillGradientPartial(g, 70, 6, 110, 14, 0xE03020, 0x30C040, level, 0);
        } else {
            Gradient.fillGradientPartial(g, 70, 6, 110, 14, 0x404040, 0x8080FF, 100 + level, 0);
        }
        g.setColor(0xFFFFFF);
        g.drawRect(69, 5, 111, 15);
        FontRenderer f = font(1);
        f.drawString(g, text(93) + " " + rank, 4, 6, 0);
        f.drawString(g, level + "%" + (stage == 2 ? " +" : stage == 0 ? " -" : ""), 236, 6, 8);
    }

    /** The floating texts and the message shown. */
    public final void drawMessages(Graphics g) {
        FontRenderer f = font(2);
        for (int i = 0; i < texts.size(); i++) {
            ((FloatingText) texts.elementAt(i)).draw(g, f);
        }
        if (!activeMessages.isEmpty()) {
            int[] m = (int[]) activeMessages.elementAt(0);
            String[] lines = f.wrapText(m[1] < 0 ? text(20 + m[0]) : text(20 + m[0]) + " " + m[1], ' ', 200);
            int lh = lineHeight();
            box(g, 46, lines.length * lh + 8);
            for (int i = 0; i < lines.length; i++) {
                f.drawString(g, lines[i], 120, 50 + i * lh, 1);
            }
        }
    }

    /** A running action (mode 4), below the gauge: the pet hopping beside the action's prop. */
    public final void paint(Graphics g, Pet pet) {
        drawRoom(g, pet, 26);
        drawPet(g, PET_X - 30, PET_Y - hop(actionTime >= 0));
        if (state >= 0) {
            sprites.drawCellAnimated(g, PROPS + state, 0, PET_X + 40, PET_Y, 0);
            if (STATE_STAT[state] >= 0) {
                font(2).drawString(g, text(80 + STATE_STAT[state]), 120, 40, 1);
            }
        }
    }

    /** Over a running action: its progress, and the button that ends it early where it can. */
    public final void paintOverlay(Graphics g, Pet pet) {
        Gradient.fillGradientPartial(g, 20, 266, 200, 6, 0x6080C0, 0xC0E0FF, actionTime < 0 ? 100 : actionTime * 100 / ACTION_TIME, 0);
        drawButtons(g, -1, false, -1, false, 5, isCancellable());
    }

    /** The things screen (mode 8): the pet's slots, free, growing or done. */
    public final void drawItems(Graphics g) {
        Pet pet = GameController.getInstance().gameView.getState();
        g.setColor(0xE0F0E0);
        g.fillRect(0, 0, 240, BAR);
        FontRenderer f = font(0);
        f.drawString(g, text(96) + ": " + Pet.statOf(16), 120, 32, 1);
        int steps = Pet.spawnRules[1][0] > 0 ? Pet.spawnRules[1][0] : 1;
        int[] slot;
        for (int i = 0; (slot = pet.getSlot(i)) != null; i++) {
            int x = 12 + i % 4 * 56, y = 52 + i / 4 * 56;
            g.setColor(0x808080);
            g.drawRect(x, y, 48, 48);
            if (slot[1] != -1) {
                int h = slot[1] < 0 ? 47 : 47 * (slot[1] + 1) / steps;
                g.setColor(slot[1] < 0 ? 0xF0D020 : 0x90C060);
                g.fillRect(x + 1, y + 48 - h, 47, h);
                sprites.drawCellAnimated(g, THING, 0, x + 24, y + 44, 0);
            }
        }
        String[] lines = f.wrapText(text(70) + " (" + text(92) + ": " + Pet.statOf(12) + ")", ' ', 220);
        for (int i = 0; i < lines.length; i++) {
            f.drawString(g, lines[i], 120, 240 + i * lineHeight(), 1);
        }
    }

    /** The soft keys of a panel: its offsets + 3 (-1 none), and OK in the middle for a list. */
    private static void drawPanelButtons(Graphics g, MenuPanel p, int mid) {
        drawButtons(g, p.getLeftButton() < 0 ? -1 : p.getLeftButton() + 3, true, mid, true, p.getRightButton() < 0 ? -1 : p.getRightButton() + 3, true);
    }

    /**
     * A menu list (MenuPanel state 5) above the bar: up to four passable items from the panel's
     * scroll index, the selected one marked, each with its icon (panel.ids) and its text: a label
     * for 10..21, else the text of its index; an item that is not active is a glyph of the font.
     */
    public final void attachView(Graphics g, MenuPanel panel) {
        SceneManager owner = panel.getOwner();
        int sel = MenuPanel.getSelected();
        int rows = panel.countSelectable() < 4 ? panel.countSelectable() : 4;
        if (sel >= 0 && sel < panel.size() && rows > 0) {
            int lh = lineHeight() + 6;
            int y = BAR - 6 - rows * lh;
            box(g, y - 4, rows * lh + 8);
            // The window starts at the scroll index if the selection falls inside it.
            int start = MenuPanel.getScrollIndex();
            if (start < 0 || start >= panel.size() || !panel.getItem(start).isPassable(owner)) {
                start = sel;
            }
            int idx = start;
            boolean inside = false;
            for (int r = 0; r < rows; r++, idx = nextPassable(panel, idx)) {
                inside |= idx == sel;
            }
            idx = inside ? start : sel;
            FontRenderer f = font(0);
            for (int r = 0; r < rows; r++, idx = nextPassable(panel, idx), y += lh) {
                if (idx == sel) {
                    g.setColor(0xC0D8F0);
                    g.fillRect(12, y - 2, 216, lh);
                }
                if (panel.ids != null && idx < panel.ids.length && panel.ids[idx] >= 0) {
                    sprites.drawCellAnimated(g, ICONS, panel.ids[idx], 18, y + 1, 0);
                }
                TileLayer item = panel.getItem(idx);
                int i = item.getIndex();
                if (!item.active) {
                    f.sprites.drawCellAnimated(g, i, 0, 120, y, 0);
                } else {
                    String s = i >= 10 && i <= 21 ? owner.getLabel(i) : owner.font.getText(i);
                    f.drawString(g, s == null ? "" : s, 120, y, 1);
                }
            }
        }
        drawPanelButtons(g, panel, 83);
    }

    private static int nextPassable(MenuPanel panel, int idx) {
        do {
            idx = (idx + 1) % panel.size();
        } while (!panel.getItem(idx).isPassable(panel.getOwner()));
        return idx;
    }

    /** Lines of a panel box from y 32 down: {text, value} pairs, two columns when columns. */
    private static void drawLines(Graphics g, String title, String[] lines, boolean columns) {
        int lh = lineHeight();
        box(g, 30, BAR - 36);
        FontRenderer f = font(2);
        f.drawString(g, title, 120, 36, 1);
        f = font(0);
        for (int i = 0; i < lines.length; i++) {
            int col = columns ? i % 2 : 0, row = columns ? i / 2 : i;
            f.drawString(g, lines[i], 16 + col * 110, 40 + lh + row * lh, 0);
        }
        drawPanelButtons(g, GameController.menuScreen.getCurrent(), -1);
    }

    /** The info panel (MenuPanel state 7): name, age, level, health and every stat. */
    public final void drawInfoPanel(Graphics g, Pet pet) {
        String[] lines = new String[18];
        lines[0] = text(68) + pet.formatElapsed(GameController.getInstance().font);
        lines[1] = text(93) + ": " + Pet.statOf(13);
        for (int i = 0, n = 2; i <= 16; i++) {
            if (i != 13) {
                lines[n++] = text(80 + i) + ": " + Pet.statOf(i);
            }
        }
        drawLines(g, RabbitGame.getPetName(), lines, true);
    }

    /** The results list (MenuPanel state 8): what the ranking upload sends. */
    public final void drawList(Graphics g) {
        Pet pet = GameController.getInstance().gameView.getState();
        drawLines(g, text(75), new String[] {RabbitGame.getPetName(), text(93) + ": " + Pet.statOf(13),
                text(68) + pet.formatElapsed(GameController.getInstance().font), text(91) + ": " + Pet.statOf(11),
                text(96) + ": " + Pet.statOf(16), text(76) + ": " + Pet.statOf(18), text(77) + ": " + Pet.statOf(19)}, false);
    }
}
