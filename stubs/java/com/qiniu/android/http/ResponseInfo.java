/*
 * Stand-in for the Qiniu upload SDK's ResponseInfo: how an upload went.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	/** The upload store took the file. */
	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{status: " + statusCode + ", error: " + error + "}";
	}
}
