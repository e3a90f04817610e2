package com.main.video.gifdecoder;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a/89a) on its own thread into whole-picture frames, reporting to its listener
 * as frames become final (see GifDecodeListener).
 */
public class GifDecoder extends Thread {
	private static final int MAX_STACK = 4096;

	private InputStream in;
	private GifDecodeListener listener;
	private final ArrayList<GifFrame> frames = new ArrayList<GifFrame>();
	private volatile boolean released = false;

	private int width;
	private int height;
	private int[] globalTable;
	private int bgIndex;
	private int[] canvas;
	private int[] previous;
	// graphic control of the next image
	private int disposal = 0;
	private boolean transparency = false;
	private int transIndex = 0;
	private int delay = 0;
	private final byte[] block = new byte[256];

	public GifDecoder(InputStream in, GifDecodeListener listener) {
		this.in = new BufferedInputStream(in);
		this.listener = listener;
	}

	public int getFrameCount() {
		synchronized (frames) {
			return frames.size();
		}
	}

	public GifFrame getFrame(int index) {
		synchronized (frames) {
			return index >= 0 && index < frames.size() ? frames.get(index) : null;
		}
	}

	/** how long frame index shows, ms */
	public int getDelay(int index) {
		GifFrame f = getFrame(index);
		return f != null ? f.delay : 0;
	}

	/** stops decoding and drops the stream; frames handed out stay valid */
	public void release() {
		released = true;
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		boolean ok;
		try {
			ok = decode();
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		if (released) {
			return;
		}
		if (ok && getFrameCount() > 0) {
			listener.onParseOk(true, -1);
		} else {
			listener.onParseOk(false, -1);
		}
	}

	private boolean decode() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		if (!id.toString().startsWith("GIF")) {
			return false;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		bgIndex = read();
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			globalTable = readColorTable(2 << (packed & 7));
		}
		if (width <= 0 || height <= 0) {
			return false;
		}
		canvas = new int[width * height];
		while (!released) {
			int code = read();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				int label = read();
				if (label == 0xF9) {
					readGraphicControl();
				} else {
					skipBlocks();
				}
			} else if (code == 0x3B) {
				return true;
			} else {
				// stray byte or end of stream: keep what was decoded
				return code < 0 ? getFrameCount() > 0 : true;
			}
		}
		return false;
	}

	private void readGraphicControl() throws IOException {
		read(); // block size
		int packed = read();
		disposal = (packed >> 2) & 7;
		transparency = (packed & 1) != 0;
		delay = readShort() * 10;
		if (delay <= 0) {
			delay = 100;
		}
		transIndex = read();
		read(); // terminator
	}

	private void readImage() throws IOException {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		if (table == null) {
			throw new IOException("no colour table");
		}
		byte[] pixels = decodeImageData(iw * ih);

		if (disposal == 3) {
			previous = canvas.clone();
		}
		int pass = 1, inc = 8, iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				while (iline >= ih) {
					pass++;
					switch (pass) {
						case 2: iline = 4; break;
						case 3: iline = 2; inc = 4; break;
						case 4: iline = 1; inc = 2; break;
						default: break;
					}
				}
				line = iline;
				iline += inc;
			}
			int y = iy + line;
			if (y >= height) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int x = ix + j;
				if (x >= width) {
					break;
				}
				int index = pixels[i * iw + j] & 0xff;
				if (transparency && index == transIndex) {
					continue;
				}
				if (index < table.length) {
					canvas[y * width + x] = table[index];
				}
			}
		}

		Bitmap image = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
		int count;
		synchronized (frames) {
			frames.add(new GifFrame(image, delay));
			count = frames.size();
		}
		// frame count-1 is final now that another frame follows it
		if (count > 1 && !released) {
			listener.onParseOk(true, count - 1);
		}

		// what the next frame starts from
		if (disposal == 2) {
			int fill = transparency ? 0 : (globalTable != null && bgIndex < globalTable.length ? globalTable[bgIndex] : 0);
			for (int i = 0; i < ih && iy + i < height; i++) {
				for (int j = 0; j < iw && ix + j < width; j++) {
					canvas[(iy + i) * width + ix + j] = fill;
				}
			}
		} else if (disposal == 3 && previous != null) {
			canvas = previous;
		}
		disposal = 0;
		transparency = false;
		delay = 100;
	}

	/** LZW decoding of one image's data sub-blocks into colour indexes */
	private byte[] decodeImageData(int npix) throws IOException {
		byte[] pixels = new byte[npix];
		short[] prefix = new short[MAX_STACK];
		byte[] suffix = new byte[MAX_STACK];
		byte[] stack = new byte[MAX_STACK + 1];

		int dataSize = read();
		int clear = 1 << dataSize;
		int endOfInfo = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		while (pi < npix) {
			if (top == 0) {
				if (bits < codeSize) {
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code > available || code == endOfInfo) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				if (available >= MAX_STACK) {
					break;
				}
				stack[top++] = (byte) first;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				if ((available & codeMask) == 0 && available < MAX_STACK) {
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = stack[top];
		}
		skipBlocks();
		return pixels;
	}

	private int[] readColorTable(int n) throws IOException {
		int[] table = new int[n];
		for (int i = 0; i < n; i++) {
			int r = read(), g = read(), b = read();
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private int readBlock() throws IOException {
		int size = read();
		if (size <= 0) {
			return 0;
		}
		int n = 0;
		while (n < size) {
			int c = in.read(block, n, size - n);
			if (c < 0) {
				throw new IOException("truncated GIF");
			}
			n += c;
		}
		return size;
	}

	private void skipBlocks() throws IOException {
		while (readBlock() > 0) {
		}
	}

	private int readShort() throws IOException {
		return read() | (read() << 8);
	}

	private int read() throws IOException {
		return in.read();
	}
}
