/*
 * Stand-in for an outside barcode library's handler of URI results.
 */
package com.drabevan.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class URIResultHandler extends ResultHandler {
  public URIResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
