package com.drabevan.jusco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.R;

import java.time.Duration;

import org.junit.Test;

public class ShopTest extends AppTest {
	/** The details intent of the first store of the first type, as the store list builds it. */
	private static Intent store() {
		return clickRow(start(ShopItemsActivity.class, new Intent().putExtra("storeID", "1").putExtra("storeName", "百貨公司")),
				R.id.lvShops, 0);
	}

	@Test
	public void shopTypesOpenTheirStores() throws Exception {
		ShopActivity shop = open(click(start(MainActivity.class, new Intent()), R.id.tbShop));
		assertEquals(2, rows(shop, R.id.lvShops));
		Intent stores = clickRow(shop, R.id.lvShops, 1);
		assertEquals(ShopItemsActivity.class.getName(), stores.getComponent().getClassName());
		assertEquals("2", stores.getStringExtra("storeID"));
		assertEquals("超級市場", stores.getStringExtra("storeName"));
	}

	@Test
	public void storeListOpensStoreDetails() throws Exception {
		ShopItemsActivity stores = offMainThread(() -> start(ShopItemsActivity.class, new Intent().putExtra("storeID", "1").putExtra("storeName", "百貨公司")));
		ListView list = list(stores, R.id.lvShops);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("黃埔百貨", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvItemName)).getText());
		Intent details = clickRow(stores, R.id.lvShops, 1);
		assertEquals(ShopBannerActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("22.3050, 114.1890", details.getStringExtra("latLong"));
		assertEquals("23456789", details.getStringExtra("phone"));
		click(stores, R.id.tbBack);
		assertTrue(stores.isFinishing());
	}

	@Test
	public void storeDetailsOpenMapCallAndImage() {
		ShopBannerActivity details = start(ShopBannerActivity.class, store());
		assertEquals("鰂魚涌", text(details, R.id.tvStoreName));
		assertEquals(4, rows(details, R.id.lvShops));
		Intent map = clickRow(details, R.id.lvShops, 0);
		assertEquals(ShopMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("22.2845", map.getStringExtra("lat"));
		assertEquals("114.2160", map.getStringExtra("long"));
		Intent call = clickRow(details, R.id.lvShops, 2);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:21234567", call.getDataString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(details.webview).getLastLoadDataWithBaseURL().data.contains("http://api.shop.example/images/s11_store.png"));
	}

	@Test
	public void mapShowsTheStorePosition() throws Exception {
		ShopMapActivity map = open(clickRow(start(ShopBannerActivity.class, store()), R.id.lvShops, 0));
		assertEquals("百貨公司", text(map, R.id.tvNavbarTitle));
		assertEquals("康山道2號康怡廣場", text(map, R.id.tvStoreName));
		assertTrue(shadowOf((WebView) map.findViewById(R.id.map_view)).getLastLoadedUrl().contains("22.2845/114.2160"));
	}
}
