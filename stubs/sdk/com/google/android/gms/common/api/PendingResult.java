// Stand-in for Google Play services: a request's result, handed to the callback later on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	private final R m_Result;

	public PendingResult(R result) {
		m_Result = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(m_Result);
			}
		});
	}
}
