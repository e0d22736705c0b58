/*
 * Lists the saved collection items of one category and opens the chosen one. onCreate reads catID
 * and sectionName from the intent, loads every matching row of the collection table into listItem
 * as maps keyed text, bannerPath, thumbPath and id, and shows them through MyAdapter. If no rows
 * match, it starts CollectionActivity and finishes. A tap passes the row's fields to
 * CollectionBannerActivity, splitting a comma-separated banner path into an image array.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabevan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionItemsActivity extends BaseMenuActivity {
	/**
	 * Shared by the adapter and the click listener; list position n is element n here.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	String catID = null;
	String sectionName = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.collectionitems);
		
		final HorizontalScrollView scrollView=(HorizontalScrollView)findViewById(R.id.hsvMenu);
		scrollView.post(new Runnable() {             
		    @Override
		    public void run() {                 
		        scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);     
		    }
		});
		
		final Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			catID = extras.getString("catID");
			sectionName = extras.getString("sectionName");
		}
		
		final ToggleButton menuCollection = (ToggleButton) findViewById(R.id.tbCollection);
		menuCollection.setBackgroundResource(R.drawable.file);
		
		TextView tvNavbarTitle = (TextView) findViewById(R.id.tvNavbarTitle);
		tvNavbarTitle.setText(sectionName);
		
		ImageView ivBg = (ImageView) findViewById(R.id.ivBg);
		ivBg.setImageResource(R.drawable.bg);
		// Alpha runs from 0 to 255, so 80 draws the background at roughly a third of full opacity.
		ivBg.setAlpha(80);
		
		listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		int matchCount = 0;
		SQLiteDatabase myDB = openOrCreateDatabase("Jusco", MODE_PRIVATE, null);
		// String.valueOf keeps the bound argument non-null even when catID was not supplied.
		Cursor cDBItems = myDB.rawQuery("select * from collection where cat_id = ?", new String[] { String.valueOf(catID) });
		// On an empty result the cursor ends up after the last row, so the loop below runs zero
		// times.
		cDBItems.moveToFirst();
		
		while(!cDBItems.isAfterLast())
		{
			map = new HashMap<String, Object>();
			// Columns are looked up by name for each row, and each map becomes one list entry in
			// query order.
			map.put("text", cDBItems.getString(cDBItems.getColumnIndex("name")));
			map.put("bannerPath", cDBItems.getString(cDBItems.getColumnIndex("banner_path")));
			map.put("thumbPath", cDBItems.getString(cDBItems.getColumnIndex("thumb_path")));
			map.put("id", cDBItems.getString(cDBItems.getColumnIndex("id")));
			listItem.add(map);
			
			matchCount ++;
			
			cDBItems.moveToNext();
		}
		
		cDBItems.close();
		myDB.close();
		
		// An empty category sends the user back to CollectionActivity. This happens, for example,
		// when CollectionBannerActivity deletes a category's last item and reopens this screen.
		if(matchCount == 0)
		{
			Intent intent = new Intent(CollectionItemsActivity.this, CollectionActivity.class);
			startActivity(intent);
			
			finish();
		}
		
		ListView list = (ListView) findViewById(R.id.lvCollection);
		MyAdapter adapter = new MyAdapter(this, listItem);
		
		list.setAdapter(adapter);
		list.setTextFilterEnabled(true);
		
		final Activity activity = this;
		// position indexes listItem directly, because the adapter shows listItem in the same
		// order.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(activity, CollectionBannerActivity.class);
				
				Bundle extras = new Bundle();
				
				String bannerPath = (String) listItem.get(position).get("bannerPath");
				extras.putString("bannerPath", bannerPath);
				extras.putString("title", (String) listItem.get(position).get("text"));
				extras.putString("id", (String) listItem.get(position).get("id"));
				extras.putString("catID", catID);
				extras.putString("sectionName", sectionName);
				
				try{
					// A comma marks several images: "a.jpg,b.jpg" becomes a two-element array,
					// which makes the banner screen use its pager. A path without a comma sends no
					// array, so the banner screen loads it in the WebView. A null banner_path
					// throws inside the try and also sends no array.
					if (bannerPath.contains(",")){
						String[] bannerImages = bannerPath.split(",");
						extras.putStringArray("bannerImages", bannerImages);
					}
				}catch(Exception e){
					Log.d("JUSCO", "No banner images");
				}
				
				
				intent.putExtras(extras);
				startActivity(intent);	
			}	
		});
	}
	
	public void onResume() {
		super.onResume();
		
		final ToggleButton menuCollection = (ToggleButton) findViewById(R.id.tbCollection);
		menuCollection.setBackgroundResource(R.drawable.file);	
	}
	
	/**
	 * Turns each map in the list into a row of R.layout.listitem. Item ids are simply positions.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater myInflater;
		private ArrayList<HashMap<String, Object>> mItems  = new ArrayList<HashMap<String, Object>>();
		private Context mContext;
		
		
		public MyAdapter(Context c, ArrayList<HashMap<String, Object>> items){
			myInflater = LayoutInflater.from(c);
			mContext = c;
			mItems = items;
		}
		
		public int getCount(){
			return mItems.size();
		}
		
		public Object getItem(int position){
			return mItems.get(position);
		}
		
		public long getItemId(int position){
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			View view = null;
			
			// A recycled row is reused when the list offers one, so only rows not yet created are
			// inflated.
			if(convertView != null)
			{
				view = convertView;
			} else {
				view = myInflater.inflate(R.layout.listitem, null);
			}
			
			TextView tvItemName = (TextView)view.findViewById(R.id.tvItemName);
			tvItemName.setText((String)mItems.get(position).get("text"));
			
			ImageView ivItemImage = (ImageView) view.findViewById(R.id.ivItemImage);
			dm.fetchDrawableOnThread((String)mItems.get(position).get("thumbPath"), ivItemImage);
			
			return view;
			
		}
	}
}
