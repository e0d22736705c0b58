/*
 * Checks the shared bottom menu from a screen other than home, including the extras some toggles
 * add. It also checks the QR screen's title and toggle highlight. Last, it checks that
 * DrawableManager fetches a row image off the main thread once and hands the cached drawable to a
 * later row.
 */
package com.drabevan.jusco;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.drabevan.R;

import org.junit.Test;

public class MenuTest extends AppTest {
	@Test
	public void bottomMenuOpensEachScreen() {
		HelpActivity help = start(HelpActivity.class, new Intent());
		Object[][] toggles = { { R.id.tbHome, MainActivity.class }, { R.id.tbPromotion, NewPromotionActivity.class },
				{ R.id.tbQR, QRActivity.class }, { R.id.tbMemberArea, MemberAreaActivity.class },
				{ R.id.tbCart, JuscoCityActivity.class }, { R.id.tbShop, ShopActivity.class },
				{ R.id.tbCity, JuscoCityActivity.class }, { R.id.tbCollection, CollectionActivity.class },
				{ R.id.tbHelp, HelpActivity.class } };
		// All toggles are clicked on one help screen; click consumes each started intent in turn,
		// so every intent read belongs to the toggle just clicked.
		for (Object[] toggle : toggles) {
			Intent intent = click(help, (Integer) toggle[0]);
			assertEquals(((Class<?>) toggle[1]).getName(), intent.getComponent().getClassName());
			if (toggle[0].equals(R.id.tbMemberArea)) {
				assertEquals("4", intent.getStringExtra("catID"));
				assertEquals(string(R.string.title_member_area), intent.getStringExtra("sectionName"));
			}
			if (toggle[0].equals(R.id.tbCart)) assertTrue(intent.getBooleanExtra("isCart", false));
			if (toggle[0].equals(R.id.tbCity)) assertEquals("", intent.getStringExtra("url"));
		}
	}

	@Test
	public void qrScreenMarksItsToggle() throws Exception {
		QRActivity qr = open(click(start(HelpActivity.class, new Intent()), R.id.tbQR));
		assertEquals(string(R.string.title_qr), text(qr, R.id.tvNavbarTitle));
		// Drawables loaded from the same resource share a ConstantState, which is how the toggle's
		// background is matched to R.drawable.qr.
		assertEquals(qr.getResources().getDrawable(R.drawable.qr).getConstantState(),
				qr.findViewById(R.id.tbQR).getBackground().getConstantState());
	}

	@Test
	public void rowImageFetchedOnceAndKept() throws Exception {
		ShopActivity shop = start(ShopActivity.class, new Intent());
		ListView list = list(shop, R.id.lvShops);
		// A row built with no recycled view asks the manager for its image; the second such row
		// can get the identical drawable only from the manager's cache.
		ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.ivItemImage);
		// Up to 100 rounds of 50 ms real time for the download thread, plus one frame for its
		// posted set, about 5 s at most.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			Thread.sleep(50);
			frames(15);
		}
		assertNotNull(image.getDrawable());
		ImageView again = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.ivItemImage);
		assertSame(image.getDrawable(), again.getDrawable());
	}
}
