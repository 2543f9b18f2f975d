/*
 * Decodes a GIF stream into a list of full-screen Android bitmaps, each paired with its display
 * delay in milliseconds. read() resets state, then readHeader parses the signature, logical screen
 * and global color table, and readContents dispatches on block introducers until the trailer.
 * Per-frame settings from a graphic control extension sit in shared fields until readImage
 * LZW-decodes the indices, buildFrame composites them over the previous frame, and resetFrame
 * records this frame's geometry and disposal for the next one. Errors never throw: they set
 * status, which every loop checks, so parsing stops at the first failure.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

public class GifDecoder {
	/**
	 * Last composed frame; buildFrame copies its pixels as the starting canvas before drawing the
	 * next frame.
	 */
	protected Bitmap previousBitmap;
	protected Bitmap currentBitmap;
	protected int   loopCount = 1;
	/**
	 * Holds one data sub-block; its length comes from a single byte, so at most 255 bytes are ever
	 * stored.
	 */
	protected byte  block[] = new byte[256]; 
	protected int   blockSize = 0;
	protected int   disposalMethod = 0;
	protected int   frameCount;
	/**
	 * Disposal method of the previous frame, copied from disposalMethod in resetFrame and consumed
	 * by the next buildFrame.
	 */
	protected int   lastDisposal = 0;
	protected Vector<Frame> frames;
	protected boolean hasTransparency = false;
	protected int delay = 0;
	protected InputStream inputStream;
	/**
	 * 0 means no error, 1 a format or read error, 2 a null stream; isError tests for any non-zero
	 * value.
	 */
	protected int status;
	protected int screenWidth;
	protected int screenHeight;
	protected boolean hasGlobalColorTable;
	protected int globalColorTableSize;
	protected int[] globalColorTable;
	protected int[] localColorTable;
	/**
	 * Points at the local or the global table for the frame being decoded; its transparent entry
	 * is zeroed only while that frame is built.
	 */
	protected int[] activeColorTable;
	protected int backgroundColorIndex;
	protected int backgroundColor;
	protected int previousBackground;
	protected int pixelAspect;
	protected boolean hasLocalColorTable;
	protected boolean interlaced;
	protected int transparentIndex;
	protected int localColorTableSize;
	protected int frameX;
	protected int frameY;
	protected int frameWidth;
	protected int frameHeight;
	/**
	 * Position and size of the previous frame, used when disposal 2 clears its area.
	 */
	protected int savedX;
	protected int savedY;
	protected int savedWidth;
	protected int savedHeight;
    /**
     * One color index per frame pixel in row order, frameWidth per row; it is reused and only
     * grows.
     */
    protected byte[] indexBuffer;
	/**
	 * LZW dictionary of 4096 entries, the most that 12-bit codes can address; pixelStack has one
	 * spare slot for the extra byte pushed when a chain is expanded.
	 */
	protected short[] prefixTable;
    protected byte[] suffixTable;
    protected byte[] pixelStack;

	public int getDelay(int n) {
		// Overwrites the shared delay field that readGraphicControl also fills; -1 marks an index
		// outside 0..frameCount-1.
		delay = -1;
		if ((n >= 0) && (n < frameCount))
			delay = frames.elementAt(n).delay;
		return delay;
	}
	/**
	 * Returns the final status; frames and frame count are usable only when it is 0.
	 */
	public int read(InputStream stream) {
		resetState();
		if (stream != null) {
			inputStream = stream;
			readHeader();
			if (!isError()) {
				readContents();
				if (frameCount < 0)
					status = 1;
			}
		}
		else {
			status = 2;
		}
		try {
			stream.close();
		}
		catch (Exception e) {}	
		return status;
	}

	/**
	 * True when any stored frame holds a null bitmap.
	 */
	public boolean hasEmptyFrame()
	{
		boolean ret = false;
		for(int i = 0; i<getFrameCount(); i++){
			if (getFrame(i)==null){
				ret = true;
				break;
			}
		}
		return ret;
	}
	public int getFrameCount() {
		return frameCount;
	}
	/**
	 * Indexes modulo the frame count, so n equal to frameCount returns frame 0; with no frames it
	 * returns null.
	 */
	public Bitmap getFrame(int n) {
		Bitmap im = null;
		if (frameCount > 0) {
			im = frames.elementAt(n % frameCount).image; 
		}
		return im;
	}
	
	/**
	 * Composites the current frame onto a screen-sized ARGB buffer: it starts from the previous
	 * bitmap according to the last disposal method, then draws the decoded indices row by row,
	 * leaving pixels untouched where the color is 0.
	 */
	protected void buildFrame()
	{
		int[] dest = new int[screenWidth * screenHeight];
		if (lastDisposal > 0) {
			if (lastDisposal == 3) {
				// Disposal 3 starts from an earlier frame: with frameCount 5 (already counting
				// this frame), n becomes 3, then 2, so frame 2 is used; below 3 frames no base is
				// used.
				int n = frameCount - 2;
				if (n > 0) {
					n--;
					previousBitmap = getFrame(n);

				} else {
					previousBitmap = null;
				}
			}
			if (previousBitmap != null) {
				previousBitmap.getPixels(dest, 0, screenWidth, 0, 0, screenWidth, screenHeight);
				// Disposal 2 fills the previous frame's rectangle with the saved background color,
				// or with 0 when the frame being built has transparency.
				if (lastDisposal == 2) {
					int c = 0;
					if (!hasTransparency) {
						c = previousBackground;
					}
					for (int i = 0; i < savedHeight; i++) {
						int row = savedY + i;
						if (row >= screenHeight) {
							break;
						}
						int n1 = row * screenWidth + savedX;
						int n2 = n1 + savedWidth;
						int rowEnd = (row + 1) * screenWidth;
						// Clips the cleared run at the end of the screen row so it cannot spill
						// into the next row.
						if (n2 > rowEnd) {
							n2 = rowEnd;
						}
						for (int k = n1; k < n2; k++) {
							dest[k] = c;
						}
					}
				}
			}
		}
		// interlaced images are stored in four passes with decreasing row steps
		int pass = 1;
        int inc = 8;
        int iline = 0;
        // For interlaced data source row i maps to passes starting at 0, 4, 2, 1 with steps 8, 8,
        // 4, 2; with frameHeight 10 the rows come out as 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
        for (int i=0; i<frameHeight; i++) {
            int line = i;
            if (interlaced) {
                if (iline >= frameHeight) { 
                    pass++;
                    switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					default:
						break;
					}
                }
                line = iline;
                iline += inc;
            }
            line += frameY;
            if (line < screenHeight) {
                int k = line * screenWidth;
                int dx = k + frameX;
                int dlim = dx + frameWidth;
                // Clips the drawn run to the screen width when frameX + frameWidth exceeds it.
                if ((k + screenWidth) < dlim) {
                    dlim = k + screenWidth;
                }
                int sx = i * frameWidth;
                while (dx < dlim) {
                    int index = ((int) indexBuffer[sx++]) & 0xff;
                    int c = activeColorTable[index];
                    // Opaque table colors always carry alpha 0xff, so 0 only marks the transparent
                    // index and the pixel below shows through.
                    if (c != 0) {
                        dest[dx] = c;
                    }
                    dx++;
                }
            }
        }	
		currentBitmap = Bitmap.createBitmap(dest, screenWidth, screenHeight, Bitmap.Config.ARGB_4444);	
	
	}
	/**
	 * Reads ncolors RGB triples, repeating reads until all bytes arrive; a short read sets status
	 * 1 and returns null.
	 */
	protected int[] readColorTable(int ncolors)
	{
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			int count;
			while (n < nbytes && (count = inputStream.read(c, n, nbytes - n)) != -1) {
				n += count;
			}
		}
		catch (Exception e) {}
		if (n < nbytes) {
			status = 1;
		}
		else {
			// Always 256 entries so any byte index is in range, even for small tables; unused
			// entries stay 0.
			tab = new int[256]; 
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = ((int) c[j++]) & 0xff;
				int g = ((int) c[j++]) & 0xff;
				int b = ((int) c[j++]) & 0xff;
				tab[i++] = (0xff000000 | (r << 16) | (g << 8) | b);
 			}
        }	
		return tab;
	}

	// LZW-decodes the current frame's color indices into indexBuffer
	protected void decodeImageData() 
	{
		// The stream starts with the minimum code size and then holds variable-width codes packed
		// LSB first in sub-blocks; decoded strings are pushed reversed onto pixelStack and popped
		// one pixel per loop pass.
		int NullCode = -1;
        int npix = frameWidth * frameHeight;
        int available;
		int clear;
		int code_mask;
		int code_size;
		int end_of_information;
		int in_code;
		int old_code;
		int bits;
		int code;
		int count;
		int i;
		int datum;
		int data_size;
		int first;
		int top;
		int bi;
		int pi;

        if ((indexBuffer == null) || (indexBuffer.length < npix)) {
            indexBuffer = new byte[npix]; 
        }
		if (prefixTable == null) 
			prefixTable = new short[4096];
		if (suffixTable == null)
			suffixTable = new byte[4096];
		if (pixelStack == null)
			pixelStack = new byte[4097];
						
		data_size = readByte();
		// Above 11 the first code width would exceed 12 bits and the 4096-entry tables.
		if ((data_size < 0) || (data_size > 11)) {
			status = 1;
			return;
		}
		// With data_size 8: clear is 256, end code 257, first free code 258, code width 9 bits,
		// mask 511.
		clear = 1 << data_size;
		end_of_information = clear + 1;
		available = clear + 2;
		old_code = NullCode;
		code_size = data_size + 1;
		code_mask = (1 << code_size) - 1;
		for (code = 0; code < clear; code++) {
			prefixTable[code] = 0;
			suffixTable[code] = (byte) code;
		}
		datum = bits = count = first = top = pi = bi = 0;
		for (i = 0; i < npix; ) {
			// A new code is only read when the stack of pending pixels is empty.
			if (top == 0) {
				if (bits < code_size) {
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					// Bytes are appended above the bits already held, so the lowest bits form the
					// next code.
					datum += (((int) block[bi]) & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;
				// A code beyond the next free entry cannot be decoded, so decoding stops and the
				// rest is zero-filled.
				if ((code > available) || (code == end_of_information)) {
					break;
				}
				if (code == clear) {
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = NullCode;
					continue;
				}
				// The first code after a clear is a plain root color and adds no dictionary entry.
				if (old_code == NullCode) {
					pixelStack[top++] = suffixTable[code];
					old_code = code;
					first = code;
					continue;
				}
				in_code = code;
				// A code equal to the next free entry is not in the table yet; it stands for the
				// previous string plus its own first byte.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				// Walks the prefix chain, pushing suffixes in reverse, until a root code remains.
				while (code > clear) {
					pixelStack[top++] = suffixTable[code];
					code = prefixTable[code];
				}
				first = ((int) suffixTable[code]) & 0xff;
				// Stops decoding once the dictionary is full.
				if (available >= 4096) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefixTable[available] = (short) old_code;
				suffixTable[available] = (byte) first;
				available++;
				// Widens codes when the next free entry reaches a power of two: at 512 the width
				// goes from 9 to 10 bits and the mask from 511 to 1023.
				if (((available & code_mask) == 0) && (available < 4096)) {
					code_size++;
					code_mask += available;
				}
				old_code=in_code;
			}
			top--;
			indexBuffer[pi++] = pixelStack[top];
			i++;
		}
		// Pixels missing from short or truncated data get index 0.
		for (i = pi; i < npix; i++) {
			indexBuffer[i] = 0; 
		}
	}

	protected boolean isError() {
		return status != 0;
	}

	protected void resetState() {
		status = 0;
		frameCount = 0;
		frames = new Vector<Frame>();
		globalColorTable = null;
		localColorTable = null;
	}

	/**
	 * Returns -1 at end of stream; only an exception sets the error status.
	 */
	protected int readByte()
	{
		int b = 0;
		try {
			b = inputStream.read();
		}
		catch (Exception e) {
			status = 1;
		}
		return b;
	}
	/**
	 * Reads a length byte and then that many bytes into block; returns the bytes read, 0 for a
	 * terminator, and sets status 1 if the stream ends early.
	 */
	protected int readBlock()
	{
		int n = 0;
		blockSize = readByte();
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = inputStream.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			}
			catch (Exception e) {}
			if (n < blockSize) {
				status = 1;
			}
		}
		return n;
	}
	/**
	 * Handles blocks in stream order until the trailer or an error; an unknown introducer ends
	 * parsing with status 1.
	 */
	protected void readContents()
	{
		boolean done = false;
		while (!(done || isError())) {
			int code = readByte();
			switch (code) {
			case 0x2C: // image descriptor
				readImage();
				break;
			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphic control extension
					readGraphicControl();
					break;				
				case 0xff: // application extension
					readBlock();
					String app = "";
					// The application identifier fills the first 11 bytes of the block.
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						readNetscapeExt();
					}
					else
						skipBlocks(); 
					break;
				case 0xfe: // comment extension
					skipBlocks();
					break;
				case 0x01: // plain text extension
					skipBlocks();
					break;
				default: 
					skipBlocks();
					break;
				}
				break;
			case 0x3b: // trailer
				done = true;
				break;
			case 0x00: 
			default:
				status = 1;
			}
		}
	}

	/**
	 * Fills the settings applied to the next image: disposal, transparency flag, delay and
	 * transparent index.
	 */
	protected void readGraphicControl()
	{
		int packed;
		readByte();
		packed = readByte();
		// Disposal sits in bits 2-4; 0 is treated as 1, which leaves the frame in place.
		disposalMethod = (packed & 0x1c) >> 2;
		if (disposalMethod == 0) {
			disposalMethod = 1;
		}
		hasTransparency = ((packed & 1) != 0);
		// Delay is in hundredths of a second: 5 becomes 50 ms.
		delay = readShort() * 10; 
		transparentIndex = readByte();
		readByte(); 
	}

    /**
     * Returns the six signature bytes; parsing continues only if they start with "GIF".
     */
    protected String readHeader()
    {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		if (!id.startsWith("GIF")) {
			status = 1;
		}
		else {
			readLogicalScreen();
			if (hasGlobalColorTable && !isError()) {
				globalColorTable = readColorTable(globalColorTableSize);
				if ((globalColorTable != null) && (backgroundColorIndex >= 0)
						&& (backgroundColorIndex < globalColorTable.length)) {
					backgroundColor = globalColorTable[backgroundColorIndex];
				}
			}
		}
		return id;
	}

	/**
	 * Reads the image descriptor and optional local table, marks the transparent entry, decodes
	 * and composites the frame, stores it and resets per-frame state.
	 */
	protected void readImage()
	{
		frameX = readShort(); 
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		if ((frameX < 0) || (frameY < 0) || (frameWidth < 0) || (frameHeight < 0)
				|| ((long) frameWidth * frameHeight > Integer.MAX_VALUE)) {
			status = 1;
		}
		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0; 
		// Size is 2 to the power of (low 3 bits + 1): bits 2 give 8 colors.
		localColorTableSize = (int) Math.pow(2, (packed & 0x07) + 1);
		interlaced = (packed & 0x40) != 0; 
		if (hasLocalColorTable) {
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		}
		else {
			activeColorTable = globalColorTable;
			// A background index equal to the transparent index gives a background of 0.
			if (backgroundColorIndex == transparentIndex) {
				backgroundColor = 0;
			}
		}
		int save = 0;
		if (activeColorTable == null) {
			status = 1; 
		}
		else if (hasTransparency) {
			// An out-of-range transparent index turns transparency off instead of writing outside
			// the table.
			if ((transparentIndex >= 0) && (transparentIndex < activeColorTable.length)) {
				save = activeColorTable[transparentIndex];
				activeColorTable[transparentIndex] = 0; 
			}
			else {
				hasTransparency = false;
			}
		}
		if (!isError()) {
			decodeImageData(); 
			skipBlocks();
			if (!isError()) {
				// The count is raised before buildFrame, whose disposal-3 step depends on it.
				frameCount++;
				currentBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
				buildFrame();
				frames.addElement(new Frame(currentBitmap, delay)); 
				if (hasTransparency) {
					// Restores the real color because the table, the global one included, is
					// reused by later frames.
					activeColorTable[transparentIndex] = save;
				}
				resetFrame();
			}
		}
	}

	protected void readLogicalScreen()
	{
		screenWidth = readShort();
		screenHeight = readShort();
		if ((screenWidth <= 0) || (screenHeight <= 0)
				|| ((long) screenWidth * screenHeight > Integer.MAX_VALUE)) {
			status = 1;
		}
		int packed = readByte();
		hasGlobalColorTable = (packed & 0x80) != 0; 
		// Table size is 2 shifted by the low 3 bits: 2 gives 8 colors.
		globalColorTableSize = 2 << (packed & 7);
		backgroundColorIndex = readByte();
		pixelAspect = readByte(); 
	}

	// reads the loop count from the NETSCAPE2.0 application extension
	protected void readNetscapeExt()
	{
		do {
			readBlock();
			// Sub-block id 1 holds the loop count as a little-endian 16-bit value.
			if (block[0] == 1) {
				int b1 = ((int) block[1]) & 0xff;
				int b2 = ((int) block[2]) & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		} while ((blockSize > 0) && !isError());
	}

	protected int readShort()
	{
		// Little-endian: bytes 0x40 then 0x01 give 320.
		return readByte() | (readByte() << 8);
	}

	/**
	 * Must run after each stored frame so the next buildFrame sees this frame's disposal and
	 * geometry while the per-frame settings start fresh.
	 */
	protected void resetFrame()
	{
		lastDisposal = disposalMethod;
		savedX = frameX;
		savedY = frameY;
		savedWidth = frameWidth;
		savedHeight = frameHeight;
		previousBitmap = currentBitmap;
		previousBackground = backgroundColor;
		disposalMethod = 0;
		hasTransparency = false;
		delay = 0;
		localColorTable = null;
	}

	/**
	 * Reads and discards sub-blocks up to the zero-length terminator or an error.
	 */
	protected void skipBlocks()
	{
		do {
			readBlock();
		} while ((blockSize > 0) && !isError());
	}
	
	/**
	 * Pairs one composed bitmap with its delay in milliseconds.
	 */
	static class Frame
	{
		public Bitmap image;
		public int delay;
		
		public Frame(Bitmap b,int d)
		{
			image = b;
			delay = d;
		}
	}	
}
