/*
 * Decodes a camera's online-status reply packet into public fields. Parse clears every field and
 * then checks the six-byte header: two magic bytes, a big-endian total length in bytes 2 and 3,
 * format version 1 in byte 4 and message type 20 in byte 5. It then walks type-length-value
 * records up to that length. Only record type 16 is read, an ASCII string split on '-' into camera
 * ID, colour digit, model ID, function version, function usage and a bit string.
 */
package com.prirenix.Securelink;

import android.text.TextUtils;
import android.util.Log;

import org.apache.http.util.EncodingUtils;

public class CamIDOnlineStatusData {
	static final String _TAG = "mCamView-CamIDOnlineStatusData";
	final static int FUNCTION_BITS_SIZE = 7;

	public String camID = null;
	public byte cam_color = 0;
	public int Online_modelID = 0;
	public int function_version = 0;
	public int function_usage = 0;
	public byte[] function_bits = null;
	
	public CamIDOnlineStatusData() {
		
	}
	
	/**
	 * Returns 0 on success, -1 for wrong magic bytes, -2 for a wrong version, -3 for a wrong
	 * message type and -4 for a short or truncated packet.
	 */
	public int Parse(byte[] pkt) {
		
		// Clearing first means a failed or partial parse never leaves values from an earlier
		// packet in the fields.
		camID = null;
		cam_color = 0;
		Online_modelID = 0;
		function_version = 0;
		function_usage = 0;
		function_bits = null;
		
		if ((pkt == null) || (pkt.length < 6)) {
			Log.e(_TAG, "packet too short");
			return -4;
		}
		if ((pkt[0] != (byte)0xAB) || (pkt[1] != (byte)0xCD)) {
			Log.e(_TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
			return -1;
		}
		if (1 != pkt[4]) {
			Log.e(_TAG, String.format("message format version %d incorrect", pkt[4]));
			return -2;
		}
		// GSS_MSG_GET_CAMID_ONLINE_STATUS_REP
		if (20 != pkt[5]) {
			Log.e(_TAG, String.format("message type 0x%x isn't expected" + 
					"Enumerations.GSS_MSG_GET_CAMID_ONLINE_STATUS_REP", pkt[5]));
			return -3;
		}
		
		// i starts at 6, so data_len counts from the start of the packet, header included. Both
		// bytes are unsigned, so 0x00, 0x90 gives 144.
		int data_len = ((pkt[2] & 0xFF) << 8) + (pkt[3] & 0xFF);
		int i = 6;
		while (i < data_len) {
			if (i + 1 >= pkt.length) {
				Log.e(_TAG, String.format("packet truncated at offset %d", i));
				return -4;
			}
			// Each record is one type byte, one unsigned length byte and that many value bytes, so
			// the next record starts at i + 2 + var_len.
			int var_len = pkt[i + 1] & 0xFF;
			if (i + 2 + var_len > pkt.length) {
				Log.e(_TAG, String.format("variable length %d invalid at offset %d", var_len, i));
				return -4;
			}
			switch (pkt[i]) {
			case 16: // camID status string
				String tmp_status_str = EncodingUtils.getAsciiString(pkt, i + 2, var_len);
				
				String[] status_str = TextUtils.split(tmp_status_str, "-");
				int token_size = status_str.length;
				
				// we should at lease have camID and cam color
				if (token_size > 1) {
					camID = status_str[0];
				
					if (status_str[1].length() > 0) {
						// Only the first character is read, minus '0', so "2" gives 2 and "12"
						// gives 1.
						cam_color = (byte) (status_str[1].charAt(0) - '0');
					}
					
					if (2 < token_size) {
						// A non-numeric token makes Integer.parseInt throw NumberFormatException
						// out of Parse.
						Online_modelID = Integer.parseInt(status_str[2]);
					}
					
					if (3 < token_size) {
						function_version = Integer.parseInt(status_str[3]);
					}
					
					if (4 < token_size) {
						function_usage = Integer.parseInt(status_str[4]);
					}
					
					// Example: a sixth token "0000101" has seven bytes; read from last to first
					// they give function_bits 1,0,1,0,0,0,0. Bytes past the seventh are ignored,
					// and a shorter token leaves function_bits null.
					if ((5 < token_size) && (status_str[5].getBytes().length >= FUNCTION_BITS_SIZE)) {
						function_bits = new byte[FUNCTION_BITS_SIZE];
						byte[] tmp_function_bits = status_str[5].getBytes();
						
						// the bit string is stored in reverse order
						int index = FUNCTION_BITS_SIZE - 1;
						
						for (int j = 0; j < FUNCTION_BITS_SIZE; j++) {
							function_bits[j] = (byte)(tmp_function_bits[index--] - '0');
						}
						Log.d(_TAG, "[0] = " + function_bits[0] + ", [6] = " + function_bits[6]);
					}
				}
				
				break;
			default:
				Log.e(_TAG, String.format("unknown variable 0x%x", pkt[i]));
				break;
			}
			i += var_len + 2;
		}

		Log.d(_TAG, "Parse done!");
		return 0;
	}
}
