/*
 * Stand-in for the result handler base of an outside barcode library's Android part, which no
 * registry serves: it holds the scanning activity and the parsed result.
 */
package com.drabevan.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public abstract class ResultHandler {
  private final Activity activity;
  private final ParsedResult result;

  ResultHandler(Activity activity, ParsedResult result) {
    this.activity = activity;
    this.result = result;
  }

  public CharSequence getDisplayContents() {
    return result.getDisplayResult();
  }
}
