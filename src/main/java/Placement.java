/**
 * Computes a rectangle and padding on screen and packs style choices into bit flags. configure
 * must run before the getters return anything useful. Horizontal margins are absolute pixels or
 * resolved against the screen width. Vertical ones are resolved against a fixed height of 320.
 */
public final class Placement {
	// Fixed-point scale derived from the screen width.
	public static final int   SCALE_BASE = (5400 / (GameController.getScreenWidth()) << 10) << 1;
	private int flagsA;
	private int padBottom;
	private int padTop;
	private int padRight;
	private int padLeft;
	private int areaHeight;
	private int areaWidth;
	private int y;
	private int x;
	private int flagsB;

	final int getX() {
		return x;
	}

	final int getY() {
		return y;
	}

	final int getAreaWidth() {
		return areaWidth;
	}

	final int getAreaHeight() {
		return areaHeight;
	}

	final int getPadLeft() {
		return padLeft;
	}

	final int getPadRight() {
		return padRight;
	}

	public final int getPadTop() {
		return padTop;
	}

	final int getPadBottom() {
		return padBottom;
	}

	final int getStyle() {
		return flagsA;
	}

	public final void configure(int left, int leftPercent, int right, int rightPercent,
			int top, int topPercent, int bottom, int bottomPercent, int newPadLeft,
			int newPadRight, int newPadTop, int newPadBottom, int style, int style2,
			int m1, int m2, int m3, int m4, int m5, int m6, int m7, int m8,
			int m9, int m10, int m11, int style3, int style4, int n1, int n2,
			int n3, int n4, int n5) {
		if (leftPercent == 0) {
			x = left;
		} else {
			// A non-zero flag resolves left against the screen width through Gradient.percentOf
			// instead of using it as pixels.
			x = Gradient.percentOf(left, GameController.getScreenWidth());
		}

		if (rightPercent == 0) {
			// areaWidth is the width left between x and the right margin: screen 240, x 10 and
			// right 20 give 210.
			areaWidth = GameController.getScreenWidth() - x - right;
		} else {
			areaWidth = (GameController.getScreenWidth() - x - Gradient.percentOf(
					right, GameController.getScreenWidth()));
		}

		if (topPercent == 0) {
			y = top;
		} else {
			// The vertical axis always uses 320, not the real screen height.
			y = Gradient.percentOf(top, 320);
		}

		if (bottomPercent == 0) {
			// With y 20 and bottom 30, the height is 320 - 20 - 30 = 270.
			areaHeight = 320 - y - bottom;

		} else {
			areaHeight = 320 - y - Gradient.percentOf(bottom, 320);

		}

		padLeft = newPadLeft;
		padRight = newPadRight;
		padTop = newPadTop;
		padBottom = newPadBottom;
		// flagsA is cleared first, so a style value outside 0 to 2 adds no bit.
		flagsA = 0;
		switch (style) {
		case 0:
			flagsA |= 1;
			break;
		case 1:
			flagsA |= 4;
			break;
		case 2:
			flagsA |= 8;
			break;
		}
		switch (style2) {
		case 0:
			flagsA |= 2;
			break;
		case 1:
			flagsA |= 16;
			break;
		case 2:
			flagsA |= 32;
			break;
		}
		// style3 assigns flagsB outright and style4 then ORs into it. With style3 outside 0 to 2,
		// flagsB keeps the bits from an earlier call.
		switch (style3) {
		case 0:
			flagsB = 1;
			break;
		case 1:
			flagsB = 4;
			break;
		case 2:
			flagsB = 8;
			break;
		}
		switch (style4) {
		case 0:
			flagsB |= 2;
			break;
		case 1:
			flagsB |= 16;
			break;
		case 2:
			flagsB |= 32;
			return;
		}
	}
}
