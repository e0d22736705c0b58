/*
 * Stand-in for an outside barcode library's handler of SMS results.
 */
package com.drabevan.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class SMSResultHandler extends ResultHandler {
  public SMSResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
