/*
 * Parse reads nine alarm values from one reply into public fields.
 */
package com.starvedia.utility;

import java.util.Map;

/**
 * A camera's alarm settings, from a get alarm settings reply (0x8B).
 */
public class PushSettingsInfo {
	public int motionSensitivity, sound_alarm, current_temperature, high_temperature, low_temperature;
	public int di_current, pir_startus, temperature_type, temperature_alarm;

	public void Parse(byte[] pkt) {
		Map<Integer, byte[]> t = TLV.parse(pkt);
		motionSensitivity = TLV.toInt(t.get(0x86));
		// A missing tag gives 0, and a one-byte value is signed, so the byte 0xFB reads as -5 and
		// temperatures below zero come through.
		current_temperature = TLV.toInt(t.get(0x90));
		sound_alarm = TLV.toInt(t.get(0xA8));
		di_current = TLV.toInt(t.get(0xA9));
		pir_startus = TLV.toInt(t.get(0xAA));
		high_temperature = TLV.toInt(t.get(0xAB));
		low_temperature = TLV.toInt(t.get(0xAC));
		temperature_type = TLV.toInt(t.get(0xAD));
		temperature_alarm = TLV.toInt(t.get(0xAE));
	}
}
