package com.starvedia.utility;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class Snapshot {
	static final String _TAG = "mCamView-Snapshot";

	private Snapshot() {
	}

	/**
	 * Reads a raw RGB565 picture of srcWidth x srcHeight from srcPath and writes it to dstPath,
	 * scaled to dstWidth x dstHeight and compressed in the given format. Returns 0 when done.
	 */
	public static int RGB565ToImage(String srcPath, int srcWidth, int srcHeight, int size,
			String dstPath, int dstWidth, int dstHeight, Bitmap.CompressFormat format, int quality) {
		if (size < srcWidth * srcHeight * 2)
			return -1;
		byte[] raw = new byte[srcWidth * srcHeight * 2];
		try (FileInputStream in = new FileInputStream(srcPath);
				FileOutputStream out = new FileOutputStream(dstPath)) {
			int n = 0;
			while (n < raw.length) {
				int r = in.read(raw, n, raw.length - n);
				if (r < 0)
					return -1;
				n += r;
			}
			Bitmap src = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.RGB_565);
			src.copyPixelsFromBuffer(ByteBuffer.wrap(raw));
			Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
			dst.compress(format, quality, out);
		} catch (IOException e) {
			Log.e(_TAG, e.toString());
			return -1;
		}
		return 0;
	}
}
