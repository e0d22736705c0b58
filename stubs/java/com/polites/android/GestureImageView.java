/*
 * Stand-in for an outside zoomable image view, which no registry serves: a plain ImageView.
 */
package com.polites.android;

import android.content.Context;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
  public GestureImageView(Context context) {
    super(context);
  }
}
