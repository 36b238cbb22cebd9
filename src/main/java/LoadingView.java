import javax.microedition.lcdui.Graphics;

/**
 * The loading screen: sequence 3 of the ld sheet centred on a white screen, and below it a bar
 * that grows by one step per update over the number of steps given to setStep.
 */
public final class LoadingView {

	private boolean visible;

	private SpriteSheet sprites;

	private int steps = 1;

	private int step;

	private ProgressBar bar = new ProgressBar();

	public final void setVisible(boolean v) {
		visible = v;
	}

	public final void setSprites(SpriteSheet s) {
		sprites = s;
	}

	public final void setStep(int steps) {
		this.steps = steps;
		step = 0;
		bar.setColor(0x1978B4);
		bar.setFillSize(ProgressBar.toPercentFixed(1, 1));
	}

	/** One load step done. */
	public final void update() {
		if (step < steps) {
			step++;
		}
	}

	public final void draw(Graphics g) {
		if (!visible) {
			return;
		}
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
		sprites.drawCellAnimated(g, 3, 0, 120 - (sprites.getCellWidth(3, 0) >> 1), 160 - (sprites.getCellHeight(3, 0) >> 1), 0);
		// The frame of the whole bar, then the part done as a full bar of that width.
		g.setColor(0x1978B4);
		g.drawRect(39, 279, 161, 9);
		bar.setBounds(40, 280, 160 * step / steps, 7);
		bar.paint(g);
	}

	public final void dispose() {
		visible = false;
		sprites = null;
	}
}
