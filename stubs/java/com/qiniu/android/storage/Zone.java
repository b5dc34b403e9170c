/*
 * Stand-in for the Qiniu upload SDK's Zone (its served build needs Android's removed Apache
 * HttpClient): the upload host of a storage region. zone0 is the stand-in server's upload store.
 */
package com.qiniu.android.storage;

public final class Zone {
	public static final Zone zone0 = new Zone("https://upload.qiniu.example");

	public final String upHost;

	private Zone(String upHost) {
		this.upHost = upHost;
	}
}
