import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The text table of an .sts resource, one page (language) at a time, and the bitmap font drawn
 * from the glyph sheet in sprites: cell sequence i of that sheet is character i of the charset.
 * Format (written by src/main/assets/make_assets.py with DataOutputStream): short page count,
 * short text count, UTF charset, then for each page its texts as UTF strings; a text may hold
 * '\n' line breaks. Characters missing from the charset are skipped.
 */
public final class FontRenderer {

	/** Glyph sheet drawn with (fs or fb; GameController.selectFont switches it). */
	public SpriteSheet sprites;

	/** Sheet whose getHeight() is the line height of TextView and T9TextInput. */
	public SpriteSheet metrics;

	private int pages;

	private String charset = "";

	private String[] texts = new String[0];

	/** Reads the table and its page 0. */
	public FontRenderer(MIDlet midlet, String file) {
		load(midlet, file, 0);
	}

	/** Reads the texts of one page; a page that is not there leaves the texts as they were. */
	public final void load(MIDlet midlet, String file, int page) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(midlet.getClass().getResourceAsStream(file));
			pages = in.readShort();
			String[] t = new String[in.readShort()];
			charset = in.readUTF();
			for (int p = 0; p <= page; p++) {
				for (int i = 0; i < t.length; i++) {
					t[i] = in.readUTF();
				}
			}
			texts = t;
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

	public final int getPages() {
		return pages;
	}

	public final int getCount() {
		return texts.length;
	}

	/** Text i of the current page; "" past the table. */
	public final String getText(int i) {
		return (i >= 0 && i < texts.length) ? texts[i] : "";
	}

	public final int getTextWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			int glyph = charset.indexOf(s.charAt(i));
			if (glyph >= 0) {
				w += getCharWidth(glyph);
			}
		}
		return w;
	}

	/** Width of a glyph (a cell sequence of the glyph sheet). */
	public final int getCharWidth(int glyph) {
		return sprites.getCellWidth(glyph, 0);
	}

	/**
	 * Splits s into lines no wider than width: at each '\n', and between words (separated by sep).
	 * A word wider than width stands alone on its line.
	 */
	public final String[] wrapText(String s, char sep, int width) {
		Vector lines = new Vector();
		int start = 0;
		for (;;) {
			int end = s.indexOf('\n', start);
			String para = s.substring(start, end < 0 ? s.length() : end);
			String line = "";
			int i = 0;
			while (i <= para.length()) {
				int j = para.indexOf(sep, i);
				if (j < 0) {
					j = para.length();
				}
				String word = para.substring(i, j);
				String next = line.length() == 0 ? word : line + sep + word;
				if (line.length() > 0 && getTextWidth(next) > width) {
					lines.addElement(line);
					line = word;
				} else {
					line = next;
				}
				i = j + 1;
			}
			lines.addElement(line);
			if (end < 0) {
				break;
			}
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Draws one line with its top at y; anchor 1 centres it on x, 8 ends it at x, else it starts at x. */
	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & 1) != 0) {
			x -= getTextWidth(s) >> 1;
		} else if ((anchor & 8) != 0) {
			x -= getTextWidth(s);
		}
		for (int i = 0; i < s.length(); i++) {
			int glyph = charset.indexOf(s.charAt(i));
			if (glyph >= 0) {
				sprites.drawCellAnimated(g, glyph, 0, x, y, 0);
				x += getCharWidth(glyph);
			}
		}
	}

	/** Draws the lines of s (split at '\n') one glyph height apart. */
	public final void drawText(Graphics g, String s, int x, int y, int anchor) {
		int start = 0;
		int end;
		while ((end = s.indexOf('\n', start)) >= 0) {
			drawString(g, s.substring(start, end), x, y, anchor);
			y += sprites.getHeight();
			start = end + 1;
		}
		drawString(g, s.substring(start), x, y, anchor);
	}

	public final void drawTextById(Graphics g, int id, int x, int y, int anchor) {
		drawText(g, getText(id), x, y, anchor);
	}

	public final FontRenderer getFont(int id) {
		return this;
	}
}
