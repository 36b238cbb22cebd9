/*
 * Drives a MIDlet game from one controller. Each frame, updateFrame acts on the app state: it
 * starts loading, runs one loading step per frame, runs the menu or advances the game, and paint
 * draws the matching view. Menu tracks from SceneManager hand int[] command records to
 * dispatchCommand, which switches tracks, edits settings or queues a two-phase slide through
 * queueMoveEvent. When a slide phase ends, updateFrame applies what was queued in this order: care
 * action, app state, game mode, then menu track. It also polls pending SMS and result-upload
 * requests, and keeps settings in the "Settings" record, which loadSettings and saveSettings read
 * and write in the same field order.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Only one instance exists, made through create. Most fields are static, so the static queue
 * methods and updateFrame share the slide and pending state without needing a reference.
 */
public final class GameController
{
  /**
   * Set by create before the constructor runs, because the constructor reads application
   * properties through it. It is also passed to the sprite, text and sound loads.
   */
  private static MIDlet appStart;
  private static GameController instance;
  private final String appVersion;
  private final String appName;
  private final String deviceName;
  /**
   * App state read by updateFrame and paint: 0 starts loading, 1 loads step by step, 2 does
   * nothing, 3 runs the menu, 4 runs the game, and 6 is only drawn by paint.
   */
  private static int state = 0;
  /**
   * One level of history. runState copies state here, and restoreState or command 20 with a
   * negative argument copies it back.
   */
  private static int previousState;
  /**
   * Set by pauseGame. updateFrame clears it at once for states 0 to 4, and for other states on the
   * next key press.
   */
  private static boolean paused = false;
  private boolean firstRun = true;
  /**
   * Frame time of the last updateFrame after the clamp, so at most 100 ms. Commands 18 and 19 use
   * it as their scroll step.
   */
  private static int frameDelta;
  /**
   * Language page index. It is saved in settings, picked by command 9, and passed to font.load in
   * reloadScene and to the minigame load in command 26.
   */
  private int lastChoice;
  private int loadStep;
  /**
   * Overlay indexes, all set together by command 30. drawMenu uses focusIndex for an item in state
   * 1, altSelectedIndex while paused in the game, and selectedIndex otherwise.
   */
  private int selectedIndex;
  public static int focusIndex;
  private int altSelectedIndex;
  /**
   * Built from the clock and a random number when settings fail to load. It is stored in settings
   * and sent as the last upload parameter.
   */
  private static String playerName = "";
  public static SceneManager menuScreen = new SceneManager();
  public FontRenderer font = null;
  public SpriteSheet smallFontSprites = null;
  private SpriteSheet bigFontSprites = null;
  public SpriteSheet loadSprites = null;
  public SpriteSheet houseSprites = null;
  private SpriteSheet kitchenSprites = null;
  // The title art and the soft-key strip that MenuPanel states 3, 4 and 6 draw.
  public SpriteSheet background = null;
  public SpriteSheet sprites = null;
  public RabbitGame gameView;
  public static T9TextInput overlayView;
  private static LoadingView loadingView = null;
  /**
   * Turned on by command 44 only when a results URL exists; commands 43 and 50 require it.
   */
  private static boolean resultsEnabled = false;
  private static RankUploader serverRequest;
  /**
   * Stays null unless the ONLINE property is set and does not start with N.
   */
  private static String resultsServerUrl;
  private boolean titleDrawn = false;
  public static int progressMax;
  public static int progressValue;
  /**
   * When either lock is not -1, dispatchCommand accepts only opcodes 4 to 7, which move or set the
   * item selection.
   */
  public static int inputLockA = -1;
  public static int inputLockB = -1;
  public static int extraCounter;
  public static int memoryLimit;
  public static GameController current;
  public static final int screenWidth = 240;
  /**
   * Picks one of four SMS offers, 0 to 3. It decides the request sent by command 49, the reward
   * applied on success and the label 21 text.
   */
  private int menuMode = -1;
  /**
   * In-flight SMS request. updateFrame polls it each frame until it reports a status other than 1.
   */
  private SmsSender smsRequest = null;
  /**
   * Track to return to when switchMenu gets target -1. The value -1 means none is saved, in which
   * case track 4 is used.
   */
  private int savedScreen = -1;
  /**
   * Tenths of a second of play time, advanced by updateFrame and updateTimer through timeAccum.
   */
  public static int elapsedTenths;
  private static int timeAccum;
  /**
   * Auto-repeat state for keys mapped to slots 2 and 3 on certain tracks. The flags are set on
   * press and reset by a new key event, and holdTime counts ms toward the 200 ms repeat interval.
   */
  private boolean pendingFirst;
  private boolean pendingSecond;
  private int holdTime;
  public static boolean soundEnabled;
  public static boolean vibrationEnabled;
  private static boolean musicEnabled = false;
  /**
   * Holds -1 until settings load or the first-run default of 60 is set. buildVolumeText shows 0
   * and below, and 100 and above, as fixed texts.
   */
  private static byte volumeLevel = -1;
  /**
   * Pixel offset of the running slide phase, reset to 0 when a phase is queued or ends.
   */
  public static int moveOffset = -100;
  // Menu slide phases read by SceneManager.update; -1 means no slide.
  public static int moveMode = -1;
  public static int moveStep = -1;
  public static int moveSpeed = 0;
  /**
   * Cell widths from houseSprites at the slide's start and end. currentValue holds the width of
   * the running phase and takes endValue when a phase finishes.
   */
  private static int startValue = 0;
  private static int endValue = 0;
  /**
   * Directions of the first and second slide phase. Both are non-zero while a first phase runs,
   * and both are cleared when it ends.
   */
  private static int incomingDir = 0;
  private static int queuedDir = 0;
  /**
   * Sign of the running phase: positive lowers moveOffset, negative raises it, and 0 means no
   * slide is running.
   */
  public static int moveDirection = 0;
  private static int currentValue = 0;
  /**
   * houseSprites cell of the current phase; startTarget and endTarget are the cells at the two
   * ends.
   */
  public static int moveTarget = 2;
  private static int startTarget = 0;
  private static int endTarget = 0;
  public static boolean moving = false;
  /**
   * What a finishing phase applies. For pendingMenu, -2 means no menu change and -1 returns to
   * savedScreen; the other pending fields use -1 for nothing. pendingAction goes to runAction when
   * useRunAction is true and to decideAction otherwise.
   */
  private static int pendingMenu = -1;
  private static int pendingMenuArg = -1;
  public static int pendingMode = -1;
  private static int pendingState = -1;
  private static int pendingAction = -1;
  private static boolean useRunAction = true;

  /**
   * Runs an action queued by queueTimedEvent when a slide phase ends. Most cases only raise a flag
   * on the game renderer, case 2 uses the held item, and cases 1, 3 and 4 do nothing.
   */
  private void decideAction(int action) {
    switch (action) {

      case 0:
        gameView.getRenderer().itemsShown = true;
        return;

      case 1:
        return;

      case 2:
        gameView.useItem();
        return;

      case 3:
        return;

      case 4:
        return;

      case 5:
        gameView.getRenderer().resultShown = true;
        return;

      case 6:
        gameView.getRenderer().roundEnd = true;
        return;

      case 7:
        gameView.getRenderer().quitRequested = true;
        return;

      case 8:
        gameView.getRenderer().reelPending = true;
        return;

      // Steps the minigame once, then returns to game mode 0 if the game state is enabled and to
      // mode 4 if not.
      case 9:
        gameView.minigame.tick();
        if (gameView.getState().isEnabled()) {
          RabbitGame.mode = 0;
        } else {
          RabbitGame.mode = 4;
        }
        return;
    }
  }

  /**
   * Maps action numbers 0 to 8, queued through queueSceneEvent, to the game's care methods.
   * Commands 34 to 38, 51 to 53 and 45 choose the number, so those numbers must stay in step with
   * this switch.
   */
  private void runAction(int action) {
    switch (action) {
      case 0:
        gameView.feed();
        return;
      case 1:
        gameView.bathe();
        return;
      case 2:
        gameView.useItem();
        return;
      case 3:
        gameView.hug();
        return;
      case 4:
        gameView.groom();
        return;
      case 5:
        gameView.train();
        return;
      case 6:
        gameView.heal();
        return;
      case 7:
        gameView.walk();
        return;
      case 8:
        gameView.sleep();
        return;
    }
  }

  public static void queueTimedEvent(int dir, int from, int nextDir, int to, int action)
  {
    // This slides out and back in to target 2. At the end of the first phase the action goes
    // to decideAction.
    queueMoveEvent(-1, from, 1, 2, -2, -1, -1);
    pendingAction = action;
    useRunAction = false;
    moving = true;
  }

  /**
   * Slides out and back in to target 2 with no menu or mode change. The action reaches runAction
   * when the first phase ends, and any state queued earlier is dropped.
   */
  public static void queueSceneEvent(int dir, int from, int nextDir, int to, int menuId, int menuPage, int nextScreen, int requestMsg, int action)
  {
    queueMoveEvent(-1, -1, 1, 2, -2, -1, -1);
    useRunAction = true;
    pendingState = -1;
    pendingAction = action;
  }

  public static void queueOverlayEvent(int dir, int from, int nextDir, int to, int menuId, int page, int nextScreen, int nextState)
  {
    // queueMoveEvent clears pendingState, so pendingState must be set after that call.
    queueMoveEvent(-1, from, 1, 2, menuId, -1, -1);
    pendingState = nextState;
  }

  /**
   * Starts a two-phase slide: phase one runs in dir and phase two in nextDir, with widths taken
   * from houseSprites cells. A menuId of -2 changes no menu. page and nextScreen become the item
   * selection and game mode applied when phase one ends.
   */
  public static void queueMoveEvent(int dir, int from, int nextDir, int to, int menuId, int page, int nextScreen) {
    pendingState = -1;

    // A first phase is still running, so only the offset restarts and the pending targets below
    // are replaced. Directions and widths stay as they were.
    if (incomingDir != 0 && queuedDir != 0 && moveDirection != 0) {
      moveOffset = 0;
    } else {
      incomingDir = dir;
      queuedDir = nextDir;
      moveDirection = incomingDir;

      // A negative from continues from the current width and cell, so chained slides start where
      // the last one ended. For example, from -1 after a slide that ended on cell 2 starts at cell
      // 2's width.
      if (from < 0) {
        startValue = currentValue;
        startTarget = moveTarget;
      } else {
        startValue = instance.houseSprites.getCellWidth(from, 0);
        startTarget = from;
      }

      endValue = instance.houseSprites.getCellWidth(to, 0);
      endTarget = to;

      // moving stays false only when the start and end widths match and no slide was already
      // running.
      if (startValue == endValue && !moving) {
        moving = false;
      } else {
        moving = true;
      }

      currentValue = startValue;
      moveTarget = startTarget;
    }

    moveOffset = 0;
    pendingMenuArg = page;
    pendingMode = nextScreen;
    pendingMenu = menuId;
  }
  /**
   * appStart must be set first. resultsServerUrl comes from the Results-Server property and is
   * dropped when ONLINE is missing, empty or starts with N in either case, so "no" disables
   * uploads.
   */
  private GameController() {
    appVersion = MainCanvas.getAppVersion();
    appName = MainCanvas.getAppName();
    deviceName = MainCanvas.getDeviceName();
    titleDrawn = false;
    memoryLimit = 51200;
    resultsServerUrl = appStart.getAppProperty("Results-Server");
    String online = appStart.getAppProperty("ONLINE");

    if (online == null || online.length() == 0 || online.toUpperCase().startsWith("N")) {
      resultsServerUrl = null;
    }

    moveDirection = 0;
    currentValue = 0;
    moveTarget = 2;
    startTarget = 0;
    endTarget = 0;
  }

  public static int getScreenWidth() {
    return screenWidth;
  }

  /**
   * Records the old state for restoreState. Entering state 1 calls MainCanvas.markHidden, and any
   * other state calls refreshShown.
   */
  public static void runState(int newState) {
    MainCanvas.logDebug(new StringBuffer().append("Set app state ").append(newState).toString());
    previousState = state;
    state = newState;

    if (state == 1) {
      MainCanvas.markHidden();
    } else {
      MainCanvas.refreshShown();
    }
  }

  /**
   * Goes back only one step: a second call leaves the state unchanged, because previousState is
   * not updated here.
   */
  public static void restoreState() {
    state = previousState;
  }

  /**
   * Stores both values and flushes the screen immediately rather than waiting for the next frame.
   */
  public static void setProgress(int progress, int total) {
    progressValue = progress;
    progressMax = total;
    MainCanvas.flushScreen();
  }

  public static int getElapsedTenths() {
    return elapsedTenths;
  }

  public final void updateFrame(int delta)
  {
    // The clamp bounds both the timer and the slide steps after a long frame, so a 400 ms frame
    // counts as 100.
    if (delta > 100) {
      delta = 100;
    }

    frameDelta = delta;

    timeAccum += delta;

    // Each 100 ms of accumulated time adds one to elapsedTenths. At most one tick is added per
    // call. A backlog of 500 ms or more is cut to 100, so a stall adds a single tick: 700 becomes
    // 100, gives one tick and leaves 0.
    if (timeAccum >= 100) {
      if (timeAccum >= 500) {
        timeAccum = 100;
      }

      elapsedTenths += 1;
      timeAccum -= 100;
    }

    if (moveDirection > 0) {
      // Each frame moves currentValue * delta / 250 pixels, so a phase takes about 250 ms whatever
      // its width. Width 240 at 50 ms frames moves 48 pixels a frame and ends after 5 frames.
      moveOffset -= delta * currentValue / 250;

      // Phase one is done. The second direction takes over with the end width, and moveSpeed
      // carries the signed end width; with no second direction the slide stops.
      if (moveOffset <= -currentValue) {
        moveDirection = queuedDir;
        moveOffset = 0;

        if (moveDirection > 0) {
          moveSpeed = endValue;
        } else if (moveDirection < 0) {
          moveSpeed = -endValue;
        } else {
          moveSpeed = 0;
          moving = false;
        }

        currentValue = endValue;
        moveTarget = endTarget;

        // Pending work is applied in a fixed order: action, state, game mode, then menu. A care
        // action therefore runs before the menu it leads to is entered.
        if (pendingAction >= 0) {
          if (useRunAction)
            runAction(pendingAction);
          else {
            decideAction(pendingAction);
          }
          pendingAction = -1;
        }
        if (pendingState >= 0) {
          runState(pendingState);
          pendingState = -1;
        }
        if (pendingMode >= 0) {
          gameView.savedMode = -1;
          RabbitGame.mode = pendingMode;
          pendingMode = -1;
        }

        if (pendingMenu > -2) {
          switchMenu(pendingMenu, pendingMenuArg);
          pendingMenuArg = -1;
          pendingMenu = -2;
        }
        // Clearing both directions lets the next queueMoveEvent start a new slide instead of only
        // restarting the offset.
        queuedDir = 0;
        incomingDir = 0;
      }
    }
    else if (moveDirection < 0) {
      // Mirror of the branch above for slides that raise moveOffset. Only this branch also clears
      // RabbitGame.lastAction, and only when the game is not in mode 7.
      moveOffset += delta * currentValue / 250;

      if (moveOffset >= currentValue) {
        moveDirection = queuedDir;
        moveOffset = 0;

        if (moveDirection > 0) {
          moveSpeed = endValue;
        } else if (moveDirection < 0) {
          moveSpeed = -endValue;
        } else {
          moveSpeed = 0;
          moving = false;
        }

        currentValue = endValue;
        moveTarget = endTarget;

        if (pendingAction >= 0) {
          if (useRunAction)
            runAction(pendingAction);
          else {
            decideAction(pendingAction);
          }
          pendingAction = -1;
        }
        if (pendingState >= 0) {
          runState(pendingState);
          pendingState = -1;
        }
        if (pendingMode >= 0) {
          gameView.savedMode = -1;
          RabbitGame.mode = pendingMode;
          pendingMode = -1;
        }
        if (pendingMenu > -2) {
          switchMenu(pendingMenu, pendingMenuArg);
          pendingMenuArg = -1;
          pendingMenu = -2;
        }
        queuedDir = 0;
        incomingDir = 0;

        if ((RabbitGame.lastAction != -1) && (RabbitGame.mode != 7))
          RabbitGame.lastAction = -1;
      }
    }
    // Status 1 leaves the request pending. Status 0 applies the reward chosen by menuMode, saves
    // settings and game state, and shows track 24; any other status shows track 25. Both of those
    // cases drop the request.
    if (smsRequest != null) {
      switch (smsRequest.getStatus()) {
        case 0:
          switch (menuMode) {
            case 0:
              RabbitGame.turnOffSound();
              break;
            case 1:
              gameView.getState().addFuelBonus(Pet.defaultOfGroup(menuMode));
              break;
            case 2:
              gameView.getState().addKills(Pet.defaultOfGroup(menuMode));
              break;
            case 3:
              gameView.getState().addMedicine(Pet.defaultOfGroup(menuMode));
          }
          saveSettings();
          gameView.saveStateToRms();
          menuScreen.selectTrack(24);
          processEvents(menuScreen);
          smsRequest = null;
          break;
        case 1:
          break;
        default:
          menuScreen.selectTrack(25);
          processEvents(menuScreen);
          smsRequest = null;
      }
    }

    // While an upload exists, the app state switch below is skipped. States 1 or 2 show track 29
    // and states 3 or 4 show track 30. Otherwise menu input keeps running, unless the upload was
    // cancelled, in which case the frame only sleeps 10 ms.
    if (serverRequest != null) {
      if ((serverRequest.getState() == 1) || (serverRequest.getState() == 2)) {
        menuScreen.selectTrack(29);
        processEvents(menuScreen);
        serverRequest = null;
        return;
      }
      if ((serverRequest.getState() == 3) || (serverRequest.getState() == 4)) {
        menuScreen.selectTrack(30);
        processEvents(menuScreen);
        serverRequest = null;
        return;
      }
      if (!serverRequest.cancelled)
      {
        handleCommand(delta, menuScreen);
        return;
      }
      try { Thread.sleep(10L); } catch (InterruptedException e) {
      }
      return;
    }
    // Nothing in the state switch runs while paused; the branch below decides when to clear the
    // pause.
    if (!paused)
      switch (state) {
      // Switches to state 1 first, then builds the loading view from its own sprite sheet and
      // starts the worker. Step-by-step loading begins on the next frame.
      case 0:
        current = this;
        loadStep = 0;
        runState(1);
        loadSprites = new SpriteSheet(appStart, "ld.sai", "ld.sgs", 240, 320, 0, null, MainCanvas.isDebugMode());
        loadingView = new LoadingView();
        loadingView.setVisible(true);
        loadingView.setSprites(loadSprites);
        loadingView.setStep(9);
        Platform.startWorker();
        break;
      case 1:
        // updateTimer also adds the wall-clock time since its previous call to timeAccum.
        updateTimer();
        // Loading runs one step per frame so the loading view can redraw between steps. Steps
        // depend on earlier ones: houseSprites (step 2) is used by slides, smallFontSprites (step 3) by
        // step 5, loadSettings (step 4) sets firstRun for steps 6 and 7, and font (step 5) is
        // read from step 6 on.
        switch (loadStep) {
        case 0:
          menuScreen = new SceneManager();
          menuScreen.load(appStart, "m.smi");
          menuScreen.selectTrack(0);
          processEvents(menuScreen);
          break;
        case 1:
          kitchenSprites = new SpriteSheet(appStart, "k.sai", "k.sgs", 240, 320, 0, null, MainCanvas.isDebugMode());
          GameState.init(appStart, 13);
          GameState.addResource("dance0.mid");
          GameState.addResource("dance1.mid");
          GameState.addResource("dance2.mid");
          break;
        case 2:
          houseSprites = new SpriteSheet(appStart, "h.sai", "h.sgs", 240, 320, 0, null, MainCanvas.isDebugMode());
          GameState.addResource("dance3.mid");
          GameState.addResource("levelUp.mid");
          GameState.addResource("zuo.mid");
          GameState.addResource("intro.mid");
          break;
        case 3:
          smallFontSprites = new SpriteSheet(appStart, "fs.sai", "fs.sgs", 240, 320, null, null, MainCanvas.isDebugMode());
          GameState.addResource("kasa.amr");
          GameState.addResource("pierdzenie.amr");
          GameState.addResource("woda.amr");
          break;
        case 4:
          loadSettings();
          // First-run defaults are volume 60 with vibration and music on. They are written to
          // settings at once, so the next start reads them.
          if (firstRun) {
            volumeLevel = 60; GameState.stop(); GameState.setVolume(volumeLevel);
            MainCanvas.setVibrateEnabled(true);
            musicEnabled = true;
            saveSettings();
          }
          GameState.addResource("marchewka.amr");
          GameState.addResource("seksik.amr");
          GameState.addResource("ziajanie.amr");
          break;
        case 5:
          bigFontSprites = new SpriteSheet(appStart, "fb.sai", "fb.sgs", 240, 320, null, null, MainCanvas.isDebugMode());
          font = new FontRenderer(appStart, "m.sts");
          font.sprites = smallFontSprites;
          font.metrics = smallFontSprites;
          menuScreen.setFont(font);
          break;
        case 6:
          // On a first run with several text pages, language track 1 is shown in state 3, and
          // later load steps do not run from this loop until state is 1 again. With one page, page
          // 0 is loaded directly; later runs reload the saved page.
          if (firstRun)
          {
            if (font.getPages() > 1) {
              loadingView.setVisible(false);
              runState(3);
              menuScreen.selectTrack(1);
              processEvents(menuScreen);
              MainCanvas.resetKeys();
            }
            else {
              lastChoice = 0; reloadScene();
            }
          } else {
            reloadScene();
          }
          // Flag 2 marks that a language choice exists and flag 6 that SMS sending is supported.
          // Tracks test these flags through opcode 1.
          menuScreen.setFlag(7, soundEnabled);
          menuScreen.setFlag(8, vibrationEnabled);
          menuScreen.setFlag(0, true);
          menuScreen.setFlag(1, true);
          menuScreen.setFlag(3, true);
          menuScreen.setFlag(2, font.getPages() > 1);
          menuScreen.setFlag(5, true);
          menuScreen.setFlag(4, true);
          menuScreen.setFlag(6, SmsSender.isSupported());
          break;
        // A failure here is only logged and leaves gameView null.
        case 7:
          try {
            gameView = new RabbitGame(appStart, this);
            gameView.setMode(0);
            GameScreen.setSprites(houseSprites);
            gameView.getRenderer().setHudSprites(kitchenSprites);
            if (firstRun) {
              RabbitGame.setPetName(font.getText(19));
            }
          }
          catch (Exception e)
          {
            System.err.println("CRASH - nie za\u0142adowany gry..");
            MainCanvas.logDebug("CRASH \u0142adowania gry");
          }
          break;

        // Loading ends: the loader is disposed and its sprite sheet becomes the menu background.
        // State 3 then starts on track 2 with the caption from text 1.
        case 8:
          loadingView.dispose();
          loadingView = null;
          background = loadSprites;
          sprites = kitchenSprites;
          menuScreen.getTrack(2).setState(3);
          menuScreen.getTrack(3).setState(4);

          runState(3);
          menuScreen.selectTrack(2);
          processEvents(menuScreen);
          MenuPanel.caption = font.getText(1);
          break;
        // Any step past 8 just enters the menu state.
        default:
          runState(3); break;
        }

        loadStep += 1;

        // The view is updated and the screen flushed after each step, so every step's progress is
        // drawn.
        if (loadingView != null) {
          loadingView.update();
        }
        MainCanvas.flushScreen();
        break;
      case 2:
        break;
      case 3:
        // The first run's language choice (load step 6) shows before step 7 creates gameView.
        if (gameView != null)
          gameView.advanceRenderer(delta);

        if (overlayView != null) {
          overlayView.handleKey(delta);
        }
        handleCommand(delta, menuScreen); break;
      case 4:
        gameView.update(delta);
      }
    else {
      // States 0 to 4 resume on the next frame with keys cleared. Any other state stays paused
      // until a key is down.
      switch (state) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        MainCanvas.resetKeys();
        paused = false;
        break;
      default:
        if (MainCanvas.getKeyState() != 0) {
          MainCanvas.resetKeys();
          paused = false;
        }
      }
    }
  }

  /**
   * The clip matches the fixed 240 by 320 screen. States 0 and 1 draw the loader until the menu
   * title has been drawn once, state 3 draws the menu, 4 the game and 6 the text input overlay.
   */
  public final void paint(Graphics g) {
    g.setClip(0, 0, screenWidth, 320);
    if (!paused)
      switch (state) {
      case 0:
      case 1:
        if ((loadingView != null) && (!titleDrawn)) {
          loadingView.draw(g);
        }
        break;
      case 2:
        break;
      case 3:
        if (!titleDrawn) {
          titleDrawn = true;
        }
        drawMenu(g, menuScreen);
        break;
      case 4:
        gameView.paint(g);
        break;
      case 6:
        overlayView.paint(g);
      }
  }

  /**
   * Sets appStart before constructing, because the constructor reads properties. Later calls
   * return the existing instance and ignore mid. The random source is seeded from the clock.
   */
  public static GameController create(MIDlet mid) {
    if (instance == null) {
      appStart = mid;
      instance = new GameController();
      Gradient.seed((int)System.currentTimeMillis());
      state = 0;
    }

    return instance;
  }

  public static GameController getInstance() {
    return instance;
  }

  public static int getFrameDelta() {
    return frameDelta;
  }

  public final FontRenderer getFont() {
    return font;
  }

  public static void selectFont(int size, int variant) {
    // Only sizes 0 and 1 switch the glyph sheet of font. Other sizes do nothing.
    switch (size) {
    case 0:
      instance.font.sprites = instance.bigFontSprites;
      instance.bigFontSprites.images.show(variant);
      break;
    case 1:
      instance.font.sprites = instance.smallFontSprites;
      instance.smallFontSprites.images.show(variant);
      break;
    }
  }

  public static void pauseGame()
  {
    paused = true;
  }

  /**
   * Takes the wall-clock time since the previous call, stores it in MainCanvas.frameTime and feeds
   * the same tenths counter as updateFrame. For example, 250 ms adds one tick and leaves 150 for
   * later calls.
   */
  public static void updateTimer()
  {
    MainCanvas.frameTime = (int)(System.currentTimeMillis() - MainCanvas.lastFrameTime);
    MainCanvas.lastFrameTime = System.currentTimeMillis();

    timeAccum += MainCanvas.frameTime;

    if (timeAccum >= 100) {
      if (timeAccum >= 500) {
        timeAccum = 100;
      }

      elapsedTenths += 1;
      timeAccum -= 100;
    }
  }

  /**
   * Runs the scene update, then turns the current key state into a slot and dispatches that slot's
   * commands. Level 0 fires once per press. Levels 1 and 2 ignore held keys 16, 64 and 128 unless
   * a new key event arrived. Level 2 fires once on press and then, for other keys still held,
   * every frame after 400 ms.
   */
  public final void handleCommand(int delta, SceneManager scene)
  {
    scene.update(delta);
    // Key state 1024 is cleared here, so it falls into the no-key path below.
    if (MainCanvas.getKeyState() == 1024) {
      MainCanvas.resetKeys();
    }

    // On these tracks a held key mapped to slot 2 or 3 re-runs that slot's commands every 200 ms.
    // The arming step further down covers tracks 4, 5, 6, 7 and 11.
    if ((menuScreen.currentIndex() == 4) || (menuScreen.currentIndex() == 7) || (menuScreen.currentIndex() == 5) || (menuScreen.currentIndex() == 6) || (menuScreen.currentIndex() == 11) || (menuScreen.currentIndex() == 36) || (menuScreen.currentIndex() == 12))
    {
      holdTime += delta;
      // A fresh key event or game mode 7 cancels the repeat and clears the key state.
      if (MainCanvas.isKeyDirtyFlag() || (RabbitGame.mode == 7)) {
        pendingFirst = false;
        pendingSecond = false;
        MainCanvas.setKeyState(0);
      }
      if ((pendingFirst) && (holdTime >= 200)) {
        holdTime = 0;
        // Repeated commands fire only while no slide runs, as in the normal path.
        if ((scene.getStat(2) > 0) && (moveDirection == 0)) {
          Vector v = scene.getFrames(2);
          for (int i = 0; i < v.size(); i++) {
            dispatchCommand(scene, (int[])v.elementAt(i));
          }
        }
        return;
      }
      if ((pendingSecond) && (holdTime >= 200)) {
        holdTime = 0;
        if ((scene.getStat(3) > 0) && (moveDirection == 0)) {
          Vector v = scene.getFrames(3);
          for (int i = 0; i < v.size(); i++) {
            dispatchCommand(scene, (int[])v.elementAt(i));
          }
        }
        return;
      }
    }
    // With no key down the panel is re-enabled, which lets level 0 fire again on the next press.
    if (MainCanvas.getKeyState() == 0) {
      MenuPanel.enable();
      return;
    }
    if ((scene.getCurrent().getLevel() == 0) && (!MenuPanel.isEnabled()))
      return;
    if (scene.getCurrent().getLevel() == 1) {
      if ((!MainCanvas.isKeyDirtyFlag()) && ((MainCanvas.isKeyHeld(16)) || (MainCanvas.isKeyHeld(64)) || (MainCanvas.isKeyHeld(128))))
        return;
    }
    else if (scene.getCurrent().getLevel() == 2) {
      if ((!MainCanvas.isKeyDirtyFlag()) && ((MainCanvas.isKeyHeld(16)) || (MainCanvas.isKeyHeld(64)) || (MainCanvas.isKeyHeld(128))))
        return;
      // The first frame of a press fires and starts the hold total. Later frames wait until 400 ms
      // have been added, then fire each frame until release.
      if (MenuPanel.isEnabled()) {
        MenuPanel.disable();
        MenuPanel.resetTotal();
      }
      else if (MenuPanel.getTotal() < 400) {
        MenuPanel.addTotal(delta);
        return;
      }
    }
    int key = -1;
    // Key bits map to command slots: 1 to 4, 2 to 5, 4 to 2, 8 to 3, 16 to 6, 64 to 0 and 128 to
    // 1. For example, bit 4 runs slot 2 and, on the repeat tracks, arms pendingFirst.
    switch (MainCanvas.getKeyState())
    {
    case 0:
      return;
    case 1:
      key = 4;
      break;
    case 2:
      key = 5;
      break;
    case 4:
      key = 2;
      break;
    case 8:
      key = 3;
      break;
    case 16:
      key = 6;
      break;
    case 64:
      key = 0;
      break;
    case 128:
      key = 1;
      break;
    }
    if ((menuScreen.currentIndex() == 4) || (menuScreen.currentIndex() == 7) || (menuScreen.currentIndex() == 5) || (menuScreen.currentIndex() == 6) || (menuScreen.currentIndex() == 11))
    {
      if ((key == 2) && (!pendingFirst)) {
        holdTime = 0;
        pendingFirst = true;
      } else if ((key == 3) && (!pendingSecond)) {
        holdTime = 0;
        pendingSecond = true;
      }
    }
    if (scene.getCurrent().getLevel() == 0) {
      MenuPanel.disable();
    }

    // getStat gives how many commands the slot holds; none run while a slide is moving.
    int size = scene.getStat(key);
    if ((size > 0) && (moveDirection == 0)) {
      Vector v = scene.getFrames(key);
      for (int i = 0; i < v.size(); i++)
        dispatchCommand(scene, (int[])v.elementAt(i));
    }
  }

  /**
   * Runs the track's on-enter commands from slot 7, then those of its current item if the track
   * has items.
   */
  public final void processEvents(SceneManager scene)
  {
    if (scene.getFrameCount() > 0) {
      Vector start = scene.getItems(7);
      for (int i = 0; i < start.size(); i++) {
        dispatchCommand(scene, (int[])start.elementAt(i));
      }
    }
    if (scene.getCurrent().size() > 0) {
      processSecondaryEvents(scene);
    }
  }

  /**
   * Runs the current item's slot 7 commands and resets GameScreen.textScroll to 10.
   */
  public final void processSecondaryEvents(SceneManager scene) {
    if (scene.getFrameIndex() > 0) {
      Vector start = scene.getAlternates(7);
      for (int i = 0; i < start.size(); i++) {
        dispatchCommand(scene, (int[])start.elementAt(i));
      }
    }
    GameScreen.textScroll = 10;
  }

  /**
   * Target 4 while the game is idle opens track 12 instead and keeps only the listed selections.
   * Target -1 returns to savedScreen, or track 4, and forgets it; other targets remember the
   * current track. The selection is applied after the on-enter commands, so it overrides any
   * selection they made.
   */
  private void switchMenu(int target, int arg) {
    if ((target == 4) && (gameView.isIdle())) {
      savedScreen = menuScreen.currentIndex();
      menuScreen.selectTrack(12);
      if ((arg != 0) && (arg != 1) && (arg != 5) && (arg != 11) && (arg != 4) && (arg != 10) && (arg != 11)) {
        arg = -1;
      }
    }
    else if (target == -1) {
      if (savedScreen != -1)
        menuScreen.selectTrack(savedScreen);
      else
        menuScreen.selectTrack(4);
      savedScreen = -1;
    } else {
      savedScreen = menuScreen.currentIndex();
      menuScreen.selectTrack(target);
    }
    processEvents(menuScreen);

    if (arg >= 0) {
      menuScreen.getCurrent().select(arg);
    }
  }

  /**
   * Picks the overlay before painting the menu: focusIndex for an item in state 1 (set by command
   * 17), altSelectedIndex while paused in state 4, and selectedIndex otherwise. A negative index
   * leaves the overlay as it is.
   */
  public final void drawMenu(Graphics g, SceneManager scene) {
    if ((scene != null) && (scene.getCurrent() != null))
    {
      if (scene == menuScreen) {
        if (scene.getCurrent().getState() == 1) {
          if (focusIndex >= 0) {
            scene.selectOverlay(focusIndex);
          }
        } else if ((paused) && (state == 4)) {
          if (altSelectedIndex >= 0) {
            scene.selectOverlay(altSelectedIndex);
          }
        } else if (selectedIndex >= 0) {
          scene.selectOverlay(selectedIndex);
        }
      }
      scene.paint(g);
    }
  }

  private void refreshMenuTexts()
  {
    // Text 17 holds the placeholders expanded below; the result becomes label 10.
    String tag = menuScreen.font.getText(17);
    String result = "";
    int len = tag.length();
    // This expands /b, /a and /v to the device name, app name and version. Any other /x pair and
    // a trailing / are dropped. For example, "v/v" gives "v" followed by the version.
    for (int i = 0; i < len; i++) {
      char ch = tag.charAt(i);
      if (ch == '/') {
        if (i + 1 < len) {
          switch (tag.charAt(i + 1)) {
          case 'b':
            result = new StringBuffer().append(result).append(deviceName).toString();
            break;
          case 'a':
            result = new StringBuffer().append(result).append(appName).toString();
            break;
          case 'v':
            result = new StringBuffer().append(result).append(appVersion).toString();
          }

          i++;
        }
      } else {
        result = new StringBuffer().append(result).append(ch).toString();
      }
    }

    menuScreen.setLabel(result, 10);

    // Labels 11 and 14 both show the volume. Label 17 needs gameView for the pet name and is
    // skipped before it exists.
    menuScreen.setLabel(buildVolumeText(), 11);

    menuScreen.setLabel(buildVibrationText(), 12);

    menuScreen.setLabel(buildVolumeText(), 14);

    menuScreen.setLabel(buildHintsText(), 20);

    menuScreen.setLabel(buildNameText(), 15);

    menuScreen.setLabel(buildMusicText(), 16);

    String text;
    // Label 21 joins text 125 with the offer text for menuMode: 182 to 185 for modes 0 to 3, and
    // 183 for any other mode.
    switch (menuMode) {
    case 0:
      text = new StringBuffer().append(menuScreen.font.getText(125)).append(menuScreen.font.getText(182)).toString();
      break;
    case 1:
      text = new StringBuffer().append(menuScreen.font.getText(125)).append(menuScreen.font.getText(183)).toString();
      break;
    case 2:
      text = new StringBuffer().append(menuScreen.font.getText(125)).append(menuScreen.font.getText(184)).toString();
      break;
    case 3:
      text = new StringBuffer().append(menuScreen.font.getText(125)).append(menuScreen.font.getText(185)).toString();
      break;
    default:
      text = new StringBuffer().append(menuScreen.font.getText(125)).append(menuScreen.font.getText(183)).toString();
    }

    menuScreen.setLabel(text, 21);

    if (gameView != null)
      menuScreen.setLabel(new StringBuffer().append(font.getText(50)).append(RabbitGame.getPetName()).append(font.getText(51)).toString(), 17);
  }

  /**
   * cmd[0] is the opcode and the remaining fields are its arguments. While the game is in a busy
   * state, every record goes to the minigame instead. While an input lock is held only opcodes 4
   * to 7 pass, and opcodes not listed do nothing.
   */
  public final void dispatchCommand(SceneManager scene, int[] cmd)
  {
    if ((gameView != null) && (RabbitGame.isBusyState())) {
      gameView.minigame.dispatch(scene, cmd);
      return;
    }
    if ((inputLockA != -1) || (inputLockB != -1))
      if ((cmd[0] != 5) && (cmd[0] != 6) && (cmd[0] != 7) && (cmd[0] != 4))
      {
        return;
      }
    int page;
    switch (cmd[0]) {
    // Opcode 0 opens track cmd[1]; opcode 1 opens cmd[2] when flag cmd[1] is set and cmd[3]
    // otherwise. Both clear keys before the new track's on-enter commands run.
    case 0:
      MainCanvas.resetKeys();
      scene.selectTrack(cmd[1]);
      processEvents(scene);
      break;
    case 1:
      MainCanvas.resetKeys();

      if (scene.isFlag(cmd[1])) {
        scene.selectTrack(cmd[2]);
      } else {
        scene.selectTrack(cmd[3]);
      }
      processEvents(scene);
      break;
    // Opcodes 2 and 3 re-run the on-enter commands of the current track and item.
    case 3:
      processEvents(scene);
      break;
    case 2:
      processEvents(scene);
      break;
    case 4:
      scene.getCurrent().select(cmd[1]);
      processSecondaryEvents(scene);
      break;
    // Opcodes 5, 6 and 7 move the selection and re-run the item's commands only when it actually
    // moved.
    case 5:
      if (scene.getCurrent().selectNext()) {
        processSecondaryEvents(scene);
      }
      break;
    case 6:
      if (scene.getCurrent().selectPrevious()) {
        processSecondaryEvents(scene);
      }
      break;
    case 7:
      if (scene.getCurrent().moveBack()) {
        processSecondaryEvents(scene);
      }
      break;
    // Builds a language list with one item per text page. Each item runs opcode 9 with its page,
    // then opcode 0 to track cmd[1] (or opcode 20 with a negative cmd[1], restoring the previous
    // state), then 22 to save. All three are bound to slots 6 and 0. With 3 pages, choosing the
    // second item sets lastChoice to 1 and reloads the texts.
    case 8:
      scene.loadLabels();
      scene.getCurrent().clear();
      for (page = 0; page < scene.font.getPages(); page++) {
        TileLayer lab = new TileLayer();
        lab.active = true;
        lab.setIndex((short)page);
        int[] nextLabel = SceneManager.newRecord(9, 1);
        nextLabel[1] = page;
        int[] cmdLabel;
        if (cmd[1] < 0)
          cmdLabel = SceneManager.newRecord(20, 1);
        else {
          cmdLabel = SceneManager.newRecord(0, 1);
        }
        cmdLabel[1] = cmd[1];
        int[] retLabel = SceneManager.newRecord(22, 0);
        lab.addEntry(6, nextLabel);
        lab.addEntry(6, cmdLabel);
        lab.addEntry(6, retLabel);

        lab.addEntry(0, nextLabel);
        lab.addEntry(0, cmdLabel);
        lab.addEntry(0, retLabel);

        scene.getCurrent().addItem(lab);
      }

      scene.getCurrent().select(0);
      break;
    case 9:
      lastChoice = cmd[1];
      reloadScene();
      break;
    // With a non-zero direction in cmd[2], this queues a slide to menu cmd[1] with selection
    // cmd[6]. With zero, it sets pendingMenu to -1, clears both queued directions and switches at
    // once.
    case 10:
      if (scene.currentIndex() == 32) {
        RabbitGame.actionRunning = false;
      }
      MainCanvas.resetKeys();
      if (cmd[2] != 0) {
        queueMoveEvent(cmd[2], cmd[3], cmd[4], cmd[5], cmd[1], cmd[6], -1);
        // When cmd[4] is non-zero the first phase is still pending, so this second call only
        // restarts the offset. It replaces the pending menu with 4, the mode with 0, and clears
        // the selection.
        if (cmd[1] == 6) {
          queueMoveEvent(-1, -1, 1, 2, 4, -1, 0);
        }

      }
      else
      {
        pendingMenu = -1;
        queuedDir = incomingDir = 0;
        moving = false;
        switchMenu(cmd[1], -1);
      }

      break;
    default:
      break;
    // Volume steps go through GameState, then playback restarts at the new level and label 11 is
    // refreshed.
    case 14:
      volumeLevel = GameState.increaseVolume(volumeLevel);
      scene.setLabel(buildVolumeText(), 11);
      GameState.stop();
      GameState.setVolume(volumeLevel);
      break;
    case 15:
      volumeLevel = GameState.decreaseVolume(volumeLevel);
      scene.setLabel(buildVolumeText(), 11);
      GameState.stop();
      GameState.setVolume(volumeLevel);
      break;
    // Toggles vibration and calls vibrate right after, then refreshes label 12.
    case 16:
      MainCanvas.setVibrateEnabled(!MainCanvas.isVibrateEnabled());
      scene.setLabel(buildVibrationText(), 12);
      MainCanvas.vibrate();
      break;
    // Opens a text popup for label cmd[1] in the small font. Setting the item to state 1 and level
    // 1 makes drawMenu use focusIndex and handleCommand ignore held keys.
    case 17:
      selectFont(1, 0);
      if ((scene == menuScreen) && (focusIndex >= 0)) {
        scene.selectOverlay(focusIndex);
      }
      scene.resetView();
      scene.showLabel(cmd[1], cmd[2] != 0);
      scene.getView().markDirty(true);
      scene.getView().drawCursor(10, TextView.getViewHeight() - 20);
      scene.getView().applyStyle(2, 1, 1, 16777215, 26367);
      scene.getView().resetScroll();

      scene.getCurrent().setState(1);
      scene.getCurrent().setLevel(1);
      RabbitGame.showBubble = true;
      break;
    case 18:
      scene.getView().scrollByFactor(Placement.SCALE_BASE, frameDelta);
      break;
    case 19:
      scene.getView().scrollUpByFactor(Placement.SCALE_BASE, frameDelta);
      break;
    // A negative cmd[1] goes back to previousState directly, without runState's log and visibility
    // calls.
    case 20:
      if (cmd[1] < 0) {
        state = previousState;
      } else {
        runState(cmd[1]);
      }

      break;
    case 21:
      loadSettings();
      break;
    case 22:
      saveSettings();
      break;
    // cmd[1] of 0 turns sound off; any other value sets volume 60. On a first run this opens name
    // entry prefilled with text 19 and slides to menu 3 in state 3. Later runs open entry with the
    // current name and refresh the name labels.
    case 24:
      if (cmd[1] == 0) {
        GameState.stop();
        GameState.setVolume((byte)0);
        volumeLevel = 0;
      }
      else {
        GameState.stop();
        GameState.setVolume((byte)60);
        volumeLevel = 60;
      }
      refreshMenuTexts();
      scene.setLabel(buildVolumeText(), 11);
      if (firstRun) {
        overlayView = new T9TextInput(font.getText(19), font, 10);
        queueOverlayEvent(-1, -1, 1, 2, 3, -1, -1, 3);
      }
      else
      {
        overlayView = new T9TextInput(RabbitGame.getPetName(), font, 10);

        gameView.finishTurn();
        scene.setLabel(buildNameText(), 15);
        scene.setLabel(new StringBuffer().append(font.getText(50)).append(RabbitGame.getPetName()).append(font.getText(51)).toString(), 17);
      }
      MainCanvas.resetKeys();
      break;
    // Saves settings and game state, then stops the main loop through MainCanvas.running.
    case 25:
      saveSettings();
      gameView.saveStateToRms();
      MainCanvas.running = false;
      break;
    // Mode 10 is set at once and queued again for the end of the slide. The minigame loads with
    // the chosen language page.
    case 26:
      gameView.setMode(10);
      queueMoveEvent(-1, -1, 1, 2, -2, -1, 10);
      gameView.minigame.load(appStart, "b", "b", lastChoice, smallFontSprites, "");
      break;
    // In debug mode several fields are doubled before the placement is built. Fields 1 and 3 are
    // doubled only when fields 2 and 4 are zero.
    case 28:
      if (MainCanvas.isDebugMode()) {
        if (cmd[2] == 0)
          cmd[1] <<= 1;
        if (cmd[4] == 0)
          cmd[3] <<= 1;
        cmd[5] <<= 1;
        cmd[7] <<= 1;
        cmd[9] <<= 1;
        cmd[10] <<= 1;
        cmd[11] <<= 1;
        cmd[12] <<= 1;
        cmd[13] <<= 1;
        cmd[32] <<= 1;
      }
      Placement over = new Placement();
      over.configure(cmd[1], cmd[2], cmd[3], cmd[4], cmd[5], cmd[6], cmd[7], cmd[8], cmd[9], cmd[10], cmd[11], cmd[12], cmd[13], cmd[14], cmd[15], cmd[16], cmd[17], cmd[18], cmd[19], cmd[20], cmd[21], cmd[22], cmd[23], cmd[24], cmd[25], cmd[26], cmd[27], cmd[28], cmd[29], cmd[30], cmd[31], cmd[32]);

      menuScreen.addOverlay(over, true, true);
      break;
    case 29:
      menuScreen.selectOverlay(cmd[1]);
      break;
    // Sets the three overlay indexes that drawMenu chooses from.
    case 30:
      selectedIndex = cmd[1];
      focusIndex = cmd[2];
      altSelectedIndex = cmd[3];
      break;
    // Commits the typed name and saves it, starts a new game when cmd[1] is positive, and enters
    // game state 4.
    case 31:
      RabbitGame.setPetName(overlayView.getText());
      scene.setLabel(buildNameText(), 15);
      scene.setLabel(new StringBuffer().append(font.getText(50)).append(RabbitGame.getPetName()).append(font.getText(51)).toString(), 17);
      saveSettings();
      if (cmd[1] > 0) {
        gameView.startNewGame();
      }
      runState(4);
      MainCanvas.resetKeys();
      break;
    case 32:
      break;
    // After a slide, returns to game mode 0 when the game state is enabled and to mode 4
    // otherwise.
    case 33:
      if (gameView.getState().isEnabled())
        queueMoveEvent(-1, -1, 1, 2, -2, -1, 0);
      else {
        queueMoveEvent(-1, -1, 1, 2, -2, -1, 4);
      }
      MainCanvas.resetKeys();
      break;
    // Opcodes 34 to 38 and 51 to 53 queue care actions 0 to 7 for runAction; 36 also forces moving
    // on.
    case 34:
      queueSceneEvent(-1, -1, 1, 2, -2, -1, -1, -1, 0);
      break;
    case 35:
      queueSceneEvent(-1, -1, 1, 2, -2, -1, -1, -1, 1);
      break;
    case 36:
      queueSceneEvent(-1, -1, 1, 2, -2, -1, -1, -1, 2);
      moving = true;
      break;
    case 37:
      queueSceneEvent(-1, -1, 1, 2, -2, -1, -1, -1, 3);
      break;
    case 38:
      queueSceneEvent(-1, -1, 1, 2, -2, -1, -1, -1, 4);
      break;
    // Only the in-memory flag flips here; it is written by the next saveSettings.
    case 39:
      musicEnabled = !musicEnabled;
      scene.setLabel(buildMusicText(), 16);
      break;
    // Loads the level, saves game state, returns to mode 0 and starts a new game, then saves
    // settings.
    case 40:
      gameView.loadLevel();
      gameView.saveStateToRms();
      gameView.setMode(0);
      gameView.startNewGame();
      saveSettings();
      break;
    // Toggles RabbitGame.gameOver, passes the new value to setAllUnlocked and saves. Label 20
    // reads this flag.
    case 41:
      RabbitGame.gameOver = !RabbitGame.gameOver;
      RabbitGame.setAllUnlocked(RabbitGame.gameOver);
      saveSettings();
      menuScreen.setLabel(buildHintsText(), 20);
      break;
    case 42:
      selectFont(1, 0);
      if ((scene == menuScreen) && (focusIndex >= 0)) {
        scene.selectOverlay(focusIndex);
      }

      scene.resetView();
      break;
    case 43:
      if (serverRequest == null) {
        // Upload happens only when command 44 enabled it and the pet's name is non-empty. A
        // request already running blocks a new one.
        if ((!resultsEnabled) || (RabbitGame.getPetName().length() == 0))
          break;
        saveSettings();
        // The seven parameters are, in order: stat 13, elapsed seconds, stats 16, 11, 18 and 19,
        // then playerName. Track 27 shows while updateFrame polls the request.
        String[] params = new String[7];
        params[0] = new StringBuffer().append("").append(Pet.statOf(13)).toString();
        params[1] = new StringBuffer().append("").append(gameView.getState().elapsedSeconds()).toString();
        params[2] = new StringBuffer().append("").append(Pet.statOf(16)).toString();
        params[3] = new StringBuffer().append("").append(Pet.statOf(11)).toString();
        params[4] = new StringBuffer().append("").append(Pet.statOf(18)).toString();
        params[5] = new StringBuffer().append("").append(Pet.statOf(19)).toString();
        params[6] = new StringBuffer().append("").append(playerName).toString();

        serverRequest = new RankUploader(resultsServerUrl, "klulik", RabbitGame.getPetName(), params);

        serverRequest.cancelled = false;

        menuScreen.selectTrack(27);
        processEvents(scene);
      }
      MainCanvas.resetKeys();
      break;
    // Enables uploads when cmd[1] is positive and a results URL exists. A non-positive cmd[1]
    // leaves the flag as it was.
    case 44:
      if ((scene == menuScreen) && (focusIndex >= 0)) {
        scene.selectOverlay(focusIndex);
      }

      scene.resetView();
      if (cmd[1] > 0)
      {
        if ((resultsServerUrl == null) || (resultsServerUrl.length() == 0))
          resultsEnabled = false;
        else
          resultsEnabled = true;
      }
      break;
    // With sound on, this slides to menu 18 in game mode 12. Otherwise it queues action 8, which
    // runAction sends to sleep.
    case 45:
      if (RabbitGame.isSoundOn()) {
        queueMoveEvent(-1, -1, 1, 2, 18, -1, 12);
      } else {
        queueSceneEvent(-1, -1, 1, 2, -2, -1, -1, -1, 8);
      }

      break;
    case 46:
      menuMode = cmd[1];
      refreshMenuTexts(); break;
    // Ignored while the game is busy. With stat 16 above 0 it enters mode 8; otherwise it slides
    // to menu 21.
    case 47:
      MainCanvas.resetKeys();
      if (RabbitGame.busy)
        break;
      if (Pet.statOf(16) > 0) {
        gameView.setMode(8);
      }
      else {
        queueMoveEvent(-1, -1, 1, 2, 21, -1, -1);
      }

      break;
    // Acts only when cmd[1] is 1: offer 0 sends the pet to sleep, and offers 1 to 3 return to mode
    // 0.
    case 48:
      if (cmd[1] == 1) {
        switch (menuMode) {
        case 0:
          gameView.sleep();
          break;
        case 1:
          gameView.setMode(0);
          break;
        case 2:
          gameView.setMode(0);
          break;
        case 3:
          gameView.setMode(0);
        }

      }

      MainCanvas.resetKeys();
      break;
    // Sends the SMS for the current offer, with the matching application property as the third
    // argument. A null request, which includes any menuMode outside 0 to 3, shows track 25;
    // otherwise track 23 shows while updateFrame polls.
    case 49:
      if (smsRequest != null) {
        smsRequest = null;
      }
      switch (menuMode) {
      case 0:
        smsRequest = SmsSender.send(new StringBuffer().append(Pet.defaultOf(menuMode)).append("").toString(), 0, appStart.getAppProperty("SMSzona"));

        break;
      case 1:
        smsRequest = SmsSender.send(new StringBuffer().append(Pet.defaultOf(menuMode)).append("").toString(), 0, appStart.getAppProperty("SMSmarchew"));

        break;
      case 2:
        smsRequest = SmsSender.send(new StringBuffer().append(Pet.defaultOf(menuMode)).append("").toString(), 0, appStart.getAppProperty("SMSgumki"));

        break;
      case 3:
        smsRequest = SmsSender.send(new StringBuffer().append(Pet.defaultOf(menuMode)).append("").toString(), 0, appStart.getAppProperty("SMSwedka")); 
      }

      if (smsRequest == null)
        menuScreen.selectTrack(25);
      else {
        scene.selectTrack(23);
      }
      processEvents(scene);
      MainCanvas.resetKeys();
      break;
    // Opens the upload prompt only when uploads are on and the pet has a name. The current track
    // is saved so that menu -1 can return to it.
    case 50:
      if ((resultsEnabled) && (RabbitGame.getPetName().length() > 0))
      {
        MainCanvas.resetKeys();
        savedScreen = scene.currentIndex();
        queueMoveEvent(-1, -1, 1, 2, 28, -1, -1);
      }
      break;
    case 51:
      queueSceneEvent(-1, -1, 1, 2, -2, -1, -1, -1, 5);
      break;
    case 52:
      queueSceneEvent(-1, -1, 1, 2, -2, -1, -1, -1, 6);
      break;
    case 53:
      queueSceneEvent(-1, -1, 1, 2, -2, -1, -1, -1, 7);
      break;
    // Opcode 56 has no break, so after trying action cmd[1] it also tries action 3 as opcode 54
    // does. Success slides to menu 32 and failure to menu 8.
    case 56:
      gameView.tryAction(cmd[1]);
    case 54:
      if (gameView.tryAction(3)) {
        queueMoveEvent(-1, -1, 1, 2, 32, -1, -1);
      } else {
        queueMoveEvent(-1, -1, 1, 2, 8, -1, -1);
      }
      break;
    case 55:
      if (RabbitGame.busy)
        break;
      gameView.resetTimers();
      if (!gameView.getState().isEnabled())
        queueMoveEvent(-1, -1, 1, 2, -2, -1, 4);
      else {
        queueMoveEvent(-1, -1, 1, 2, -2, -1, 0);
      }

      MainCanvas.resetKeys();
      break;
    case 57:
      MenuPanel.buildMenu(menuScreen);
      gameView.triggerEvent();
      break;
    // Counts events. Every third one resets the count and starts an action; the others set
    // eventDelay to 700.
    case 58:
      gameView.eventCount++;
      if (gameView.eventCount >= 3) {
        gameView.startAction(true);
        gameView.eventCount = 0;
      } else {
        gameView.eventDelay = 700;
      }
      break;
    // Marks the upload cancelled. From then on, updateFrame stops handling menu input and waits
    // for the request to report.
    case 59:
      serverRequest.cancelled = true;
      MainCanvas.resetKeys();
    }
  }

  public static boolean isUploadEnabled()
  {
    return resultsEnabled;
  }

  public static boolean isMusicOn() {
    return musicEnabled;
  }

  /**
   * Empty until gameView exists; after that it is text 47 followed by the pet name.
   */
  private String buildNameText()
  {
    String res = "";
    if (gameView != null) {
      res = new StringBuffer().append(menuScreen.font.getText(47)).append(RabbitGame.getPetName()).toString();
    }
    return res;
  }

  /**
   * This and the vibration text show the label, ": ", then text 12 when the setting is on and text
   * 11 when it is off.
   */
  private static String buildMusicText() {
    return new StringBuffer().append(menuScreen.font.getText(46)).append(": ").append(musicEnabled ? menuScreen.font.getText(12) : menuScreen.font.getText(11)).toString();
  }

  private static String buildVibrationText()
  {
    return new StringBuffer().append(menuScreen.font.getText(10)).append(": ").append(MainCanvas.isVibrateEnabled() ? menuScreen.font.getText(12) : menuScreen.font.getText(11)).toString();
  }

  /**
   * Between the fixed texts the level shows as volumeLevel / 20: 60 gives 3, 99 gives 4, and 1 to
   * 19 give 0.
   */
  private static String buildVolumeText()
  {
    String result = new StringBuffer().append(menuScreen.font.getText(9)).append(": ").toString();
    if (volumeLevel <= 0) {
      result = new StringBuffer().append(result).append(menuScreen.font.getText(11)).toString();
    }
    else if (volumeLevel >= 100) {
      result = new StringBuffer().append(result).append(menuScreen.font.getText(14)).toString();
    }
    else {
      int ticks = volumeLevel / 20;
      result = new StringBuffer().append(result).append(ticks).toString();
    }
    return result;
  }

  private String buildHintsText()
  {
    String result = new StringBuffer().append(menuScreen.font.getText(44)).append(": ").toString();
    if (RabbitGame.gameOver)
      result = new StringBuffer().append(result).append(menuScreen.font.getText(12)).toString();
    else {
      result = new StringBuffer().append(result).append(menuScreen.font.getText(11)).toString();
    }
    return result;
  }

  /**
   * Reads the fields in the order saveSettings writes them, then the game's static data, and
   * returns whether the whole record was read. Any exception, including from a null stream, marks
   * a first run and builds playerName from the clock and a random number: time 1700 and number 42
   * give "170042". Fields read before the failure, such as the volume, stay applied.
   */
  private boolean loadSettings()
  {
    DataInputStream stream = MainCanvas.loadRecord("Settings");

    boolean success = false;
    try {
      // Stays true if reading fails before the game statics are loaded.
      RabbitGame.gameOver = true;
      volumeLevel = stream.readByte();
      GameState.stop(); GameState.setVolume(volumeLevel);
      MainCanvas.setVibrateEnabled(stream.readBoolean());
      lastChoice = stream.readByte();
      musicEnabled = stream.readBoolean();
      int len = stream.readInt();
      playerName = "";
      for (int i = 0; i < len; i++) {
        char c = stream.readChar();
        playerName = new StringBuffer().append(playerName).append(c).toString();
      }
      RabbitGame.loadStatics(stream);

      firstRun = false;
      success = true;
    }
    catch (Exception e) {
      firstRun = true;
      int r = Gradient.randomInt(0, Integer.MAX_VALUE);
      long t = System.currentTimeMillis();
      playerName = new StringBuffer().append("").append(t).append("").append(r).toString();
    }
    finally {
      // The store is closed before the stream, and any error while closing is ignored.
      if (stream != null)
        try {
          MainCanvas.closeStore();
          stream.close();
        }
        catch (Exception ignored) {
        }
    }
    return success;
  }

  /**
   * Writes the field order loadSettings reads: volume byte, vibration flag, language page byte,
   * music flag, name length and its chars, then the game statics. These are stored as the
   * "Settings" record. Errors are swallowed, so a failure before saveRecord skips the write.
   */
  public final void saveSettings()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(baos);
    try {
      stream.writeByte(volumeLevel);
      stream.writeBoolean(MainCanvas.isVibrateEnabled());
      stream.writeByte(lastChoice);
      stream.writeBoolean(musicEnabled);
      stream.writeInt(playerName.length());
      stream.writeChars(playerName);

      RabbitGame.saveStatics(stream);
      MainCanvas.saveRecord("Settings", baos);
    }
    catch (Exception e) {
    } finally {
      try {
        stream.close();
      }
      catch (Exception ignored) {
      }
    }
  }

  /**
   * Loads text page lastChoice and rebuilds the labels that depend on the texts.
   */
  private void reloadScene() {
    font.load(appStart, "m.sts", lastChoice);
    refreshMenuTexts();
  }
}
