/*
 * Stand-in for an outside barcode library's handler of e-mail results.
 */
package com.drabevan.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class EmailAddressResultHandler extends ResultHandler {
  public EmailAddressResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
