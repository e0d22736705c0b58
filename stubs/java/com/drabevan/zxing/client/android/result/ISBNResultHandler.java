/*
 * Stand-in for an outside barcode library's handler of ISBN results.
 */
package com.drabevan.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public final class ISBNResultHandler extends ResultHandler {
  public ISBNResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result);
  }
}
