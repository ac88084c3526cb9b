/*
 * Converts a raw RGB565 dump on disk into a scaled, compressed image file. It returns 0 on success
 * and -1 on bad sizes, a short file or an I/O error.
 */
package com.starvedia.utility;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Snapshot {
	static final String _TAG = "mCamView-Snapshot";

	private Snapshot() {
	}

	/**
	 * Reads a raw RGB565 picture (little-endian) of srcWidth x srcHeight from srcPath and writes it to dstPath,
	 * scaled to dstWidth x dstHeight and compressed in the given format. Returns 0 when done.
	 */
	public static int RGB565ToImage(String srcPath, int srcWidth, int srcHeight, int size,
			String dstPath, int dstWidth, int dstHeight, Bitmap.CompressFormat format, int quality) {
		// size must cover two bytes a pixel; it is only checked here and never used for the read.
		if (srcWidth <= 0 || srcHeight <= 0 || size < srcWidth * srcHeight * 2)
			return -1;
		byte[] raw = new byte[srcWidth * srcHeight * 2];
		try (FileInputStream in = new FileInputStream(srcPath);
				FileOutputStream out = new FileOutputStream(dstPath)) {
			int n = 0;
			// read may return fewer bytes than asked, so this loops until the buffer is full;
			// reaching end of file first returns -1.
			while (n < raw.length) {
				int r = in.read(raw, n, raw.length - n);
				if (r < 0)
					return -1;
				n += r;
			}
			int[] colors = new int[srcWidth * srcHeight];
			for (int i = 0; i < colors.length; i++) {
				int px = (raw[2 * i] & 0xFF) | ((raw[2 * i + 1] & 0xFF) << 8);
				// Each 5- or 6-bit channel is shifted to the top of its 8-bit byte and alpha is
				// fixed at 255, so white 0xFFFF becomes 0xFFF8FCF8.
				colors[i] = 0xFF000000 | ((px & 0xF800) << 8) | ((px & 0x07E0) << 5) | ((px & 0x001F) << 3);
			}
			Bitmap src = Bitmap.createBitmap(colors, srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
			Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
			dst.compress(format, quality, out);
		} catch (IOException e) {
			Log.e(_TAG, e.toString());
			return -1;
		}
		return 0;
	}
}
