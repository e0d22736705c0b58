/*
 * Stand-in for the scanner screen of an outside barcode library's Android part, which no registry
 * serves. It previews the camera, decodes each frame with zxing core and returns the text found.
 */
package com.drabevan.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import com.drabevan.R;
import com.drabevan.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class CaptureActivity extends Activity implements Camera.PreviewCallback {
  private final MultiFormatReader reader = new MultiFormatReader();
  private Camera camera;
  private TextView statusView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.capture);
    statusView = (TextView) findViewById(R.id.status_view);

    Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    if ("QR_CODE_MODE".equals(getIntent().getStringExtra("SCAN_MODE"))) {
      hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
    }
    reader.setHints(hints);
  }

  @Override
  protected void onResume() {
    super.onResume();
    camera = Camera.open();
    try {
      camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
    } catch (IOException e) {
      statusView.setText(e.toString());
    }
    camera.setPreviewCallback(this);
    camera.startPreview();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (camera != null) {
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Camera.Size size = camera.getParameters().getPreviewSize();
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
        data, size.width, size.height, 0, 0, size.width, size.height, false);
    Result rawResult;
    try {
      rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      return; // no code in this frame: the preview goes on
    } finally {
      reader.reset();
    }

    statusView.setText(ResultHandlerFactory.makeResultHandler(this, rawResult).getDisplayContents());
    setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", rawResult.getText()));
    finish();
  }
}
