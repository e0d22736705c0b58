/*
 * Stand-in for an outside barcode library's handler of address results.
 */
package com.drabevan.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class AddressBookResultHandler extends ResultHandler {
  public AddressBookResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
