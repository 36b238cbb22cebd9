import javax.microedition.lcdui.Graphics;

/**
 * Multi-tap text input widget.
 *
 * Key slots (see {@link #KEY_CHARS}):
 *   1 -> { '.', '1' }
 *   2 -> { 'A', 'B', 'C', '2' }
 *   ...
 *   9 -> { 'W', 'X', 'Y', 'Z', '9' }
 *   0 -> { ' ', '0' }
 *   slot 10 -> { '*', '@' }
 *   slot 11 -> { '#', '_', '-' }
 *
 * Pressing the same key again within 500 ms replaces the last character
 * with the next one of that key; otherwise the key's first character is
 * appended.
 *
 * A cursor blinks every 500 ms while the text is shorter than the maximum
 * length.
 */
public final class T9TextInput {

	private String text;
	private int x;
	private int y;
	private int align;
	private FontRenderer font;
	private int mode;
	private int lastSlot;
	private int repeatTimer;
	private int blinkTick;
	private int maxLength;
	private TextView cursorRect;

	/**
	 * Key-cap table: 12 slots (1-9, 0 and two symbol keys), each carrying
	 * the characters the key cycles through with repeated taps.
	 */
	private static final String[] KEY_CHARS = new String[] {
	"." +"1",
	"ABC" +"2",
	"DEF" +"3",
	"GHI" +"4",
	"JKL" +"5",
	"MNO" +"6",
	"PQRS" +"7",
	"TUV" +"8",
	"WXYZ" +"9",
	" " +"0",
	"*" +"@",
	"#" +"_-",};

	private static int[] keyCodes; // key code for each slot of KEY_CHARS

	public T9TextInput(String defaultText, FontRenderer f, int maxLen) {
		cursorRect = new TextView();

		x = GameController.getScreenWidth() / 2;
		y = 160;
		align = 1;
		font = f;
		maxLength = maxLen;

		text = defaultText;
		mode = 0;

		initKeyCodes();
		final SceneManager ctx = GameController.menuScreen;
		cursorRect.attach(ctx.font);
		Placement menuDef;

		if ((menuDef = ctx.getOverlayAt(1)) != null) {
			cursorRect.setLeft(menuDef.getX() + ctx.getActiveOverlay().getPadLeft());
			cursorRect.setTop(menuDef.getY() + ctx.getActiveOverlay().getPadTop());
			cursorRect.setWidth((menuDef.getAreaWidth() - menuDef.getPadLeft())
					- menuDef.getPadRight());

			TextView.setViewHeight((menuDef.getAreaHeight() - menuDef.getPadTop()) - menuDef.getPadBottom());
			cursorRect.setFlags(1 | 2);
		}

		// Vertical position inside the overlay area, raised by one line height.
		y = cursorRect.getTop() + (TextView.getViewHeight() / 2) + (TextView.getContentHeight() / 2) - ctx.font.metrics.getHeight();
	}

	/**
	 * Per-tick input: advances the timers and handles the current key.
	 *
	 * @return {@code true} for key state 64 with non-empty text, or for a
	 * delete on empty text; {@code false} otherwise.
	 */
	public final boolean handleKey(int ticks) {
		blinkTick += ticks;

		repeatTimer -= ticks;
		if (repeatTimer < 0) {
			// The timer stops at zero instead of going negative.
			repeatTimer = 0;
		}

		if (!MainCanvas.isKeyDirtyFlag()) {
			return false;
		}

		// Key states 128 and 256 both delete. On empty text the method returns true.
		if (MainCanvas.getKeyState() == 128 || MainCanvas.getKeyState() == 256) {
			// Delete the last character.
			boolean removedChar = false;

			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
				removedChar = true;
			}

			if (!removedChar){
				return true; // nothing left to delete
			}
		} else if (MainCanvas.getKeyState() == 64 && text.length() > 0) {
			return true;
		} else if (MainCanvas.getLastKeyCode() != 0) {
			int slot = indexOfKey(MainCanvas.getLastKeyCode());

			if (slot >= 0) {
				// A repeat needs an unexpired timer, the same slot and non-empty text. Otherwise
				// the key's first character is appended.
				if (repeatTimer > 0 && slot == lastSlot && text.length() > 0) {
					// 500 ms hasn't elapsed yet -- cycle this key's letters forward.
					char current = text.charAt(text.length() - 1),  next = nextChar(slot,
							current);

					// Each tap restarts the 500 ms window, so a steady run of taps keeps cycling.
					repeatTimer = 500;
					// Replace the last character with the next one on this key.
					if (next != 0) {
						final StringBuffer buffer = new StringBuffer();
						buffer.append(text.substring(0, text.length() - 1));
						buffer.append(next);

						text = buffer.toString();
					}

					lastSlot = slot;
				} else {
					appendChar(slot);
				}
			}

			// Keys are reset only on this path. Delete and confirm leave them for the caller.
			MainCanvas.resetKeys();
		}
		return false;
	}

	public final void paint(Graphics graphics) {
		font.drawString(graphics, text, x, y, align);

		// Blinking cursor -- 1/2 second on, 1/2 second off.  Suppressed
		// when maxLength has been reached.
		if (text.length() < maxLength) {
			// A blinkTick of 0..499 shows the cursor, 500..999 hides it, and so on.
			boolean activeFrame = ((blinkTick / 500 & 1) == 0);

			if (activeFrame) {
				font.drawString(graphics, "_", x + (font.getTextWidth(text) / 2), y, 0);    // left-aligned cursor glyph
			}
		}
	}

	public final String getText() {
		return text;
	}

	public final void setX(int nx) {
		x = nx;
	}

	public final void setY(int ny) {
		y = ny;
	}

	public final void setAlign(int newAlign) {
		align = newAlign;
	}

	/**
	 * Builds the {@link #keyCodes} lookup: the key code for each slot of
	 * {@link #KEY_CHARS}.
	 */
	public static void initKeyCodes() {
		// The table is built once and shared by all instances. indexOfKey needs it built first.
		if (keyCodes != null){
			return;
		}
		keyCodes = new int[KEY_CHARS.length];

		// Entry i must stay aligned with KEY_CHARS[i]. Slots 10 and 11 take codes 19 and 18, in
		// that order.
		keyCodes[0] = MainCanvas.getConfiguredKeyCode(6);
		keyCodes[1] = MainCanvas.getConfiguredKeyCode(7);
		keyCodes[2] = MainCanvas.getConfiguredKeyCode(8);
		keyCodes[3] = MainCanvas.getConfiguredKeyCode(9);
		keyCodes[4] = MainCanvas.getConfiguredKeyCode(10);
		keyCodes[5] = MainCanvas.getConfiguredKeyCode(11);
		keyCodes[6] = MainCanvas.getConfiguredKeyCode(12);
		keyCodes[7] = MainCanvas.getConfiguredKeyCode(13);
		keyCodes[8] = MainCanvas.getConfiguredKeyCode(14);
		keyCodes[9] = MainCanvas.getConfiguredKeyCode(15);
		keyCodes[10] = MainCanvas.getConfiguredKeyCode(19);
		keyCodes[11] = MainCanvas.getConfiguredKeyCode(18);

	}

	private void appendChar(int i) {
		// At maxLength a key press appends nothing and leaves the timer and lastSlot unchanged.
		if (text.length() < maxLength) {
			final char next = firstChar(i);

			repeatTimer = 500;

			// Skip a NUL character.
			if (next != 0){
				final StringBuffer buffer = new StringBuffer();
				buffer.append(text);
				buffer.append(next);

				text = buffer.toString();
			}

			lastSlot = i;
		}
	}

	private static char nextChar(int i, char c) {
		// A character not on the key gives -1, so the key's first character is returned. On slot
		// 1, 'C' gives '2', and '2' wraps to 'A'.
		int j = KEY_CHARS[i].indexOf(c);

		j++;
		if (j >= KEY_CHARS[i].length())
			j = 0;

		return KEY_CHARS[i].charAt(j);
	}

	public static char cycleLetter(int i, char c) {
		final char origChar = c;

		do {
			c = nextChar(i, c);

		} while (origChar != c && (c < 'A' || c > 'Z'));

		return c;
	}

	public static char firstChar(int i) {
		return KEY_CHARS[i].charAt(0);
	}

	public static int indexOfKey(int i) {
		for (int j = 0; j < keyCodes.length; j++) {
			if (i == keyCodes[j])
				return j;

		}

		return -1;
	}
}
