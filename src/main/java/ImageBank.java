import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// SKELETON: to be written.
public final class ImageBank {
    public Image[][] bank = new Image[1][256];
    public ImageBank(MIDlet midlet, String root, int variant, boolean[] loaded, boolean scale) { }
    public ImageBank(MIDlet midlet, String root, int[] variants, boolean[] loaded, boolean scale) { }
    public final int getVariant() { return 0; }
    public final void show(int variant) { }
}
