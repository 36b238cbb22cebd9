import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// SKELETON: to be written.
public final class FontRenderer {
    public SpriteSheet sprites;
    public SpriteSheet metrics;
    public FontRenderer(MIDlet midlet, String file) { }
    public final void load(MIDlet midlet, String file, int page) { }
    public final int getPages() { return 0; }
    public final int getCount() { return 0; }
    public final String getText(int i) { return ""; }
    public final String getString(int i) { return ""; }
    public final String getLabelText(int i) { return ""; }
    public final int getTextWidth(String s) { return 0; }
    public final int textWidth(String s) { return 0; }
    public final int getCharWidth(int i) { return 0; }
    public final String[] wrapText(String s, char sep, int width) { return new String[0]; }
    public final void drawString(Graphics g, String s, int x, int y, int anchor) { }
    public final void drawText(Graphics g, String s, int x, int y, int anchor) { }
    public final void drawTextById(Graphics g, int id, int x, int y, int anchor) { }
    public final FontRenderer getFont(int id) { return this; }
}
