/*
 * Stand-in for an outside barcode library's handler of Wi-Fi results.
 */
package com.drabevan.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class WifiResultHandler extends ResultHandler {
  public WifiResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
