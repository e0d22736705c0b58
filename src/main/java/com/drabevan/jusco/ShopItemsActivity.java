/*
 * Shows the stores of one store type in a list and opens a detail screen for the tapped store.
 * onCreate reads storeID and storeName from the launching intent and sets the title. A background
 * thread then downloads and parses the store list into listItem, and posts back to the UI thread
 * to bind it through MyAdapter. Tapping a row copies that row's fields into extras and starts
 * ShopBannerActivity. listItem is written on the worker thread and read on the UI thread. It stays
 * null when there is no connection, the return code does not match or parsing fails, and the list
 * is then empty.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabevan.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopItemsActivity extends BaseMenuActivity {

	/**
	 * Filled only by parseShopJSONFile with one map per store, keyed by the JSON field names; the
	 * adapter and the click handler both read it by row position.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;

	/**
	 * Arrives in the intent as "storeID" but is sent as the StoreType query value in getShopData.
	 */
	String storeID = null;
	String storeName = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopitems);
        // Captured so the anonymous click listener can build its Intent.
        final Activity activity = this;

		Bundle extras = getIntent().getExtras();
	    // Without extras both fields stay null, and the request URL then ends with the text
	    // "null".
	    if (extras != null) {
	    	storeID = extras.getString("storeID");
	    	storeName = extras.getString("storeName");
	    }

		ToggleButton tbShop = (ToggleButton) findViewById(R.id.tbShop);
		tbShop.setBackgroundResource(R.drawable.local);
		
		TextView tvNavbarTitle = (TextView) findViewById(R.id.tvNavbarTitle);
		tvNavbarTitle.setText(storeName);
		
		ImageView ivBg = (ImageView)findViewById(R.id.ivBg);
    	ivBg.setImageResource(R.drawable.bg);
    	ivBg.setAlpha(80);
    	
		// Fetches off the main thread, then builds the list on it.
		new Thread() {
			public void run() {
				getShopData(ShopItemsActivity.this);
				// The list is bound only after getShopData has returned, so listItem is finished,
				// or still null, when the adapter first reads it.
				runOnUiThread(new Runnable() {
					public void run() {
						ListView list = (ListView)findViewById(R.id.lvShops);
						// A null listItem is swapped inside MyAdapter for an empty list, so the
						// screen shows no rows instead of failing.
						MyAdapter adapter = new MyAdapter(ShopItemsActivity.this,listItem);
						list.setAdapter(adapter);
						list.setTextFilterEnabled(true);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

								// position indexes listItem directly; this matches the rows
								// because the adapter is backed by the same list.
								Intent i = new Intent(activity,ShopBannerActivity.class);
								// Pass the selected store's details
								Bundle extras = new Bundle();
								extras.putString("storeID", (String) listItem.get(position).get("StoreID"));
								extras.putString("storeType", (String) listItem.get(position).get("StoreType"));
								extras.putString("businessHR", (String) listItem.get(position).get("BusinessHR"));
								extras.putString("address", (String) listItem.get(position).get("Address"));
								extras.putString("phone", (String) listItem.get(position).get("Phone"));
								extras.putString("busInfo", (String) listItem.get(position).get("BusInfo"));
								extras.putString("latLong", (String) listItem.get(position).get("LatLong"));
								extras.putString("logoPath", (String) listItem.get(position).get("LogoPath"));
								extras.putString("district", (String) listItem.get(position).get("District"));
								extras.putString("checkInDistance", (String) listItem.get(position).get("CheckInDistance"));
								extras.putString("thumbPath", (String) listItem.get(position).get("ThumbPath"));
								extras.putString("displayName", (String) listItem.get(position).get("DisplayName"));
								extras.putString("hasCoupons", (String) listItem.get(position).get("HasCoupons"));
								// This is the activity's own title from its intent, not a field of
								// the tapped store.
								extras.putString("storeName", storeName);

								i.putExtras(extras);
								startActivity(i);
							}
						});
					}
				});
			}
		}.start();


	}
	
	/**
	 * Reapplies the tab background when the screen comes back into view, since onCreate runs only
	 * once.
	 */
	public void onResume() {
		super.onResume();
		ToggleButton tbShop = (ToggleButton) findViewById(R.id.tbShop);
		tbShop.setBackgroundResource(R.drawable.local);
	}
	
	/**
	 * Only tbBack is handled; clicks from any other view ID do nothing.
	 */
	public void webButtonDidPress(View view) {
		switch (view.getId()) {
		case R.id.tbBack:
			this.finish();
			break;
		}
	}
	
	/**
	 * Runs on the worker thread and does nothing when no connected network is active, which leaves
	 * listItem null; any exception from the request or parsing is caught and ignored here.
	 */
	private void getShopData(Context context)
	{		
		try {
	        
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

	        if (activeNetwork != null && activeNetwork.isConnected()) {
	        	// The intent's storeID is appended without encoding as the StoreType parameter.
	        	String url = "http://api.shop.example/GetStoreList.aspx?DeviceID=YOUR_DEVICE_ID&Language=TC&SecurityToken=YOUR_SECURITY_TOKEN&StoreType=" + this.storeID;
	        	InputStream in = ConnectionHelper.OpenHttpConnection(url);
				parseShopJSONFile(in);
				in.close();
	        }
		} catch (Exception e) {}
	}
	
	private void parseShopJSONFile(InputStream is)
	{
		try {
	        // A null stream leaves listItem untouched.
	        if (is != null) {
	            BufferedReader br = new BufferedReader(new InputStreamReader(is));
	            String line;
	            String jsontext="";
	            // readLine drops line breaks, so lines are joined with no separator; this does not
	            // change the JSON, where breaks only separate tokens.
	            while ((line = br.readLine()) != null) {
	            	jsontext=jsontext+line;
	            }
	                            
	            // Parse the response text as JSON
	            JSONObject jObject = new JSONObject(jsontext);
	            JSONObject status = jObject.getJSONObject("Status");
	            String returnCode = (String) status.get("ReturnCode");
	            // Only a ReturnCode of "0000", compared ignoring case, builds the list. The cast
	            // needs ReturnCode to be a JSON string; a number throws ClassCastException, which
	            // is caught below.
	            if (returnCode.equalsIgnoreCase("0000"))
	            {
	            	JSONArray shopList = jObject.getJSONArray("StoreList");
                	// create a List from the JSONArray
		            listItem = new ArrayList<HashMap<String, Object>>();
	            	for (int idx = 0; idx < shopList.length(); idx++) {
		            	// getString throws if any of the thirteen fields is missing, which ends
		            	// the loop; rows added before that stay in listItem.
		            	JSONObject storeData = shopList.getJSONObject(idx);
		            	String storeID = storeData.getString("StoreID");
		            	String storeType = storeData.getString("StoreType");
		            	String businessHR = storeData.getString("BusinessHR");
		            	String address = storeData.getString("Address");
		            	String phone = storeData.getString("Phone");
		            	String busInfo = storeData.getString("BusInfo");
		            	String latLong = storeData.getString("LatLong");
		            	String logoPath = storeData.getString("LogoPath");
		            	String district = storeData.getString("District");
		            	String checkInDistance = storeData.getString("CheckInDistance");
		            	String thumbPath = storeData.getString("ThumbPath");
		            	String displayName = storeData.getString("DisplayName");
		            	String hasCoupons = storeData.getString("HasCoupons");	            	
		            	
		            	HashMap<String, Object> map = new HashMap<String, Object>();
		            	map.put("StoreID", storeID);
		            	map.put("StoreType", storeType);
		            	map.put("BusinessHR", businessHR);
		            	map.put("Address", address);
		            	map.put("Phone", phone);
		            	map.put("BusInfo", busInfo);
		            	map.put("LatLong", latLong);
		            	map.put("LogoPath", logoPath);
		            	map.put("District", district);
		            	map.put("CheckInDistance", checkInDistance);
		            	map.put("ThumbPath", thumbPath);
		            	map.put("DisplayName", displayName);
		            	map.put("HasCoupons", hasCoupons);
		            	listItem.add(map);	            	
	            	}
	            }
	        }

		} catch (Exception e) {}
	}
	
	/**
	 * Binds rows of listItem to R.layout.listitem, showing DisplayName as text and passing
	 * LogoPath for the row's image.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater myInflater;
		/**
		 * Starts empty so getCount returns 0 when the constructor receives null.
		 */
		private ArrayList<HashMap<String, Object>> mItems = new ArrayList<HashMap<String, Object>>();
		private Context mContext;
		
		public MyAdapter(Context context, ArrayList<HashMap<String, Object>> items)
		{
			this.myInflater = LayoutInflater.from(context);
			this.mContext = context;
			// Keep the empty list when no data was loaded
			if (items != null) {
				this.mItems = items;
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
            // Reuses a recycled row when the ListView offers one and inflates only when none is
            // given.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.listitem, null);    
            }

            TextView tvItemName = (TextView)convertView.findViewById(R.id.tvItemName);
           	tvItemName.setText((String)mItems.get(position).get("DisplayName"));
           	
            ImageView ivItemImage = (ImageView)convertView.findViewById(R.id.ivItemImage);
            dm.fetchDrawableOnThread((String)mItems.get(position).get("LogoPath"), ivItemImage);
            
			return convertView;
		}
	
	}

}
