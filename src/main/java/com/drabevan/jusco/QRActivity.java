/*
 * Sets up the QR screen on the shared menu base: it inflates the qr layout, gives the tbQR toggle
 * its qr background and sets the navigation bar title.
 */
package com.drabevan.jusco;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabevan.R;

public class QRActivity extends BaseMenuActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr);
		
		ToggleButton tbQR = (ToggleButton) findViewById(R.id.tbQR);
		tbQR.setBackgroundResource(R.drawable.qr);
		
		TextView tvNavbarTitle = (TextView) findViewById(R.id.tvNavbarTitle);
		tvNavbarTitle.setText(R.string.title_qr);
	}
}
