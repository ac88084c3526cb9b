/*
 * Converts little-endian 16-bit PCM to u-law, one output byte for each two input bytes, after
 * scaling each sample by 32767/max.
 */
package com.prirenix.Securelink;

/**
 * Turns 16-bit PCM into G.711 u-law.
 */
public class UlawEncoderInputStream {
	static final int BIAS = 0x84, CLIP = 32635;

	/**
	 * Encodes length bytes of little-endian 16-bit PCM from pcm[pcmOffset] into one u-law byte a
	 * sample at ulaw[ulawOffset]. Samples are scaled so that max becomes full scale.
	 */
	public static void encode(byte[] pcm, int pcmOffset, byte[] ulaw, int ulawOffset, int length, int max) {
		// An odd trailing byte is ignored.
		for (int i = 0; i + 1 < length; i += 2) {
			int sample = (short) ((pcm[pcmOffset + i] & 0xFF) | (pcm[pcmOffset + i + 1] << 8));
			sample = (int) ((long) sample * 32767 / max);
			int sign = 0;
			if (sample < 0) {
				sample = -sample;
				sign = 0x80;
			}
			// With max below full scale a scaled sample can pass 32767; max 16384 turns 20000 into
			// 39998, which is clipped to 32635.
			if (sample > CLIP)
				sample = CLIP;
			sample += BIAS;
			int exponent = 7;
			for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1)
				exponent--;
			int mantissa = (sample >> (exponent + 3)) & 0x0F;
			// Example with max 32767: sample 1000 biases to 1132, the loop stops at mask 0x400
			// with exponent 3, and the mantissa is (1132>>6)&15 = 1, so the byte is ~0x31 = 0xCE.
			ulaw[ulawOffset + i / 2] = (byte) ~(sign | (exponent << 4) | mantissa);
		}
	}
}
