/*
 * Shows a full-screen, untitled screen with two WebViews: a donate page loaded at startup and a
 * demo page loaded on demand. Tapping the donate toolbar swaps to the demo view, and the back key
 * or the demo toolbar swaps back. The visibility of the two views is the shared state that
 * onKeyDown reads to choose between browsing history, swapping views or closing. Analytics events
 * mark each switch and each screen start, and one link from the donate page is sent to an external
 * browser.
 */
package com.solvotor.pitchgauge.pg3preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.solvotor.pitchgauge.AnalyticsTrackers;
import com.solvotor.pitchgauge.R;

@SuppressWarnings("deprecation")
public class StartTileActivityController 
extends Activity
implements View.OnClickListener, 
View.OnFocusChangeListener,
TextView.OnEditorActionListener
{
	protected static final String TAG = "StartTileActivityController";
	
	/**
	 * Both WebViews and both toolbar frames are looked up in onCreate and stay null until then, so
	 * onKeyDown and the click listeners depend on onCreate having run.
	 */
	WebView donateWebView = null;
	WebView demoWebView = null;
	
	FrameLayout donate_frame_layout = null;
	FrameLayout demo_frame_layout = null;
    /**
     * Holds this activity so that loadDonateInChrome can start the external browser.
     */
    private Context mContext;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.start_tile_activity);
        mContext = this;
		// Allow WebView debugging in debuggable builds
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)
				){
        	WebView.setWebContentsDebuggingEnabled(true);
		}
		donate_frame_layout = (FrameLayout)findViewById(R.id.donateToolBar);
		demo_frame_layout = (FrameLayout)findViewById(R.id.demoToolBar);
		// Only the donate bar and the donate page are visible at launch.
		demo_frame_layout.setVisibility(View.GONE);
		
      	// donate tab
		donateWebView = (WebView)findViewById(R.id.donateWebView);
		// Uses hardware layers from KitKat onward and software layers on older releases; the demo
		// view below gets the same split.
		if ( android.os.Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT )
        	donateWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		else
			donateWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		donateWebView.setWebViewClient(new WebViewClient(){
		      @Override
		      public void onPageFinished(WebView view, String url){
		       System.out.println("onPageFinished" + url);
		      }
		      @Override
		      public void onPageStarted(WebView view, String url, Bitmap favicon) {
		       System.out.println("onPageStarted" + url);
		      }
		      @Override
		      public void onLoadResource(WebView view, String url) {
		       System.out.println("onLoadResource" + url);
		      }

			// A link or redirect to this exact address, compared case-insensitively, is tracked
			// and opened outside the app, and returning true stops the WebView from loading it.
			// Any other URL returns false, so the WebView loads it itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equalsIgnoreCase("https://links.example/android-settings-about")) {
					AnalyticsTrackers.trackEvent("Track-Event", "StartTileActivityController-AboutPitchGaugeButtonClicked", null);
					loadDonateInChrome();
					return true;
				}
				return false;
			}
		  });
		// The demo view below gets the same settings except the explicit cache mode.
		donateWebView.getSettings().setJavaScriptEnabled(true); //Enable javascrip
		donateWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		donateWebView.getSettings().setDomStorageEnabled(true);
		donateWebView.getSettings().setAllowFileAccess(true);
		donateWebView.getSettings().setAppCacheEnabled(true);
		donateWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Posting queues the tracking event and the first load on the view's message queue, so
		// they run after onCreate returns.
		donateWebView.post(new Runnable(){
			public void run(){
				 AnalyticsTrackers.trackEvent("Track-Event", "StartTileActivityController-Show Donation Buttons", null);
				donateWebView.loadUrl("https://links.example/android-settings-about");
			}
		});
		
		// show demo tab 
		demoWebView = (WebView)findViewById(R.id.demoWebView);
		if ( android.os.Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT )
			demoWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		else
			demoWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The demo client only logs page events, without the URL, and overrides no navigation, so
		// every link stays inside the demo view.
		demoWebView.setWebViewClient(new WebViewClient(){
		      @Override
		      public void onPageFinished(WebView view, String url){
		       System.out.println("onPageFinished");
		      }
		      @Override
		      public void onPageStarted(WebView view, String url, Bitmap favicon) {
		       System.out.println("onPageStarted");
		      }
		      @Override
		      public void onLoadResource(WebView view, String url) {
		       System.out.println("onLoadResource");
		      }
		  });
		demoWebView.getSettings().setJavaScriptEnabled(true); //Enable javascrip
		demoWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		demoWebView.getSettings().setDomStorageEnabled(true);
		demoWebView.getSettings().setAllowFileAccess(true);
		demoWebView.getSettings().setAppCacheEnabled(true);
		donate_frame_layout.setVisibility(View.VISIBLE);
		demo_frame_layout.setVisibility(View.GONE);
		
		// Add web view donate button back button
		ImageView donateBackButton = (ImageView)findViewById(R.id.donate_back_button);
		// Both back buttons close the activity outright, unlike the hardware back key, which first
		// walks back through the donate page history.
		donateBackButton.setImageResource(R.drawable.back_bar_button);
		donateBackButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	finish();
			}
	    });
		
		// Add back button to mini action bar
		ImageView backBarButton = (ImageView)findViewById(R.id.back_bar_button);
		backBarButton.setImageResource(R.drawable.back_bar_button);
		backBarButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	finish();
			}
	    });
		
		// Switching to the demo hides everything else, including the demo bar, and reloads the
		// demo URL on every tap, so the demo starts over from its first page.
		donate_frame_layout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				 AnalyticsTrackers.trackEvent("Track-Event", "StartTileActivityController-Show Demo", null);
		    	donate_frame_layout.setVisibility(View.GONE);
				donateWebView.setVisibility(View.GONE);
				demoWebView.setVisibility(View.VISIBLE);
				demo_frame_layout.setVisibility(View.GONE);
				demoWebView.post(new Runnable(){
					public void run(){
						demoWebView.loadUrl("https://links.example/ncfXZhPD2z");
					}
				});

			}
	    });
		demo_frame_layout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				 AnalyticsTrackers.trackEvent("Track-Event", "StartTileActivityController-Show Donate", null);
		    	// Restores the launch layout; the donate page is not reloaded, so it keeps its
		    	// current page and history.
		    	donate_frame_layout.setVisibility(View.VISIBLE);
				donateWebView.setVisibility(View.VISIBLE);
				demo_frame_layout.setVisibility(View.GONE);
				demoWebView.setVisibility(View.GONE);
			}
	    });
    }
	
    /**
     * Back on the donate view steps back through its history, and closes the activity only once
     * there is no history left. Back on the demo view returns to the donate layout instead of
     * closing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	if ( View.GONE != donateWebView.getVisibility() ){
    				if (donateWebView.canGoBack()) 
    					donateWebView.goBack();
    				else
    					finish();
            	}else if ( View.GONE != demoWebView.getVisibility() ){
    				// go back to our web view
					donate_frame_layout.setVisibility(View.VISIBLE);
					donateWebView.setVisibility(View.VISIBLE);
					demo_frame_layout.setVisibility(View.GONE);
					demoWebView.setVisibility(View.GONE);
            	}
                // Back is consumed in every case, so even with both views hidden it neither
                // finishes the activity nor reaches the default handler.
                return true;
            }
        }

        // Any key other than back goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	protected void onStart() {
	   super.onStart();
		// Runs on every start, including a return from another activity, so each return counts as
		// a new page view and screen report.
		FlurryAgent.onPageView();
		AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "StartTileActivityController", getClass().getSimpleName());

	}
	
    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();

    }
    public void onDestroy()
    {
    	super.onDestroy();
    }

	@Override
	public void onClick(View view) {
		switch ( view.getId() )
        { 
            case R.id.main_activity:
                {
                }
            case R.id.notesButton:
                {
            	}
            case R.id.advanceToneButton:
            	break;
        }
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}
	
    @Override
    public void onActivityResult( final int requestCode, final int resultCode, Intent data )
    {
       super.onActivityResult( requestCode, resultCode, data );
       final String _pitchVersion;
       // Only request code 10 is handled; a captured pitch written with a decimal comma, such as
       // 440,5, becomes 440.5 before parsing, and text that is still not a number throws
       // NumberFormatException.
       if( 10 == requestCode )
       {
          final Bundle _extras     = data.getExtras();
          final String _capturedMessageString = _extras.getString( "capturedPitch" );
          if ( null != _capturedMessageString ) {
        	  _pitchVersion = _capturedMessageString.replace(",", ".");
        	  final Double _pitchValue = Double.parseDouble(_pitchVersion);
          }
       }
    }
    
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		return false;
	}
	
	
    /**
     * Opens the donate page outside the app, pinned to one browser package. If that package is
     * absent, the same intent is retried against a second package, and if that also fails, the
     * ActivityNotFoundException reaches the caller.
     */
    public void loadDonateInChrome() {
    	String uri = "https://site.example/donate.html";
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    	// Starts the browser in its own task rather than on this activity's back stack.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setPackage("com.android.chrome");
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// Chrome is missing, try the Amazon Silk browser
			intent.setPackage("com.amazon.cloud9");
			mContext.startActivity(intent);
		}
	}
	
}
