/*
 * Parse fills five public fields from one reply.
 */
package com.starvedia.utility;

import java.util.Map;

/**
 * The camera's network facts, from a camera info reply (tags 155 to 159).
 */
public class OtherSettingsData {
	public int registrationStatus = 0;
	public String currentIpAddr, currentNetworkType, macAddr, wifiMacAddr;

	public void Parse(byte[] pkt) {
		// A tag the reply lacks leaves 0 for the status and null for the strings; each string is
		// cut at its first 0 byte.
		Map<Integer, byte[]> t = TLV.parse(pkt);
		registrationStatus = TLV.toInt(t.get(155));
		currentIpAddr = TLV.toString(t.get(156));
		currentNetworkType = TLV.toString(t.get(157));
		macAddr = TLV.toString(t.get(158));
		wifiMacAddr = TLV.toString(t.get(159));
	}
}
