/*
 * Checks the home screen's first-launch work and the state it keeps in the AppSettings
 * preferences. This covers the isLaunched flag, the empty collection table, the scenery animations
 * and the balloon swap. It also covers the popup shown on the first three launches and its tick
 * box, which disables the popup for good only if it is ticked at close. Finally it checks which
 * screen and extras each home toggle starts.
 */
package com.drabevan.jusco;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.drabevan.R;

import org.junit.Test;

public class HomeTest extends AppTest {
	private static SharedPreferences prefs(MainActivity main) {
		// Mode 0 is private mode, the same preferences file the assertions below expect the home
		// screen to write.
		return main.getSharedPreferences("AppSettings", 0);
	}

	@Test
	public void firstLaunchCreatesCollectionAndAnimatesScenery() {
		MainActivity main = start(MainActivity.class, new Intent());
		assertTrue(prefs(main).getBoolean("isLaunched", false));
		// Zero rows, with no error, shows the table exists after the first launch.
		assertEquals(0, count("select * from collection"));
		for (int id : new int[] { R.id.ibBallon, R.id.ivCar, R.id.ivTruck, R.id.ivCloud1, R.id.ivCloud2, R.id.ivCloud3 }) {
			assertNotNull(main.findViewById(id).getAnimation());
		}
	}

	@Test
	public void oneBalloonShowsInEachPhase() {
		MainActivity main = start(MainActivity.class, new Intent());
		View ballon = main.findViewById(R.id.ibBallon), ballonUp = main.findViewById(R.id.ibBallonUp);
		assertEquals(View.VISIBLE, ballon.getVisibility());
		assertEquals(View.INVISIBLE, ballonUp.getVisibility());
		// 900 frames of 15 ms move the clock 13.5 s, by which time the rising balloon is expected
		// to have replaced the first.
		frames(13500);
		assertEquals(View.INVISIBLE, ballon.getVisibility());
		assertEquals(View.VISIBLE, ballonUp.getVisibility());
	}

	@Test
	public void popupShowsOnTheFirstThreeLaunches() {
		// Each start counts as a new launch against the same preferences: launches 1 to 3 show the
		// popup and countPopup stops at 3, so launch 4 shows none.
		for (int launch = 1; launch <= 4; launch++) {
			MainActivity main = start(MainActivity.class, new Intent());
			assertEquals(launch <= 3 ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.rlPopup).getVisibility());
			assertEquals(Math.min(launch, 3), prefs(main).getInt("countPopup", 0));
		}
	}

	@Test
	public void closingTickedPopupDisablesIt() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.ibPopupTick);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ibPopupTickOn).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ibPopupTick).getVisibility());
		// Ticking and then unticking leaves the box clear, so this close must not set
		// disablePopup.
		click(main, R.id.ibPopupTickOn);
		click(main, R.id.ibPopupClose);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.rlPopup).getVisibility());
		assertEquals("N", prefs(main).getString("disablePopup", "N"));

		main = start(MainActivity.class, new Intent());
		click(main, R.id.ibPopupTick);
		click(main, R.id.ibPopupClose);
		assertEquals("Y", prefs(main).getString("disablePopup", "N"));
		main = start(MainActivity.class, new Intent());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.rlPopup).getVisibility());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		MainActivity main = start(MainActivity.class, new Intent());
		Intent promotion = click(main, R.id.tbPromotion);
		assertEquals(NewPromotionItemsActivity.class.getName(), promotion.getComponent().getClassName());
		assertEquals("1", promotion.getStringExtra("catID"));
		Intent member = click(main, R.id.tbMemberArea);
		assertEquals(MemberAreaActivity.class.getName(), member.getComponent().getClassName());
		assertEquals("4", member.getStringExtra("catID"));
		assertEquals(ShopActivity.class.getName(), click(main, R.id.tbShop).getComponent().getClassName());
		assertEquals(CollectionActivity.class.getName(), click(main, R.id.tbCollection).getComponent().getClassName());
		Intent city = click(main, R.id.tbJuscoCity);
		assertEquals(JuscoCityActivity.class.getName(), city.getComponent().getClassName());
		assertEquals("", city.getStringExtra("url"));
		// The home QR toggle opens the scanner directly, unlike the bottom menu's tbQR, which
		// opens QRActivity.
		assertEquals("com.drabevan.zxing.client.android.CaptureActivity", click(main, R.id.tbQR).getComponent().getClassName());
	}
}
