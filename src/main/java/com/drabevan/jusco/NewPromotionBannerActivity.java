/*
 * Shows one promotion, either as a web page loaded from its banner path or as a swipeable pager of
 * banner images when an array of image URLs was passed in. The promotion's fields arrive as intent
 * extras. onCreate reads them, onNewIntent reads them again, and onResume picks the display mode
 * from whether bannerImages is null. The save button copies the promotion into the "collection"
 * table of the local Jusco database, and the function button offers a plain-text share intent or a
 * Facebook wall post. Facebook posting first restores a saved token from shared preferences and
 * runs the login dialog only when that session is invalid.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drabevan.R;
import com.drabevan.facebook.DialogError;
import com.drabevan.facebook.Facebook;
import com.drabevan.facebook.FacebookError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONStringer;

public class NewPromotionBannerActivity extends BaseMenuActivity {
	/**
	 * Holds the page URL shown when there are no banner images; it is also the link used when
	 * sharing and when saving without images.
	 */
	String bannerPath = null;
	String thumbPath = null;
	String title = null;
	String promotionID = null;
	/**
	 * Lets the anonymous WebChromeClient reach the activity, since inside it "this" refers to the
	 * client.
	 */
	final Activity activity = this;
	private String catID = null;
	
	
	public ViewGroup	   loadingLayout;
	public WebView webview;
	
	// facebook
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Created in onCreate; the share paths and onActivityResult all use it, so they rely on
	 * onCreate having run first.
	 */
	private Facebook facebook;
	private static final String[] PERMISSIONS = new String[] {"publish_stream"};
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	/**
	 * Stores the token and its expiry in a private preferences file and returns whether the commit
	 * succeeded; called only after a successful login.
	 */
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}
	/**
	 * With nothing stored, the token falls back to null and the expiry to 0, so the first run
	 * reports an invalid session and the caller goes to login.
	 */
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}
	
	/**
	 * A null value means web-page mode; a non-null value drives the pager, the page counter and
	 * the banner_path written by save.
	 */
	String[] bannerImages;
	public ViewPager viewPager;
	public TextView  tvPage;
	public ImageView ivPageLeft;
	public ImageView ivPageRight;
	
	/**
	 * setIntent matters because onResume reads its extras from getIntent(); without it the screen
	 * would keep showing the promotion from the launch intent.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// the new promotion's fields, which onResume shows and save stores
		title = intent.getStringExtra("title");
		promotionID = intent.getStringExtra("promotionID");
		thumbPath = intent.getStringExtra("thumbPath");
		bannerPath = intent.getStringExtra("bannerPath");
		catID = intent.getStringExtra("catID");
		bannerImages = intent.getStringArrayExtra("bannerImages");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotionbanner);
		facebook = new Facebook(APP_ID);

		ToggleButton tbPromotion = (ToggleButton)this.findViewById(R.id.tbPromotion);
		tbPromotion.setBackgroundResource(R.drawable.promotion);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			title = extras.getString("title");
			promotionID	= extras.getString("promotionID");
			thumbPath = extras.getString("thumbPath");
			bannerPath = extras.getString("bannerPath");
			catID = extras.getString("catID");
			
			try {
				// A missing key yields null here, which leaves the screen in web-page mode.
				bannerImages = extras.getStringArray("bannerImages");
			}
			catch (Exception e) {
				Log.d("JUSCO", "2014-02-18 No banner");
			}
    	} 
		
		SQLiteDatabase myDB = openOrCreateDatabase("Jusco", MODE_PRIVATE, null);
		// Hide the save button when this promotion is already in the collection
		int rows = 0;
		if (promotionID != null) {
			// item_id is bound as a selection argument, and only the number of matching rows is
			// used; with no promotionID the query is skipped and the save button stays visible.
			Cursor cursor = myDB.rawQuery("select * from collection where item_id = ?", new String[] {promotionID});
			rows = cursor.getCount();
			cursor.close();
		}
        myDB.close();
        if(rows > 0) {
        	// INVISIBLE rather than GONE keeps the button's space, so the other navbar buttons
        	// keep their positions.
        	ToggleButton tbSave = (ToggleButton)this.findViewById(R.id.tbSave);
        	tbSave.setVisibility(ToggleButton.INVISIBLE);
        }
		loadingLayout	= (LinearLayout) findViewById(R.id.llLoadingBar);
		viewPager =(ViewPager) findViewById(R.id.view_pager);
        webview = (WebView) findViewById(R.id.web_view);
        tvPage  = (TextView) findViewById(R.id.tvPage); 
        ivPageLeft  = (ImageView) findViewById(R.id.ivPageLeft); 
        ivPageRight  = (ImageView) findViewById(R.id.ivPageRight);
        
        webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setScrollbarFadingEnabled(true);
       
        webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				loadingLayout.setVisibility(View.VISIBLE);
				// setProgress works on a 0–10000 scale, so a WebView progress of 45 becomes 4500.
				activity.setProgress(progress * 100);
				if(progress == 100)	{
					// The bar is shown again on every progress update and hidden only at exactly
					// 100.
					loadingLayout.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Returning false here and in the two handlers below leaves the WebView's default
				// handling in place.
				return false;
			}
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				return false;
			}
			@Override
			public boolean onJsBeforeUnload(WebView view, String url,
					String message, JsResult result) {
				return false;
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		// Re-applies the same WebView settings as onCreate, then chooses the display mode. It runs
		// on every return to the screen, so the pager adapter and listener are rebuilt each time.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	        webview.setScrollbarFadingEnabled(true);
	        
			if(bannerImages == null){
				viewPager.setVisibility(View.GONE);
				tvPage.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				// Reads the URL from the current intent rather than the field; after onNewIntent
				// both hold the same value.
				webview.loadUrl(extras.getString("bannerPath"));
			} else {
				webview.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				tvPage.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				// A freshly set adapter shows its first page, so the counter always restarts at 1;
				// three images give "1/3".
				tvPage.setText("1" + "/" + bannerImages.length);
				
				// The right arrow appears only when there is a page after the first.
				if(bannerImages.length > 1) {
					ivPageRight.setVisibility(View.VISIBLE);
					ivPageLeft.setVisibility(View.GONE);
				} else {
					ivPageRight.setVisibility(View.GONE);
				}
				ImageAdapter adapter = new ImageAdapter( this, bannerImages);
				viewPager.setAdapter(adapter); 
				
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}
					@Override
					public void onPageSelected(int pos) {
						// pos is zero-based; with three images, selecting pos 2 shows "3/3", hides
						// the right arrow and shows the left one.
						int page = pos + 1;
						tvPage.setText(String.valueOf(page) + "/" + bannerImages.length);
						
						if((pos + 1) == bannerImages.length) {
							ivPageRight.setVisibility(View.GONE);
						} else {
							ivPageRight.setVisibility(View.VISIBLE);
						}
						if(pos == 0) {
							ivPageLeft.setVisibility(View.GONE);
						} else {
							ivPageLeft.setVisibility(View.VISIBLE);
						}
					
					}
				});
			}
	    }
		// The value "4", compared without case, switches the navbar to the member-area button and
		// title; any other or null catID gets the promotion styling.
		if(catID != null && catID.equalsIgnoreCase("4")) {
			ToggleButton tbMemberArea = (ToggleButton)this.findViewById(R.id.tbMemberArea);
			tbMemberArea.setBackgroundResource(R.drawable.member_card);
			TextView tvNavbarTitle = (TextView)this.findViewById(R.id.tvNavbarTitle);
			tvNavbarTitle.setText(R.string.title_member_area);
		} else {
			ToggleButton tbPromotion = (ToggleButton)this.findViewById(R.id.tbPromotion);
			tbPromotion.setBackgroundResource(R.drawable.promotion);
			TextView tvNavbarTitle = (TextView)this.findViewById(R.id.tvNavbarTitle);
			tvNavbarTitle.setText("推介");
		}
		
	}
	
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Dispatches on the pressed toggle's id; any other id does nothing.
	 */
	public void bannerButtonDidPress(View source) {
		ToggleButton button = (ToggleButton)source;
		switch (button.getId()) {
		case R.id.tbSave:
			// The confirmation dialog is shown before the row is written, and the insert's result
			// is not checked.
			new AlertDialog.Builder(this)
				.setTitle("收藏")
				.setMessage("已加入至我的收藏")
				.show();

			SQLiteDatabase myDB = openOrCreateDatabase("Jusco", MODE_PRIVATE, null);
			ContentValues initialValues = new ContentValues();
			
			// Rows saved from this screen always get cat_id "0".
			initialValues.put("cat_id", "0");
			initialValues.put("item_id", promotionID);
			initialValues.put("name", title);
			if(bannerImages == null) {
				initialValues.put("banner_path", bannerPath);
			} else {
				// Several images are stored as one comma-joined string, e.g. {"a1.jpg","a2.jpg"}
				// becomes "a1.jpg,a2.jpg".
				initialValues.put("banner_path", TextUtils.join(",", bannerImages));
			}
			initialValues.put("thumb_path", thumbPath);
			myDB.insert("collection", null, initialValues);
			myDB.close();
			
			// Hiding the button stops a second insert from this screen, matching the check
			// onCreate makes on entry.
			button.setVisibility(ToggleButton.INVISIBLE);
			break;
		case R.id.tbFunction:
			
			final CharSequence[] items = {"分享到其他媒體", "分享到Facebook"};
			AlertDialog.Builder clBuilder = new AlertDialog.Builder( this );	
			clBuilder.setCancelable( true );
			clBuilder.setItems( items, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int item ) {
					// Item indexes follow the items array: 0 starts a text/plain send intent with
					// the title and bannerPath, and 1 goes to Facebook.
					if (item == 0) {
						Intent email = new Intent(Intent.ACTION_SEND);
						email.setType("text/plain");
						email.putExtra(Intent.EXTRA_SUBJECT, "MegaMart推介分享");
						email.putExtra(Intent.EXTRA_TEXT, "\n"+ title + ": " + bannerPath + "\n\n" + "我已經 download MegaMart 最新最潮 Android app! 除 MegaMart 推廣資訊, 禮品優惠, 仲有尋寶遊戲!"+ "\n\n" + "按此觀看詳情: http://www.mallcity.example/zh/index.html" + "\n\n" +"此資料由: https://market.android.com/details?id=com.drabevan&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5hZW9uIl0. MegaMart Android App發送");
						startActivity(email);
						
					} else {
						
						// Loads any stored token first, so the session check below can skip the
						// login dialog.
						restoreCredentials(facebook);
						if(!facebook.isSessionValid()){
							loginAndPostToWall();
						}else{
							postToWall();
						}
					}
				}
			});
			AlertDialog clAlert = clBuilder.create();
			clAlert.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds one GestureImageView per page on demand and removes it when the pager discards the
	 * page. The view itself is the page key, which is why isViewFromObject is a plain identity
	 * check.
	 */
	public class ImageAdapter extends PagerAdapter {
		Context context;
		String[] banners;

		ImageAdapter(Context context, String[] banners) {
			this.context = context;
			this.banners = banners;
			}

		
		@Override	
		public int getCount() {
			return banners.length;
			}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
		return view == object;
		}
		
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			GestureImageView imageView = new GestureImageView(NewPromotionBannerActivity.this);
			imageView.setLayoutParams(params);
			// The image loads from the URL at this position straight into the new view.
			ImageLoader.getInstance().displayImage(banners[position], imageView);
			container.addView(imageView, 0);
			return imageView;
			}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			} 
	}
	
	/**
	 * Downloads the whole response, decodes it into a Bitmap and re-encodes it as PNG under
	 * fileName in the external storage root. IOExceptions are caught and ignored, so the caller
	 * gets no signal on failure.
	 */
	public void downloadFromUrl(String imageURL, String fileName) {
        try
        {
               URL myImageURL = new URL(imageURL);
               HttpURLConnection connection = (HttpURLConnection)myImageURL.openConnection();
               connection.setDoInput(true);
               connection.connect();
               InputStream input = connection.getInputStream();
               Bitmap myBitmap = BitmapFactory.decodeStream(input);
               input.close();
               // not an image: nothing to save
               if (myBitmap == null)
                   return;
               String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
               File file = new File(extStorageDirectory, fileName);
               OutputStream fOut = new FileOutputStream(file);
               try {
                   // PNG is lossless, so the quality argument of 85 has no effect on the output.
                   myBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                   fOut.flush();
               } finally {
                   fOut.close();
               }
         } catch(IOException e) {
         }
      }
	
	/**
	 * The login outcome returns through onActivityResult and authorizeCallback to
	 * LoginDialogListener, which posts on success.
	 */
	public void loginAndPostToWall() {
		facebook.authorize(this, PERMISSIONS, new LoginDialogListener());
	}
	public void postToWall() {
		try {
			Bundle parameters = new Bundle();
			// The thumbnail becomes the post picture, the title its name and bannerPath its link.
			parameters.putString("picture", thumbPath);
			parameters.putString("caption", " ");
			parameters.putString("description", "我已經download MegaMart最新最潮Android app! 除MegaMart推廣資訊\ufe51禮品優惠\ufe50仲有尋寶遊戲!..");
			parameters.putString("name", title);
			parameters.putString("link", bannerPath);
			// Builds a one-object JSON string with "name" and "link" keys for the post's action
			// link.
			parameters.putString("actions", new JSONStringer().object().key("name").value("按此觀看詳情 ").key("link").value("http://www.mallcity.example/b5/content.jsp?ref=nf").endObject().toString());
			facebook.dialog(this, "stream.publish", parameters, new WallPostDialogListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards login results to the Facebook object; without this call, login through another
		// app would never reach LoginDialogListener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	private class Callback extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			return false;
		}
	}
	
	/**
	 * On success it saves the new credentials before posting, so later shares skip login; every
	 * failure or cancel finishes the activity.
	 */
	class LoginDialogListener implements com.drabevan.facebook.Facebook.DialogListener {
		public void onComplete(Bundle values) {
			saveCredentials(facebook);
			postToWall();
		}
		public void onFacebookError(FacebookError error) {
			showToast("Authentication with Facebook failed!");
			finish();
		}
		public void onError(DialogError error) {
			showToast("Authentication with Facebook failed!");
			finish();
		}
		public void onCancel() {
			showToast("Authentication with Facebook cancelled!");
			finish();
		}
	}
	/**
	 * A post_id in the result tells a published post apart from a dialog closed without posting.
	 * Every outcome ends the activity.
	 */
	class WallPostDialogListener implements com.drabevan.facebook.Facebook.DialogListener {
		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			if (postId != null) {
				showToast("Message posted to your facebook wall!");
			} else {
				showToast("Wall post cancelled!");
			}
			finish();
		}
		public void onFacebookError(FacebookError e) {
			showToast("Failed to post to wall!");
			e.printStackTrace();
			finish();
		}
		public void onError(DialogError e) {
			showToast("Failed to post to wall!");
			e.printStackTrace();
			finish();
		}
		public void onCancel() {
			showToast("Wall post cancelled!");
			finish();
		}
	}
}
