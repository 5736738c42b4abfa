// Stand-in for Google Play services: the status of a finished request.
package com.google.android.gms.common.api;

public final class Status {
	private final int m_StatusCode;

	public Status(int statusCode) {
		m_StatusCode = statusCode;
	}

	public int getStatusCode() {
		return m_StatusCode;
	}

	public boolean isSuccess() {
		return m_StatusCode == CommonStatusCodes.SUCCESS;
	}
}
