/*
 * Lists the promotion sections and opens the chosen one. onCreate sets up the navbar, then a
 * background thread checks connectivity, fetches the section list over HTTP through
 * ConnectionHelper and parses the JSON into listItem. On the UI thread it then binds MyAdapter to
 * listItem, sends a tapped row's section type and name to NewPromotionItemsActivity, and sets the
 * list height so that all rows fit. The background thread writes listItem, while the UI thread,
 * the click handler and the adapter only read it.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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

public class NewPromotionActivity extends BaseMenuActivity {
	/**
	 * Each map holds "SectionType", "SectionName" and "ThumbPath" as strings; the field stays null
	 * until a response with ReturnCode "0000" is parsed.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.promotion);

	    ToggleButton tbPromotion = (ToggleButton) findViewById(R.id.tbPromotion);
	    tbPromotion.setBackgroundResource(R.drawable.promotion);
	    
	    TextView tv = (TextView) findViewById(R.id.tvNavbarTitle);
	    tv.setText(R.string.title_promotion);

	    ImageView ivBg = (ImageView) findViewById(R.id.ivBg);
	    ivBg.setImageResource(R.drawable.bg);

		// Fetches off the main thread, then builds the list on it. listItem stays null when offline
		// or on any failure, and the list then shows no rows.
		new Thread() {
			public void run() {
				getPromotionData(NewPromotionActivity.this);
				runOnUiThread(new Runnable() {
					public void run() {
						ListView list = (ListView) findViewById(R.id.lvPromotions);
						MyAdapter adapter = new MyAdapter(NewPromotionActivity.this, listItem);
						list.setAdapter(adapter);
						list.setTextFilterEnabled(true);
						final Activity activity = NewPromotionActivity.this;
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								  Intent intent = new Intent(activity, NewPromotionItemsActivity.class);

								  Bundle extras = new Bundle();
								  // The row's section type becomes catID, the same extra key
								  // MainActivity uses for its fixed categories.
								  extras.putString("catID", (String)listItem.get(position).get("SectionType"));
								  extras.putString("sectionName", (String)listItem.get(position).get("SectionName"));
								  intent.putExtras(extras);
								  startActivity(intent);
							 }
						});

						// Row height is scaled from 75 px at a 480 px high reference: an 800 px
						// high display gives 125.0.
						double rowHeight = getWindowManager().getDefaultDisplay().getHeight()/480.0*75;

						int rows = list.getAdapter().getCount();
						// The cast truncates rowHeight before multiplying, so an 854 px display
						// (133.4) with 4 rows gives 133*4 = 532 px.
						int height = (int)rowHeight*rows;
						ViewGroup.LayoutParams params = list.getLayoutParams();
						params.height = height;
						list.setLayoutParams(params);
						list.requestLayout();
					}
				});
			}
		}.start();
	}
	
	@Override
	public void onResume() {
	    super.onResume(); 
	    
        // Sets the promotion tab's background again each time the screen returns to the front.
        ToggleButton tb = (ToggleButton) findViewById(R.id.tbPromotion);
        tb.setBackgroundResource(R.drawable.promotion);
	}
	
	private void getPromotionData(Context context) {
	    try {
			ConnectivityManager conMgr  = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo  info = conMgr.getActiveNetworkInfo();
		    // With no active network, or one that is not connected, it returns early and leaves
		    // listItem unchanged.
		    if (info == null)
				return;
			if (!info.isConnected())
				return;

			String requestUrl = "http://app.shop.example/" + 
				"GetPromotionSectionList.aspx" + 
				"?DeviceID=" + "DEVICE_ID_PLACEHOLDER" +
				"&SecurityToken=" + "SECURITY_TOKEN_PLACEHOLDER" + 
				"&Language=TC";
	    	// Any exception from here on is caught below, so a failed request leaves listItem as
	    	// it was.
	    	InputStream in = ConnectionHelper.OpenHttpConnection(requestUrl);
	    	parsePromotionJSONFile(in);
	    	in.close();
	    } catch (Exception e) {
	    }

	}
	
	/**
	 * Joins the stream's lines without separators and parses the result as one JSON object. Only a
	 * ReturnCode of "0000" (case ignored) builds a new list. The list is assigned before the loop,
	 * so a record missing a field stops parsing and keeps only the rows read before it.
	 */
	private void parsePromotionJSONFile(InputStream is) {
		try {
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String jsontext = "";
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					jsontext += line;
				}
	    		Log.d("DEBUG", "jsontext:" + jsontext);
	    		
	        	JSONObject jObject = new JSONObject(jsontext);
	        	String returnCode = (String)jObject.getJSONObject("Status").get("ReturnCode");

	        	if (returnCode.equalsIgnoreCase("0000")) {
	        		JSONArray promotionList = jObject.getJSONArray("PromotionSectionList");
	        		
	        		listItem = new ArrayList<HashMap<String, Object>>();
		        	for (int i = 0; i < promotionList.length(); i++) {
	        			JSONObject rec = promotionList.getJSONObject(i);
	        			
	        			String sectionType = rec.getString("SectionType");
	        			String sectionName = rec.getString("SectionName");
	        			String thumbPath = rec.getString("ThumbPath");

	        			HashMap<String, Object> map = new HashMap<String, Object>();
	        		    map.put("SectionType", sectionType);
	        		    map.put("SectionName", sectionName);
	        		    map.put("ThumbPath", thumbPath);
	        		    listItem.add(map);	        			
		        	}
	        	}
			}
        } catch (Exception e) {
        }
	}

	/**
	 * Adapter for the promotion rows; it keeps the reference it is given rather than a copy, so
	 * the initial empty list is always replaced in the constructor.
	 */
	public class MyAdapter extends BaseAdapter {  
     
		private LayoutInflater   myInflater;
	    private Context          mContext;
	    private ArrayList<HashMap<String, Object>> mItems = new ArrayList<HashMap<String, Object>>();
     
    	public MyAdapter(Context c, ArrayList<HashMap<String, Object>> itemList) {  
    		myInflater = LayoutInflater.from(c);
        	mContext = c;
        	mItems = itemList;
     	}
        
    	public int  getCount() {  
            // no items when the list could not be loaded
            return mItems == null ? 0 : mItems.size();  
        }
     
        public Object getItem(int position) {  
            return mItems.get(position);  
        }  
     
        /**
         * The row id is simply its position.
         */
        public long getItemId(int position) {  
            return position;  
        }  
     
        public View getView(int position, View convertView, ViewGroup parent) {   
            // A recycled row is reused as it is, and the name, category and image are set again
            // below so no old content remains.
            if (convertView == null){  
    	       	convertView = myInflater.inflate(R.layout.listitem, null);
            }

            TextView tvItemName = (TextView)convertView.findViewById(R.id.tvItemName);
            tvItemName.setText((String)mItems.get(position).get("SectionName"));

            TextView tvCatID = (TextView)convertView.findViewById(R.id.tvCatID);
            tvCatID.setText((String)mItems.get(position).get("SectionType"));

            ImageView ivItemImage = (ImageView)convertView.findViewById(R.id.ivItemImage);
            dm.fetchDrawableOnThread((String)mItems.get(position).get("ThumbPath"), ivItemImage);

            return convertView;  
        }     
	}      

}
