import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
	/** Coordinata X. */
	private int x = 0;

	/** Coordinata Y. */
	private int y = 0;

	/** Larghezza. */
	private int width = 0;

	/** Altezza. */
	private int height = 0;

	/** Offset di ordinate. */
	private int fillOffset;

	/** Riempimento direzionale. */
	private int fillSize;

	/** Colore. */
	private int color;

	/** Rientro orizzontale. */
	private int horizontalInset;

	/** Dimensione del bordo. */
	private int borderSize;

	/** Offset nel bordo. */
	private int inset;

	/**
	 * Metodo per disegnare la progressbar.
	 * @param g
	 */
	public final void paint(Graphics g) {
		// sfondo
		g.setColor(color);
		// Each rectangle paints over the previous one, leaving a ring of the bar color of width
		// inset, the border color inside it, then the fill.
		g.fillRect(this.x - this.borderSize - this.inset, this.y - this.borderSize - this.inset, this.width + (this.borderSize + this.inset << 1), this.height + (this.borderSize + this.inset << 1));
		// border
		g.setColor(1669300);
		g.fillRect(this.x - this.borderSize, this.y - this.borderSize, this.width + (this.borderSize << 1), this.height + (this.borderSize << 1));
		// fill area
		g.setColor(color);
		// fillOffset and fillSize are 10-bit fixed-point percentages from toPercentFixed. Example:
		// size 76800 (75%) on height 40 gives 30 rows, plus 1, so even 0 draws one row.
		g.fillRect(this.x, this.y + ((this.fillOffset * this.height / 100) >> 10), this.width, (this.fillSize * this.height / 100 >> 10) + 1);
	}

	/**
	 * Metodo per ottenere la coordinata X.
	 * @return
	 */
	public final int getX() {
		return this.x;
	}

	/**
	 * Metodo per ottenere la larghezza.
	 * @return
	 */
	public final int getWidth() {
		return this.width;
	}

	/**
	 * Metodo per ottenere l'altezza.
	 * @return
	 */
	public final int getHeight() {
		return this.height;
	}

	/**
	 * Metodo per impostare il riempimento direzionale.
	 * @param size
	 */
	public final void setFillSize(int size) {
		this.fillSize = size;
	}

	/**
	 * Metodo per ottenere la percentuale in virgola fissa (10 bit).
	 * @param n
	 * @param total
	 * @return
	 */
	public static int toPercentFixed(int n, int total) {
		// Example: 3 of 4 gives 300 << 10 = 307200, / 4 = 76800, i.e. 75 << 10. A total of 0
		// throws ArithmeticException, and n above 20971 overflows int.
		return ((n * 100 << 10) / total);
	}

	/**
	 * Metodo per impostare l'offset.
	 * @param offset
	 */
	public final void setFillOffset(int offset) {
		this.fillOffset = offset;
	}

	/**
	 * Metodo per impostare posizione e dimensioni.
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Metodo per impostare il colore.
	 * @param color
	 */
	public final void setColor(int color) {
		this.color = color;
	}

	/**
	 * Metodo per impostare il rientro orizzontale.
	 * @param inset
	 */
	public final void setHorizontalInset(int inset) {
		// Stored but not read by paint; it only narrows the current bounds.
		this.horizontalInset = inset;
		x = x + horizontalInset;
		width = width - (horizontalInset << 1);
	}

	/**
	 * Metodo per ottenere la dimensione del bordo.
	 * @return
	 */
	public final int getBorderSize() {
		return this.borderSize;
	}

	/**
	 * Metodo per impostare la dimensione del bordo.
	 * Riduce l'area interna della progressbar su tutti i lati.
	 * @param size
	 */
	public final void setBorderSize(int size) {
		// Like setInset and setHorizontalInset, this shrinks the current bounds, so call it after
		// setBounds; a second call shrinks again. Example: border 2 on a 100-wide bar gives x + 2
		// and width 96.
		this.borderSize = size;
		x = x + this.borderSize;
		y = y + borderSize;
		width = width - (borderSize << 1);
		height = height - (borderSize << 1);
	}

	/**
	 * Metodo per impostare l'offset nel bordo.
	 * @param inset
	 */
	public final void setInset(int inset) {
		this.inset = inset;

		x = x + this.inset;
		y = y + this.inset;
		width = width - (this.inset << 1);
		height = height - (this.inset << 1);
	}

	/**
	 * Metodo per ottenere l'offset tra i bordi della progressbar.
	 * @return
	 */
	public final int getInset() {
		return this.inset;
	}
}
