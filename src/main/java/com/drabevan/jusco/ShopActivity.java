/*
 * Loads the list of store types from a remote JSON service and shows it as a tappable list.
 * onCreate starts a worker thread that fetches and parses the response into the shared listItem
 * field. It then returns to the UI thread to bind MyAdapter, wire clicks and fix the list height.
 * A tap opens ShopItemsActivity with the chosen entry's type and name. Any failure along the way
 * leaves listItem as it was, so the list can come up empty.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

public class ShopActivity  extends BaseMenuActivity
{
	/**
	 * Holds one map per store type, keyed StoreType, StoreName and LogoPath. It stays null until a
	 * parse succeeds. The worker thread writes it, and it is read only after runOnUiThread hands
	 * control back.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);

		ToggleButton tbShop = (ToggleButton) findViewById(R.id.tbShop);
		tbShop.setBackgroundResource(R.drawable.local);
		
		TextView tvNavbarTitle = (TextView) findViewById(R.id.tvNavbarTitle);
		tvNavbarTitle.setText(R.string.title_shop);
		
		ImageView ivBg = (ImageView) findViewById(R.id.ivBg);
		ivBg.setImageResource(R.drawable.bg);
		
		// Fetches off the main thread, then builds the list on it.
		new Thread() {
			public void run() {
				getShopData(ShopActivity.this);
				runOnUiThread(new Runnable() {
					public void run() {
						ListView list = (ListView)findViewById(R.id.lvShops);
						// listItem is still null here if nothing loaded; MyAdapter then keeps its
						// own empty list.
						MyAdapter adapter = new MyAdapter(ShopActivity.this, listItem);
						list.setAdapter(adapter);

						list.setTextFilterEnabled(true);

						final Activity activity = ShopActivity.this;
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								Intent i = new Intent(activity, ShopItemsActivity.class);
								Bundle bundle = new Bundle();
								// The click position indexes listItem directly, which holds
								// because the adapter shows that same list. StoreType travels
								// under the key storeID.
								bundle.putString("storeID", (String) listItem.get(position).get("StoreType"));
								bundle.putString("storeName", (String) listItem.get(position).get("StoreName"));
								i.putExtras(bundle);
								startActivity(i);
							}
						});

						// Fixes the list height at 120 pixels per row, so all rows are laid out at
						// once; for example, 5 store types give 600 pixels.
						int count = list.getAdapter().getCount();
						int itemHeightInPixels = 120;

						/* We use a variable to keep track of the total height in device pixels */
						int totalHeightInPixels = count*itemHeightInPixels; 

						DisplayMetrics		metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);

						// With only a default branch, the height is applied at every screen
						// density; the metrics read above do not change the result.
						switch(metrics.densityDpi) {

						default:
							ViewGroup.LayoutParams params = list.getLayoutParams();
							params.height = totalHeightInPixels;
							list.setLayoutParams(params);
							list.requestLayout();
						}
					}
				});
			}
		}.start();
	}
	
	@Override
	public void onResume()
	{
		// Reapplies the toggle background from onCreate each time the screen comes back to the
		// foreground.
		super.onResume();
		ToggleButton tbShop = (ToggleButton) findViewById(R.id.tbShop);
		tbShop.setBackgroundResource(R.drawable.local);
	}
	
	/**
	 * Fetches only when an active network reports connected; otherwise nothing is requested and
	 * listItem keeps its value. Any exception here is swallowed.
	 */
	private void getShopData(Context context)
	{
		try
		{
			ConnectivityManager conMgr = (ConnectivityManager)  context.getSystemService (Context.CONNECTIVITY_SERVICE) ;  
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			
			if (activeNetwork != null && activeNetwork.isConnected())
			{
				String url = "http://api.mallapp.example/GetStoreTypeList.aspx?DeviceID=YOUR_DEVICE_ID&SecurityToken=YOUR_SECURITY_TOKEN&Language=TC";

				InputStream stream = ConnectionHelper.OpenHttpConnection(url);
				
				parseShopJSONFile(stream);
				
				stream.close();
			}
		}
		catch (Exception e) { 
		}
	}

	/**
	 * Reads the whole stream into one string, checks the Status block and rebuilds listItem from
	 * StoreTypeList. A null stream does nothing.
	 */
	private void parseShopJSONFile(InputStream is)
	{
		try {
			if (is != null)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = "";
				String jsontext = "";
				
				while ((line = reader.readLine()) != null)
				{
					// Lines are joined without their breaks, which the JSON parser accepts because
					// breaks are only whitespace between tokens.
					jsontext += line;
				}
				
				JSONObject jObject = new JSONObject(jsontext);
				JSONObject status = jObject.getJSONObject("Status");
				String returnCode = (String) status.get("ReturnCode");
				// listItem is rebuilt only when Status.ReturnCode equals 0000, ignoring case; any
				// other code leaves the previous list in place.
				if (returnCode.equalsIgnoreCase("0000"))
				{
					JSONArray storeTypes = jObject.getJSONArray("StoreTypeList");

					// The list is assigned before the loop. If an entry lacks one of the three
					// keys, getString throws and parsing stops, but the entries read so far
					// remain.
					listItem = new ArrayList<HashMap<String,Object>>();
					
					for (int i = 0; i < storeTypes.length(); i++)
					{
						JSONObject storeTypeData = storeTypes.getJSONObject(i);
						String storeID = storeTypeData.getString("StoreType");
						String storeName = storeTypeData.getString("StoreName");
						String thumbURL = storeTypeData.getString("LogoPath");

							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("StoreType", storeID);
							map.put("StoreName", storeName);
							map.put("LogoPath", thumbURL);
							listItem.add(map);
						}
					}
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Binds the store-type maps to listitem rows showing the name, the type code and a logo.
	 */
	public class MyAdapter extends BaseAdapter {

	    private LayoutInflater myInflater;
	    private Context mContext;
	    private ArrayList<HashMap<String,Object>> mItems = new ArrayList<HashMap<String,Object>>();

	    public MyAdapter(Context context, ArrayList<HashMap<String,Object>> items) {
	        myInflater = LayoutInflater.from(context);
	        this.mContext = context;
	        // Keep the empty list when no data could be loaded
	        if (items != null) {
	            this.mItems  = items;
	        }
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

			// Reuses a recycled row when one is given; every field is set again below, so nothing
			// from an earlier row survives.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.listitem, null);
			}
			
			TextView tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
			tvItemName.setText((String)mItems.get(position).get("StoreName"));

			TextView tvCatID = (TextView) convertView.findViewById(R.id.tvCatID);
			tvCatID.setText((String)mItems.get(position).get("StoreType"));
			
			ImageView ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
			dm.fetchDrawableOnThread((String)mItems.get(position).get("LogoPath"), ivItemImage);

			return convertView;
	    }
	    
	}
	
	/**
	 * Always measures itself at 320 by 480 pixels, whatever specs the parent passes in.
	 */
	public class XListView extends ListView {
	    public XListView(Context context) {
	        super(context);
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        setMeasuredDimension(320, 480);
	    }
	}
}
