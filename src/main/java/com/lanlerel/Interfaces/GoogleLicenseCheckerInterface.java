/*
 * Asks the Play Store licensing service whether this app is licensed and reports each answer to
 * native code through JniLib.onRequestCompleted, keyed by the caller's callback ID. checkLicense
 * binds to the service if needed and queues the request until onServiceConnected drains the queue
 * through runChecks; if the service is already bound, it sends the request at once. Each sent
 * request is tracked in m_ChecksInProgress. Its ResultListener starts a 10-second timeout on a
 * background HandlerThread, and either the response or the timeout removes the request. When no
 * checks remain, the service is unbound, so the next check binds again. Responses also keep the
 * signed data, the signature and an "LU" URL from the signed data, which followLastLicensingUrl
 * opens in the store app.
 */
package com.lanlerel.Interfaces;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Scanner;
import java.util.Set;

public class GoogleLicenseCheckerInterface extends PXInterface implements ServiceConnection{ 
	
	private static final boolean m_DEBUG = true;
	/**
	 * 10000 ms gives each request 10 seconds, counted from the moment its listener is built.
	 */
	private static final int TIMEOUT_MS = 10000;
	/**
	 * verifyLicense treats only 0 and 2 as licensed; every other code, including 257 to 259, is
	 * reported to native code as -1.
	 */
	private static final int LICENSED = 0;
	private static final int NOT_LICENSED = 1;
	private static final int LICENSED_OLD_KEY = 2;
	private static final int ERROR_NOT_MARKET_MANAGED = 3;
	private static final int ERROR_SERVER_FAILURE = 4;
	private static final int ERROR_OVER_QUOTA = 5;
	private static final int ERROR_CONTACTING_SERVER = 257;
	private static final int ERROR_INVALID_PACKAGE_NAME = 258;
	private static final int ERROR_NON_MATCHING_UID = 259;
	
	private ILicensingService m_Service = null;
	/**
	 * Holds requests that are waiting for the service binding to finish; runChecks empties it.
	 */
	private final Queue<LicenseRequest> m_PendingChecks = new LinkedList<LicenseRequest>();
	/**
	 * When this set becomes empty, the service is unbound; it is changed under the object lock by
	 * the synchronized callers.
	 */
	private final Set<LicenseRequest> m_ChecksInProgress = new HashSet<LicenseRequest>();
	private Handler m_Handler = null;
	
	/**
	 * Holds the "LU" value from the latest response, or null if none has been received or that
	 * response had none.
	 */
	private String mLicensingUrl;
	private String mDebugSignedData = "AAAA";
	private String mDebugSignature = "BBB";

	private static final String TAG = "GoogleLicenseChecker";

	public String GetDebugSignedData() { return mDebugSignedData; }
	public String GetDebugSignature() { return mDebugSignature; }

	private class LicenseRequest
	{
		public int m_CallbackID = -1;
		public int m_ErrorCode = -1;
		public long m_Nonce = 0;
		public String m_PackageName = null;
		public String m_SignedData = null;
		public String m_Signature = null;
	}
	
	public GoogleLicenseCheckerInterface()
	{
		// Timeouts run on this dedicated thread, not the UI thread; onDestroy quits its looper.
		final HandlerThread handlerThread = new HandlerThread("GoogleLicenseChecker_BackgroundThread");
		handlerThread.start();
		m_Handler = new Handler(handlerThread.getLooper());
		mLicensingUrl = null;
	}
	
	@Override
	public synchronized void onDestroy() {
		cleanupService();	
		m_Handler.getLooper().quit();
	}
	
	public void verifyGameLicense(String packageName, long nonce, int callbackID) {
		LicenseRequest request = new LicenseRequest();
		request.m_PackageName = packageName;
		request.m_Nonce = nonce;
		request.m_CallbackID = callbackID;
		checkLicense(request);
	}
	
	public void followLastLicensingUrl() {
		String url = mLicensingUrl;
		if(url == null) {
			// With no LU URL stored, the fallback is the store details page for this app's own
			// package.
			url = "https://play.google.com/store/apps/details?id=" + m_Activity.getPackageName();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage("com.android.vending");
		m_Activity.startActivity(intent);
	}

	private synchronized void checkLicense(LicenseRequest request) {
		// The request is queued only when the bind is accepted; it is sent later from
		// onServiceConnected.
		if (m_Service == null) {
			Log.i(TAG, "Binding to licensing service.");
			try {
				Intent serviceIntent = new Intent(ILicensingService.class.getName());
				serviceIntent.setPackage("com.android.vending");
				final boolean bindResult = m_Activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
				if (bindResult) {
					m_PendingChecks.offer(request);
				} else {
					Log.e(TAG, "Could not bind to service.");
					// Bind failures, whether refused or blocked by a SecurityException, report -1
					// straight to native code.
					onRequestFailed(request, -1);
				}
			} catch (SecurityException e) {
				Log.e(TAG, "Could not bind to service.");
				onRequestFailed(request, -1);
			}
		} else {
			m_PendingChecks.offer(request);
			runChecks();
		}
	}

	private void runChecks() {
		LicenseRequest request;

		// This runs with the lock held, because both callers, checkLicense and onServiceConnected,
		// are synchronized.
		while((request = m_PendingChecks.poll()) != null) {
            try {
				Log.i(TAG, "Calling checkLicense on service for " + request.m_PackageName);
                // The request is added before the remote call, so a fast response or timeout finds
                // it here to remove.
                m_ChecksInProgress.add(request);
                m_Service.checkLicense(request.m_Nonce, request.m_PackageName,
                        new ResultListener(request));
                
            } catch (RemoteException e) {
                Log.w(TAG, "RemoteException in checkLicense call.", e);
                // A failed remote call reports error 2 for that request, and the loop goes on with
                // the rest of the queue.
                onRequestFailed(request, 2);
            }
		}
	}

	private synchronized void cleanupRequest(LicenseRequest request) {
		m_ChecksInProgress.remove(request);
		// Unbinding once the last check finishes means the next verifyGameLicense binds again.
		if (m_ChecksInProgress.isEmpty()) {
			cleanupService();
		}
	}

	
	/**
	 * Called when a check fails due to some error. Stores the error on the request
	 * and reports it to native code.
	 * @param request the request that has failed.
	 * @param errorId the error that was encountered.
	 */
	private void onRequestFailed(LicenseRequest request, int errorId) {
		// The code is stored on the request because the request object itself is passed to native
		// code.
		request.m_ErrorCode = errorId;
		JniLib.onRequestCompleted(request.m_CallbackID, errorId, request);
	}
	
	/**
	 * Unbinds service from this activity, then sets service to null.
	 */
	private void cleanupService()
	{
		if (m_Service != null)
		{
			try
			{
				m_Activity.unbindService(this);
			}
			catch (IllegalArgumentException e)
			{
				// Already unbound.
				Log.e(TAG, "Unable to unbind from licensing service (already unbound)");
			}
			m_Service = null;
		}
	}
	
	private class ResultListener extends ILicenseResultListener.Stub {
		
		private final LicenseRequest m_Request;
		private Runnable m_OnTimeout;
		
		public ResultListener(LicenseRequest m_Request) {
			this.m_Request = m_Request;
			m_OnTimeout = new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "Check timed out.");
					// A timeout reports -3 and then removes the request, which may unbind the
					// service.
					onRequestFailed(ResultListener.this.m_Request, -3);
					cleanupRequest(ResultListener.this.m_Request);
				}
			};
			startTimeout();
		}
		
		@Override
		public void verifyLicense(int responseCode, String signedData, String signature) {
			Log.i(TAG, "Got response for: " + m_Request.m_PackageName );
			// The timeout is cleared first so it does not also report this request a second time.
			clearTimeout();
			m_Request.m_ErrorCode = responseCode;
			m_Request.m_SignedData = signedData;
			m_Request.m_Signature = signature;

			// These fields are overwritten by every response and are read through
			// GetDebugSignedData and GetDebugSignature.
			mDebugSignedData = m_Request.m_SignedData;
			mDebugSignature = m_Request.m_Signature;

			Map<String, String> extras = decodeExtras(m_Request.m_SignedData);
			// If the response has no LU key, this stores null, and followLastLicensingUrl falls
			// back to the store page.
			mLicensingUrl = extras.get("LU");
			
			Log.i(TAG, "SignedData: " + m_Request.m_SignedData);
			Log.i(TAG, "Signature: " + m_Request.m_Signature);
			
			if(responseCode == LICENSED || responseCode == LICENSED_OLD_KEY) {
				JniLib.onRequestCompleted(m_Request.m_CallbackID, 0, m_Request);
			} else {
				JniLib.onRequestCompleted(m_Request.m_CallbackID, -1, m_Request);
			}
			cleanupRequest(m_Request);
		}
		
		private void startTimeout() {
			Log.i(TAG, "Start monitoring timeout.");
			m_Handler.postDelayed(m_OnTimeout, TIMEOUT_MS);
		}
		
		private void clearTimeout() {
			Log.i(TAG, "Clearing timeout.");
			m_Handler.removeCallbacks(m_OnTimeout);
		}
		
		/**
		 * Splits on "&" and then on "=", URL-decoding both key and value: "LU=a%20b&X" gives LU
		 * mapped to "a b" and X mapped to null. A token with two "=" signs throws an
		 * IllegalArgumentException that this method does not catch.
		 */
		private void DecodeQuery(URI query, Map<String, String> parameters) {
	        Scanner qscan = new Scanner(query.getRawQuery());
	        qscan.useDelimiter("&");
	        try {
		        while(qscan.hasNext()){
		            String[] queryTokens = qscan.next().split("=");
		            String value = null;
		            if (queryTokens.length == 1) {
		                // No value given: the key is added with a null value.
		            } else if (queryTokens.length == 2){
		                // Key and value given: the value is added, decoded.
		                value = URLDecoder.decode(queryTokens[1], "UTF-8");
		            } else {
		                throw new IllegalArgumentException("query parameter invalid");
		            }
			        parameters.put(URLDecoder.decode(queryTokens[0], "UTF-8"), value);
		        }
	        } catch (UnsupportedEncodingException e) {
	            Log.e(TAG, "UTF-8 Not Recognized as a charset.  Device configuration Error.");
	        }
		}
		
    	private Map<String, String> decodeExtras(String extras) {
    		// Only the text after the first colon is parsed: "abc:LU=x" gives the query "LU=x" and
    		// the map {LU: "x"}; with no colon the map is empty.
    		int split = extras.indexOf(':');
    		String query = null;
    		if(split != -1 && split < extras.length()) {
    			query = extras.substring(split + 1);
    		}

            Map<String, String> results = new HashMap<String, String>();
	        // Parse the query data.
	        if(query == null) return results;
	        try {
	        	// The "?" prefix makes the whole text parse as the query part of a URI.
	        	DecodeQuery(new URI("?" + query), results);
	        } catch (URISyntaxException e) {
	            Log.w(TAG, "Invalid syntax error while decoding extras data from server.");
	        }
	        return results;
    	}
    }
	
	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		// Once the binder is wrapped, every request queued while binding is sent.
		m_Service = ILicensingService.Stub.asInterface(service);
		runChecks();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		// no longer available
		m_Service = null;
	}
	
	@Override
	public String getTypeName() {
		return "LicenseChecker";
	}
}
