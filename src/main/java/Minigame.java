import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// SKELETON: to be written.
public final class Minigame {
    public final void load(MIDlet midlet, String a, String b, int page, SpriteSheet font, String c) { }
    public final boolean update(int elapsed) { return true; }
    public final void paint(Graphics g) { }
    public final void tick() { }
    public final void dispatch(SceneManager scene, int[] cmd) { }
}
