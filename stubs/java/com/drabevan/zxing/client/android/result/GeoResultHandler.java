/*
 * Stand-in for an outside barcode library's handler of geo results.
 */
package com.drabevan.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class GeoResultHandler extends ResultHandler {
  public GeoResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
