/*
 * Shows one store's detail page from values passed in the launching intent's extras. onCreate
 * copies the extras into fields and builds four fixed rows (address, opening hours, phone, bus)
 * for MyAdapter. It then sizes the list, scrolls to the top and prepares a WebView with a loading
 * bar. Tapping the address row opens ShopMapActivity with coordinates split from latLong, and
 * tapping the phone row starts a call. One second after each resume, onResume loads thumbPath into
 * the WebView as a full-size image.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabevan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopBannerActivity extends BaseMenuActivity
{
	public WebView webview;
	ArrayList<HashMap<String,Object>> listItem = null;
	String storeID = null;
	String storeType = null;
	String businessHR = null;
	String address = null;
	String phone = null;
	String busInfo = null;
	String latLong = null;
	String logoPath = null;
	String district = null;
	String checkInDistance = null;
	String thumbPath = null;
	String displayName = null;
	String hasCoupons = null;
	String storeName = null;
	
	int PIC_WIDTH = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopbanner);

		ToggleButton tbShop = (ToggleButton) findViewById(R.id.tbShop);
		tbShop.setBackgroundResource(R.drawable.local);
		
		// Missing extras leave every field null: rows then show empty text, and onResume skips the
		// WebView load.
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null)
		{
			storeID = extras.getString("storeID");
			storeType = extras.getString("storeType");
			businessHR = extras.getString("businessHR");
			address = extras.getString("address");
			phone = extras.getString("phone");
			busInfo = extras.getString("busInfo");
			latLong = extras.getString("latLong");
			logoPath = extras.getString("logoPath");
			district = extras.getString("district");
			checkInDistance = extras.getString("checkInDistance");
			thumbPath = extras.getString("thumbPath");
			displayName = extras.getString("displayName");
			hasCoupons = extras.getString("hasCoupons");
			storeName = extras.getString("storeName");
		}
		
		TextView tvNavbarTitle = (TextView) findViewById(R.id.tvNavbarTitle);
		tvNavbarTitle.setText(R.string.title_shopbanner);
		
		ImageView ivBg = (ImageView) findViewById(R.id.ivBg);
		ivBg.setImageResource(R.drawable.bg);
		
		TextView tvStoreName = (TextView) findViewById(R.id.tvStoreName);
		// Fills the store name view with district; storeName is passed on only to the map screen.
		tvStoreName.setText(district);
		
		listItem = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Each row map keeps the row type under image, its text under text and a y/n flag under
		// button. Both the click handler and getView choose their behaviour from the image value.
		map.put("image", "address");
		map.put("text", address);
		map.put("button", "y");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", "open");
		map.put("text", businessHR);
		map.put("button", "n");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("image", "tel");
		map.put("text", phone);
		map.put("button", "y");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("image", "bus");
		map.put("text", busInfo);
		map.put("button", "n");
		listItem.add(map);

		ListView list = (ListView)findViewById(R.id.lvShops);
		MyAdapter adapter = new MyAdapter(this, listItem);
		list.setAdapter(adapter);

		final Activity activity = this;
		
		list.setTextFilterEnabled(true);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String itemType = (String) listItem.get(position).get("image");
				
				if(itemType == "address")
				{
					try
					{
						Intent i = new Intent(activity, ShopMapActivity.class);
						Bundle bundle = new Bundle();
						// latLong must have the form "lat,long": "22.3, 114.2" gives 22.3 and
						// 114.2 after trimming. A null value or one without a comma throws; the
						// error is logged and no map opens.
						String[] latLongs = latLong.split(",");
						bundle.putString("lat", latLongs[0].trim());
						bundle.putString("long", latLongs[1].trim());
						bundle.putString("address", address);
						bundle.putString("storeName", storeName);
						i.putExtras(bundle);
						startActivity(i);
					}
					catch(Exception e)
					{
						Log.d("DEBUG",e.toString());
					}
				}
				else if(itemType == "tel")
				{
					// ACTION_CALL dials at once instead of opening the dialer, and it needs the
					// call-phone permission. Null text makes the URI tel:null.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + listItem.get(position).get("text")));
					startActivity(callIntent);
				}
			}
		});
		
		// Fixes the list at 110 pixels per row, so the four rows take 440 pixels and all show at
		// once.
		int itemHeightInPixels = 110;
		int count = list.getAdapter().getCount();
		int totalHeightInPixels = count * itemHeightInPixels;
		ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeightInPixels;
        list.setLayoutParams(params);
        list.requestLayout();
		
		final ScrollView scrollView = (ScrollView)findViewById(R.id.scroll);
        // Posted so it runs after layout, once the new list height has taken effect, which leaves
        // the page opened at its top.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
		
		final LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.llLoadingBar);
		
		webview = (WebView) findViewById(R.id.web_view);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setScrollbarFadingEnabled(true);

		WebChromeClient wvcc = new WebChromeClient() {
	
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				loadingLayout.setVisibility(View.VISIBLE);
				// Activity progress runs from 0 to 10000, so the WebView percentage is scaled by
				// 100, turning 100 into 10000. The loading bar is shown on every update and hidden
				// only at 100.
				activity.setProgress(newProgress * 100);
				if(newProgress == 100) {
					loadingLayout.setVisibility(View.INVISIBLE);
				}
				webview.invalidate();
			}
	
			// Returning false from these three hooks leaves alerts, unload prompts and new-window
			// requests to WebView's default handling.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)   {
				return false;
			}
	
			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				return false;
			}
	
			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
				return false;
			
			}
		};
		
		webview.setWebChromeClient(wvcc);

	}
	
	/**
	 * Returns the screen width as a truncated percentage of PIC_WIDTH; for example, 480 pixels
	 * over 320 gives 150.
	 */
	private int getScale(){
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		Double val = new Double(width)/new Double(PIC_WIDTH);
		val = val * 100d;
		return val.intValue();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		ToggleButton tbShop = (ToggleButton) findViewById(R.id.tbShop);
		tbShop.setBackgroundResource(R.drawable.local);

		
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null)
		{
			// The handler is made on the main thread, so the delayed runnable touches the WebView
			// there. A new load is posted on every resume.
			final Handler handler = new Handler();

			Runnable r = new Runnable() {
			    public void run() {
					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setLoadWithOverviewMode(true);
					webview.getSettings().setUseWideViewPort(true);
					webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					webview.setScrollbarFadingEnabled(true);
					// thumbPath is HTML-escaped before going into the src attribute;
					// String.valueOf turns a null path into the text null.
					webview.loadDataWithBaseURL("", "<html><body><img src='" + TextUtils.htmlEncode(String.valueOf(thumbPath)) + "' width='100%' height='100%'/></body>", "text/html", "utf-8", "");
			    }
			};

			handler.postDelayed(r, 1000);
		}

	}
	
	/**
	 * Click handler for view buttons; only tbBack is handled, and it closes this screen.
	 */
	public void webButtonDidPress(View view) {
		switch (view.getId()) {
		case R.id.tbBack:
			finish();
			break;
		}

	}
	
	/**
	 * Renders the four detail rows, choosing each icon and the arrow's visibility from the row's
	 * image value.
	 */
	public class MyAdapter extends BaseAdapter {

	    private LayoutInflater myInflater;
	    private Context mContext;
	    private ArrayList<HashMap<String,Object>> mItems = new ArrayList<HashMap<String,Object>>();

	    public MyAdapter(Context context, ArrayList<HashMap<String,Object>> items) {
	        myInflater = LayoutInflater.from(context);
	        this.mContext = context;
	        this.mItems  = items;
	    }
	    public int getCount() {
	        return mItems.size();
	    }
	    public Object getItem(int position) {
	        return mItems.get(position);
	    }
	    public long getItemId(int position) {
	        return position;
	    }
	    public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.listitem, null);
			}
			// a recycled open-hours or bus row had its arrow hidden
			convertView.findViewById(R.id.ivItemArrow).setVisibility(View.VISIBLE);
	
			String itemType = (String) mItems.get(position).get("image");
			
			if(itemType == "address")
			{
				TextView tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
				tvItemName.setText((String)mItems.get(position).get("text"));
				
				ImageView ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
				ivItemImage.setImageResource(R.drawable.z);
		}
			else if(itemType == "open")
			{
				TextView tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
				tvItemName.setText((String)mItems.get(position).get("text"));
				
				ImageView ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
				ivItemImage.setImageResource(R.drawable.open);

				// onItemClick does nothing for opening-hours rows, so their arrow is hidden.
				ImageView ivItemArrow = (ImageView) convertView.findViewById(R.id.ivItemArrow);
				ivItemArrow.setVisibility(View.GONE);
			}
			else if(itemType == "tel")
			{
				TextView tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
				tvItemName.setText((String)mItems.get(position).get("text"));
				
				ImageView ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
				ivItemImage.setImageResource(R.drawable.tel);
			}
			else if(itemType == "bus")
			{
				TextView tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
				tvItemName.setText((String)mItems.get(position).get("text"));
				
				ImageView ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
				ivItemImage.setImageResource(R.drawable.bus);

				// Bus rows likewise have no click action, so their arrow is hidden too.
				ImageView ivItemArrow = (ImageView) convertView.findViewById(R.id.ivItemArrow);
				ivItemArrow.setVisibility(View.GONE);
			}
			else 
			{
				TextView tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
				tvItemName.setText((String)mItems.get(position).get("text"));
				
				ImageView ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
				dm.fetchDrawableOnThread(itemType, ivItemImage);
			}

			return convertView;
	    }
	}
}
