/*
 * Checks the QR scan path. The scanner screen decodes a preview frame built here from a generated
 * code and finishes with the decoded text as its result. The screen that asked for the scan then
 * opens that text in the web shop. The help screen starts a scan in QR mode and handles its answer
 * the same way. The result handler factory's choice of handler by parsed content is checked as
 * well.
 */
package com.drabevan.jusco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.drabevan.R;
import com.drabevan.zxing.client.android.CaptureActivity;
import com.drabevan.zxing.client.android.result.ResultHandlerFactory;
import com.drabevan.zxing.client.android.result.TelResultHandler;
import com.drabevan.zxing.client.android.result.TextResultHandler;
import com.drabevan.zxing.client.android.result.URIResultHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ScanTest extends AppTest {
	private static final String URL = "http://www.mall-portal.example/product/42";

	/** A camera preview frame (NV21) showing the QR code of text. */
	private static byte[] frame(String text, Camera.Size size) throws Exception {
		// A square code with the preview height as its side, so it fits inside any frame at least
		// as wide as it is tall.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// NV21 holds a full-size luminance plane followed by chroma at a quarter size per
		// component, hence width*height*3/2 bytes; for example, 640x480 gives 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 255 everywhere makes every pixel of the luminance plane white.
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Row y of the luminance plane starts at y*width; each dark module of the code
				// becomes 0.
				if (code.get(x, y)) frame[y * size.width + x] = 0;
			}
		}
		return frame;
	}

	@Test
	public void qrCodeScannedFromHomeOpensWebShop() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		Intent scan = click(main, R.id.tbQR);
		CaptureActivity capture = start(CaptureActivity.class, scan);
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A blank frame holds no code, so the scanner must keep running.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(URL, size));
		assertTrue(capture.isFinishing());
		assertEquals(URL, text(capture, R.id.status_view));
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// The scanner's own result intent is fed back to the home screen as the answer to scan,
		// which must open the web shop at the decoded text.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		JuscoCityActivity city = open(shadowOf(main).getNextStartedActivity());
		assertEquals(URL, shadowOf(city.webview).getLastLoadedUrl());

		// A cancelled answer must start nothing.
		shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void helpScanOpensWebShop() {
		HelpActivity help = start(HelpActivity.class, new Intent());
		assertEquals(string(R.string.title_help), text(help, R.id.tvNavbarTitle));
		Intent scan = click(help, R.id.tvHelp2);
		assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));
		// The answer is built by hand here, with the decoded text under SCAN_RESULT, the key the
		// menu screens read.
		shadowOf(help).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", URL));
		Intent city = shadowOf(help).getNextStartedActivity();
		assertEquals(JuscoCityActivity.class.getName(), city.getComponent().getClassName());
		assertEquals(URL, city.getStringExtra("url"));
	}

	@Test
	public void handlerFitsTheParsedType() {
		assertTrue(handler(URL) instanceof URIResultHandler);
		assertTrue(handler("tel:21234567") instanceof TelResultHandler);
		assertTrue(handler("本週推介") instanceof TextResultHandler);
	}

	private static Object handler(String text) {
		// Only the text and format are given; the activity is null, so making the handler must
		// work without one.
		return ResultHandlerFactory.makeResultHandler(null, new Result(text, null, null, BarcodeFormat.QR_CODE));
	}
}
