/*
 * Two connection kinds, MOBILE and NORMAL, carrying no other data.
 */
package com.prirenix.Securelink;

public enum ConnectionType_E {
	MOBILE, 
	NORMAL
}
