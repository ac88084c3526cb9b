/*
 * NormalSettings for stream 1, the mobile stream named in tag 0xd1.
 */
package com.prirenix.Securelink;

/**
 * The mobile stream's resolution and frame rate.
 */
public class MobileSettings extends NormalSettings {

	@Override
	int stream() {
		return 1;
	}
}
