/*
 * Shows a store on a map page using the lat, long, storeName and address extras. The name becomes
 * the navbar title, the address fills tvStoreName, and the coordinates build an OpenStreetMap page
 * that a WebView loads with JavaScript on. Without extras, only the layout and the shop toggle
 * highlight are set.
 */
package com.drabevan.jusco;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabevan.R;

/**
 * Shows a store's position on a map page, titled with the store's name, above its address.
 */
public class ShopMapActivity extends BaseMenuActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopmap);

		ToggleButton tbShop = (ToggleButton) findViewById(R.id.tbShop);
		tbShop.setBackgroundResource(R.drawable.local);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String lat = extras.getString("lat");
			String lng = extras.getString("long");

			TextView tvNavbarTitle = (TextView) findViewById(R.id.tvNavbarTitle);
			tvNavbarTitle.setText(extras.getString("storeName"));

			TextView tvStoreName = (TextView) findViewById(R.id.tvStoreName);
			tvStoreName.setText(extras.getString("address"));

			WebView mapView = (WebView) findViewById(R.id.map_view);
			mapView.getSettings().setJavaScriptEnabled(true);
			// The coordinates are used twice: mlat and mlon place the marker, and the map fragment
			// centres the view on the same point at zoom 17.
			mapView.loadUrl("https://www.openstreetmap.org/?mlat=" + lat + "&mlon=" + lng + "#map=17/" + lat + "/" + lng);
		}
	}
}
