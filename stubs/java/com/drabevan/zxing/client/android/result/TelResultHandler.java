/*
 * Stand-in for an outside barcode library's handler of telephone results.
 */
package com.drabevan.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class TelResultHandler extends ResultHandler {
  public TelResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
