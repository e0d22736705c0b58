/*
 * Checks the promotion screens against the stub server. It covers the section list and what its
 * rows pass on, and a section's items with the banner intent each one builds. It also covers the
 * member area list, the web and pager banner layouts, saving to the collection and the share
 * dialog. Lastly it checks lists that stay empty for a bad category or without a network. Item row
 * 0 is a web promotion and row 1 a three-image pager.
 */
package com.drabevan.jusco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.drabevan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class PromotionTest extends AppTest {
	/**
	 * Prefix of the pager promotion's image addresses; the numbered suffixes start at 1.
	 */
	private static final String BANNER = "http://app.shop.example/banner/p102_";

	@Test
	public void sectionsListedAndOpenTheirItems() throws Exception {
		// Opened inside offMainThread, so the section list has to be loaded away from the main
		// thread.
		NewPromotionActivity sections = offMainThread(() -> open(click(start(HelpActivity.class, new Intent()), R.id.tbPromotion)));
		assertEquals(3, rows(sections, R.id.lvPromotions));
		// Row 2 is the member section, which carries catID "4", the same as the member toggle.
		Intent items = clickRow(sections, R.id.lvPromotions, 2);
		assertEquals(NewPromotionItemsActivity.class.getName(), items.getComponent().getClassName());
		assertEquals("4", items.getStringExtra("catID"));
		assertEquals("會員專區", items.getStringExtra("sectionName"));
	}

	@Test
	public void itemsOfASectionOpenTheirBanner() {
		NewPromotionItemsActivity items = start(NewPromotionItemsActivity.class, section("1", "本週推介"));
		assertEquals("本週推介", text(items, R.id.tvNavbarTitle));
		assertEquals(2, rows(items, R.id.lvPromotions));
		Intent banner = clickRow(items, R.id.lvPromotions, 1);
		assertEquals(NewPromotionBannerActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("102", banner.getStringExtra("promotionID"));
		assertArrayEquals(new String[] { BANNER + "1.jpg", BANNER + "2.jpg", BANNER + "3.jpg" },
				banner.getStringArrayExtra("bannerImages"));
		// A web promotion's intent carries no image array.
		assertNull(clickRow(items, R.id.lvPromotions, 0).getStringArrayExtra("bannerImages"));
	}

	@Test
	public void memberAreaListsItsSectionMarked() throws Exception {
		MemberAreaActivity member = open(click(start(MainActivity.class, new Intent()), R.id.tbMemberArea));
		assertEquals(2, rows(member, R.id.lvPromotions));
		// Matching ConstantState shows the member toggle wears its selected background.
		assertEquals(member.getResources().getDrawable(R.drawable.member_card).getConstantState(),
				member.findViewById(R.id.tbMemberArea).getBackground().getConstantState());
		NewPromotionBannerActivity banner = open(clickRow(member, R.id.lvPromotions, 0));
		// A banner opened from the member area takes the member area title.
		assertEquals(string(R.string.title_member_area), text(banner, R.id.tvNavbarTitle));
	}

	@Test
	public void bannerShowsWebPageOrImagePager() {
		NewPromotionBannerActivity web = start(NewPromotionBannerActivity.class, promotion(0));
		assertEquals("http://www.mall-portal.example/promo/101.html", shadowOf(web.webview).getLastLoadedUrl());
		assertEquals(View.GONE, web.viewPager.getVisibility());

		NewPromotionBannerActivity pager = start(NewPromotionBannerActivity.class, promotion(1));
		assertEquals(View.VISIBLE, pager.viewPager.getVisibility());
		// The counter reads the one-based current page over the total; the right arrow hides on
		// the last page and the left arrow shows once past the first.
		assertEquals("1/3", pager.tvPage.getText().toString());
		assertEquals(View.VISIBLE, pager.ivPageRight.getVisibility());
		pager.viewPager.setCurrentItem(2);
		assertEquals("3/3", pager.tvPage.getText().toString());
		assertEquals(View.GONE, pager.ivPageRight.getVisibility());
		assertEquals(View.VISIBLE, pager.ivPageLeft.getVisibility());
	}

	@Test
	public void savedPromotionIsStoredAndHidesSave() {
		Intent intent = promotion(1);
		NewPromotionBannerActivity banner = start(NewPromotionBannerActivity.class, intent);
		assertEquals(View.VISIBLE, banner.findViewById(R.id.tbSave).getVisibility());
		click(banner, R.id.tbSave);
		assertEquals(View.INVISIBLE, banner.findViewById(R.id.tbSave).getVisibility());
		// Stored under cat_id "0" even though it came from section "1", with the image addresses
		// joined by commas in page order.
		assertEquals(1, count("select * from collection where item_id = ? and cat_id = ? and banner_path = ?",
				"102", "0", BANNER + "1.jpg," + BANNER + "2.jpg," + BANNER + "3.jpg"));
		// A fresh banner for the same promotion still hides save, so the check reads the stored
		// collection rather than the screen's own state.
		banner = start(NewPromotionBannerActivity.class, intent);
		assertEquals(View.INVISIBLE, banner.findViewById(R.id.tbSave).getVisibility());
	}

	@Test
	public void shareSendsTextOrPostsToFacebook() {
		NewPromotionBannerActivity banner = start(NewPromotionBannerActivity.class, promotion(0));
		click(banner, R.id.tbFunction);
		// Item 0 of the share dialog sends text with the title and page address; item 1 posts to
		// Facebook, stores an access token and finishes the banner.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent send = shadowOf(banner).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("冬日家品展: http://www.mall-portal.example/promo/101.html"));

		click(banner, R.id.tbFunction);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("Message posted to your facebook wall!", ShadowToast.getTextOfLatestToast());
		assertNotNull(banner.getSharedPreferences("facebook-credentials", 0).getString("access_token", null));
		assertTrue(banner.isFinishing());
	}

	@Test
	public void listsStayEmptyOnErrorCodeOrWithoutNetwork() {
		// An empty catID gets an error answer from the stub server, and the list stays without
		// rows rather than failing.
		assertEquals(0, rows(start(NewPromotionItemsActivity.class, section("", "")), R.id.lvPromotions));
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected mobile network, and then no active network at all, must each leave the
		// lists empty.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, rows(start(NewPromotionItemsActivity.class, section("1", "")), R.id.lvPromotions));
		shadowOf(network).setActiveNetworkInfo(null);
		assertEquals(0, rows(start(NewPromotionActivity.class, new Intent()), R.id.lvPromotions));
	}
}
