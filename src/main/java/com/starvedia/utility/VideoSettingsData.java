/*
 * Serializable, so VideoSettings can pass it to VideoSettingsControl in a Bundle and get it back
 * in the result.
 */
package com.starvedia.utility;

import java.io.Serializable;

/**
 * A camera's pan/tilt control (0 off, 1 on), status LED mode (0 to 2) and motion sensitivity
 * (1 to 10).
 */
public class VideoSettingsData implements Serializable {
	private static final long serialVersionUID = 1L;

	public byte remoteMotorControllable = 0;
	public byte ledMode = 0;
	public byte motionSensitivity = 1;
}
