/*
 * Models one pet's numbers. load() reads eight int tables from two streams and seeds the static
 * stats array from them, and writeState/readState save and restore the changing part. Player
 * actions go through canPerform and performAction, which apply the effects table to every stat,
 * clamp against the limits table and change health. Each action, decay() and the clock in
 * refresh() then advance a turn, tick the slots, check health with checkVitality and pick a low
 * stat as selected. Changes are shown through reportChange, and messages are held by queueEvent
 * until flushEvents sends them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class Pet {
	/**
	 * One row per stat: [0] start value, [1] upper limit, [2] amount applied on overflow or when
	 * the stat's action is done while not active, [3] lower mark at or below which the stat can be
	 * selected. Its length sets how many stats the action loops visit.
	 */
	private int[][] limits;
	/**
	 * effects[i][a] is what action a adds to stat i; row 11 holds each action's health change and
	 * row 12 its fuel change.
	 */
	public int effects[][];
	/**
	 * Shared by all instances; each new Pet replaces it with 21 zeros. Index 11 is changed by
	 * addHealth, 12 by addFuel, 13 by addRound, 14 by addMedicine, 15 by addKills, 16 counts
	 * slots, 18 and 19 count rises and falls of index 11, and 20 is its last seen value.
	 */
	public static int stats[];
	/**
	 * Read as column 0 of a row: [0] health after a round or revival, [2] the floor of stats[13],
	 * [5] to [11] time rules, [12] the refresh step in seconds.
	 */
	private int[][] settings;
	private static int fuelLimits[][];
	public static int[][] spawnRules;
	private static int[][] defaults;
	private static int[][] tuning;
	public static int extras[][];
	/**
	 * Milliseconds of the last time step; -1 until refresh sets it or readState restores a save
	 * time.
	 */
	private long lastTickTime = -1L;
	private long startTime = -1L;
	private boolean enabled = true;
	private String timeText = "";
	/**
	 * Holds count * 4 + unit of timeText; -1 forces the first build.
	 */
	private int cachedTimeUnit = -1;
	private int turnCount;
	private int mood = 0;
	private boolean paused = false;
	/**
	 * The action whose changes reportChange marks as its own; -1 means none.
	 */
	private static int lastAction = -1;
	/**
	 * Index of a stat chosen by pickSelected, or -1.
	 */
	private int selected = -1;
	/**
	 * Integer stat indexes kept by trackSelected; saved and restored with the state.
	 */
	public static Vector activeSlots = new Vector();
	/**
	 * Four totals: fuel bonus, kills, medicine and uses of action 5.
	 */
	private int[] counters;
	private static int nextId = 0;
	/**
	 * Turns since the last slot change; -1 while no slot counts. tickSlots may start a free slot
	 * once it reaches spawnRules[3][0].
	 */
	private int countdown = -1;
	// each entry is {id, progress}; progress -1 means free, -100 means finished
	private Vector slots = new Vector();
	/**
	 * Started slots; lowered when one finishes or releaseSlot frees one.
	 */
	private int slotsUsed = 0;
	private Random random = new Random();
	/**
	 * Integer message codes waiting for flushEvents, oldest first.
	 */
	private Vector pendingEvents = new Vector();

	/**
	 * Truncates to whole seconds; 61999 ms gives 61.
	 */
	public final int elapsedSeconds() {
		return (int) ((System.currentTimeMillis() - startTime) / 1000L);
	}

	public final String formatElapsed(FontRenderer font) {
		// Only a restored start time of -1 gives no text.
		if (startTime < 0L) {
			return "";
		}
		long sec;
		if ((sec = (System.currentTimeMillis() - startTime) / 1000L) < 60L) {
			// Text is rebuilt only when the count or its unit changes; the cache holds count * 4 +
			// unit. For example, 7500 s shows 7500 / 3600 = 2 with string 73.
			if (cachedTimeUnit != sec * 4) {
				timeText = new StringBuffer().append(sec).append(font.getText(71)).toString();
				cachedTimeUnit = (int) sec * 4;
			}
		} else if (sec < 3600L) {
			if (cachedTimeUnit != sec / 60L * 4 + 1) {
				timeText = new StringBuffer().append(sec / 60L).append(font.getText(72)).toString();
				cachedTimeUnit = (int) sec / 60 * 4 + 1;
			}
		} else if (sec < 86400L) {
			if (cachedTimeUnit != sec / 3600L * 4 + 2) {
				timeText = new StringBuffer().append(sec / 3600L).append(font.getText(73)).toString();
				cachedTimeUnit = (int) sec / 3600 * 4 + 2;
			}
		} else if (cachedTimeUnit != sec / 86400L * 4 + 3) {
			timeText = new StringBuffer().append(sec / 86400L).append(font.getText(74)).toString();
			cachedTimeUnit = (int) sec / 86400 * 4 + 3;
		}
		return timeText;
	}

	/**
	 * Every static table reader returns column 0 of a row and needs load() to have run; before it
	 * the tables are null and a call throws NullPointerException.
	 */
	public static int defaultOf(int i) {
		return defaults[i][0];
	}

	public static int defaultOfGroup(int group) {
		// Group 1 reads row 5, group 2 row 7, group 3 row 6; any other group gives 0.
		switch (group) {
		case 1:
			return defaults[5][0];
		case 2:
			return defaults[7][0];
		case 3:
			return defaults[6][0];
		default:
			return 0;
		}
	}

	public static int tuningOf(int i) {
		return tuning[i][0];
	}

	public static int baseOf(int i) {
		return fuelLimits[i][0];
	}

	public static int statOf(int i) {
		return stats[i];
	}

	public final int getMood() {
		return mood;
	}

	/**
	 * Creating any Pet resets the shared stats array, so the stats of earlier instances are lost.
	 */
	protected Pet() {
		stats = new int[21];
		counters = new int[4];
		startTime = System.currentTimeMillis();
	}

	public static Pet load(DataInputStream in, DataInputStream in2) {
		Pet loaded = new Pet();
		DataInputStream dis = in2;
		DataInputStream dis1 = in;
		try {
			// skip the file header
			dis1.readChar();
			dis1.readChar();
			dis1.readChar();
			dis1.readByte();
			dis1.readByte();
			dis1.readByte();
			short numGroups;
			// Sized for the first stream's groups plus two, since the second stream's groups start
			// at index 6. With six groups in the first stream and two in the second, indexes 0 to
			// 7 are all filled.
			int[][][] grpData = new int[(numGroups = dis1.readShort()) + 2][][];
			for (int k = 0; k < numGroups; k++) {
				// Each group gives row length, then row count, then the ints row by row; 3 and 2
				// mean six ints in two rows of three.
				short rowLen = dis1.readShort();
				short rowCount = dis1.readShort();
				grpData[k] = new int[rowCount][rowLen];
				for (int r = 0; r < rowCount; r++) {
					for (int c = 0; c < rowLen; c++) {
						grpData[k][r][c] = dis1.readInt();
					}
				}
			}
			dis1.close();
			// The second stream opens with the same six-value header, skipped the same way.
			dis.readChar();
			dis.readChar();
			dis.readChar();
			dis.readByte();
			dis.readByte();
			dis.readByte();
			short count2 = dis.readShort();
			for (int k = 0; k < count2; k++) {
				short rowLen = dis.readShort();
				short rowCount = dis.readShort();
				grpData[k + 6] = new int[rowCount][rowLen];
				for (int r = 0; r < rowCount; r++) {
					for (int c = 0; c < rowLen; c++) {
						grpData[k + 6][r][c] = dis.readInt();
					}
				}
			}
			dis.close();
			// Groups 0 to 2 belong to this instance; groups 3 to 7 go into static fields.
			loaded.limits = grpData[0];
			loaded.settings = grpData[1];
			loaded.effects = grpData[2];
			fuelLimits = grpData[3];
			spawnRules = grpData[4];
			defaults = grpData[5];
			tuning = grpData[6];
			extras = grpData[7];
		} catch (Exception x) {
		}
		// Start values come from limits column 0; indexes 11 to 15 then take the first five
		// settings rows.
		for (int i = 0; i < loaded.limits.length; i++) {
			stats[i] = loaded.limits[i][0];
		}
		for (int i = 0; i < 5; i++) {
			stats[i + 11] = loaded.settings[i][0];
		}
		// Rise and fall counts start at zero, and stats[20] is set equal to health, so the first
		// checkVitality sees no change.
		lastAction = -1;
		stats[19] = 0;
		stats[18] = 0;
		stats[20] = stats[11];
		loaded.pickSelected();
		return loaded;
	}

	public final void readState(DataInputStream dis) throws IOException {
		// Fields must be read in the order writeState writes them; a header other than the one
		// writeState writes throws IOException.
		if (!dis.readUTF().equals("klulik")) {
			throw new IOException("Zuy plik z zapisem klulika!");
		}
		int len = dis.readInt();
		// The stored length is trusted; one larger than 21 throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < len; i++) {
			stats[i] = dis.readInt();
		}
		mood = dis.readInt();
		int slotCount = dis.readInt();
		slotsUsed = dis.readInt();
		slots = new Vector();
		// Slot ids are not saved: each slot gets a fresh id from nextId and keeps only its
		// progress. Any slot restarts the countdown at 0.
		for (int k = 0; k < slotCount; k++) {
			int[] arr;
			(arr = new int[2])[0] = nextId;
			nextId++;
			arr[1] = dis.readInt();
			slots.addElement(arr);
			countdown = 0;
		}
		int cLen = dis.readInt();
		for (int k = 0; k < cLen; k++) {
			// counters has four places, so a stored length above 4 fails here.
			counters[k] = dis.readInt();
		}
		// writeState stores the save time here, so the next refresh treats the time spent saved as
		// one step.
		lastTickTime = dis.readLong();
		startTime = dis.readLong();
		enabled = dis.readBoolean();
		selected = dis.readInt();
		int aLen = dis.readInt();
		// activeSlots is static: the entries of an earlier state are dropped first.
		activeSlots.removeAllElements();
		for (int k = 0; k < aLen; k++) {
			activeSlots.addElement(new Integer(dis.readInt()));
		}
		lastAction = -1;
		pickSelected();
	}

	public final void writeState(DataOutputStream dos) throws IOException {
		dos.writeUTF("klulik");
		dos.writeInt(stats.length);
		for (int i = 0; i < stats.length; i++) {
			dos.writeInt(stats[i]);
		}
		dos.writeInt(mood);
		dos.writeInt(slots.size());
		dos.writeInt(slotsUsed);
		for (int j = 0; j < slots.size(); j++) {
			dos.writeInt(((int[]) slots.elementAt(j))[1]);
		}
		dos.writeInt(counters.length);
		for (int k = 0; k < counters.length; k++) {
			dos.writeInt(counters[k]);
		}
		// The current time is written in place of lastTickTime.
		dos.writeLong(System.currentTimeMillis());
		dos.writeLong(startTime);
		dos.writeBoolean(enabled);
		dos.writeInt(selected);
		dos.writeInt(activeSlots.size());
		for (int m = 0; m < activeSlots.size(); m++) {
			dos.writeInt(((Integer) activeSlots.elementAt(m)).intValue());
		}
	}

	public final void refresh() {
		long now = System.currentTimeMillis();
		long delta;
		// A clock set back would give a negative delta; it is treated as no time passed. So is
		// the first call of a new pet, which has no save time.
		if ((delta = now - lastTickTime) < 0L || lastTickTime < 0L) {
			lastTickTime = now;
			delta = 0L;
		}
		// This runs every frame; the time passes in steps of settings[12][0] seconds.
		if (delta >= settings[12][0] * 1000L) {
			lastTickTime = now;
			applyTimePassage(delta / 1000L, enabled, false);
		}
		pickSelected();
	}

	/**
	 * Returns 0 when allowed, 1 without fuel, 2 without medicine, 3 when stats[15] is empty, and 5
	 * when the action would push its own stat over limits[][1], unless that stat is selected,
	 * which gives 0. With stats[2] = 95, effects[2][2] = 10 and a limit of 100, 105 > 100 gives 5.
	 * Unlisted actions give 0.
	 */
	public final int canPerform(int action) {
		int k = 5;
		if (selected == action) {
			k = 0;
		}
		switch (action) {
		case 0:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			if (stats[action] + effects[action][action] > limits[action][1]) {
				return k;
			} else {
				return 0;
			}

		case -2:
			if (stats[15] <= 0) {
				return 3;
			}
			if (stats[action] + effects[action][action] > limits[action][1]) {
				return k;
			} else {
				return 0;
			}

		case 1:
		case 3:
			if (stats[12] <= 0) {
				return 1;
			}
			if (stats[action] + effects[action][action] > limits[action][1]) {
				return k;
			} else {
				return 0;
			}

		case -3:
			if (stats[12] <= 0) {
				return 1;
			}
			// Passes only while ten more mood would still leave it below zero.
			if (mood + 10 >= 0) {
				return k;
			} else {
				return 0;
			}

		case 4:
			if (stats[14] <= 0) {
				return 2;
			}
			if (stats[action] + effects[action][action] > limits[action][1]) {
				return k;
			} else {
				return 0;
			}
		}
		return 0;
	}

	public final void setPaused(boolean flag) {
		paused = flag;
	}

	public final boolean isPaused() {
		return paused;
	}

	/**
	 * Returns 0 when done, 1 without fuel, 2 without medicine, 5 when a limit amount was applied,
	 * or 6 from checkVitality.
	 */
	public final int performAction(int action, boolean active) {
		// Set first, so reportChange marks this call's changes of the same kind as this action's.
		Pet.lastAction = action;
		int returnCode = 0;
		int deltaApplied = 0;
		int overflowOccurred = 0;
		if (action == 10) {
			GameScreen.refreshView();
		} else if (action == 6) {
			GameScreen.refreshView();
		} else if (action == -2) {
			GameScreen.refreshView();
		}
		// Each use spends one fuel for ten mood. After a death sets mood to -100, the tenth use
		// reaches 0 and revives: health returns to settings[0][0] and every stat to its start
		// value.
		if (action == -3) {
			if (stats[12] <= 0) {
				returnCode = 1;
			} else {
				mood += 10;
				stats[12]--;
				if (mood >= 0) {
					stats[11] = settings[0][0];
					stats[20] = stats[11];
					for (int vi = 0; vi < limits.length; vi++) {
						stats[vi] = limits[vi][0];
					}
					selected = -1;
					activeSlots.removeAllElements();
					pickSelected();
					GameScreen.refreshView();
					GameScreen.setFlag(6, false);
				}
				returnCode = 0;
			}
			GameController.getInstance().gameView.refreshView();
			return returnCode;
		}
		// Only refreshes and sends message 15; no turn passes.
		if (action == -4) {
			GameController.getInstance().gameView.refreshView();
			GameController.getInstance().gameView.sendMessage(15);
			returnCode = 0;
			return returnCode;
		}
		if (action == 6) {
			// When not active, the action costs twice its health effect and then goes on as
			// active.
			if (active && !paused) {
				addSlot(1);
			}
			if (!active) {
				addHealth(-(effects[11][6] << 1));
				reportChange(action, -(effects[11][6] << 1), true);
				active = true;
			}
		} else if (action == 4) {
			// One medicine is taken before any other change.
			if (stats[14] <= 0) {
				return 2;
			}
			stats[14]--;
			if (!active) {
				addHealth(-effects[11][4]);
				reportChange(action, -effects[11][4], true);
				queueEvent(20);
				active = true;
			}
		} else if (action == 5) {
			counters[3]++;
		} else if (action == 9) {
			// When not active, the action costs double health and returns before the stat loop, so
			// no turn passes.
			if (!active) {
				addHealth(-(effects[11][9] << 1));
				reportChange(action, -effects[11][9] << 1, true);
				queueEvent(20);
				returnCode = 0;
				return returnCode;
			}
		} else if (action == 8) {
			if (!active) {
				active = true;
				// Costs health only if stat 8 would stay within its upper limit.
				if (stats[8] + effects[8][8] <= limits[8][1]) {
					addHealth(-effects[11][8]);
					reportChange(action, -effects[11][8], true);
				}
			}
		}
		// A negative fuel effect needs fuel; without it the action stops with 1.
		if (effects[12][action] < 0) {
			if (stats[12] <= 0) {
				return 1;
			}
			stats[12] += effects[12][action];
		}
		int selIdx = selected;
		if (selIdx != -1) {
			for (int i = 0; i < limits.length; i++) {
				// Covers the selected stat and, for action 1, stat 9.
				if (i == selIdx || (i == 9 && action == 1)) {
					if (i == action) {
						// Done while not active, the action adds the limit amount to its stat
						// (unless the stat is negative) and to health.
						if (!active) {
							if (stats[i] >= 0) {
								stats[i] += limits[i][2];
							}
							addHealth(limits[i][2]);
							reportChange(action, limits[i][2], true);
							deltaApplied = 1;
							if (i == 8 && limits[i][2] < 0) {
								overflowOccurred = 1;
							}
						} else {
							// Done while active, it raises its stat from zero or by the effect,
							// clears selected and drops the stat from activeSlots.
							if (stats[i] < 0) {
								stats[i] = effects[i][action];
							} else {
								stats[i] += effects[i][action];
							}
							selected = -1;
							for (int k = activeSlots.size() - 1; k >= 0; k--) {
								if (((Integer) activeSlots.elementAt(k)).intValue() == i) {
									activeSlots.removeElementAt(k);
								}
							}
							addHealth(effects[11][action]);
							reportChange(action, effects[11][action], true);
						}
					} else {
						// Another selected stat takes the effect; a negative result comes off
						// health.
						stats[i] += effects[i][action];
						if (stats[i] < 0) {
							addHealth(stats[i]);
							reportChange(i, stats[i], true);
						}
					}
				} else {
					// Unselected stats: a negative effect applies only while the stat is above its
					// lower mark, and a positive one starts from zero if the stat is negative.
					if (i == action && !active) {
						stats[i] += limits[i][2];
						addHealth(limits[i][2]);
						reportChange(action, limits[i][2], true);
						if (i == 8 && limits[i][2] < 0) {
							overflowOccurred = 1;
						}
					} else if (effects[i][action] < 0) {
						if (stats[i] > limits[i][3]) {
							stats[i] += effects[i][action];
						}
					} else if (effects[i][action] > 0) {
						if (stats[i] < 0) {
							stats[i] = effects[i][action];
						} else {
							stats[i] += effects[i][action];
						}
						// Overflow resets the stat near the limit. With limits {50, 100, -5, 20}
						// and a new value of 108, the stat becomes 95 and health loses 5.
						if (stats[i] > limits[i][1]) {
							stats[i] = limits[i][1] + limits[i][2];
							addHealth(limits[i][2]);
							reportChange(action, limits[i][2], true);
							if (action == 8 && limits[i][2] < 0) {
								overflowOccurred = 1;
							} else {
								queueEvent(18);
							}
							deltaApplied = 1;
						} else {
							addHealth(effects[11][action]);
							reportChange(action, effects[11][action], true);
						}
					}
					if (stats[i] < 0) {
						addHealth(stats[i]);
						reportChange(i, stats[i], true);
					}
				}
			}
		} else {
			for (int i = 0; i < limits.length; i++) {
				// With nothing selected, an effect applies when the stat is above its lower mark
				// or the effect is positive.
				if (stats[i] > limits[i][3] || effects[i][action] > 0) {
					stats[i] += effects[i][action];
				}
				if (i == action) {
					if (!active) {
						stats[i] += limits[i][2];
						addHealth(limits[i][2]);
						reportChange(action, limits[i][2], true);
						if (i == 8 && limits[i][2] < 0) {
							overflowOccurred = 1;
						}
					} else {
						if (stats[i] > limits[i][1]) {
							stats[i] = limits[i][1] + limits[i][2];
							addHealth(limits[i][2]);
							reportChange(action, limits[i][2], true);
							queueEvent(18);
							deltaApplied = 1;
							if (i == 8 && limits[i][2] < 0) {
								overflowOccurred = 1;
							}
						} else {
							addHealth(effects[11][action]);
							reportChange(action, effects[11][action], true);
						}
					}
				}
			}
		}
		// Every completed action passes one turn: the countdown moves, slots tick, health is
		// checked and a new stat may be selected.
		turnCount++;
		if (countdown >= 0) {
			countdown++;
		}
		tickSlots();
		int result = checkVitality();
		pickSelected();
		if (overflowOccurred != 0) {
			queueEvent(21);
		}
		GameController.getInstance().gameView.refreshView();
		// Result 6 wins over game over, and game over over 5.
		if (result == 6) {
			return result;
		}
		if (stats[9] < 0) {
			RabbitGame.gameOver = true;
			return 0;
		}
		if (deltaApplied != 0) {
			returnCode = 5;
		} else {
			returnCode = 0;
		}
		return returnCode;
	}

	public final int getSelected() {
		return selected;
	}

	/**
	 * For each stat, the first entry whose kind matches adds its value before the sign test; a
	 * stat with no matching entry is tested alone.
	 */
	public static boolean hasNegativeStat(Vector fx) {
		for (int i = 0; i < stats.length; i++) {
			int delta = -1;
			for (int j = 0; j < fx.size(); j++) {
				if (((FloatingText) fx.elementAt(j)).kind == i) {
					delta = ((FloatingText) fx.elementAt(j)).value;
					break;
				}
			}
			if (delta != -1) {
				if (stats[i] + delta < 0) {
					return true;
				}
			} else if (stats[i] < 0) {
				return true;
			}
		}
		return false;
	}

	public final void trackSelected() {
		// First drops entries whose stat has risen above its lower mark, walking backwards so
		// removals do not skip entries; then adds selected if it is not already listed.
		if (!activeSlots.isEmpty()) {
			for (int i = activeSlots.size() - 1; i >= 0; i--) {
				if (((Integer) activeSlots.elementAt(i)).intValue() != -1
						&& stats[((Integer) activeSlots.elementAt(i))
								.intValue()] > limits[((Integer) activeSlots
								.elementAt(i)).intValue()][3]) {
					activeSlots.removeElementAt(i);
				}
			}
		}
		int flag = 0;
		if (!activeSlots.isEmpty()) {
			for (int i = 0; i < activeSlots.size(); i++) {
				if (((Integer) activeSlots.elementAt(i)).intValue() == selected) {
					flag = 1;
					break;
				}
			}
		}
		if (flag == 0 && selected != -1) {
			activeSlots.addElement(new Integer(selected));
		}
	}

	// picks a random stat that is at or below its lower limit
	private void pickSelected() {
		// Counts the qualifying stats, then fills the pool. If none qualify, selected keeps its
		// old value.
		int i = 0;
		for (int j = 0; j < limits.length; j++) {
			if (stats[j] <= limits[j][3]) {
				i++;
			}
		}
		if (i > 0) {
			int[] pool = new int[i];
			int idx = 0;
			for (int j = 0; j < limits.length; j++) {
				if (stats[j] <= limits[j][3]) {
					pool[idx] = j;
					idx++;
				}
			}
			selected = pool[Gradient.randomInt(0, idx - 1)];
		}
	}

	public final int checkVitality() {
		int diff;
		// Compares health with its last seen value to count rises and falls.
		if ((diff = stats[11] - stats[20]) > 0) {
			stats[18]++;
		} else if (diff < 0) {
			stats[19]++;
		}
		stats[20] = stats[11];
		// Reaching 100 while stats[9] is not negative counts a round and resets health. With
		// stats[9] negative, health stays and 6 is returned.
		if (stats[11] >= 100) {
			if (stats[9] >= 0) {
				stats[11] = settings[0][0];
				stats[20] = stats[11];
				stats[13]++;
				notifyChanged();
			}
		} else if (stats[11] < 0) {
			stats[11] = 0;
			stats[20] = stats[11];
			stats[13]--;
			if (stats[13] < settings[2][0]) {
				stats[13] = settings[2][0];
			}
			mood = -100;
			GameController.getInstance().gameView.onDeath();
			return 6;
		}
		if (stats[11] >= 100) {
			return 6;
		}
		return 0;
	}

	public static void addFuel(int i) {
		stats[12] += i;
	}

	public static void addHealth(int i) {
		stats[11] += i;
	}

	/**
	 * The argument is ignored; each call adds one.
	 */
	public static void addKill(int i) {
		stats[15]++;
	}

	public static void addRound(int i) {
		stats[13]++;
	}

	/**
	 * Costs 10 health, shown as kind 0, then passes one turn like performAction's end, without
	 * picking a new selected stat.
	 */
	public final int decay() {
		addHealth(-10);
		reportChange(0, -10, true);
		turnCount++;
		if (countdown >= 0) {
			countdown++;
		}
		tickSlots();
		return checkVitality();
	}

	/**
	 * elapsed is in seconds. While mood is negative, only the message for a short step can be
	 * queued.
	 */
	public final boolean applyTimePassage(long elapsed, boolean active,
			boolean ignore) {
		boolean progressed = false;
		if (elapsed < settings[5][0]) {
			queueEvent(23);
		}
		if (mood < 0) {
			progressed = false;
		} else {
			if (elapsed >= settings[5][0]) {
				// Passes !active, so an active call runs action 8 as not active.
				performAction(8, !active);
				progressed = true;
			} else if (!ignore && selected != -1) {
				// A short step lowers the selected stat by one; below zero, the shortfall comes
				// off health.
				stats[selected]--;
				if (stats[selected] < 0) {
					addHealth(stats[selected]);
					reportChange(selected, stats[selected], true);
				}
			}
			if (elapsed > settings[6][0] * 3600L) {
				int fuelTicks;
				// Fuel used is one unit per settings[7][0] hours, counted from the
				// settings[6][0]-hour mark, plus one. For example, with 2 and 3 and elapsed = 36000
				// s: 1 + (36000 - 7200) / 10800 = 3.
				if ((fuelTicks = (int) (1L + (elapsed - settings[6][0] * 3600L)
						/ (settings[7][0] * 3600L))) > stats[12]) {
					// Running out costs a percentage of health: health 80 with settings[8][0] = 25
					// loses 20.
					int penalty = stats[11] * settings[8][0] / 100;
					if (stats[12] > 0) {
						reportChange(1, -stats[12], false);
					}
					stats[12] = 0;
					addHealth(-penalty);
					if (stats[11] < 0) {
						stats[11] = 0;
					}
				} else {
					stats[12] -= fuelTicks;
					reportChange(1, -fuelTicks, false);
				}
			}
			if (elapsed >= settings[9][0] * 3600L) {
				int decayAmt;
				// With settings rows 9, 10 and 11 holding 4, 2 and 5, and elapsed = 28800: (1 +
				// 14400 / 7200) * 5 = 15.
				if ((decayAmt = ((int) (1L + (elapsed - settings[9][0] * 3600L)
						/ (settings[10][0] * 3600L)))
						* settings[11][0]) > stats[10]) {
					int penalty = stats[11] * settings[8][0] / 100;
					if (stats[10] > 0) {
						reportChange(10, -stats[10], true);
					}
					stats[10] = 0;
					stats[11] -= penalty;
					if (stats[11] < 0) {
						stats[11] = 0;
					}
				} else {
					stats[10] -= decayAmt;
					reportChange(10, -decayAmt, true);
				}
			}
		}
		return progressed;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean v) {
		enabled = v;
	}

	/**
	 * Each bonus adds to the stat and its counter and shows the change.
	 */
	public final void addFuelBonus(int i) {
		stats[12] += i;
		counters[0] += i;
		reportChange(1, i, false);
	}

	public final void addKills(int i) {
		stats[15] += i;
		counters[1] += i;
		reportChange(11, i, false);
	}

	public final void addMedicine(int i) {
		stats[14] += i;
		counters[2] += i;
		reportChange(4, i, false);
	}

	public static void notifyChanged() {
		GameController.getInstance().gameView.onChanged();
	}

	public static void notifyUpdate() {
		GameController.getInstance().gameView.onUpdate();
	}

	public final void addSlot(int i) {
		// Adds exactly one free slot per call, counts it in stats[16] and starts the countdown if
		// it is stopped.
		stats[16]++;
		if (GameScreen.activeState == 15) {
			GameController.getInstance().gameView.tracks().updateTrack(12, 1,
					false, GameScreen.zoneTarget, GameScreen.zoneEnd);
		} else {
			reportChange(12, 1, false);
		}
		if (countdown < 0) {
			countdown = 0;
		}
		for (int k = 0; k <= 0; k++) {
			int[] arr;
			(arr = new int[2])[0] = nextId++;
			arr[1] = -1;
			slots.addElement(arr);
			GameController.getInstance().gameView.tracks().addTrack(arr[0]);
		}
	}

	public final int getSlotCount() {
		return slotsUsed;
	}

	/**
	 * Returns the stored array itself, so writes to it change the slot.
	 */
	public final int[] getSlot(int i) {
		if (i >= 0 && i < slots.size()) {
			return (int[]) slots.elementAt(i);
		}
		return null;
	}

	/**
	 * True only for a started slot with that id.
	 */
	public final boolean hasSlot(int trackId) {
		for (int j = 0; j < slots.size(); j++) {
			int[] trk;
			if ((trk = (int[]) slots.elementAt(j))[0] == trackId
					&& trk[1] >= 0) {
				return true;
			}
		}
		return false;
	}

	// advances running slots, releases finished ones and may start a free one
	private boolean tickSlots() {
		boolean released = false;
		int freeCount = 0;
		for (int j = 0; j < slots.size(); j++) {
			int[] trk;
			if ((trk = (int[]) slots.elementAt(j))[1] >= 0) {
				// With spawnRules[1][0] = 3, progress runs 0, 1, 2, then becomes -100 on the third
				// tick.
				if (trk[1] < spawnRules[1][0] - 1) {
					trk[1]++;
					slots.setElementAt(trk, j);
				} else {
					trk[1] = -100;
					slots.setElementAt(trk, j);
				}
			} else {
				freeCount++;
			}
		}
		// Walks backwards so removals do not shift slots not yet visited. A finished slot waits
		// while tracks() has no room.
		for (int j = slots.size() - 1; j >= 0; j--) {
			int[] trk;
			if ((trk = (int[]) slots.elementAt(j))[1] == -100
					&& GameController.getInstance().gameView.tracks().hasRoom()) {
				GameController.getInstance().gameView.tracks()
						.removeTrack(trk[0]);
				slots.removeElementAt(j);
				// A finished slot adds spawnRules[2][0] to health.
				addHealth(spawnRules[2][0]);
				stats[16]--;
				slotsUsed--;
				RabbitGame.setCompleted();
				released = true;
				if (stats[16] <= 0) {
					countdown = -1;
				} else {
					countdown = 0;
				}
			}
		}
		// The countdown restarts on each try, whether or not the chance succeeds.
		// GameScreen.checkRow can reject a chosen slot, which forces a new random pick.
		if (freeCount > 0 && countdown >= spawnRules[3][0]) {
			int[] trk = null;
			countdown = 0;
			int idx;
			do {
				// r lies in 0..freeCount - 1: the scan skips r free slots.
				int r = random.nextInt(freeCount);
				for (idx = 0; idx < slots.size() && ((trk = (int[]) slots
						.elementAt(idx))[1] >= 0 || --r >= 0); idx++) {
					;
				}
			} while (!GameScreen.checkRow(
					idx, slots.size()));
			int chance;
			// chance spans 0..99, so spawnRules[0][0] is the chance in percent.
			if ((chance = random.nextInt(100)) < spawnRules[0][0]) {
				slotsUsed++;
				trk[1] = 0;
				slots.setElementAt(trk, idx);
				GameController.getInstance().gameView.onSpawn();
			}
		}
		return released;
	}

	public final boolean releaseSlot() {
		// Needs fuel. Frees the running slot with the highest progress, keeping its id, for one
		// fuel. Returns true even when no slot is running.
		if (stats[12] <= 0) {
			return false;
		}
		int besti = 0;
		int bestProgress = Integer.MIN_VALUE;
		int bestId = -1;
		for (int j = 0; j < slots.size(); j++) {
			int[] trk;
			if ((trk = (int[]) slots.elementAt(j))[1] > bestProgress) {
				bestProgress = trk[1];
				bestId = trk[0];
				besti = j;
			}
		}
		if (bestProgress >= 0) {
			int[] trk;
			(trk = new int[2])[0] = bestId;
			trk[1] = -1;
			slots.setElementAt(trk, besti);
			slotsUsed--;
			stats[12]--;
			reportChange(1, -1, false);
			GameScreen.setFlag(10, false);
		}
		GameController.getInstance().gameView.refreshView();
		return true;
	}

	private static void reportChange(int kind, int delta, boolean flag) {
		// A change is marked as the current action's when its kind equals lastAction, and kind 12
		// always is.
		if ((lastAction == kind && lastAction != -1) || kind == 12) {
			GameController.getInstance().gameView.tracks().updateTrack(kind, delta, flag,
					true);
		} else {
			GameController.getInstance().gameView.tracks().updateTrack(kind, delta, flag,
					false);
		}
	}

	/**
	 * Messages wait here so they go out only after the state changes are done.
	 */
	private void queueEvent(int evt) {
		pendingEvents.addElement(new Integer(evt));
	}

	public final void flushEvents() {
		// Sends in queue order and leaves the queue empty.
		if (pendingEvents.size() > 0) {
			while (pendingEvents.size() > 0) {
				Integer evtObj = (Integer) pendingEvents.elementAt(0);
				pendingEvents.removeElementAt(0);
				GameController.getInstance().gameView.sendMessage(
						evtObj.intValue());
			}
		}
	}

	/**
	 * The special action (RabbitGame lastEvent 12, three quick pokes of GameController command
	 * 58): the poked pet loses health as decay() counts it, shown as a change of action 0.
	 */
	public final int performSpecial() {
		// This makes decay's change of kind 0 count as this action's.
		lastAction = 0;
		return decay();
	}

	/**
	 * The use-item action (8) after its animation (RabbitGame lastEvent 8). item is the choice of
	 * GameScreen.takeBite() or -1; the tables have no effect per choice, so it is not used.
	 */
	public final void applyItem(int item, boolean repeat, boolean active) {
		performAction(8, active);
	}

	/**
	 * A failed action (training, RabbitGame lastEvent 3): no stat changes and no turn passes, and
	 * later changes are not marked as this action's.
	 */
	public final void cancelAction() {
		lastAction = -1;
	}

	/**
	 * Takes the medicine that a cancelled heal used (GameScreen.medicineUsed): the heal did not
	 * reach performAction(4), which takes it otherwise.
	 */
	public static void consumeMedicine() {
		stats[14]--;
	}
}
