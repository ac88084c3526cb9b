/*
 * Serializable, so the two strings can travel between screens as an Intent or Bundle extra.
 */
package com.starvedia.utility;

import java.io.Serializable;

/**
 * The camera's time zone id and DST rule "sm-sw-sd-em-ew-ed" (months and weekdays 0-based,
 * weeks 1 to 4).
 */
public class OtherSettingsAdminDateTimeData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String time_zone;
	public String dst_rung;
}
