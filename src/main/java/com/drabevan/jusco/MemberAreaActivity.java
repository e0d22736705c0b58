/*
 * Reuses the NewPromotionItemsActivity screen and, after its onResume, shows the member area tab
 * with the member_card background and the promotion tab with promotion_over.
 */
package com.drabevan.jusco;

import android.widget.ToggleButton;

import com.drabevan.R;

public class MemberAreaActivity extends NewPromotionItemsActivity {
	@Override
	public void onResume() {
	    super.onResume(); 

        ToggleButton tb = (ToggleButton) findViewById(R.id.tbMemberArea);
        tb.setBackgroundResource(R.drawable.member_card);

        tb = (ToggleButton) findViewById(R.id.tbPromotion);
        tb.setBackgroundResource(R.drawable.promotion_over);
	}
}
