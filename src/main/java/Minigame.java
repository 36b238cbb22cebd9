import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The minigame of menu command 26 (RabbitGame mode 10): catching carrots. Once the slide to it
 * has stopped, things fall down the field one after another and the rabbit at its bottom catches
 * them, moved by keys 4 and 6 (or the arrows). A round is ROUND things; ROUND_LOST stones caught
 * end it as lost. A won round puts one carrot into the pantry (Pet.addFuel) for every PER_FUEL
 * caught and adds every rubber caught (Pet.addKill); a round with every carrot caught and no stone
 * also adds a level (Pet.addRound). A lost round costs health (Pet.decay). The result is applied
 * by tick, on the way back to the pet.
 * The art is sheet b (b.sai, b.sgs): 0 rabbit, 1 carrot, 2 rubber, 3 stone, 4 the field, which
 * also gives the field's size; every piece is drawn from its top left corner.
 */
public final class Minigame {
    private static final int ROUND = 15, ROUND_LOST = 3, PER_FUEL = 5;
    // Milliseconds between two things, fall speed and its rise per thing, rabbit speed (px/s).
    private static final int INTERVAL = 800, FALL = 60, FALL_RISE = 4, RUN = 160;
    // Chances of a carrot and of a rubber, of 100; the rest are stones.
    private static final int CARROT = 70, RUBBER = 10;

    // 0 play, 1 result, 2 going back to the pet (tick applies the result), 3 over.
    private int phase = 3;
    private SpriteSheet sheet;
    private SpriteSheet font;
    // Positions are in thousandths of a pixel; a kind of 0 is a free place.
    private int[] thingX = new int[8], thingY = new int[8], thingKind = new int[8];
    private int rabbitX, spawned, spawnTimer, carrots, rubbers, stones, missed;
    private boolean won;

    /**
     * Starts a round. The sheet (animation.sai, images.sgs) is loaded once; font is the glyph sheet,
     * whose height spaces the lines. page and c are not used: the texts (4, 5 and 103 to 110) come
     * from the current page of GameController's text table.
     */
    public final void load(MIDlet midlet, String animation, String images, int page, SpriteSheet font, String c) {
        if (sheet == null) {
            sheet = new SpriteSheet(midlet, animation + ".sai", images + ".sgs", 240, 320, null, null, MainCanvas.isDebugMode());
        }
        this.font = font;
        for (int i = 0; i < thingKind.length; i++) {
            thingKind[i] = 0;
        }
        spawned = carrots = rubbers = stones = missed = 0;
        spawnTimer = 0;
        rabbitX = (120 - sheet.getCellWidth(0, 0) / 2) * 1000;
        MainCanvas.resetKeys();
        phase = 0;
    }

    /**
     * Runs a frame once the slide has stopped. The right soft key leaves the round for the action
     * menu, which is when this returns true (once). After a round fire or either soft key goes back
     * to the pet through GameController.queueTimedEvent, whose action 9 calls tick.
     */
    public final boolean update(int elapsed) {
        if (GameController.moveDirection != 0) {
            return false;
        }
        int keys = MainCanvas.getKeyState();
        if (phase == 0 && (keys & 128) != 0) {
            MainCanvas.resetKeys();
            phase = 3;
            return true;
        }
        if (phase == 0) {
            play(elapsed, keys);
        } else if (phase == 1 && (keys & 208) != 0) {
            MainCanvas.resetKeys();
            phase = 2;
            GameController.queueTimedEvent(-1, -1, 1, 2, 9);
        }
        return false;
    }

    private void play(int elapsed, int keys) {
        // Things fall from under the counters to the floor, the rabbit's bottom.
        int left = fieldX(), right = left + sheet.getCellWidth(4, 0), w = sheet.getCellWidth(0, 0);
        int floor = fieldY() + sheet.getCellHeight(4, 0) - lineHeight() - 2;
        int top = floor - sheet.getCellHeight(0, 0);
        if ((keys & 4) != 0) {
            rabbitX = Math.max(rabbitX - RUN * elapsed, left * 1000);
        } else if ((keys & 8) != 0) {
            rabbitX = Math.min(rabbitX + RUN * elapsed, (right - w) * 1000);
        }
        spawnTimer -= elapsed;
        int falling = 0;
        for (int i = 0; i < thingKind.length; i++) {
            int kind = thingKind[i];
            if (kind == 0) {
                if (spawnTimer <= 0 && spawned < ROUND) {
                    int r = Gradient.randomInt(0, 99);
                    kind = thingKind[i] = r < CARROT ? 1 : r < CARROT + RUBBER ? 2 : 3;
                    thingX[i] = Gradient.randomInt(left, right - sheet.getCellWidth(kind, 0)) * 1000;
                    thingY[i] = (fieldY() + lineHeight()) * 1000;
                    spawned++;
                    spawnTimer += INTERVAL;
                }
                continue;
            }
            thingY[i] += (FALL + spawned * FALL_RISE) * elapsed;
            int y = thingY[i] / 1000, x = thingX[i] / 1000, x0 = rabbitX / 1000;
            if (y + sheet.getCellHeight(kind, 0) >= top && y < floor && x + sheet.getCellWidth(kind, 0) > x0 && x < x0 + w) {
                thingKind[i] = 0;
                if (kind == 1) {
                    carrots++;
                } else if (kind == 2) {
                    rubbers++;
                } else {
                    stones++;
                }
            } else if (y >= floor) {
                thingKind[i] = 0;
                if (kind == 1) {
                    missed++;
                }
            } else {
                falling++;
            }
        }
        if (stones >= ROUND_LOST || (spawned == ROUND && falling == 0 && spawnTimer <= 0)) {
            won = stones < ROUND_LOST;
            MainCanvas.resetKeys();
            phase = 1;
        }
    }

    /** Draws the round or its result over the pet; nothing once it is over. */
    public final void paint(Graphics g) {
        if (phase == 3) {
            return;
        }
        FontRenderer text = GameController.getInstance().font;
        int x = fieldX(), y = fieldY(), w = sheet.getCellWidth(4, 0), h = sheet.getCellHeight(4, 0), lh = lineHeight();
        sheet.drawCell(g, 4, 0, 0, x, y, 0);
        g.setColor(0);
        g.drawRect(x, y, w - 1, h - 1);
        int bottom = y + h - lh;
        if (phase == 0) {
            text.drawString(g, label(103, "", carrots, ""), x + 4, y + 2, 0);
            text.drawString(g, label(104, "", stones, "/" + ROUND_LOST), x + w - 4, y + 2, 8);
            g.setClip(x, y + lh, w, h - lh);
            for (int i = 0; i < thingKind.length; i++) {
                if (thingKind[i] != 0) {
                    sheet.drawCell(g, thingKind[i], 0, 0, thingX[i] / 1000, thingY[i] / 1000, 0);
                }
            }
            g.setClip(0, 0, 240, 320);
            sheet.drawCell(g, 0, 0, 0, rabbitX / 1000, bottom - 2 - sheet.getCellHeight(0, 0), 0);
            text.drawString(g, text.getText(5), x + w - 4, bottom, 8);
        } else {
            int line = y + 3 * lh;
            text.drawString(g, text.getText(won ? 105 : 106), 120, y + lh, 1);
            if (won) {
                text.drawString(g, label(103, "", carrots, ""), 120, line, 1);
                text.drawString(g, label(107, "+", carrots / PER_FUEL, ""), 120, line += lh, 1);
                text.drawString(g, label(108, "+", rubbers, ""), 120, line += lh, 1);
                if (perfect()) {
                    text.drawString(g, label(109, "+", 1, ""), 120, line + lh, 1);
                }
            } else {
                text.drawString(g, label(104, "", stones, "/" + ROUND_LOST), 120, line, 1);
                text.drawString(g, label(110, "-", 10, ""), 120, line + lh, 1);
            }
            text.drawString(g, text.getText(4), x + 4, bottom, 0);
        }
    }

    /** Text i, a space, then n between before and after: "Kamienie: 1/3". */
    private static String label(int i, String before, int n, String after) {
        return new StringBuffer().append(GameController.getInstance().font.getText(i)).append(' ').append(before)
                .append(n).append(after).toString();
    }

    /** Every carrot caught and no stone. */
    private boolean perfect() {
        return missed == 0 && stones == 0;
    }

    private int fieldX() {
        return 120 - sheet.getCellWidth(4, 0) / 2;
    }

    private int fieldY() {
        return 160 - sheet.getCellHeight(4, 0) / 2;
    }

    private int lineHeight() {
        return font.getHeight() + 2;
    }

    /**
     * Action 9 of GameController.decideAction, halfway back to the pet: applies the result of the
     * round once and ends the game.
     */
    public final void tick() {
        if (phase == 2) {
            if (!won) {
                GameController.getInstance().gameView.getState().decay();
            } else {
                if (carrots >= PER_FUEL) {
                    Pet.addFuel(carrots / PER_FUEL);
                }
                for (int i = 0; i < rubbers; i++) {
                    Pet.addKill(1);
                }
                if (perfect()) {
                    Pet.addRound(1);
                }
            }
        }
        phase = 3;
    }

    /** Menu commands are not run while the game is on: its keys are read by update. */
    public final void dispatch(SceneManager scene, int[] cmd) {
    }
}
