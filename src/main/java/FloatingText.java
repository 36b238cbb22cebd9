import javax.microedition.lcdui.Graphics;

/**
 * Floating text / icon.  After a random delay of up to 600 ms it drifts for
 * 4 seconds, after which {@link #update} reports it as finished.
 */
final class FloatingText {

	int kind;
	int value;
	private String label;
	private int lifetime;
	private int age;

	private long posX;
	private long posY;
	private long velX;
	private long velY;

	private final GameScreen owner;
	public boolean dirty;
	public int sign;

	/**
	 * Variant with a fixed label and no value display.
	 */
	public FloatingText(GameScreen gs, int x, int y, int type, String text,
			boolean sign) {
		owner = gs;
		// sign -1 makes addValue use text 133. The non-zero value keeps draw from skipping this
		// text.
		this.sign = -1;
		value = Integer.MAX_VALUE;

		lifetime = Gradient.randomInt(0, 600);
		kind = type;
		label = text;

		int spread = Gradient.randomInt(4, 19);
		x += Gradient.randomInt(0, spread) - (spread >> 1);
		y += Gradient.randomInt(0, 24) - 12;

		// Horizontal drift in a random direction.
		velX = spread + Gradient.randomInt(0, spread)
				+ Gradient.randomInt(0, spread) << 10;
		if (Gradient.randomInt(0, 1) <= 0) {
			velX = -velX;
		}

		// For example, 24 + 10 + 14 gives 48 << 10, a speed of 48 pixels per second.
		velY = 24 + Gradient.randomInt(0, 24) + Gradient.randomInt(0, 24) << 10;

		// A set flag makes the text rise.
		if (sign) {
			velY = -velY;
		}

		// Positions carry 10 fractional bits, so x 100 is stored as 102400.
		posX = x << 10;
		posY = y << 10;
	}

	/**
	 * Standard variant -- appends the value + unit suffix to the label;
	 * type 6 with a negative amount becomes type 13.
	 */
	public FloatingText(GameScreen gs, int x, int y, int type, int amount,
			boolean signed) {
		owner = gs;

		sign = signed ? 1 : 0;
		// Only type 6 is remapped for negative amounts; other types keep their kind.
		if (type == 6 && amount < 0) {
			kind = 13;
		} else {
			kind = type;
		}
		value = amount;

		// Label = "<sign><value><unit>" where unit is '%' or text 133.
		final StringBuffer buffer = new StringBuffer();
		// Negative values already carry their minus sign, and zero gets none.
		buffer.append(value > 0 ? "+" : "");
		buffer.append(value);
		buffer.append(signed ? "%" : GameController.menuScreen.font.getText(133));
		label = buffer.toString();

		lifetime = Gradient.randomInt(0, 600);

		int spread = Gradient.randomInt(4, 19);
		x += Gradient.randomInt(0, spread) - (spread >> 1);
		y += Gradient.randomInt(0, 24) - 12;

		velX = spread + Gradient.randomInt(0, spread)
				+ Gradient.randomInt(0, spread) << 10;
		if (Gradient.randomInt(0, 1) <= 0) {
			velX = -velX;
		}

		velY = 24 + Gradient.randomInt(0, 24) + Gradient.randomInt(0, 24) << 10;

		// Positive amounts rise; zero and negative ones fall.
		if (amount > 0) {
			velY = -velY;
		}

		posX = x << 10;
		posY = y << 10;
	}

	/**
	 * @return {@code false} when the text has finished its 4-second drift
	 * and should be removed.
	 */
	public final boolean update(int dt) {
		age += dt;

		if (age < lifetime) {
			return true;
		}

		// The drift ends 4000 ms after the delay, so the whole life is at most 4600 ms.
		if (age > lifetime + 4000) {
			return false;
		}

		// This uses long arithmetic, with dt in milliseconds, so the position moves by the
		// velocity once per second in the same fixed point.
		posX += velX * dt / 1000L;
		posY += velY * dt / 1000L;

		return true;
	}

	/**
	 * Adds a delta to the value and rebuilds the label.
	 */
	public final void addValue(int delta) {
		value += delta;

		final StringBuffer buffer = new StringBuffer();
		buffer.append(value > 0 ? "+" : "");
		buffer.append(value);
		buffer.append(sign > 0 ? "%" : GameController.menuScreen.font.getText(133));
		label = buffer.toString();
	}

	private int getX() {
		return (int) (posX >> 10);
	}

	private int getY() {
		return (int) (posY >> 10);
	}

	public final void draw(Graphics g, FontRenderer pf) {
		// A value of 0 is never drawn, though update keeps the text alive.
		if (age < lifetime || value == 0) {
			return;
		}

		if (kind == -1) {
			GameScreen.getHudSprites(owner).drawCellAnimated(g, 11, 0, getX(), getY(), 0);
			return;
		}

		if (kind == -3) {
			pf.drawString(g, label, getX(), getY(), 8);
			GameScreen.sprites.drawCellAnimated(g, 52, 0, getX(), getY(), 0);
			return;
		}

		if (kind == -2) {
			pf.drawString(g, label, getX(), getY(), 8);
			GameScreen.sprites.drawCellAnimated(g, 6, 0, getX() + 25, getY(), 0);
			return;
		}

		if (kind == 15) {
			pf.drawString(g, label, getX(), getY(), 8);
			GameScreen.sprites.drawCellAnimated(g, 35, 11, getX(), getY(), 0);
			return;
		}

		if (kind == 16) {
			pf.drawString(g, label, getX(), getY(), 8);
			GameScreen.sprites.drawCellAnimated(g, 35, 12, getX(), getY(), 0);
			return;
		}

		pf.drawString(g, label, getX(), getY(), 8);
		GameScreen.sprites.drawCellAnimated(g, 35, kind, getX(), getY(), 0);
	}
}
