// Stand-in for the engine's native H.264 encoder (a JNI library, not rebuilt here).
package hl.productor.fxlib;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the engine's native H.264 encoder (a JNI library, not rebuilt here). It hands on
 * to jcodec's pure-Java H.264 encoder: the frames the project hands it (RGB565 or RGBA pixels,
 * width x height, rows from the top) go into an MP4 at the file, size and frame rate set, each
 * frame lasting 1/fps. Frames read transposed (prepareEncode's second argument 1: the landscape
 * output read as height x width) are turned back, so the MP4 is width and height swapped, in the
 * project's orientation.
 */
public class VideoEncoder {
	private static String path = null;
	private static int width = 0;
	private static int height = 0;
	private static float fps = 25.0f;
	private static int frames = 0;
	private static boolean aborted = false;
	private static boolean transposed = false;
	private static int bufferSize = 0;
	private static SeekableByteChannel channel = null;
	private static SequenceEncoder encoder = null;
	private static Picture picture = null;

	public static void newEncFile(String file) {
		path = file;
		frames = 0;
		aborted = false;
	}

	public static void setWidth(int w) {
		width = w;
	}

	public static void setHeight(int h) {
		height = h;
	}

	public static void setFPS(float f) {
		fps = f;
	}

	public static synchronized void prepareEncode(int highProfile, int transpose) {
		frames = 0;
		transposed = transpose == 1;
		close();
		if (width <= 0 || height <= 0) {
			return;
		}
		try {
			new File(path).getParentFile().mkdirs();
			channel = NIOUtils.writableChannel(new File(path));
			encoder = new SequenceEncoder(channel, Rational.R(Math.round(fps * 100), 100), Format.MOV, Codec.H264, null);
			picture = Picture.create(transposed ? height : width, transposed ? width : height, ColorSpace.RGB);
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}
	}

	public static boolean encodeFramefromRgb565(ByteBuffer buffer) {
		return encode(buffer, 2);
	}

	public static boolean encodeFramefromRgb32(ByteBuffer buffer) {
		return encode(buffer, 4);
	}

	private static synchronized boolean encode(ByteBuffer buffer, int bytesPerPixel) {
		if (aborted || buffer == null || encoder == null) {
			return false;
		}
		ByteBuffer in = buffer.duplicate().order(ByteOrder.nativeOrder());
		in.position(0);
		if (in.remaining() < width * height * bytesPerPixel) {
			return false;
		}
		byte[] rgb = picture.getPlaneData(0);
		for (int i = 0; i < width * height; i++) {
			int r, g, b;
			int o = 3 * (transposed ? (width - 1 - i % width) * height + i / width : i);
			if (bytesPerPixel == 2) {
				int p = in.getShort() & 0xffff;
				r = (p >> 11) << 3;
				g = ((p >> 5) & 0x3f) << 2;
				b = (p & 0x1f) << 3;
			} else {
				r = in.get() & 0xff;
				g = in.get() & 0xff;
				b = in.get() & 0xff;
				in.get();
			}
			rgb[o++] = (byte) (r - 128);
			rgb[o++] = (byte) (g - 128);
			rgb[o++] = (byte) (b - 128);
		}
		try {
			encoder.encodeNativeFrame(picture);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		frames++;
		return true;
	}

	public static synchronized void endEncode() {
		if (encoder != null && !aborted) {
			try {
				encoder.finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		close();
	}

	public static synchronized void AbortEncode() {
		aborted = true;
		close();
	}

	public static void AllocEncodingBuffer(int size) {
		bufferSize = size;
	}

	public static void ReleaseEncodingBuffer() {
		bufferSize = 0;
	}

	private static void close() {
		encoder = null;
		picture = null;
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			channel = null;
		}
	}
}
