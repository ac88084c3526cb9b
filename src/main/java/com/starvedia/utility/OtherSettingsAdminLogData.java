/*
 * Has no fields; only its serialVersionUID is declared.
 */
package com.starvedia.utility;

import java.io.Serializable;

public class OtherSettingsAdminLogData implements Serializable {
	private static final long serialVersionUID = 1L;
}
