/*
 * Lists the promotions of one section. A background thread fetches the list JSON for catID and
 * parses it into maps in listItem, then builds the ListView on the UI thread. Tapping a row opens
 * NewPromotionBannerActivity with that row's fields as extras. catID and sectionName come from the
 * launching intent.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

public class NewPromotionItemsActivity extends BaseMenuActivity {
	/**
	 * Stays null until a successful parse; MyAdapter treats null as an empty list.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	String 	catID		= null;
	String	sectionName	= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotionitems);
	
		Bundle extras = getIntent().getExtras();
		
		if(extras != null) {
			catID		= extras.getString("catID");
			sectionName	= extras.getString("sectionName");
		}
		
		ToggleButton tbPromotion = (ToggleButton)this.findViewById(R.id.tbPromotion);
		tbPromotion.setBackgroundResource(R.drawable.promotion);
        
		TextView tvNavbarTitle = (TextView)this.findViewById(R.id.tvNavbarTitle);
		tvNavbarTitle.setText(sectionName);
		
		ImageView ivBg = (ImageView) findViewById(R.id.ivBg);
    	ivBg.setImageResource(R.drawable.bg);
    	ivBg.setAlpha(80);
		// Fetches off the main thread, then builds the list on it.
		new Thread() {
			public void run() {
				getPromotionData(NewPromotionItemsActivity.this);
				// The list is built after getPromotionData returns, so it always sees listItem's
				// final state, which is null on any failure.
				runOnUiThread(new Runnable() {
					public void run() {
						ListView list = (ListView) findViewById(R.id.lvPromotions);
						MyAdapter adapter = new MyAdapter(NewPromotionItemsActivity.this, listItem);
						list.setAdapter(adapter);
						list.setTextFilterEnabled(true);
						final Activity activity = NewPromotionItemsActivity.this;

						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(activity, NewPromotionBannerActivity.class);
								Bundle extras = new Bundle();
								// These keys match the ones written in parsePromotionJSONFile.
								extras.putString("bannerPath", (String)listItem.get(position).get("BannerPath"));
								extras.putString("title", (String)listItem.get(position).get("Title"));
								extras.putString("promotionID", (String)listItem.get(position).get("PromotionID"));
								extras.putString("thumbPath", (String)listItem.get(position).get("ThumbPath"));
								try {
									// Rows without banner images give null here, which puts the
									// banner screen in web-page mode.
									extras.putStringArray("bannerImages", (String[]) listItem.get(position).get("BannerImages"));
								} catch (Exception e) {
									Log.d("JUSCO", "2014-02-18, no banners");
								}

								// catID is forwarded only when it is "4", so the banner screen
								// uses member-area styling only for that section.
								if(catID != null && catID.equalsIgnoreCase("4")) {
									extras.putString("catID", catID);
								}

								intent.putExtras(extras);
								startActivity(intent);
							}
						});
					}
				});
			}
		}.start();
	}
	
	public void onResume() {
		super.onResume();
		ToggleButton tbPromotion = (ToggleButton)this.findViewById(R.id.tbPromotion);
		tbPromotion.setBackgroundResource(R.drawable.promotion);
	}
	
	private void getPromotionData(Context context) {
		try {
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = conMgr.getActiveNetworkInfo();
			// With no connected network, or on any exception, listItem is left unchanged and the
			// list shows empty.
			if (null != info && info.isConnected()) {
				// catID is concatenated as is, so a null catID is sent as the text "null".
				String requestUrl = "http://iphoneapp.citystore.example/GetPromotionList.aspx?Page=1&DeviceID=YOUR_DEVICE_ID&Language=TC&SecurityToken=YOUR_SECURITY_TOKEN&SectionType=" + catID;
				InputStream in = ConnectionHelper.OpenHttpConnection(requestUrl);
				parsePromotionJSONFile(in);
				in.close();
			}
		} catch (Exception e){}
	}
	
	/**
	 * Concatenates all lines with their line breaks dropped, then parses the result. The list is
	 * built only when Status.ReturnCode equals "0000", ignoring case; a null stream or any parse
	 * error leaves listItem untouched.
	 */
	private void parsePromotionJSONFile(InputStream is) {
		try {
			if(is == null) {
				throw new Exception();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String   line;
			String jsontext = "";
			while ((line = br.readLine()) != null) {
				jsontext = jsontext + line;
			}
			
			Log.d("DEBUG", "jsontext:" + jsontext);	
			
			JSONObject jObject  = new JSONObject(jsontext);
			JSONObject status 	= jObject.getJSONObject("Status");
			// The cast throws if ReturnCode is not a string, which the outer catch turns into an
			// empty list.
			String returnCode = (String) status.get("ReturnCode");
			if (returnCode.equalsIgnoreCase("0000"))
	        {
				JSONArray promotionList = jObject.getJSONArray("PromotionList");
				// Replaced only once the status check passes, so an error response never clears it
				// to an empty list.
				listItem = new ArrayList<HashMap<String, Object>>(); 
				for(int i = 0; i < promotionList.length(); i++){
					JSONObject rec  = promotionList.getJSONObject(i);
					String promotionID 	= rec.getString("PromotionID");
					String title	= rec.getString("Title");
					String bannerPath	= rec.getString("BannerPath");
					String thumbPath = rec.getString("ThumbPath");
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("PromotionID", promotionID);
					map.put("Title", title);
				    map.put("BannerPath", bannerPath);
				    map.put("ThumbPath", thumbPath);
				    
				    // Banner image URLs are built as prefix + index (from 1) + ".jpg"
				    try {
					    // With prefix "img/p" and BannerCounter 3, this builds "img/p1.jpg",
					    // "img/p2.jpg", "img/p3.jpg".
					    String bannerImagePath = rec.getString("BannerImages");
					    int bannerCounter = rec.getInt("BannerCounter");
					    if (!TextUtils.isEmpty(bannerImagePath)) {
					    	// An empty prefix, a counter of zero or below, or a missing field
					    	// leaves the row with no BannerImages key.
					    	if (bannerCounter != 0) {
					    		if (bannerCounter > 0) {
					    			String[] bannerImagePaths = new String[bannerCounter];
					    			for (int j = 0; j < bannerCounter; j++) {
					    				bannerImagePaths[j] = bannerImagePath + (j + 1) + ".jpg";
					    			}
					    			map.put("BannerImages", bannerImagePaths);
					    		}
					    	}
					    }
				    } catch (Exception e) {
				    	Log.d("JUSCO", "No Banner images");
				    }
				    
					// Every row is added, whether or not it has banner images.
					listItem.add(map);
				}
			}
		} catch (Exception e){
		}
	}
	
	public class MyAdapter extends BaseAdapter{
		
		private LayoutInflater myInflater;
		private Context mContext;
		private ArrayList<HashMap<String, Object>> mItems = new ArrayList<HashMap<String, Object>>();        

		public MyAdapter(Context context, ArrayList<HashMap<String, Object>> items){
	 	myInflater = LayoutInflater.from(context);        
		mContext = context;
		// A null list keeps the empty list created with the field, so getCount returns 0.
		if (items != null) {
			mItems = items;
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
		return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row layout only when the list has no recycled view to reuse.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.listitem, null);
			} 
				
			TextView tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
			tvItemName.setText((String)mItems.get(position).get("Title"));
			ImageView ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
			dm.fetchDrawableOnThread((String)mItems.get(position).get("ThumbPath"), ivItemImage);
			return convertView;
		}
	}
}
