/*
 * Shows full-screen video or web-page ads over the game and reports each outcome to native code
 * through JniLib.onRequestCompleted with the caller's callback id: 0 for success, -1 for failure.
 * onCreate must run before ShowVideo or ShowHtml, because it builds the views and listeners they
 * use. ShowVideo swaps in the video container; the prepared, completion and error listeners then
 * start playback, restore the game view and report. ShowHtml loads a page whose script reports
 * through zenAdInterface.setResult, or whose load error reports failure. The two callback-id
 * fields hold the pending requests, with -1 meaning none.
 */
package com.lanlerel.ZenPinball;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

public class AdProviderZen extends PXService
{

	
	/**
	 * The page loaded here reaches setResult only through the JavaScript bridge added in onCreate.
	 */
	private WebView 			m_WebView;

	private VideoView 			m_VideoView;
	private RelativeLayout 		m_VideoContainer;

	private ProgressDialog   	m_LoadingDialog;

	/**
	 * While this is not -1, ShowHtml turns away new requests. Every handler that reports also
	 * resets it, so each request is reported at most once.
	 */
	private int 				m_WebCallbackId 	= -1;
	/**
	 * Unlike the web id, ShowVideo sets this without checking whether a request is already
	 * pending.
	 */
	private int 				m_VideoCallbackId 	= -1;
	

	
	
	@Override
	public String getServiceName() { return "ZenAd"; }
	
		

    @SuppressWarnings( "deprecation" )
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		
		// LOADING DIALOG
		m_LoadingDialog = new ProgressDialog( m_Activity );
		m_LoadingDialog.setIndeterminate(false);
		// The user cannot dismiss the dialog, so only onPrepared or the error handler hides it.
		m_LoadingDialog.setCancelable(false);
	
		

		// VIDEO VIEW
		m_VideoContainer = new RelativeLayout( m_Activity );
		m_VideoContainer.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );

		m_VideoView = new VideoView( m_Activity );
		m_VideoContainer.addView( m_VideoView );

		RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		videoLayoutParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
		videoLayoutParams.addRule( RelativeLayout.CENTER_VERTICAL );
		m_VideoView.setLayoutParams( videoLayoutParams );		
		// A null controller leaves the video without on-screen playback controls.
		m_VideoView.setMediaController( null );

		// Fires once the URI set in ShowVideo is ready to play.
		m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {	
			
			// HIDE PROGRESS
			@Override
			public void onPrepared(MediaPlayer mp) 
			{
				m_LoadingDialog.dismiss();
				m_VideoView.start();				
			}
		});
		
		m_VideoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
		{			
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// restoreView changes the activity's content, so it is posted to the UI thread.
				m_Activity.runOnUiThread(new Runnable()
				{				
					@Override
					public void run()
					{
						m_Activity.restoreView();
						if(m_VideoCallbackId != -1){
							JniLib.onRequestCompleted(m_VideoCallbackId, 0, null);
							m_VideoCallbackId = -1;
						}
					}
				});
			}
		});
		
		m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() 
		{			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				m_Activity.runOnUiThread(new Runnable()
				{				
					@Override
					public void run()
					{
						m_LoadingDialog.dismiss();
						m_Activity.restoreView();
						if(m_VideoCallbackId != -1){
							JniLib.onRequestCompleted(m_VideoCallbackId, -1, null);
							m_VideoCallbackId = -1;
						}				
					}
				});
		
				// Returning false makes MediaPlayer also call the completion listener. That
				// listener restores the view again, but the id is already -1, so nothing is
				// reported twice.
				return false;
			}
		});
			

		// WEB VIEW
		m_WebView = new WebView( m_Activity );
		m_WebView.getSettings().setJavaScriptEnabled(true);
		// The page calls zenAdInterface.setResult(text) to finish the request.
		m_WebView.addJavascriptInterface(new JsObject(), "zenAdInterface");
		
		m_WebView.setWebViewClient( new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{		
				// A load error gives the screen back to the game and fails the request with -1.
				m_Activity.restoreView();
				if(m_WebCallbackId != -1)
				{
					JniLib.onRequestCompleted( m_WebCallbackId, -1, null );
					m_WebCallbackId = -1;
				}
			}
		});
		

	}
    
    
	public void ShowVideo( final String iVideoUrl, final int iCallbackId ) 
	{		
  		// All view work, including storing the video id, runs on the UI thread, so ShowVideo may
  		// be called from any thread.
  		m_Activity.runOnUiThread(new Runnable()
  		{

			@Override
			public void run()
			{
				m_VideoCallbackId = iCallbackId;		
				m_Activity.setContentView( m_VideoContainer );
						
				m_LoadingDialog.show();			
				m_VideoView.setVideoURI( Uri.parse( iVideoUrl ) );
				m_VideoView.requestFocus();			
		
			}
		});
	}
	

	public void ShowHtml( String iUrl, final int iCallbackId ) 
	{
		// While a page is pending, the new caller gets -1 at once and the pending request is left
		// untouched.
		if ( m_WebCallbackId != -1 )
			JniLib.onRequestCompleted( iCallbackId, -1, null );
		else
		{					
			// For example, "ad.html" becomes "ad.html?system=android", and "ad.html?x=1" becomes
			// "ad.html?x=1&system=android".
			final String url = iUrl.contains( "?" ) ? iUrl + "&system=android" : iUrl + "?system=android";
			// Taken at once, so a request that comes before the page is shown finds it open.
			m_WebCallbackId = iCallbackId;
			
	  		m_Activity.runOnUiThread(new Runnable()
	  		{
	
				@Override
				public void run()
				{
					m_Activity.setContentView( m_WebView );
					m_WebView.loadUrl( url );
					m_WebView.requestFocus();								
				}
			});
		}
	}
	
	private class JsObject
	{ 
	    /**
	     * The annotation makes the method visible to page script on newer Android releases. Calls
	     * arrive on a WebView thread, hence the post to the UI thread.
	     */
	    @JavascriptInterface
	    public void setResult( final String iResult )
	    {	   	    
	  		m_Activity.runOnUiThread(new Runnable()
	  		{	   		
				@Override
				public void run()
				{
					m_Activity.restoreView();
					// Ignores repeat calls, and calls after a load error has already reported -1.
					if ( m_WebCallbackId != -1 )
					{
						JniLib.onRequestCompleted( m_WebCallbackId, 0, iResult );
						m_WebCallbackId = -1;
					}
				}
			});
	    	
	    }
	}
}
