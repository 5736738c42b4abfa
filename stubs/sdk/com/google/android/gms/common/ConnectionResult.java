// Stand-in for Google Play services: why a GoogleApiClient could not connect.
package com.google.android.gms.common;

public class ConnectionResult {
	private final int m_ErrorCode;

	public ConnectionResult(int errorCode) {
		m_ErrorCode = errorCode;
	}

	public int getErrorCode() {
		return m_ErrorCode;
	}
}
