/*
 * Builds a request as a flat byte list in one static list shared by all callers. Nothing here
 * clears it, so each request's header must start the list afresh before the TLVs are appended.
 * getByteArray copies the whole list, header included.
 */
package com.starvedia.utility;

import org.apache.http.util.EncodingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The request being built: the caller writes the header into list, then appends one TLV per add.
 */
public final class ByteArrayList {
	public static List<Byte> list = new ArrayList<Byte>();

	private ByteArrayList() {
	}

	/**
	 * A string value with its closing 0, which the length counts. A null string is sent empty.
	 */
	public static void add(int tag, String value) {
		byte[] b = EncodingUtils.getAsciiBytes(value == null ? "" : value);
		list.add((byte) tag);
		// For example, "abc" gives tag, 4, 'a', 'b', 'c', 0.
		list.add((byte) (b.length + 1));
		for (byte x : b)
			list.add(x);
		list.add((byte) 0);
	}

	/**
	 * A one-byte value.
	 */
	public static void add(int tag, int value) {
		list.add((byte) tag);
		list.add((byte) 1);
		// Only the low 8 bits are kept, so 300 is sent as 44.
		list.add((byte) value);
	}

	/**
	 * A four-byte value, big-endian.
	 */
	public static void addInt(int tag, int value) {
		list.add((byte) tag);
		list.add((byte) 4);
		// For example, 0x01020304 gives tag, 4, 01, 02, 03, 04.
		for (int shift = 24; shift >= 0; shift -= 8)
			list.add((byte) (value >> shift));
	}

	public static byte[] getByteArray() {
		byte[] b = new byte[list.size()];
		for (int i = 0; i < b.length; i++)
			b[i] = list.get(i);
		return b;
	}
}
