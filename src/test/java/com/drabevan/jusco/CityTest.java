/*
 * Checks JuscoCityActivity, the in-app web shop. It covers the page loaded from the home toggle,
 * the cart toggle and a url extra, and how the back, next and browser buttons act on the WebView
 * history. It also checks that the navbar title follows the page that just finished loading.
 */
package com.drabevan.jusco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.drabevan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CityTest extends AppTest {
	private static final String PRODUCT = "http://www.mall-portal.example/zh/product/42.html";
	private static final String LOGIN = "http://www.mall-portal.example/zh/member/login.html";

	/**
	 * Extras for a plain page load: isCart false and the given url.
	 */
	private static Intent page(String url) {
		return new Intent().putExtra("isCart", false).putExtra("url", url);
	}

	@Test
	public void webShopOpensHomeCartOrPageAndNavigates() throws Exception {
		JuscoCityActivity home = open(click(start(MainActivity.class, new Intent()), R.id.tbJuscoCity));
		assertEquals("http://www.mall-portal.example/zh/index.html", shadowOf(home.webview).getLastLoadedUrl());
		JuscoCityActivity cart = open(click(home, R.id.tbCart));
		assertEquals(LOGIN, shadowOf(cart.webview).getLastLoadedUrl());

		JuscoCityActivity city = start(JuscoCityActivity.class, page(PRODUCT));
		assertEquals(PRODUCT, shadowOf(city.webview).getLastLoadedUrl());
		// Robolectric's WebView keeps no history of its own, so two entries are pushed to give
		// back and next something to move between; the last one pushed is the current entry.
		shadowOf(city.webview).pushEntryToHistory(PRODUCT);
		shadowOf(city.webview).pushEntryToHistory(LOGIN);
		click(city, R.id.tbBack);
		assertEquals(PRODUCT, city.webview.getUrl());
		click(city, R.id.tbNext);
		assertEquals(LOGIN, city.webview.getUrl());

		click(city, R.id.tbBrowser);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frames(15);
		Intent browser = shadowOf(city).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(LOGIN, browser.getDataString());
	}

	@Test
	public void titleFollowsTheFinishedPage() {
		JuscoCityActivity city = start(JuscoCityActivity.class, page(""));
		WebViewClient client = shadowOf(city.webview).getWebViewClient();
		Object[][] pages = { { PRODUCT, R.string.title_product }, { LOGIN, R.string.title_cart },
				{ "http://www.mall-portal.example/Payment.aspx", R.string.title_payment },
				{ "http://www.mall-portal.example/zh/news.html", R.string.title_city } };
		for (Object[] page : pages) {
			// Each page goes through the started and finished callbacks, as a real load would, and
			// the title is read after each one; the last pair expects the general city title.
			client.onPageStarted(city.webview, (String) page[0], null);
			client.onPageFinished(city.webview, (String) page[0]);
			assertEquals(string((Integer) page[1]), text(city, R.id.tvNavbarTitle));
		}
	}
}
