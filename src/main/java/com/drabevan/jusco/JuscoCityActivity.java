/*
 * Shows the mall's web site inside a WebView with back, forward and open-in-browser controls.
 * onResume chooses the page from the intent extras: the member login page when isCart is true, a
 * given url when it is non-empty, and otherwise the home page. Each link the page follows loads in
 * the same WebView. The client records whether a load started or was redirected, and after a
 * started load finishes it sets the navbar title from the URL and zooms and scrolls some pages to
 * a fixed area. The chrome client shows a loading bar and dims the forward icon when there is no
 * forward history.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabevan.R;

public class JuscoCityActivity extends BaseMenuActivity {
	public WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.city);
		
		final ToggleButton menuCity = (ToggleButton) findViewById(R.id.tbCity);
		menuCity.setBackgroundResource(R.drawable.shopping);
	
		TextView tvNavbarTitle = (TextView) findViewById(R.id.tvNavbarTitle);
		tvNavbarTitle.setText(R.string.title_city);
		
		final LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.llLoadingBar);
		
		webview = (WebView) findViewById(R.id.web_view);
		webview.setPadding(0, 0, 0, 0);
		// An initial scale of 1 percent together with the wide viewport opens pages zoomed out to
		// their full width.
		webview.setInitialScale(1);	
		
		webview.setWebViewClient(new Callback());
		
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);
		
		final ImageView ivNext = (ImageView) findViewById(R.id.ivNext);
		
		// The forward icon starts dimmed, 100 of 255, because a fresh WebView has no forward
		// history.
		ivNext.setAlpha(100);
		
		final Activity activity = this;
		webview.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return false;
			}
			
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result){
				return false;
			}
			
			public boolean onCreateWindow(WebView view, boolean dialog, 
				        boolean userGesture, android.os.Message resultMsg){
				return false;
			}
			
		    public void onProgressChanged(WebView view, int progress)
		    {
		    	loadingLayout.setVisibility(View.VISIBLE);
		       
		    	activity.setProgress(progress * 100); 
		       
		       	if(progress == 100) {
		       		loadingLayout.setVisibility(View.INVISIBLE);
		       		
		       		// Once a load completes, the icon returns to full opacity only if goForward
		       		// has a page to go to.
		       		if(!view.canGoForward()) {
		       			ivNext.setAlpha(100);
		       		} else {
		       			ivNext.setAlpha(255);
		       		}   		
				}
		    }
		});
		
		webview.setWebViewClient(new WebViewClient() {
		    // Records the last event: PAGE_REDIRECTED from a link override, PAGE_STARTED from
		    // onPageStarted. A tapped link sets REDIRECTED, then its own load start sets STARTED
		    // before it finishes.
		    private int webViewPreviousState;
		    private final int PAGE_STARTED = 0x1;
		    private final int PAGE_REDIRECTED = 0x2;
		    // Counts finished loads, so the first load can never take the home-page title branch.
		    private int count = 0;
		    // Loads the link itself and returns true, which keeps navigation inside this WebView
		    // instead of handing it to another app.
		    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
		        webViewPreviousState=PAGE_REDIRECTED;
		        webview.loadUrl(urlNewString);
		        return true;
		    }
		    public void onPageStarted(WebView view, String url, Bitmap favicon){
		        super.onPageStarted(view, url, favicon);
		        webViewPreviousState=PAGE_STARTED;
		    }
		    
		    public void onPageFinished(WebView view, String url) {
		        // Only a finish that follows a recorded start changes the title, zoom or scroll.
		        if(webViewPreviousState==PAGE_STARTED)
		        {
		        	// The scroll offsets below are written for a 320 by 480 screen and scaled to
		        	// the real display size.
		        	Display display = getWindowManager().getDefaultDisplay();
		        	int width = display.getWidth();
		        	int height = display.getHeight();
		        	
		        	// the home page keeps the city title once a page has been loaded before
		        	if((url.equals("http://www.mall-portal.example/") || url.equals("index") || url.equals("http://www.mall-portal.example")) && count > 0) 
		        		{
		        		((TextView) findViewById(R.id.tvNavbarTitle)).setText(R.string.title_city);
		        	} 
		        	else if (url.contains("product")) {
		                ((TextView) findViewById(R.id.tvNavbarTitle)).setText(R.string.title_product);
		                
		                // Three zoom steps, then a scroll to 100 by 60 design pixels; on a 640 by
		                // 960 display that is 200 by 120.
		                view.zoomIn();
		                view.zoomIn();
		                view.zoomIn();
		                
		                int X = (int) (width / 320.0 * 100.0);
		                int Y = (int) (height / 480.0 * 60.0);
		                view.scrollTo(X, Y);
		            } 
		        	else if (url.contains("login")) {
		                 ((TextView) findViewById(R.id.tvNavbarTitle)).setText(R.string.title_cart);
		                 
		                 // Alternates zoom steps with scrolls further to the right. On a 320 by
		                 // 480 screen the last scroll lands at 660 by 50.
		                 view.zoomIn();
		                 view.zoomIn();
		                 
		                 int X = (int) (width / 320.0 * 300.0);
		                 int Y = (int) (height / 480.0 * 20.0);
		                 view.scrollTo(X, 0);
		                 
		                 //放圖大
		                 view.zoomIn();
		                 X = (int) (width / 320.0 * 390.0);
		                 Y = (int) (height / 480.0 * 30.0);
		                 view.scrollTo(X, Y);
		                 
		                 //放圖大
		                 view.zoomIn();
		                 X = (int) (width / 320.0 * 480.0);
		                 Y = (int) (height / 480.0 * 40.0);
		                 view.scrollTo(X, Y);
		                 
		                 //放圖大
		                 view.zoomIn();
		                 X = (int) (width / 320.0 * 660.0);
		                 Y = (int) (height / 480.0 * 50.0);
		                 view.scrollTo(X, Y);
		                 
		                 view.zoomIn();
		            }
		            else if (url.contains("Payment")) {
		                 ((TextView) findViewById(R.id.tvNavbarTitle)).setText(R.string.title_payment);
		                 
		                 // Two zoom steps, each followed by a scroll. On a 480 by 800 display the
		                 // last scroll is to 90 by 33, the fraction dropped by the int cast.
		                 view.zoomIn();
		                 
		                 int X = (int) (width / 320.0 * 20.0);
		                 int Y = (int) (height / 480.0 * 13.0);
		                 
		                 view.scrollTo(X, Y);
		                 
		                 view.zoomIn();
		                 X = (int) (width / 320.0 * 60.0);
		                 Y = (int) (height / 480.0 * 20.0);
		                 
		                 view.scrollTo(X, Y);
		                 
		            }
		        	else {
		                 ((TextView) findViewById(R.id.tvNavbarTitle)).setText(R.string.title_city);
		                 
		                 // Any other page resets the title to the city one and scrolls to the
		                 // top-left corner.
		                 view.scrollTo(0, 0);
		            }        
		        }
		        
		        // Incremented after every finish, whatever the state, so the home-page check above
		        // only sees earlier loads.
		        count++;
		    }
		}
	);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so onResume reads the extras of the newest launch.
		setIntent(intent);	
	}
	
	/**
	 * Reloads the chosen page on every resume, so coming back starts again from that URL rather
	 * than from where the user had browsed. With no extras nothing is loaded.
	 */
	public void onResume() {
		super.onResume();
		
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null)
		{
			// isCart is checked before url; getBoolean gives false when the key is absent.
			if(extras.getBoolean("isCart") == true)
			{
				final ToggleButton menuCart = (ToggleButton) findViewById(R.id.tbCart);
				menuCart.setBackgroundResource(R.drawable.shopping);
				
				webview.setPadding(0, 0, 0, 0);
				webview.setInitialScale(1);
				
				
				webview.loadUrl("http://www.mall-portal.example/zh/member/login.html");
			}
			else if(extras.getString("url").equals("") == false)
			{
				final ToggleButton menuCity = (ToggleButton) findViewById(R.id.tbCity);
				menuCity.setBackgroundResource(R.drawable.shopping);
				
				webview.setPadding(0, 0, 0, 0);
				webview.setInitialScale(1);
					
				webview.loadUrl(extras.getString("url"));
			} else {
				final ToggleButton menuCity = (ToggleButton) findViewById(R.id.tbCity);
				menuCity.setBackgroundResource(R.drawable.shopping);
				
				webview.setPadding(0, 0, 0, 0);
				webview.setInitialScale(1);
					
				webview.loadUrl("http://www.mall-portal.example/zh/index.html");
				
				final HorizontalScrollView scrollView=(HorizontalScrollView)findViewById(R.id.hsvMenu);
				scrollView.post(new Runnable() {             
				    @Override
				    public void run() {                 
				        scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);     
				    }
				});
			}
			
		}
		
		
	}
	
	public void onPause() {
		super.onPause();
	}
	
	public void webButtonDidPress(View view) {
		switch(view.getId())
		{
			case R.id.tbBack:
			{
				// Back and forward act only when the WebView's history allows; otherwise the tap
				// does nothing.
				if(webview.canGoBack()){
					webview.goBack();
				}
				break;
			}
			case R.id.tbNext:
			{
				if(webview.canGoForward()){
					webview.goForward();
				}
				break;
			}
			case R.id.tbBrowser:
			{
				// Asks before leaving the app. The positive button opens the current page in an
				// outside browser, and the negative button just closes the dialog.
				AlertDialog.Builder clBuilder = new AlertDialog.Builder(this);
				
				clBuilder.setTitle(R.string.dialog_browser_title);
				clBuilder.setMessage("");
				clBuilder.setCancelable(true);
				clBuilder.setPositiveButton(R.string.dialog_browser_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// Hands the current page URL to an external browser through
								// ACTION_VIEW; before any page has loaded there is none to hand.
								if (webview.getUrl() == null)
									return;
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webview.getUrl()));
								startActivity(i);
							}
						}
				);
				clBuilder.setNegativeButton(R.string.dialog_brower_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								dialog.dismiss();
							}
						}
				);
				
				AlertDialog clAlert = clBuilder.create();
				clAlert.show();
				break;
			}
		}
	}
	private class Callback extends WebViewClient{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        return(false);
	    }
	}
}
