import javax.microedition.lcdui.Graphics;

// SKELETON: to be written.
public final class LoadingView {
    public final void setVisible(boolean v) { }
    public final void setSprites(SpriteSheet s) { }
    public final void setStep(int steps) { }
    public final void update() { }
    public final void draw(Graphics g) { }
    public final void dispose() { }
}
