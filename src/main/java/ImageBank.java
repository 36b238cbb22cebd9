import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The tile images of a sprite sheet, read from its .sgs resource (written by
 * src/main/assets/make_assets.py): byte variant count, short image count, then for each variant
 * and each image an int length and that many bytes of PNG (length 0: no image). A variant is the
 * whole set of images in other colours (the fonts have three).
 */
public final class ImageBank {

	/** Images by [variant][image]; only the requested variants and the flagged images are made. */
	public Image[][] bank = new Image[1][256];

	/** Variant the sheet draws with. */
	private int variant;

	public ImageBank(MIDlet midlet, String root, int variant, boolean[] loaded, boolean scale) {
		this(midlet, root, new int[] { variant }, loaded, scale);
	}

	/** A null variants loads every variant; scale is not used (the images have their drawn size). */
	public ImageBank(MIDlet midlet, String root, int[] variants, boolean[] loaded, boolean scale) {
		if (variants != null) {
			variant = variants[0];
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(midlet.getClass().getResourceAsStream(root));
			int count = in.readUnsignedByte();
			int images = in.readUnsignedShort();
			bank = new Image[count][images];
			for (int v = 0; v < count; v++) {
				boolean wanted = variants == null;
				for (int k = 0; !wanted && k < variants.length; k++) {
					wanted = variants[k] == v;
				}
				for (int i = 0; i < images; i++) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					if (wanted && loaded[i] && data.length > 0) {
						bank[v][i] = Image.createImage(data, 0, data.length);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public final int getVariant() {
		return variant;
	}

	/** Selects the variant drawn with (GameController.selectFont picks a font colour). */
	public final void show(int variant) {
		this.variant = variant;
	}
}
