import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Classe che gestisce la lettura e l'utilizzo di un'animazione.
 * 
 * @see ImageBank
 * 
 */
public class SpriteSheet {

	/** Larghezza del singolo tile. */
	private short tileWidth;

	/** Altezza del singolo tile. */
	private short tileHeight;

	/** Sequenze dei tile che formano i tasselli statici. */
	private short[][] frameIndices;

	/** Sequenze degli offset X per ogni tile che forma i tasselli statici. */
	private short[][] offsetX;

	/** Sequenze degli offset Y per ogni tile che forma i tasselli statici. */
	private short[][] offsetY;

	/** Sequenze dei tasselli statici che formano ogni tassello globale. */
	public short[][] cellFrames;

	/** Sequenze degli offset X per ogni tassello globale. */
	public short[][] cellOffsetX;

	/** Sequenze degli offset Y per ogni tassello globale. */
	private short[][] cellOffsetY;

	/** X minima di ogni tassello statico. */
	public short[] groupMinX;

	/** X massima di ogni tassello statico. */
	private short[] groupMaxX;

	/** Y minima di ogni tassello statico. */
	private short[] groupMinY;

	/** Y massima di ogni tassello statico. */
	private short[] groupMaxY;

	/** Coordinata X del centro di ogni tassello statico. */
	private short[] centerX;

	/** Coordinata Y del centro di ogni tassello statico. */
	private short[] centerY;

	/** Larghezza di ogni tassello statico. */
	private int[] groupWidths;

	/** Altezza di ogni tassello statico. */
	private int[] groupHeights;

	/** Immagini dei tasselli. [variante][image_id]. */
	public ImageBank images = null;

	/** Numero di animazioni. */
	private int animationCount = 0;

	/** Velocita` di riproduzione. */
	private int delay = 0;

	/** Numero di frame. */
	private int frameCount = 0;

	/** Variabili di appoggio. */
	private short currentCell, currentOffsetX, currentOffsetY;

	/** Variabili di appoggio. */
	private int currentCellCount;

	/** Variabili di appoggio. */
	private short currentFrame, currentDx, currentDy;

	/** Variabili di appoggio. */
	private int currentVariant;

	/**
	 * Costruttore.
	 * @param midlet Classe principale del midlet.
	 * @param animation Nome del file contenente l'animazione.
	 * @param imagesRoot Percorso delle immagini delle animazioni.
	 * @param tileWidth Larghezza dei tasselli dell'animazione.
	 * @param tileHeight Altezza dei tasselli dell'animazione.
	 * @param frames Parametro non utilizzato.
	 * @param loadedCells Tasselli dell'animazione da caricare.
	 * @param scale2x Raddoppia gli offset dei tasselli.
	 */
	public SpriteSheet(MIDlet midlet, String animation, String imagesRoot, int tileWidth, int tileHeight, int frames, boolean[] loadedCells, boolean scale2x) {

		// frames is not read. Only cell sequences flagged in loadedCells mark their images for
		// loading.
		this.tileWidth = (short) tileWidth;
		this.tileHeight = (short) tileHeight;

		// leggiamo l'animazione
		boolean[] loadedImgs = new boolean[256];
		// load must come first: it fills loadedImgs for ImageBank, and computeBounds and
		// computeCenters read the loaded images. Tile image indices are unsigned bytes, so 256
		// entries cover every one.
		this.load(midlet, animation, loadedCells, loadedImgs, scale2x);

		// leggiamo le immagini
		this.images = new ImageBank(midlet, imagesRoot, 0, loadedImgs, scale2x);

		// ora calcoliamo le bounding box
		this.computeBounds();

		// poi calcoliamo i centri
		this.computeCenters();
	}

	/**
	 * Costruttore.
	 * @param midlet Classe principale del midlet.
	 * @param animation Nome del file contente la animazione.
	 * @param imagesRoot Percorso delle immagini dei tasselli.
	 * @param tw_ Larghezza del singolo tile.
	 * @param th_ Altezza del singolo tile.
	 * @param variableLoadedCells Parametro non utilizzato.
	 * @param variableLoadedImages Parametro non utilizzato.
	 * @param scale2x Raddoppia gli offset dei tasselli.
	 */
	public SpriteSheet(MIDlet midlet, String animation, String imagesRoot, int tw_, int th_, boolean[] variableLoadedCells, boolean[] variableLoadedImages, boolean scale2x) {

		// imposto larghezza e altezza dei tiles
		this.tileWidth = (short) tw_;
		this.tileHeight = (short) th_;

		// leggiamo l'animazione
		boolean[] loadedImgs = new boolean[256];
		// A null filter marks the images of every cell sequence.
		this.load(midlet, animation, null, loadedImgs, scale2x);

		// leggiamo le immagini
		this.images = new ImageBank(midlet, imagesRoot, null, loadedImgs, scale2x);

		// ora calcoliamo le bounding box
		this.computeBounds();

		// poi calcoliamo i centri
		this.computeCenters();
	}

	/**
	 * Disegna un tassello con le immagini della prima variante.
	 * @param g Oggetto grafico nel quale disegnare il tassello.
	 * @param i Indice di sequenza di tasselli.
	 * @param frame Indice del tassello nella sequenza.
	 * @param anchor Parametro non utilizzato.
	 * @param cx Coordinata X del tassello.
	 * @param cy Coordinata Y del tassello.
	 * @param filter Parametro non utilizzato.
	 */
	public final void drawCell(Graphics g, int i, int frame, int anchor, int cx, int cy, int filter) {
		// Only indices past the end are remapped. A sequence past the last falls back to 0, and a
		// frame wraps, e.g. frame 7 in a 5-frame sequence draws frame 2. Negative indices pass
		// through unchanged, and an empty sequence makes the modulo throw ArithmeticException.
		if (i >= cellFrames.length) {
			i = 0;
		}
		if (frame >= cellFrames[i].length) {
			frame = frame % cellFrames[i].length;
		}
		// prelevo la sequenza dei tasselli statici da disegnare
		// e gli offsets globali
		currentCell = cellFrames[i][frame];
		currentOffsetX = cellOffsetX[i][frame];
		currentOffsetY = cellOffsetY[i][frame];
		currentCellCount = frameIndices[currentCell].length;

		// disegno i tasselli statici della sequenza
		int j = 0;
		while (j < currentCellCount) {
			// prelevo il tassello statico da disegnare
			currentFrame = frameIndices[currentCell][j];
			// prelevo il suo offset personale
			currentDx = offsetX[currentCell][j];
			currentDy = offsetY[currentCell][j];
			// disegno il tassello + l'offset centrato sulla sua cella +
			// l'offset generale della sequenza
			g.drawImage(this.images.bank[0][currentFrame], cx + currentDx + currentOffsetX, cy + currentDy + currentOffsetY, 0);
			j++;
		}
	}

	/**
	 * Disegna un tassello con le immagini della variante corrente.
	 * @param g Oggetto grafico nel quale disegnare il tassello.
	 * @param i Indice di sequenza di tasselli.
	 * @param frame Indice del tassello nella sequenza.
	 * @param cx Coordinata X del tassello.
	 * @param cy Coordinata Y del tassello.
	 * @param filter Parametro non utilizzato.
	 */
	public final void drawCellAnimated(Graphics g, int i, int frame, int cx, int cy, int filter) {
		if (i >= cellFrames.length) {
			i = 0;
		}
		if (frame >= cellFrames[i].length) {
			frame = frame % cellFrames[i].length;
		}
		// prelevo la sequenza dei tasselli statici da disegnare
		// e gli offsets globali
		currentCell = cellFrames[i][frame];
		currentOffsetX = cellOffsetX[i][frame];
		currentOffsetY = cellOffsetY[i][frame];
		currentCellCount = frameIndices[currentCell].length;
		// The variant is read once, so every tile of this cell uses the same image set.
		currentVariant = images.getVariant();

		// disegno i tasselli statici della sequenza
		int j = 0;
		while (j < currentCellCount) {
			// prelevo il tassello statico da disegnare
			currentFrame = frameIndices[currentCell][j];
			// prelevo il suo offset personale
			currentDx = offsetX[currentCell][j];
			currentDy = offsetY[currentCell][j];
			// disegno il tassello + l'offset centrato sulla sua cella +
			// l'offset generale della sequenza
			g.drawImage(this.images.bank[currentVariant][currentFrame], cx + currentDx + currentOffsetX, cy + currentDy + currentOffsetY, 0);
			j++;
		}
	}

	/**
	 * Metodo per ottenere la larghezza di un tassello.
	 * @param i Indice della sequenza di tasselli.
	 * @param frame Indice del tassello.
	 * @return
	 */
	public final int getCellWidth(int i, int frame) {
		if (i >= cellFrames.length) {
			i = 0;
		}
		if (frame >= cellFrames[i].length) {
			frame = frame % cellFrames[i].length;
		}
		// Widths and heights come from computeBounds, which used the variant current at
		// construction.
		return this.groupWidths[cellFrames[i][frame]];
	}

	/**
	 * Metodo per ottenere l'altezza di un tassello.
	 * @param i Indice della sequenza di tasselli.
	 * @param frame Indice del tassello nella sequenza.
	 * @return
	 */
	public final int getCellHeight(int i, int frame) {
		if (i >= cellFrames.length) {
			i = 0;
		}
		if (frame >= cellFrames[i].length) {
			frame = frame % cellFrames[i].length;
		}
		return this.groupHeights[cellFrames[i][frame]];
	}

	/**
	 * Metodo per ottenere il numero di tasselli di una sequenza.
	 * @param i Indice della sequenza di tasselli.
	 * @return
	 */
	public final int getCellCount(int i) {
		// Unlike the other getters, an index past the end yields 0 instead of falling back to
		// sequence 0.
		if (i >= cellFrames.length) {
			return 0;
		} else {
			return cellFrames[i].length;
		}
	}

	/**
	 * Metodo per ottenere l'altezza della riga: il tassello statico piu` alto (per un font, la
	 * cella del glifo piu` alto).
	 * @return
	 */
	public final int getHeight() {
		int h = 0;
		for (int i = 0; i < this.groupHeights.length; i++) {
			if (this.groupHeights[i] > h) {
				h = this.groupHeights[i];
			}
		}
		return h;
	}

	/**
	 * Metodo per ottenere il numero di animazioni.
	 * @return
	 */
	public final int getAnimationCount() {
		return this.animationCount;
	}

	/**
	 * Metodo per ottenere il numero di frame.
	 * @return
	 */
	public final int getFrameCount() {
		return this.frameCount;
	}

	/**
	 * Metodo per ottenere la velocita` di riproduzione.
	 * @return
	 */
	public final int getDelay() {
		return this.delay;
	}

	/**
	 * Metodo per ottenere il limite superiore del primo tassello di una sequenza.
	 * @param i Indice della sequenza di tasselli.
	 * @param frame Parametro non utilizzato.
	 * @return
	 */
	public final int getTopOffset(int i, int frame) {
		// Looks only at the first cell of sequence i, ignores frame and does not range-check i. It
		// overwrites the scratch fields shared with the draw methods. Example: tile Y offsets -12,
		// -4 and 3 with cell Y offset 5 give -12 + 5 = -7.
		currentCell = cellFrames[i][0];
		currentOffsetY = cellOffsetY[i][0];
		currentDy = offsetY[currentCell][0];

		int j = 1;
		while (j < this.offsetY[currentCell].length) {
			if (this.offsetY[currentCell][j] < currentDy) {
				currentDy = this.offsetY[currentCell][j];
			}
			j++;
		}

		return currentDy + currentOffsetY;
	}

	/**
	 * Funzione privata che carica l'animazione da mettere nell'oggetto che la richiede.
	 * @param midlet Oggetto MIDlet da cui viene chiamata la funzione per accedere alla risorsa.
	 * @param animation Percorso della animazione che deve essere caricata.
	 * @param loadedGroups Array di booleani grande quanto il numero di sequenze di tasselli per
	 *    specificare quale sequenza dovra` essere caricata.
	 * @param loadedFrames Array che comunica al chiamante quali immagini devono essere caricate.
	 * @param scale2x Raddoppia gli offset letti.
	 */
	private void load(MIDlet midlet, String animation, boolean[] loadedGroups, //
			boolean[] loadedFrames, boolean scale2x) {

		// Offsets by format byte: 1 is one signed byte per axis, 2 a short per axis, 3 a byte or a
		// short per axis chosen by flags, 4 two 12-bit values packed in three bytes. Any other
		// value reads no offset bytes and leaves offsets at 0.
		byte fmt0 = 0;
		boolean tileX16 = false;
		boolean tileY16 = false;
		boolean cellX16 = false;
		boolean cellY16 = false;

		InputStream is = null;
		DataInputStream input = null;

		// array che serve a capire quali frames devono essere caricati
		boolean[] setcells = new boolean[512];

		// Any exception in here, including a missing resource, is caught below.
		try {
			is = midlet.getClass().getResourceAsStream(animation);
			input = new DataInputStream(is);

			// leggo l'header del file
			input.readByte();
			input.readByte();
			input.readByte();
			input.readByte();
			input.readByte();
			input.readByte();
			input.readByte();

			// Read Frames Count
			short s = input.readShort();

			// The same format byte also decides how cell offsets are read further down.
			fmt0 = input.readByte();

			if (fmt0 == 3) {
				byte flags = input.readByte();
				// bit 0: offset X a 16 bit
				if ((flags & 0x01) == 1) {
					tileX16 = true;
				}
				// bit 1: offset Y a 16 bit
				if (((flags >> 0x01) & 0x01) == 1) {
					tileY16 = true;
				}
				// bit 2: offset X delle celle a 16 bit
				if (((flags >> 0x02) & 0x01) == 1) {
					cellX16 = true;
				}
				// bit 3: offset Y delle celle a 16 bit
				if (((flags >> 0x03) & 0x01) == 1) {
					cellY16 = true;
				}
			}

			// Read frames
			frameIndices = new short[s][];
			offsetX = new short[s][];
			offsetY = new short[s][];

			// scorro su ogni frame
			for (int i = 0; i < s; i++) {
				// numero di tile del frame
				short count = (short) input.readUnsignedByte();
				// Tile count and tile image index are read as unsigned bytes, so both lie in 0 to
				// 255.
				frameIndices[i] = new short[count];
				offsetX[i] = new short[count];
				offsetY[i] = new short[count];
				// Scorro su ogni tile del frame
				for (int j = 0; j < count; j++) {
					// Read frame index
					frameIndices[i][j] = (short) input.readUnsignedByte();

					// Read offsets
					if (fmt0 == 1) {
						offsetX[i][j] = input.readByte();
						offsetY[i][j] = input.readByte();
					} else if (fmt0 == 2) {
						offsetX[i][j] = input.readShort();
						offsetY[i][j] = input.readShort();
					} else if (fmt0 == 3) {
						offsetX[i][j] = tileX16 ? input.readShort() : input.readByte();
						offsetY[i][j] = tileY16 ? input.readShort() : input.readByte();

					} else if (fmt0 == 4) {
						// due valori a 12 bit in tre byte
						byte firsthalf1 = input.readByte();
						byte firsthalf2 = input.readByte();

						byte secondhalf1 = input.readByte();

						// The first byte's high nibble holds bits 11 to 8 of X, its low nibble
						// those of Y; the next two bytes are the low bytes. Example with bytes
						// 0xF2 0x10 0x05: X = 0xF10 = 3856, above 2048, so 3856 - 4096 = -240; Y =
						// 0x205 = 517. Exactly 2048 stays positive.
						offsetX[i][j] = (short) (((firsthalf1 >> 4) & 0xF) << 8 | (firsthalf2 & 0xFF));
						offsetX[i][j] = (short) ((offsetX[i][j] > 2048) ? offsetX[i][j] - 4096 : offsetX[i][j]);
						offsetY[i][j] = (short) ((firsthalf1 & 0xF) << 8 | (secondhalf1 & 0xFF));
						offsetY[i][j] = (short) ((offsetY[i][j] > 2048) ? offsetY[i][j] - 4096 : offsetY[i][j]);
					}
					// Doubles each decoded offset in every format, e.g. -240 becomes -480.
					if (scale2x) {
						offsetX[i][j] <<= 1;
						offsetY[i][j] <<= 1;
					}
				} // for j
			} // for i

			// Read Cells
			input.readByte();
			input.readByte();
			input.readByte();
			// Read Cells Count
			s = input.readShort();

			// cellFmt only refreshes cellX16 and cellY16; the reading below still branches on fmt0. If
			// cellFmt is not 3, the flags from the frame header stay.
			byte cellFmt = input.readByte();
			if (cellFmt == 3) {
				byte cellFlags = input.readByte();

				// cellX16
				cellX16 = ((cellFlags >> 0x02) & 0x01) == 1;
				// cellY16
				cellY16 = ((cellFlags >> 0x03) & 0x01) == 1;
			}

			// Read Cells
			cellFrames = new short[s][];
			cellOffsetX = new short[s][];
			cellOffsetY = new short[s][];

			// scorro ogni cell
			for (int i = 0; i < s; i++) {
				// Numero di frames per una singola cell
				short count = (short) input.readUnsignedByte();
				// Each cell entry holds a signed short frame-sequence id that indexes setcells, so
				// ids must lie in 0 to 511. A non-null loadedGroups is indexed by cell sequence
				// and needs one entry per sequence.
				cellFrames[i] = new short[count];
				cellOffsetX[i] = new short[count];
				cellOffsetY[i] = new short[count];
				// Scorro su ogni singolo frames
				for (int j = 0; j < count; j++) {
					// ID della sequenza di tasselli statici che formano la
					// cella
					cellFrames[i][j] = input.readShort();
					// Se loadedGroups e` null (ovvero tutti i gruppi dovranno dessere rappresentati)
					// oppure laddove il gruppo dei frames e` stato richiesto...
					if ((loadedGroups == null) || (loadedGroups[i])) {
						// ...segnamo l'indice del frame al quale fa
						// riferimento la cella come richiesto
						setcells[cellFrames[i][j]] = true;
					}

					// Read offsets (con il formato letto per i frames)
					if (fmt0 == 1) {
						cellOffsetX[i][j] = input.readByte();
						cellOffsetY[i][j] = input.readByte();
					} else if (fmt0 == 2) {
						cellOffsetX[i][j] = input.readShort();
						cellOffsetY[i][j] = input.readShort();
					} else if (fmt0 == 3) {
						// Cell offsets in format 3 use flag bits 2 and 3, not bits 0 and 1 as the
						// tile offsets do.
						cellOffsetX[i][j] = cellX16 ? input.readShort() : input.readByte();
						cellOffsetY[i][j] = cellY16 ? input.readShort() : input.readByte();

					} else if (fmt0 == 4) {

						byte firsthalf1 = input.readByte();
						byte firsthalf2 = input.readByte();

						byte secondhalf1 = input.readByte();

						cellOffsetX[i][j] = (short) (((firsthalf1 >> 4) & 0xF) << 8 | (firsthalf2 & 0xFF));
						cellOffsetX[i][j] = (short) ((cellOffsetX[i][j] > 2048) ? cellOffsetX[i][j] - 4096 : cellOffsetX[i][j]);
						cellOffsetY[i][j] = (short) ((firsthalf1 & 0xF) << 8 | (secondhalf1 & 0xFF));
						cellOffsetY[i][j] = (short) ((cellOffsetY[i][j] > 2048) ? cellOffsetY[i][j] - 4096 : cellOffsetY[i][j]);
					}
					if (scale2x) {
						cellOffsetX[i][j] <<= 1;
						cellOffsetY[i][j] <<= 1;
					}
				}// for j
			}// for i

			// Using read animations (lo saltiamo)
			input.readByte();
			// Three more bytes are skipped, then animation count, frame count and play speed are
			// each one signed byte, so values above 127 come back negative.
			input.readByte();
			input.readByte();

			// N ANIMATIONS
			animationCount = input.readByte();

			// N FRAMES
			frameCount = input.readByte();

			// PLAY SPEED
			delay = input.readByte();

			// Ora il file puo` essere chiuso
			input.close();
			// Closing the DataInputStream also closes the underlying stream.
			input = null;
		} catch (Exception e) {

			// A failure is swallowed: arrays already built stay and the constructor goes on with
			// them. If it fails before frameIndices exists, the loop below throws
			// NullPointerException.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception ex) {
			}
		}

		// segno come da caricare le immagini dei frames richiesti
		for (int i = 0; i < this.frameIndices.length; i++) {
			// Only frame sequences reached by a requested cell mark their images. More than 512
			// frame sequences make setcells[i] throw.
			if (setcells[i]) {
				for (int j = 0; j < this.frameIndices[i].length; j++) {
					loadedFrames[this.frameIndices[i][j]] = true;

				}
			}
		}
	}

	/**
	 * Determina i centri di ogni tassello statico.
	 */
	private void computeCenters() {
		// quanti gruppi?
		int len = this.frameIndices.length;
		this.centerX = new short[len];
		this.centerY = new short[len];
		int j;
		int mx = 0;
		int my = 0;
		// per ogni gruppo calcoliamo il baricentro
		for (int i = 0; i < len; i++) {
			// Reset both sums for each group.
			mx = 0;
			my = 0;
			// scorriamo i tasselli statici di ogni gruppo
			for (j = 0; j < this.frameIndices[i].length; j++) {
				// Always uses variant 0. A tile with a null image adds nothing yet still counts in
				// the divisor, e.g. a 16-wide image at offset 0 plus a null one gives (0 + 8) / 2
				// = 4.
				if (this.images.bank[0][this.frameIndices[i][j]] != null) {
					// prendo la x centrale del blocco + l'offset
					mx += this.offsetX[i][j] + (this.images.bank[0][this.frameIndices[i][j]].getWidth() >> 1);
					// prendo la y centrale del blocco + l'offset
					my += this.offsetY[i][j] + (this.images.bank[0][this.frameIndices[i][j]].getHeight() >> 1);
				}
			}

			// mi calcolo la media spaziale considerando i tasselli
			// all'interno del frame
			if (this.frameIndices[i].length > 0) {
				// Integer division truncates toward zero, e.g. -7 / 2 = -3. An empty group keeps
				// its center at 0, 0.
				mx /= this.frameIndices[i].length;
				my /= this.frameIndices[i].length;
			}
			// memorizzo il punto di equilibrio
			this.centerX[i] = (short) (mx);
			this.centerY[i] = (short) (my);
		}
	}

	/**
	 * Calcola le bounding box di ogni tassello statico con le immagini della variante corrente.
	 */
	private void computeBounds() {
		int j;
		int len = this.frameIndices.length;
		// The variant is read once here; changing it later does not update the stored bounds.
		int imgVariant = this.images.getVariant();
		int imgW = 0;
		int imgH = 0;
		this.groupMinX = new short[len];
		this.groupMaxX = new short[len];
		this.groupMinY = new short[len];
		this.groupMaxY = new short[len];

		this.groupWidths = new int[len];
		this.groupHeights = new int[len];

		// per ogni gruppo calcoliamo la bounding box
		for (int i = 0; i < len; i++) {
			j = this.frameIndices[i].length;
			this.groupMinX[i] = this.groupMaxX[i] = this.groupMinY[i] = this.groupMaxY[i] = 0;
			// A negative variant or an empty group leaves every bound at 0 and the size at 0.
			if ((imgVariant >= 0) && (j > 0)) {
				imgW = 0;
				imgH = 0;
				this.groupMinX[i] = this.offsetX[i][0];
				if (this.images.bank[imgVariant][this.frameIndices[i][0]] != null) {
					imgW = this.images.bank[imgVariant][this.frameIndices[i][0]].getWidth();
				}
				this.groupMaxX[i] = (short) (this.offsetX[i][0] + imgW);
				this.groupMinY[i] = this.offsetY[i][0];
				if (this.images.bank[imgVariant][this.frameIndices[i][0]] != null) {
					imgH = this.images.bank[imgVariant][this.frameIndices[i][0]].getHeight();
				}
				this.groupMaxY[i] = (short) (this.offsetY[i][0] + imgH);
				// scorriamo i tasselli statici di ogni gruppo
				for (j = 1; j < this.frameIndices[i].length; j++) {
					// Reset per tile so a null image counts as zero size at its offset instead of
					// reusing the previous tile's size.
					imgW = 0;
					imgH = 0;
					if (this.offsetX[i][j] < this.groupMinX[i]) {
						this.groupMinX[i] = this.offsetX[i][j];
					}

					if (this.images.bank[imgVariant][this.frameIndices[i][j]] != null) {
						imgW = this.images.bank[imgVariant][this.frameIndices[i][j]].getWidth();
					}

					if (this.offsetX[i][j] + imgW > this.groupMaxX[i]) {
						this.groupMaxX[i] = (short) (this.offsetX[i][j] + imgW);
					}

					if (this.offsetY[i][j] < this.groupMinY[i]) {
						this.groupMinY[i] = this.offsetY[i][j];
					}

					if (this.images.bank[imgVariant][this.frameIndices[i][j]] != null) {
						imgH = this.images.bank[imgVariant][this.frameIndices[i][j]].getHeight();
					}

					if (this.offsetY[i][j] + imgH > this.groupMaxY[i]) {
						this.groupMaxY[i] = (short) (this.offsetY[i][j] + imgH);
					}
				}
			}

			// Example: tiles at x -10 (16 wide) and x 4 (20 wide) give min -10, max 24, width 34.
			this.groupWidths[i] = this.groupMaxX[i] - this.groupMinX[i];
			this.groupHeights[i] = this.groupMaxY[i] - this.groupMinY[i];
		}
	}

}
