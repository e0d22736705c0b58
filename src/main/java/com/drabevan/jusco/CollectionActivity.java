/*
 * Lists the saved collection categories. It opens the app's private "Jusco" database and reads the
 * distinct cat_id values of the collection table. Each recognised value becomes a row map with
 * catID and sectionName, and a SimpleAdapter binds these maps to the list. A tap passes the tapped
 * row's two values on to CollectionItemsActivity. The collection toggle's highlight is set at
 * creation and set again on every resume.
 */
package com.drabevan.jusco;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabevan.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the categories of the local collection that hold saved items. Tapping a row opens that
 * category's items.
 */
public class CollectionActivity extends BaseMenuActivity {
	/**
	 * Shared by the adapter and the click listener: a list position indexes straight into it, so
	 * its order must stay the adapter's order.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);

		ToggleButton menuCollection = (ToggleButton) findViewById(R.id.tbCollection);
		menuCollection.setBackgroundResource(R.drawable.file);

		TextView tvNavbarTitle = (TextView) findViewById(R.id.tvNavbarTitle);
		tvNavbarTitle.setText(R.string.title_collection);

		ImageView ivBg = (ImageView) findViewById(R.id.ivBg);
		ivBg.setImageResource(R.drawable.bg);

		listItem = new ArrayList<HashMap<String, Object>>();
		// The database is opened for this one read and closed once the rows are copied into maps,
		// so the list holds no cursor.
		SQLiteDatabase myDB = openOrCreateDatabase("Jusco", MODE_PRIVATE, null);
		// distinct yields one row per category however many items are saved in it; with nothing
		// saved the list is empty.
		Cursor cursor = myDB.rawQuery("select distinct cat_id from collection", null);
		while (cursor.moveToNext()) {
			// the promotion banners, saved under cat_id 0, are the only category
			if (cursor.getString(0).equals("0")) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("catID", "0");
				map.put("sectionName", getString(R.string.title_promotion));
				listItem.add(map);
			}
		}
		cursor.close();
		myDB.close();

		ListView list = (ListView) findViewById(R.id.lvCollection);
		// Only sectionName is shown, in tvItemName; catID stays in the map for the click handler.
		list.setAdapter(new SimpleAdapter(this, listItem, R.layout.listitem,
				new String[] { "sectionName" }, new int[] { R.id.tvItemName }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CollectionActivity.this, CollectionItemsActivity.class);
				Bundle extras = new Bundle();
				// Both values come from the map at the tapped position, not from the row view.
				extras.putString("catID", (String) listItem.get(position).get("catID"));
				extras.putString("sectionName", (String) listItem.get(position).get("sectionName"));
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs each time the screen comes back to the front, so the toggle shows as selected again.
	 */
	public void onResume() {
		super.onResume();

		ToggleButton menuCollection = (ToggleButton) findViewById(R.id.tbCollection);
		menuCollection.setBackgroundResource(R.drawable.file);
	}
}
