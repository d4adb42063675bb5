/*
 * The cache is static and shared by every instance; each instance brings only its owner's handler.
 * A cache hit is shown at once on the calling thread. A miss starts one worker thread per call
 * that downloads, decodes and caches the picture, then posts the view update through the handler.
 * Two calls for the same uncached URL each download it.
 */
package com.obvizo.tingshumi.fantasy.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the picture whose URL is the view's tag off the UI thread, showing the default meanwhile.
 * Pictures are cached by URL for the whole process. The handler only gets posted runnables: its
 * messages mean something else to its owner.
 */
public class AsynImageLoader
{
	/**
	 * Soft references let the collector reclaim pictures under memory pressure, after which the
	 * URL is fetched again. The map is synchronized because workers write to it while the UI
	 * thread reads.
	 */
	private static Map<String, SoftReference<Bitmap>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private Handler handler;

	public AsynImageLoader(Handler handler, Context context)
	{
		this.handler = handler;
	}

	public void loadBitmap(final ImageView imageView, Bitmap defaultBitmap)
	{
		// The default goes in first, so a recycled view never keeps its previous picture while
		// loading.
		imageView.setImageBitmap(defaultBitmap);
		final String url = (String) imageView.getTag();
		if (url == null || url.equals(""))
		{
			return;
		}
		SoftReference<Bitmap> ref = imageCache.get(url);
		if (ref != null && ref.get() != null)
		{
			imageView.setImageBitmap(ref.get());
			return;
		}
		new Thread()
		{
			public void run()
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					InputStream is = conn.getInputStream();
					final Bitmap bmp = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
					// Data that cannot be decoded caches nothing and leaves the default shown.
					if (bmp == null)
					{
						return;
					}
					imageCache.put(url, new SoftReference<Bitmap>(bmp));
					handler.post(new Runnable()
					{
						public void run()
						{
							// The view may have been reused for another URL meanwhile.
							if (url.equals(imageView.getTag()))
							{
								imageView.setImageBitmap(bmp);
							}
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
}
