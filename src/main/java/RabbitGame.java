import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class RabbitGame {
    private Pet state;
    private MIDlet midlet;
    private GameController controller;
    private GameScreen renderer;
    public Minigame minigame;
    public int savedMode;
    private int savedTrack;
    private int savedSelection;
    public static int mode;
    private static int lastMode;
    private int thingBubbleTimer;
    private int actionTimer;
    private int idleTimer;
    private int pendingAction;
    private static boolean needsRefresh;
    private static byte nextMode = -1;
    private boolean drawing;
    private int stage;
    private int phase;
    private static boolean soundOn = true;
    private static String petName = "";
    private int lastEvent;
    public int eventCount;
    public int eventDelay;
    public static int counter;
    public static boolean triggered = false;
    public static boolean busy = false;
    public static boolean completed = false;
    private int pendingChoice;
    private boolean canPlay;
    public static boolean hugRequested = false;
    private Vector queue;
    private static int roomId = 0;
    private static int[] actionIds = {17, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 102, 146, 147, 148,
            170, 181, 186};
    private static boolean[] directAction = {true, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false};
    public static boolean[] unlocked = new boolean[24];
    public static boolean gameOver;
    public static boolean actionRunning = false;
    public static int lastAction = -1;
    public static boolean showBubble = true;
    private boolean wasPaused;
    private boolean wasLoaded;

    public RabbitGame(MIDlet midlet, GameController controller) {
        minigame = new Minigame();
        savedMode = -1;
        savedTrack = -1;
        savedSelection = -1;
        drawing = false;
        stage = 1;
        phase = 1;
        lastEvent = -1;
        eventCount = 0;
        eventDelay = -1;
        pendingChoice = -1;
        canPlay = true;
        queue = new Vector();
        wasPaused = false;
        wasLoaded = false;
        this.midlet = midlet;
        this.controller = controller;
        renderer = new GameScreen(this.midlet);
        loadLevel();
        loadStateFromRms();
    }

    private boolean loadStateFromRms() {
        MainCanvas.logDebug("loadRabbitStateFromRMS");

        try {
            RecordStore store = RecordStore.openRecordStore("rgs",false);
            byte[] record;
            try {
                record = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(byteStream);
            this.state.readState(in);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean saveStateToRms() {
        MainCanvas.logDebug("saveRabbitStateToRMS");

        try {
            RecordStore.deleteRecordStore("rgs");
        } catch (Exception e) {
            ;
        }

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            this.state.writeState(out);
            out.close();
            byte[] data = byteStream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("rgs",true);
            try {
                store.addRecord(data,0,data.length);
            } finally {
                store.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final GameScreen getRenderer() {
        return renderer;
    }

    public final Pet getState() {
        return state;
    }

    public final void startNewGame() {
        MainCanvas.logDebug("startNewGame");
        phase = Pet.statOf(11);
        renderer.reset();
        renderer.setOverlay(29);
        actionRunning = true;
        tryAction(0);
        saveStateToRms();
        if (mode == 7) {
            nextMode = 6;
        } else {
            GameState.play((byte) 6,false);
            nextMode = -1;
        }

    }

    public final void loadLevel() {
        eventCount = 0;
        state = null;
        thingBubbleTimer = -1;
        actionTimer = Gradient.randomInt(2000, 4000);
        idleTimer = actionTimer + Gradient.randomInt(4000, 4000);
        InputStream stateResource = midlet.getClass().getResourceAsStream("sse.sse");
        DataInputStream stateIn = new DataInputStream(stateResource);
        InputStream danceResource = midlet.getClass().getResourceAsStream("dance.sse");
        DataInputStream danceIn = new DataInputStream(danceResource);
        state = Pet.load(stateIn, danceIn);
        phase = Pet.statOf(11);

        int index;
        for(index = 0; index < GameScreen.thresholds.length && Pet.statOf(13) > GameScreen.thresholds[index] && GameScreen.thresholds[index] >= 0; ++index) {
            ;
        }

        renderer.tileIndex = GameScreen.thresholdSprites[index];
    }

    public final void finishTurn() {
        int oldLevel = Pet.statOf(13);
        phase = Pet.statOf(11);
        state.trackSelected();
        state.setEnabled(true);
        stage = updateStage(Pet.statOf(11));
        mode = 0;
        if (state.getMood() < 0) {
            renderer.selectState(23);
            GameScreen.fishingActive = true;
            renderer.enterState();
            GameScreen.fishingActive = false;
            renderer.setOverlay(8);
            GameController.queueOverlayEvent(-1, -1, '\u0001', (byte)2, -2, -1, -1, 4);
        } else {
            renderer.setOverlay(13);
            GameController.queueOverlayEvent(-1, -1, '\u0001', (byte)2, -2, -1, -1, 4);
        }

        tryAction(0);
        if (stage == 2 || oldLevel < Pet.statOf(13)) {
            stage = 2;
            tryAction(12);
        } else if (stage == 0 && oldLevel >= Pet.statOf(13)) {
            if (Pet.statOf(11) < 10) {
                tryAction(14);
            } else {
                tryAction(13);
            }
        }

        state.flushEvents();
        if (state.getMood() >= 0) {
            if (mode == 7) {
                nextMode = 6;
            } else {
                GameState.play((byte) 6,false);
                nextMode = -1;
            }
        } else if (mode == 7) {
            nextMode = 5;
        } else {
            GameState.play((byte) 5,false);
            nextMode = -1;
        }

    }

    public static boolean isBusyState() {
        return mode == 10 || GameController.pendingMode == 10;
    }

    public final boolean isIdle() {
        return !state.isEnabled() || state.getMood() < 0;
    }

    public static int getMode() {
        return mode;
    }

    public final void setMode(int newMode) {
        lastMode = newMode;
        switch(newMode) {
            case 11:
                renderer.sceneSprites = null;
                GameState.play((byte) 5,false);
                // falls through to the handling of mode 0
            case 0:
                if (!state.isEnabled()) {
                    if (mode == 5) {
                        mode = 4;
                        return;
                    }

                    GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, -2, -1, 4);
                    return;
                }

                if (mode != 5) {
                    if (lastMode != 11) {
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, -2, -1, lastMode);
                    }

                    return;
                }
                break;
            case 1:
                GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 4, 0, lastMode);
                return;
            case 6:
                GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 12, 0, lastMode);
                return;
            case 7:
                savedTrack = GameController.menuScreen.currentIndex();
                savedSelection = MenuPanel.getSelected();
                savedMode = mode;
                roomId = GameController.moveTarget;
                GameController.queueOverlayEvent(-1, roomId, '\u0001', (byte)2, 16, -1, -1, 4);
                break;
            case 8:
                GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, -2, -1, lastMode);
                return;
            case 12:
                GameController.menuScreen.setFlag(7, GameController.soundEnabled);
                GameController.menuScreen.setFlag(8, GameController.vibrationEnabled);
                if (state.getSlotCount() > 0) {
                    GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 11, lastMode);
                    return;
                }

                if (Pet.activeSlots.isEmpty()) {
                    GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 0, lastMode);
                    return;
                }

                switch((int)(Integer)Pet.activeSlots.firstElement()) {
                    case -3:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 0, lastMode);
                        return;
                    case 0:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 1, lastMode);
                        return;
                    case 1:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 0, lastMode);
                        return;
                    case 2:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 2, lastMode);
                        return;
                    case 3:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 7, lastMode);
                        return;
                    case 4:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 8, lastMode);
                        return;
                    case 5:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 9, lastMode);
                        return;
                    case 6:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 10, lastMode);
                        return;
                    case 7:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 4, lastMode);
                        return;
                    case 8:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 5, lastMode);
                        return;
                    case 9:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 3, lastMode);
                        return;
                    case 10:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 6, lastMode);
                        return;
                    default:
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 6, 0, lastMode);
                        return;
                }
            case 13:
                GameController.queueMoveEvent(-1, -1, '\u0001', (byte)1, 33, 0, lastMode);
                return;
            default:
                break;
        }

        mode = lastMode;
    }

    public final void resetTimers() {
        actionTimer = 500;
        idleTimer = actionTimer + Gradient.randomInt(2000, 4000);
    }

    private void updateTimers(int elapsed) {
        thingBubbleTimer -= elapsed;
        actionTimer -= elapsed;
        idleTimer -= elapsed;
        if (!busy) {
            if (thingBubbleTimer < 0 && state.getSlotCount() > 0) {
                thingBubbleTimer = Gradient.randomInt(8000, 14000);
                renderer.setBubble(21);
            }

            int overlayId;
            if (actionTimer < 0) {
                if ((mode == 12 || mode == 1) && (GameController.menuScreen.getCurrent().getState() == 1 || GameController.menuScreen.getCurrent().getState() == 6) || mode == 7 || mode == 10) {
                    actionTimer = Gradient.randomInt(15000, 25000);
                    if (Math.abs(actionTimer - idleTimer) < 2000) {
                        if (actionTimer > idleTimer) {
                            actionTimer += Gradient.randomInt(2000, 4000);
                        } else {
                            actionTimer += 2 * Gradient.randomInt(2000, 4000);
                        }
                    }

                    return;
                }

                if (!renderer.hasOverlay()) {
                    actionTimer = Gradient.randomInt(15000, 25000);
                    if (Math.abs(actionTimer - idleTimer) < 2000) {
                        if (actionTimer > idleTimer) {
                            actionTimer += Gradient.randomInt(2000, 4000);
                        } else {
                            actionTimer += 2 * Gradient.randomInt(2000, 4000);
                        }
                    }

                    switch(overlayId = state.getSelected()) {
                        case -3:
                            overlayId = 4;
                            break;
                        case -2:
                            overlayId = 15;
                            break;
                        case -1:
                            overlayId = 15;
                            break;
                        case 0:
                            overlayId = 33;
                            break;
                        case 1:
                            overlayId = 16;
                            break;
                        case 2:
                            overlayId = 25;
                            break;
                        case 3:
                            overlayId = 15;
                            break;
                        case 4:
                            overlayId = 15;
                            break;
                        case 5:
                            overlayId = 15;
                            break;
                        case 6:
                            overlayId = 15;
                            break;
                        case 7:
                            overlayId = 17;
                            break;
                        case 8:
                            overlayId = 26;
                            break;
                        case 9:
                            overlayId = 18;
                            break;
                        case 10:
                            overlayId = 27;
                            break;
                        default:
                            overlayId = 0;
                    }

                    if (state.getMood() >= 0 && overlayId != 0 && state.isEnabled()) {
                        renderer.setOverlay(overlayId);
                        tryAction(1);
                    }
                }
            } else if (idleTimer < 0 && !renderer.hasOverlay()) {
                idleTimer = Gradient.randomInt(2000, 6000);
                if (Math.abs(actionTimer - idleTimer) < 2000) {
                    if (actionTimer > idleTimer) {
                        idleTimer += 2 * Gradient.randomInt(2000, 4000);
                    } else {
                        idleTimer += Gradient.randomInt(2000, 4000);
                    }
                }

                if (state.getMood() < 0) {
                    pendingAction = Gradient.randomInt(2, 3);
                    renderer.setAnimType(pendingAction);
                    return;
                }

                pendingAction = Gradient.randomInt(3, 12);
                renderer.setOverlay(pendingAction);
            }

        }
    }

    public final void advanceRenderer(int elapsed) {
        renderer.advanceTile(elapsed);
    }

    public final void update(int elapsed) {
        if (mode != 7) {
            renderer.advanceTile(elapsed);
        }

        boolean flag;
        if (Pet.statOf(11) >= 0) {
            flag = true;
        } else {
            flag = false;
        }

        GameController.vibrationEnabled = flag;
        if (Pet.statOf(12) > 0) {
            flag = true;
        } else {
            flag = false;
        }

        GameController.soundEnabled = flag;
        if (mode != 4) {
            state.refresh();
        }

        if (mode == 11) {
            renderer.updateAnim(elapsed, state);
            advanceQueue();
        } else {
            if (eventDelay > 0) {
                eventDelay -= elapsed;
                if (eventDelay <= 0 && eventCount > 0) {
                    startAction(false);
                    eventDelay = -1;
                    eventCount = 0;
                }
            }

            if (mode != 4 && MainCanvas.isKeyHeld(4096) && GameController.menuScreen.getCurrent() != null && GameController.menuScreen.getCurrent().getState() != 6 && mode == 0) {
                if (state.getMood() >= 0 && !busy) {
                    if (renderer.selectState(18)) {
                        setMode(3);
                    } else {
                        setMode(2);
                    }

                    lastEvent = 13;
                }

                MainCanvas.resetKeys();
            }

            if (busy && renderer.tickTransition(elapsed)) {
                busy = false;
                renderer.overlayFrame = -1;
            }

            switch(mode) {
                case 0:
                    if (queue.size() > 0 && !actionRunning) {
                        Integer next = (Integer)queue.elementAt(0);
                        queue.removeElementAt(0);
                        tryAction(next);
                    } else {
                        actionRunning = false;
                        updateTimers(elapsed);
                        if (!renderer.needsOverlay() && GameController.moveDirection == 0 && lastAction == -1) {
                            if (MainCanvas.isKeyHeld(64)) {
                                if (state.getMood() < 0) {
                                    MenuPanel.buildMenu(GameController.menuScreen);
                                    GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, 19, 0, 1);
                                } else {
                                    resetTimers();
                                    MainCanvas.resetKeys();
                                }
                            } else if (MainCanvas.isKeyHeld(16) && renderer.deferredMessages.isEmpty() && !GameScreen.refreshPending) {
                                MenuPanel.buildMenu(GameController.menuScreen);
                                if (isIdle()) {
                                    if (state.getMood() < 0) {
                                        triggerEvent();
                                        GameController.elapsedTenths = 0;
                                    } else {
                                        setMode(6);
                                    }
                                } else {
                                    setMode(12);
                                }

                                MainCanvas.resetKeys();
                            } else if (MainCanvas.isKeyHeld(128) && renderer.deferredMessages.isEmpty() && !GameScreen.refreshPending) {
                                MenuPanel.buildMenu(GameController.menuScreen);
                                if (!isIdle() || state.getMood() < 0) {
                                    setMode(1);
                                } else {
                                    setMode(6);
                                }

                                MainCanvas.resetKeys();
                            } else if (MainCanvas.isKeyHeld(1024) && renderer.deferredMessages.isEmpty() && !GameScreen.refreshPending && GameController.moveDirection == 0 && state.getMood() >= 0) {
                                GameController.queueSceneEvent(-1, -1, '\u0001', (byte)2, -2, -1, -1, -1, (byte)2);
                                GameController.moving = true;
                                MainCanvas.resetKeys();
                            } else if (MainCanvas.isKeyHeld(2048) && renderer.deferredMessages.isEmpty() && !GameScreen.refreshPending) {
                                MenuPanel.buildMenu(GameController.menuScreen);
                                if (isIdle()) {
                                    GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, 34, -1, 6);
                                } else if (GameController.menuScreen.currentIndex() != 17 && GameController.moveDirection == 0) {
                                    GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, 17, -1, 1);
                                }

                                MainCanvas.resetKeys();
                            }
                        }

                        renderer.updateAnim(elapsed, state);
                    }
                    break;
                case 1:
                case 12:
                    int menuType;
                    if ((menuType = GameController.menuScreen.getCurrent().getState()) != 7 && menuType != 8) {
                        updateTimers(elapsed);
                        renderer.updateAnim(elapsed, state);
                    }

                    if (GameController.menuScreen.getCurrent().getState() == 6) {
                        GameController.overlayView.handleKey(elapsed);
                    }

                    controller.handleCommand(elapsed, GameController.menuScreen);
                    if (GameController.menuScreen.getCurrent().getState() != 1) {
                        MainCanvas.resetKeys();
                    }
                    break;
                case 2:
                default:
                    break;
                case 3:
                    GameController.moveOffset = 0;
                    renderer.enterState();
                    mode = 4;
                    break;
                case 4:
                    renderer.setAnimType((byte)7);
                    renderer.setBubble(0);
                    renderer.setOverlay(0);
                    if (renderer.tick(elapsed, state)) {
                        mode = 5;
                    }
                    break;
                case 5: {
                    int oldLevel = Pet.statOf(13);
                    int result = 0;
                    if (lastEvent == 12) {
                        result = state.performSpecial();
                    } else if (lastEvent == 8) {
                        state.applyItem(pendingChoice, false, true);
                    } else if (lastEvent == 6) {
                        if (renderer.isSleepFinished() && !GameScreen.sleepInterrupted) {
                            result = state.performAction(lastEvent, renderer.isSleepGood());
                        }
                    } else if (lastEvent == 9) {
                        if (canPlay) {
                            result = state.performAction(lastEvent, canPlay);
                        } else {
                            Pet.stats[9] += state.effects[9][9];
                        }
                    } else if (lastEvent == 4) {
                        if (!GameScreen.healCancelled) {
                            result = state.performAction(lastEvent, GameScreen.healSucceeded);
                        }
                    } else if (lastEvent == 5) {
                        if (GameScreen.walkCompleted) {
                            result = state.performAction(lastEvent, true);
                        }
                    } else if (lastEvent != 13) {
                        if (lastEvent == 3 && !renderer.isTrainingSuccessful()) {
                            state.cancelAction();
                        } else {
                            result = state.performAction(lastEvent, true);
                        }
                    }

                    if (result != 6 && mode != 7) {
                        setMode(0);
                    }

                    stage = updateStage(Pet.statOf(11));
                    if (lastEvent == 4 && renderer.medicineUsed) {
                        Pet.consumeMedicine();
                    }

                    if (stage != 2 && oldLevel >= Pet.statOf(13)) {
                        if (stage == 0 && oldLevel >= Pet.statOf(13)) {
                            renderer.setOverlay(2);
                            if (result != 6 && !completed) {
                                if (Pet.statOf(11) < 10) {
                                    tryAction(14);
                                } else {
                                    tryAction(13);
                                }
                            }
                        }
                    } else {
                        renderer.setOverlay(1);
                        tryAction(12);
                    }

                    state.flushEvents();
                    if (oldLevel < Pet.statOf(13)) {
                        stage = 2;
                    }

                    actionTimer = Gradient.randomInt(2000, 4000);
                    idleTimer = actionTimer + Gradient.randomInt(4000, 4000);
                    break;
                }
                case 6:
                case 13:
                    if (!state.isEnabled() && renderer.tick(elapsed, state)) {
                        mode = 5;
                    }

                    if ((menuType = GameController.menuScreen.getCurrent().getState()) != 7 && menuType != 8) {
                        updateTimers(elapsed);
                        renderer.updateAnim(elapsed, state);
                    } else if (menuType == 7 && MainCanvas.isKeyHeld(2048)) {
                        setMode(0);
                        MainCanvas.resetKeys();
                    }

                    if (GameController.menuScreen.getCurrent().getState() == 6) {
                        GameController.overlayView.handleKey(elapsed);
                    }

                    controller.handleCommand(elapsed, GameController.menuScreen);
                    if (GameController.menuScreen.getCurrent().getState() != 1) {
                        MainCanvas.resetKeys();
                    }
                    break;
                case 7:
                    controller.handleCommand(elapsed, GameController.menuScreen);
                    if ((MainCanvas.isKeyHeld(64) || MainCanvas.isKeyHeld(16)) && needsRefresh && GameController.moveDirection == 0) {
                        needsRefresh = false;
                        MainCanvas.resetKeys();
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte) roomId, savedTrack, savedSelection, savedMode);
                        actionRunning = false;
                        switch(nextMode) {
                            case -1:
                                break;
                            default:
                                GameState.play(nextMode,false);
                                nextMode = -1;
                                break;
                            case 9:
                            case 12:
                                GameState.play(nextMode,true);
                                nextMode = -1;
                        }
                    }
                    break;
                case 8:
                    renderer.updateItems(elapsed, state);
                    if (!renderer.needsOverlay()) {
                        if (MainCanvas.isKeyHeld(64) || MainCanvas.isKeyHeld(16)) {
                            if (state.getMood() >= 0 && !busy && Pet.statOf(12) > 0 && Pet.statOf(16) > 0) {
                                state.releaseSlot();
                            }

                            MainCanvas.resetKeys();
                        } else if (MainCanvas.isKeyHeld(128)) {
                            renderer.setAnimType((byte)7);
                            renderer.setBubble(0);
                            renderer.setOverlay(0);
                            MenuPanel.buildMenu(GameController.menuScreen);
                            GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, 4, -1, 0);
                            GameController.moving = true;
                            MainCanvas.resetKeys();
                        }
                    }
                    break;
                case 10:
                    renderer.updateAnim(elapsed, state);
                    updateTimers(elapsed);
                    int finished = 0;
                    if (minigame.update(elapsed)) {
                        finished = 1;
                    }

                    if (finished != 0) {
                        MenuPanel.buildMenu(GameController.menuScreen);
                        GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, 4, 4, 1);
                    }
                    break;
            }

        }
    }

    public final boolean isActive() {
        return mode == 7 || drawing || savedMode >= 0;
    }

    public final void paint(Graphics g) {
        if (state.isEnabled()) {
            g.setColor(16777215);
            g.fillRect(0, 0, GameController.screenWidth, 320);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameController.screenWidth, 320);
        }

        g.setColor(16711680);
        switch(mode) {
            case 0:
            case 5:
                renderer.drawStatus(g, state);
                int level = Pet.statOf(11);
                int mood;
                if ((mood = state.getMood()) < 0) {
                    level = mood;
                }

                renderer.drawGauge(g, level, stage, Pet.statOf(13));
                if (state.isEnabled()) {
                    if (state.getMood() < 0) {
                        GameScreen.drawButtons(g, 70, true, 69, true, 10, true);
                    } else if (renderer.deferredMessages.isEmpty() && !GameScreen.refreshPending) {
                        GameScreen.drawButtons(g, 73, true, 82, true, 10, true);
                    } else {
                        GameScreen.drawButtons(g, 73, true, 82, false, 10, false);
                    }
                } else {
                    GameScreen.drawButtons(g, 64, true, 82, true, 10, true);
                }

                renderer.drawMessages(g);
                break;
            case 1:
            case 6:
            case 12:
            case 13:
                renderer.drawStatus(g, state);
                int menuLevel = Pet.statOf(11);
                int menuMood;
                if ((menuMood = state.getMood()) < 0) {
                    menuLevel = menuMood;
                }

                renderer.drawGauge(g, menuLevel, stage, Pet.statOf(13));
                controller.drawMenu(g, GameController.menuScreen);
                renderer.drawMessages(g);
                break;
            case 2:
            case 3:
                g.setColor(16777215);
                g.fillRect(0, 0, GameController.screenWidth, 320);
                renderer.drawStatus(g, state);
                level = Pet.statOf(11);
                if ((mood = state.getMood()) < 0) {
                    level = mood;
                }

                renderer.drawGauge(g, level, stage, Pet.statOf(13));
                if (state.isEnabled()) {
                    if (state.getMood() < 0) {
                        GameScreen.drawButtons(g, 70, true, 69, true, 10, true);
                    } else {
                        GameScreen.drawButtons(g, 73, false, 82, false, 10, false);
                    }
                } else {
                    GameScreen.drawButtons(g, 64, false, 82, false, 10, false);
                }

                if (savedMode < 0) {
                    GameController.moveOffset = 0;
                    GameScreen.drawBackdrop(g);
                }

                renderer.drawMessages(g);
                mode = 3;
                break;
            case 4:
                level = Pet.statOf(11);
                if ((mood = state.getMood()) < 0) {
                    level = mood;
                }

                renderer.drawGauge(g, level, stage, Pet.statOf(13));
                renderer.paint(g, state);
                renderer.paintOverlay(g, state);
                if (lastEvent == 3 || lastEvent == 6 || lastEvent == 9 || lastEvent == 5 || lastEvent == 1 || lastEvent == -3 || lastEvent == 4) {
                    renderer.drawMessages(g);
                }
                break;
            case 7:
                drawing = true;
                int screenIndex = GameController.menuScreen.currentIndex();
                // draw the screen underneath the popup in the mode it was opened from
                mode = savedMode;
                if (mode != 7) {
                    if (lastAction == 5) {
                        state.setEnabled(true);
                    }

                    paint(g);
                    if (lastAction == 5) {
                        state.setEnabled(false);
                    }
                }

                mode = 7;
                if (screenIndex == 16 && showBubble) {
                    controller.drawMenu(g, GameController.menuScreen);
                }

                drawing = false;
                break;
            case 8:
                renderer.drawItems(g);
                level = Pet.statOf(11);
                if ((mood = state.getMood()) < 0) {
                    level = mood;
                }

                renderer.drawGauge(g, level, stage, Pet.statOf(13));
                GameScreen.drawButtons(g, -1, false, 69, Pet.statOf(12) > 0 && state.getSlotCount() > 0, 5, true);
                renderer.drawMessages(g);
                break;
            case 10:
                renderer.drawStatus(g, state);
                level = Pet.statOf(11);
                if ((mood = state.getMood()) < 0) {
                    level = mood;
                }

                renderer.drawGauge(g, level, stage, Pet.statOf(13));
                renderer.drawMessages(g);
                minigame.paint(g);
                break;
            case 11:
                renderer.drawStatus(g, state);
                level = Pet.statOf(11);
                if ((mood = state.getMood()) < 0) {
                    level = mood;
                }

                renderer.drawGauge(g, level, stage, Pet.statOf(13));
                if (state.isEnabled()) {
                    GameScreen.drawButtons(g, 73, true, 82, true, 10, true);
                } else {
                    GameScreen.drawButtons(g, 64, true, 82, true, 10, true);
                }

                renderer.drawMessages(g);
        }

    }

    private int updateStage(int newPhase) {
        int oldPhase = phase;
        phase = newPhase;
        if (newPhase > oldPhase) {
            return 2;
        } else {
            return newPhase == oldPhase ? 1 : 0;
        }
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void turnOffSound() {
        soundOn = false;
    }

    public static void setPetName(String text) {
        petName = text;
    }

    public static String getPetName() {
        return petName;
    }

    public static void saveStatics(DataOutputStream out) throws IOException {
        out.writeUTF(petName);

        for (int ix = 0; ix < unlocked.length; ix++) {
            out.writeBoolean(unlocked[ix]);
        }

        out.writeBoolean(gameOver);
        out.writeBoolean(soundOn);
    }

    public static void loadStatics(DataInputStream in) throws IOException {
        petName = in.readUTF();

        for (int ix = 0; ix < unlocked.length; ix++) {
            unlocked[ix] = in.readBoolean();
        }

        gameOver = in.readBoolean();
        soundOn = in.readBoolean();
    }

    public final void startAction(boolean special) {
        if (state.getMood() >= 0 && !busy) {
            if (special) {
                if (renderer.selectState(16)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 12;
            } else if (state.canPerform(0) == 5) {
                if (renderer.selectState(1)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 0;
            } else {
                if (renderer.selectState(0)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 0;
            }

        }
    }

    public final void triggerEvent() {
        triggered = true;
        if (!busy) {
            counter = 0;
            int status;
            if (state.getMood() < 0) {
                if ((status = state.canPerform(-3)) == 1) {
                    GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, 20, -1, 1);
                } else if (status == 0) {
                    if (renderer.selectState(21)) {
                        setMode(3);
                    } else {
                        setMode(2);
                    }

                    lastEvent = -3;
                    renderer.addMessageOnce(1, -1, false);
                } else {
                    if (renderer.selectState(22)) {
                        setMode(3);
                    } else {
                        setMode(2);
                    }

                    lastEvent = -3;
                    renderer.addMessageOnce(1, -1, false);
                }
            } else if ((status = state.canPerform(1)) == 1) {
                GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, 20, -1, 1);
            } else if (status == 5) {
                if (renderer.selectState(3)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 1;
                renderer.addMessageOnce(1, -1, false);
                tryAction(2);
            } else {
                if (renderer.selectState(2)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 1;
                renderer.addMessageOnce(1, -1, false);
                tryAction(2);
            }

        }
    }

    public final void resetLevel() {
        busy = true;
        renderer.overlayFrame = 0;
        mode = 0;
        tryAction(16);

        int index;
        for(index = 0; index < GameScreen.thresholds.length && Pet.statOf(13) > GameScreen.thresholds[index] && GameScreen.thresholds[index] >= 0; ++index) {
            ;
        }

        renderer.tileIndex = GameScreen.thresholdSprites[index];
        GameState.play((byte) 4,false);
    }

    public static void setCompleted() {
        completed = true;
    }

    public final void advanceQueue() {
        if (renderer.activeMessages.isEmpty() && renderer.pendingMessages.isEmpty() && renderer.deferredMessages.isEmpty()) {
            if (state.getMood() < 0) {
                if (renderer.selectState(20)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = -4;
            }
        } else {
            setMode(11);
        }

    }

    public final void feed() {
        if (state.getMood() >= 0 && !busy) {
            if (renderer.selectState(13)) {
                setMode(3);
            } else {
                setMode(2);
            }

            lastEvent = 2;
        }
    }

    public final void walk() {
        if (state.getMood() >= 0 && !busy) {
            if (renderer.selectState(17)) {
                setMode(3);
            } else {
                setMode(2);
            }

            lastEvent = 5;
        }
    }

    public final void sleep() {
        if (state.getMood() >= 0 && !busy) {
            if (soundOn) {
                GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, 18, -1, 1);
            } else {
                renderer.resetFishing(state);
                if (state.canPerform(6) == 5) {
                    if (renderer.selectState(12)) {
                        setMode(3);
                    } else {
                        setMode(2);
                    }

                    lastEvent = 6;
                } else {
                    if (renderer.selectState(11)) {
                        setMode(3);
                    } else {
                        setMode(2);
                    }

                    lastEvent = 6;
                }

                tryAction(11);
            }
        }
    }

    public final void train() {
        if (state.getMood() >= 0 && !busy) {
            if (renderer.selectState(14)) {
                setMode(3);
            } else {
                setMode(2);
            }

            lastEvent = 3;
        }
    }

    public final void heal() {
        if (state.getMood() >= 0 && !busy) {
            if (Pet.statOf(14) > 0) {
                if (renderer.selectState(15)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 4;
            } else {
                GameController.queueMoveEvent(-1, -1, '\u0001', (byte)2, 31, -1, 1);
            }
        }
    }

    public final void bathe() {
        if (state.getMood() >= 0 && !busy) {
            if (state.canPerform(7) == 5) {
                if (renderer.selectState(5)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 7;
            } else {
                if (renderer.selectState(4)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 7;
            }

            tryAction(4);
        }
    }

    public final int useItem() {
        if (state.getMood() >= 0 && !busy) {
            state.setEnabled(!state.isEnabled());
            if (state.isEnabled()) {
                return pendingChoice = renderer.takeBite();
            } else {
                if (renderer.selectState(10)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 8;
                tryAction(5);
                saveStateToRms();
                return pendingChoice = -1;
            }
        } else {
            return pendingChoice = -1;
        }
    }

    public final void scheduleThingBubble() {
        if (thingBubbleTimer < 0) {
            thingBubbleTimer = Gradient.randomInt(800, 1400);
        }

    }

    public final void rest() {
        if (state.getMood() >= 0 || mode == 11) {
            canPlay = false;
            if (Pet.statOf(9) <= 0) {
                if (renderer.selectState(8)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 9;
            }
        }
    }

    public final void hug() {
        hugRequested = true;
        if (state.getMood() >= 0 && !busy) {
            canPlay = true;
            if (state.canPerform(9) == 5) {
                if (renderer.selectState(7)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 9;
            } else {
                if (renderer.selectState(6)) {
                    setMode(3);
                } else {
                    setMode(2);
                }

                lastEvent = 9;
            }

            tryAction(7);
        }
    }

    public final void groom() {
        if (state.getMood() >= 0 && !busy) {
            if (renderer.selectState(9)) {
                setMode(3);
            } else {
                setMode(2);
            }

            lastEvent = 10;
            tryAction(6);
        }
    }

    public static void setAllUnlocked(boolean value) {
        for (int ix = 0; ix < unlocked.length; ix++) {
            unlocked[ix] = value;
        }
    }

    public final boolean tryAction(int actionId) {
        needsRefresh = true;
        if (!gameOver) {
            return false;
        } else if (unlocked[actionId] && actionId != 8 && actionId != 11 && actionId != 9 && actionId != 4 && actionId != 7 && actionId != 10 && actionId != 19 && actionId != 21 && actionId != 18 && actionId != 5 && actionId != 23) {
            return false;
        } else {
            MainCanvas.resetKeys();
            // while another action is shown, queue this one for later
            if (actionId != 8 && actionId != 3 && actionId != 9 && actionRunning) {
                Integer key = new Integer(actionId);

                if (!queue.contains(key)) {
                    queue.addElement(key);
                }

                return true;
            } else {
                actionRunning = true;
                lastAction = actionId;
                if (actionId != 17) {
                    unlocked[actionId] = true;
                }

                if (directAction[actionId]) {
                    GameController.menuScreen.setLabel(GameController.menuScreen.getLabel(actionIds[actionId]), (short) 18);
                } else {
                    GameController.menuScreen.setLabel(controller.font.getText(actionIds[actionId]), (short) 18);
                }

                if (actionId != 8 && actionId != 3 && actionId != 9) {
                    setMode(7);
                }

                MainCanvas.resetKeys();
                controller.saveSettings();
                if (actionId != 8 && actionId != 3 && actionId != 9) {
                    showBubble = false;
                }

                return true;
            }
        }
    }

    // Pet's reports (through GameController.gameView) and the renderer's parts Pet and TextView use.
    public final void refreshView() {
        GameScreen.refreshView();
    }

    // An event of Pet.flushEvents becomes a message; a death (15) is shown after the others.
    public final void sendMessage(int id) {
        renderer.addMessageOnce(id, -1, id == 15);
    }

    // Mode 11 shows the messages left, then the death animation (advanceQueue).
    public final void onDeath() {
        GameScreen.setFlag(6, true);
        setMode(11);
    }

    public final void onChanged() {
        resetLevel();
    }

    // A thing appeared: its message now, its bubble soon.
    public final void onSpawn() {
        GameScreen.setFlag(10, true);
        renderer.addMessageOnce(2, -1, false);
        scheduleThingBubble();
    }

    public final void onUpdate() {
        GameScreen.refreshView();
    }

    // The floating texts and the things' marks.
    public final GameScreen tracks() {
        return renderer;
    }

    // The box of the text screens.
    public final GameScreen getFooter() {
        return renderer;
    }
}
