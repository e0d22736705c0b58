/*
 * Routes the bottom menu toggles to their screens and sets up what the screens built on it share.
 * menuButtonDidPress maps the pressed view's id to a target screen and the extras that screen
 * reads, then starts it. onCreate configures the process-wide image loader the first time any such
 * screen is created. onActivityResult turns a successful scan answer into a web shop page.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drabevan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of every screen but the home screen: the bottom menu of the frame layout, the row image
 * fetcher and the answer of the QR scanner.
 */
public class BaseMenuActivity extends Activity {
	// fetches and keeps the list rows' images
	public DrawableManager dm = new DrawableManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// the banner pagers display their images through the image loader, set up once
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	// bottom menu handler
	public void menuButtonDidPress(View view) {
		Intent intent;
		// Only the cases that need extras fill this bundle; the others still attach it, empty.
		Bundle extras = new Bundle();

		switch (view.getId()) {
			case R.id.tbHome:
				intent = new Intent(this, MainActivity.class);
				break;
			case R.id.tbPromotion:
				intent = new Intent(this, NewPromotionActivity.class);
				break;
			case R.id.tbQR:
				intent = new Intent(this, QRActivity.class);
				break;
			case R.id.tbMemberArea:
				intent = new Intent(this, MemberAreaActivity.class);
				// The member area always opens with the fixed catID "4" and its title string as
				// the section name.
				extras.putString("catID", "4");
				extras.putString("sectionName", getString(R.string.title_member_area));
				break;
			case R.id.tbCart:
				intent = new Intent(this, JuscoCityActivity.class);
				// The cart and city toggles open the same screen; the isCart flag is what tells it
				// which page to show.
				extras.putBoolean("isCart", true);
				break;
			case R.id.tbCity:
				intent = new Intent(this, JuscoCityActivity.class);
				extras.putBoolean("isCart", false);
				extras.putString("url", "");
				break;
			case R.id.tbShop:
				intent = new Intent(this, ShopActivity.class);
				break;
			case R.id.tbCollection:
				// started without REORDER_TO_FRONT, as the home screen starts it
				startActivity(new Intent(this, CollectionActivity.class));
				return;
			case R.id.tbHelp:
				intent = new Intent(this, HelpActivity.class);
				break;
			// Views with any other id start nothing; intent stays unassigned only on paths that
			// return before it is used.
			default:
				return;
		}

		// REORDER_TO_FRONT brings an existing instance of the target to the top of the task
		// instead of stacking a new one, so moving between tabs does not grow the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtras(extras);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// a scan started with request code 0 opens its text in the web shop, as on the home screen
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Intent newIntent = new Intent(this, JuscoCityActivity.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle extras = new Bundle();
			extras.putBoolean("isCart", false);
			extras.putString("url", intent.getStringExtra("SCAN_RESULT"));
			newIntent.putExtras(extras);
			startActivity(newIntent);
		}
	}
}
