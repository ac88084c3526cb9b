/*
 * Parses the tag/length/value body of a reply into a map by tag, with converters for number and
 * string values.
 */
package com.starvedia.utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a reply's TLVs, from offset 6 while the offset is below the length in bytes 2 and 3.
 */
public final class TLV {

	private TLV() {
	}

	public static Map<Integer, byte[]> parse(byte[] pkt) {
		Map<Integer, byte[]> m = new HashMap<Integer, byte[]>();
		int dataLen = (Utility.toUnsigned(pkt[2]) << 8) + Utility.toUnsigned(pkt[3]);
		// The end offset counts the six header bytes. Each step skips the tag byte, the length
		// byte and the value, and a duplicate tag keeps its last value.
		for (int i = 6; i < dataLen && i + 1 < pkt.length; i += 2 + Utility.toUnsigned(pkt[i + 1])) {
			int len = Utility.toUnsigned(pkt[i + 1]);
			// A value that runs past the array is cut to the bytes present.
			byte[] v = new byte[Math.min(len, pkt.length - i - 2)];
			System.arraycopy(pkt, i + 2, v, 0, v.length);
			m.put(Utility.toUnsigned(pkt[i]), v);
		}
		return m;
	}

	/**
	 * A big-endian number; a one-byte value is signed.
	 */
	public static int toInt(byte[] v) {
		if (v == null)
			return 0;
		int n = 0;
		for (byte b : v)
			n = (n << 8) | (b & 0xFF);
		// For example, 0xFF gives -1 while 0x01 0x00 gives 256; beyond four bytes, only the last
		// four count.
		return v.length == 1 ? v[0] : n;
	}

	/**
	 * A string value without its closing 0.
	 */
	public static String toString(byte[] v) {
		if (v == null)
			return null;
		int n = 0;
		while (n < v.length && v[n] != 0)
			n++;
		// Decodes with the platform's default charset.
		return new String(v, 0, n);
	}
}
