/*
 * Loads images by URL into ImageViews through an in-memory cache. A hit is set at once on the
 * calling thread. A miss starts a thread that downloads through ConnectionHelper, decodes a
 * Drawable, stores it and posts it to the main looper. The map is synchronized because worker
 * threads write to it while the main thread reads it.
 */
package com.drabevan.jusco;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the list rows' images off the main thread and keeps each one for the next row with the
 * same URL.
 */
public class DrawableManager {
	private final Map<String, Drawable> drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
		// Two rows that ask for the same uncached URL before either download ends both fetch it;
		// the later put replaces the earlier drawable.
		Drawable drawable = drawableMap.get(urlString);
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
			return;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = ConnectionHelper.OpenHttpConnection(urlString);
					final Drawable fetched = Drawable.createFromStream(in, urlString);
					in.close();
					// A stream that does not decode leaves the URL uncached, so the next request
					// for it downloads again.
					if (fetched == null)
						return;
					drawableMap.put(urlString, fetched);
					// views are only touched on the main thread
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageDrawable(fetched);
						}
					});
				} catch (Exception e) {
					// the row keeps no image
				}
			}
		}.start();
	}
}
