/*
 * Shows one saved collection item either as a web page or as a swipeable set of zoomable images,
 * and lets the user delete it. The item's fields arrive as intent extras, read in onCreate and
 * again in onNewIntent, and onResume picks the display mode from them. A null image array loads
 * bannerPath into the WebView; otherwise an ImageAdapter feeds the ViewPager, and a page listener
 * keeps the "n/total" label and arrow icons in step. Deleting removes the row by id from the
 * collection table of the local Jusco database and returns to CollectionItemsActivity for the same
 * catID and section name.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drabevan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;

public class CollectionBannerActivity extends BaseMenuActivity {
	/**
	 * Item fields copied from the launching intent. id is the collection row key that delete uses,
	 * and catID with sectionName are handed back to the list screen afterwards.
	 */
	String bannerPath = null;
	String title = null;
	String id = null;
	public WebView webview;
	public ViewGroup loadingLayout;
	public ViewPager viewPager;
	String catID = null;
	String sectionName = null;
	public TextView tvPage;
	public ImageView ivPageLeft;
	public ImageView ivPageRight;
	/**
	 * Null when the item has a single banner path, in which case onResume shows the WebView
	 * instead of the pager.
	 */
	String[] bannerImages;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.collectionbanner);
		
		final ToggleButton menuCollection = (ToggleButton) findViewById(R.id.tbCollection);
		menuCollection.setBackgroundResource(R.drawable.file);
		
		
		final HorizontalScrollView scrollView=(HorizontalScrollView)findViewById(R.id.hsvMenu);
		// Posted to the view's queue so the scroll runs after the menu strip has been laid out and
		// has a width to scroll across.
		scrollView.post(new Runnable() {             
		    @Override
		    public void run() {                 
		        scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);     
		    }
		});
		
		//get the bundle data
		final Bundle extras = getIntent().getExtras();
		// Without extras every field stays null, and onResume, which checks the same extras, loads
		// nothing.
		if(extras != null)
		{
			title = extras.getString("title");
			
			bannerPath = extras.getString("bannerPath");
			
			id = extras.getString("id");
			
			catID = extras.getString("catID");
			
			sectionName = extras.getString("sectionName");
			
			// Bundle.getStringArray returns null when the key is absent, so a single-image item
			// leaves bannerImages null rather than reaching the catch.
			try{
				bannerImages = extras.getStringArray("bannerImages");
			}catch (Exception e){
				Log.d("JUSCO", "2014-02-18 No banner");
			}
		}
		
		
		TextView tvNavbarTitle = (TextView) findViewById(R.id.tvNavbarTitle);
		tvNavbarTitle.setText(sectionName);
		
		loadingLayout = (LinearLayout) findViewById(R.id.llLoadingBar);
		
		webview = (WebView) findViewById(R.id.web_view);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		
		tvPage = (TextView) findViewById(R.id.tvPage);
		ivPageLeft = (ImageView) findViewById(R.id.ivPageLeft);
		ivPageRight = (ImageView) findViewById(R.id.ivPageRight);
		
		webview.getSettings().setJavaScriptEnabled(true);
		
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setScrollbarFadingEnabled(true);
		
		final Activity activity = this;
		// Returning false from the alert and before-unload hooks leaves them to the WebView's
		// default handling, and from onCreateWindow declines to open a new window.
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
			
		    // Called repeatedly as a load advances from 0 to 100. The bar is reshown on every tick
		    // and hidden only at 100.
		    public void onProgressChanged(WebView view, int progress)
		    {
		    	loadingLayout.setVisibility(View.VISIBLE);
		       
		    	// Activity progress runs from 0 to 10000, so the 0 to 100 value is scaled by 100;
		    	// 50 percent becomes 5000.
		    	activity.setProgress(progress * 100); 
		       
		       	if(progress == 100) {
		       		loadingLayout.setVisibility(View.INVISIBLE);
		       	}
		    }
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() current, because onResume checks its extras before rebuilding the
		// content, and takes the new item's fields, which onResume shows and delete removes.
		setIntent(intent);	
		title = intent.getStringExtra("title");
		bannerPath = intent.getStringExtra("bannerPath");
		id = intent.getStringExtra("id");
		catID = intent.getStringExtra("catID");
		sectionName = intent.getStringExtra("sectionName");
		bannerImages = intent.getStringArrayExtra("bannerImages");
		((TextView) findViewById(R.id.tvNavbarTitle)).setText(sectionName);
	}
	
	/**
	 * Rebuilds the display each time the screen comes forward, using the fields set by onCreate or
	 * onNewIntent.
	 */
	public void onResume() {
		super.onResume();
		
		Bundle extras = getIntent().getExtras();
		
		if(extras!=null)
		{
			webview.getSettings().setJavaScriptEnabled(true);
			
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webview.setScrollbarFadingEnabled(true);
			
			// A null image array means one banner: the pager and counter are hidden and bannerPath
			// loads in the WebView, whose progress callback manages the loading bar.
			if(bannerImages==null)
			{
				viewPager.setVisibility(View.GONE);
				tvPage.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				webview.loadUrl(bannerPath);
			}
			else
			{
				// Image mode hides the loading bar as well, because no page load will run here to
				// hide it.
				webview.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				tvPage.setVisibility(View.VISIBLE);
				
				// The label starts at page one, so 4 images read "1/4". The right arrow is shown
				// only when a second image exists.
				tvPage.setText("1/" + bannerImages.length);
				if(bannerImages.length > 1){
					ivPageRight.setVisibility(View.VISIBLE);
					ivPageLeft.setVisibility(View.GONE);
				}else{
					ivPageRight.setVisibility(View.GONE);
				}
				
			    // A new adapter is built from the current bannerImages on each resume, so an item
			    // delivered through onNewIntent replaces the previous images.
			    ImageAdapter adapter = new ImageAdapter(this,bannerImages); 
			    viewPager.setAdapter(adapter);
			    
			    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		            @Override
		            public void onPageScrollStateChanged(int state) {
		            }
		 
		            @Override
		            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		            }
		 
		            @Override
		            public void onPageSelected(int position) {
		            	// position is the zero-based page index, so one is added for display. Index
		            	// 2 of 3 shows "3/3" and hides the right arrow.
		            	tvPage.setText(String.valueOf(position+1) + "/" + bannerImages.length);
	                    if(position+1 == bannerImages.length){
	                    	ivPageRight.setVisibility(View.GONE);
	                    }else{
	                    	ivPageRight.setVisibility(View.VISIBLE);
	                    }
	                    
	                    if(position == 0){
	                    	ivPageLeft.setVisibility(View.GONE);
	                    }else{
	                    	ivPageLeft.setVisibility(View.VISIBLE);
	                    }
		            }
		        });
			}
		}
		
		
		final ToggleButton menuCollection = (ToggleButton) findViewById(R.id.tbCollection);
		menuCollection.setBackgroundResource(R.drawable.file);
	}
	
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Receives clicks from views whose id is switched on below. Only the delete button has a case,
	 * so any other id does nothing.
	 */
	public void bannerButtonDidPress(View view) {
		switch(view.getId())
		{
			case R.id.tbDelete:
			{
				// A toast, as this screen finishes at once and a dialog would go with it unseen.
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				
				// The database is opened by name for this one statement and closed right after it.
				SQLiteDatabase myDB = openOrCreateDatabase("Jusco", MODE_PRIVATE, null);
				// The id is bound as a parameter. An id with no matching row deletes nothing and
				// raises no error.
				myDB.execSQL("Delete from collection where id = ?", new Object[] { id });
				
				myDB.close();
				
				// Only catID and sectionName are passed, which is all CollectionItemsActivity
				// reads to requery its list. If this was the category's last item, that screen
				// finds no rows and moves on to CollectionActivity.
				Intent intent = new Intent(this, CollectionItemsActivity.class);
				
				Bundle extras = new Bundle();
				extras.putString("catID", catID);
				extras.putString("sectionName", sectionName);
				intent.putExtras(extras);
				
				startActivity(intent);
				// Finishing removes this screen so Back does not return to the item just deleted.
				finish();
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
	
	/**
	 * Pages one GestureImageView per entry in banners. The count equals the array length, so a
	 * page position is also the array index of its URL.
	 */
	public class ImageAdapter extends PagerAdapter {
		 Context context;
		 String[] banners;
		 
		 ImageAdapter(Context context ,String[] banners){
		    this.context = context;
		    this.banners = banners;
		 }
		 
		 @Override
		 public int getCount() {
		    return banners.length;
		 }
		 
		 @Override
		 public boolean isViewFromObject(View view, Object object) {
		    // instantiateItem returns the view itself as the page key, so an identity comparison
		    // pairs each view with its page.
		    return view == object;
		 }
		 
		 @Override
		 public Object instantiateItem(ViewGroup container, int position) {
		 	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		 	        ViewGroup.LayoutParams.WRAP_CONTENT,
		 	        ViewGroup.LayoutParams.WRAP_CONTENT);
		 	GestureImageView imageView = new GestureImageView(CollectionBannerActivity.this);
		 	imageView.setLayoutParams(params);
		 	
			// The image loader fetches the URL into the view in the background; this call returns
			// before the picture appears.
			ImageLoader.getInstance().displayImage(banners[position], imageView);
		    
		    container.addView(imageView, 0);
		    return imageView;
		 }
		 
		 @Override
		 public void destroyItem(ViewGroup container, int position, Object object) {
		    // Removes the view created for that page when the pager drops it, so only pages near
		    // the current one stay attached.
		    container.removeView((View) object);
		 }
	}
}
