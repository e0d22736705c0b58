/*
 * Stand-in for an outside barcode library's handler of calendar results.
 */
package com.drabevan.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class CalendarResultHandler extends ResultHandler {
  public CalendarResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
