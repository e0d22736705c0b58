/*
 * Help screen in the shared menu layout. It marks the help tab, dims its background and, when the
 * help text is tapped, starts a QR-only scan in CaptureActivity.
 */
package com.drabevan.jusco;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabevan.R;
import com.drabevan.zxing.client.android.CaptureActivity;

public class HelpActivity extends BaseMenuActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help);
		
		final ToggleButton menuHelp = (ToggleButton) findViewById(R.id.tbHelp);
		menuHelp.setBackgroundResource(R.drawable.qr_in);
		
		final HorizontalScrollView scrollView=(HorizontalScrollView)findViewById(R.id.hsvMenu);
		scrollView.post(new Runnable() {             
		    @Override
		    public void run() {                 
		        scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);     
		    }
		});
		
		TextView tvNavbarTitle = (TextView) findViewById(R.id.tvNavbarTitle);
		tvNavbarTitle.setText(R.string.title_help);
		
		ImageView ivBg = (ImageView) findViewById(R.id.ivBg);
		// Alpha runs from 0 to 255, so 100 leaves the background at about 40 percent opacity.
		ivBg.setAlpha(100);
	}
	public void onResume() {
		super.onResume();
		
		// Reapplied on resume so the tab keeps its marked background each time the screen returns.
		final ToggleButton menuHelp = (ToggleButton) findViewById(R.id.tbHelp);
		menuHelp.setBackgroundResource(R.drawable.qr_in);
	}
	
	public void tvHelp2DidPress(View view) {
		Intent intent = new Intent(HelpActivity.this, CaptureActivity.class);
		
		// SCAN_MODE restricts the scanner to QR codes. Request code 0 tags the result when it
		// comes back to this activity.
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(intent, 0);	
	}
}
