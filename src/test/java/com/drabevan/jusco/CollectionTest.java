/*
 * Checks the collection screens end to end. Promotions saved from their banners show up as one
 * category. Its items open either a web banner or an image pager banner. Deleting from a banner
 * removes only that item and leads back to the category list. Items come from AppTest.promotion
 * and save, so row 0 is a web promotion and row 1 is a three-image pager.
 */
package com.drabevan.jusco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drabevan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CollectionTest extends AppTest {
	/**
	 * The saved promotions category as CollectionItemsActivity reads it; "0" is the cat_id that
	 * saving stores.
	 */
	private static final Intent PROMOTIONS = section("0", "推介");

	@Test
	public void savedCategoryListedAndOpensItsItems() throws Exception {
		Intent banner = promotion(0);
		// Counted before anything is saved: only the banner intent has been built so far, so the
		// list has no rows.
		assertEquals(0, rows(start(CollectionActivity.class, new Intent()), R.id.lvCollection));
		save(banner);
		// Reached through another screen's menu toggle, which starts the collection with no
		// extras.
		CollectionActivity collection = open(click(start(HelpActivity.class, new Intent()), R.id.tbCollection));
		assertEquals(string(R.string.title_collection), text(collection, R.id.tvNavbarTitle));
		assertEquals(1, rows(collection, R.id.lvCollection));
		Intent items = clickRow(collection, R.id.lvCollection, 0);
		assertEquals(CollectionItemsActivity.class.getName(), items.getComponent().getClassName());
		assertEquals("0", items.getStringExtra("catID"));
		assertEquals(string(R.string.title_promotion), items.getStringExtra("sectionName"));
	}

	@Test
	public void itemsOpenWebOrPagerBanner() {
		save(promotion(0));
		save(promotion(1));
		CollectionItemsActivity items = start(CollectionItemsActivity.class, PROMOTIONS);
		assertEquals(2, rows(items, R.id.lvCollection));
		Intent web = clickRow(items, R.id.lvCollection, 0);
		assertEquals(CollectionBannerActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("冬日家品展", web.getStringExtra("title"));
		assertNull(web.getStringArrayExtra("bannerImages"));
		// The pager promotion's three image addresses survive the trip through the database and
		// back into the banner intent.
		assertEquals(3, clickRow(items, R.id.lvCollection, 1).getStringArrayExtra("bannerImages").length);
	}

	@Test
	public void deleteRemovesItemAndReopensTheList() throws Exception {
		save(promotion(0));
		CollectionBannerActivity banner = open(clickRow(start(CollectionItemsActivity.class, PROMOTIONS), R.id.lvCollection, 0));
		assertEquals("http://www.mall-portal.example/promo/101.html", shadowOf(banner.webview).getLastLoadedUrl());
		// Delete finishes the banner and starts the item list again. That list is now empty, so it
		// finishes and moves on to the category list.
		CollectionItemsActivity items = open(click(banner, R.id.tbDelete));
		assertTrue(banner.isFinishing());
		assertEquals(0, count("select * from collection"));
		assertTrue(items.isFinishing());
		assertEquals(CollectionActivity.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newIntentShowsAndDeletesItsOwnItem() {
		save(promotion(0));
		save(promotion(1));
		CollectionItemsActivity items = start(CollectionItemsActivity.class, PROMOTIONS);
		ActivityController<CollectionBannerActivity> banner = Robolectric.buildActivity(CollectionBannerActivity.class,
				clickRow(items, R.id.lvCollection, 0)).setup();
		// The live banner gets the second item's intent. The page counter and delete must follow
		// the new item, not the one the banner was created with.
		banner.pause().newIntent(clickRow(items, R.id.lvCollection, 1)).resume();
		assertEquals("1/3", banner.get().tvPage.getText().toString());
		click(banner.get(), R.id.tbDelete);
		assertEquals(0, count("select * from collection where item_id = ?", "102"));
		assertEquals(1, count("select * from collection where item_id = ?", "101"));
	}

	@Test
	public void savedPagerBannerShowsItsPages() {
		save(promotion(1));
		CollectionBannerActivity banner = start(CollectionBannerActivity.class,
				clickRow(start(CollectionItemsActivity.class, PROMOTIONS), R.id.lvCollection, 0));
		assertEquals("1/3", banner.tvPage.getText().toString());
		assertEquals(3, banner.viewPager.getAdapter().getCount());
	}
}
