/*
 * Stand-in for the Facebook sign-in and posting service, which is not rebuilt here. The session's
 * token and expiry are kept for real; signing in opens a local session and posting sends nothing.
 */
package com.drabevan.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
  private final String appId;
  private String accessToken = null;
  private long accessExpires = 0;

  public Facebook(String appId) {
    this.appId = appId;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String token) {
    accessToken = token;
  }

  public long getAccessExpires() {
    return accessExpires;
  }

  public void setAccessExpires(long time) {
    accessExpires = time;
  }

  /** A session holds a token whose expiry is 0 (none) or still ahead. */
  public boolean isSessionValid() {
    return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
  }

  /** No sign-in service can be asked here: a local session is opened for this app. */
  public void authorize(Activity activity, String[] permissions, DialogListener listener) {
    setAccessToken("local-" + appId);
    setAccessExpires(0);
    listener.onComplete(new Bundle());
  }

  /** Sends nothing anywhere; the post id is made from what was asked to be posted. */
  public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
    String post = parameters.getString("name") + parameters.getString("link") + parameters.getString("picture");
    Bundle values = new Bundle();
    values.putString("post_id", action + "_" + Integer.toHexString(post.hashCode()));
    listener.onComplete(values);
  }

  /** No sign-in activity is ever started, so no answer is pending. */
  public void authorizeCallback(int requestCode, int resultCode, Intent data) {
  }

  public interface DialogListener {
    void onComplete(Bundle values);

    void onFacebookError(FacebookError e);

    void onError(DialogError e);

    void onCancel();
  }
}
