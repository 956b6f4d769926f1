/*
 * Downloads images by URL, caches each one in the app's private files directory under a hash of
 * its URL, and hands the decoded drawable to callbacks. A single shared instance keeps a map from
 * URL hash to waiting callbacks, guarded by one lock, so concurrent requests for the same URL
 * share one worker thread. The view helpers post a placeholder, then post the loaded image through
 * the static handler, using the view's tag to drop results for URLs the view no longer shows.
 */
package com.pelsanex.appwheel.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MLImageCache {

	/**
	 * Called on the loader thread. The image is null when neither the cache nor the download
	 * produced a drawable.
	 */
	public static interface MLImageCallback {
		void onImageLoaded(BitmapDrawable image, String url);
	}

	private static MLImageCache _instance = null;

	/**
	 * Thirty days in milliseconds, 2,592,000,000. The leading long literal keeps the product from
	 * overflowing int, whose maximum is 2,147,483,647.
	 */
	private static final long CACHE_TIMEOUT = 1000L * 60 * 60 * 24 * 30;
	private Context mContext;
	private final Object _lock = new Object();
	/**
	 * Keyed by URL hash. An entry exists only while a loader thread for that URL runs, and its
	 * list holds the callbacks to notify when it ends.
	 */
	private HashMap<String, List<MLImageCallback>> _callbacks;
	private static Handler mHandler = new Handler();

	public static synchronized MLImageCache getInstance(Context context) {

		if (_instance == null)
			_instance = new MLImageCache(context);

		return _instance;
	}

	private MLImageCache(Context context) {

		mContext = context;

		_callbacks = new HashMap<String, List<MLImageCallback>>();
	}

	/**
	 * The file name is the MD5 digest in hex, read as a signed BigInteger, so it may start with a
	 * minus sign and lose leading zeros. If MD5 is unavailable, the raw URL is used.
	 */
	private String getHash(final String url) {

		String hash = url;

		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(url.getBytes());
			final BigInteger bi = new BigInteger(digest.digest());

			hash = bi.toString(16);
		} catch (final NoSuchAlgorithmException e) {
			// Just return the original string if we can't produce a
			// hash for some reason
		}

		return hash;
	}

	// loads the image from the cache only if it is in the cache
	public Drawable loadSyncFromCache(String url) {
		Drawable d = null;

		if (url != null && !url.equals("")) {

			final String hash = getHash(url);

			synchronized (_lock) {
				File f = new File(mContext.getFilesDir(), hash);
				try {
					if (f.exists()) {
						d = Drawable.createFromPath(f.getAbsolutePath());
					}
				} catch (OutOfMemoryError e) {
					Log.e("loadSyncFromCache", e.getMessage(), e);
				}
			}
		}
		return d;
	}

	private Drawable loadSync(String url) {
		Drawable d = null;

		if (url != null && !url.equals("")) {

			final String hash = getHash(url);

			try {
				d = loadSyncFromCache(url);

				final File f = new File(mContext.getFilesDir(), hash);
				// A missing file reports lastModified as 0, so expired is true and the delete does
				// nothing. Example: a file written 31 days ago fails the 30-day check and is
				// fetched again.
				final boolean expired = f.lastModified() + CACHE_TIMEOUT < new Date()
						.getTime();
				if (d == null || expired) {
					if (expired)
						f.delete();

					if (!f.exists()) {

						/**
						 * random parameter in URL so that the GET request is
						 * really done and not answered from a cache
						 */
						final InputStream in = new URL(url
								+ (url.contains("?") ? "&" : "?") + "rand="
								+ new Random().nextInt())
								.openConnection().getInputStream();

						try {
							// createNewFile returns false if another thread created the file
							// meanwhile. The write is then skipped and that file is decoded.
							if (f.createNewFile()) {
								FileOutputStream fos = new FileOutputStream(f);
								try {
									byte[] buf = new byte[256];
									int bytesRead;
									while ((bytesRead = in.read(buf)) > 0) {
										fos.write(buf, 0, bytesRead);
									}
									fos.flush();
								} catch (final Exception e) {
									// The partial file is removed so truncated data is never
									// decoded. The outer catch logs the rethrow and returns d,
									// which may still hold the stale drawable read before the
									// expiry delete.
									f.delete();
									throw e;
								} finally {
									fos.close();
								}
							}
						} finally {
							in.close();
						}
					}

					d = Drawable.createFromPath(f.getAbsolutePath());
				}

			} catch (final Exception e) {
				Log.e("loadSync", e.getMessage(), e);
			}
		}

		return d;
	}

	public void loadImageWithURL(final String url, MLImageCallback callback) {

		final String hash = getHash(url);

		synchronized (_lock) {
			List<MLImageCallback> imageCallbacks = _callbacks.get(hash);
			if (imageCallbacks != null) {
				// a load for this URL is already running, just queue the callback
				if (callback != null) {
					imageCallbacks.add(callback);
				}
				return;
			}
			imageCallbacks = new ArrayList<MLImageCallback>();
			if (callback != null) {
				imageCallbacks.add(callback);
			}
			_callbacks.put(hash, imageCallbacks);
		}

		// The callback list is removed under the lock before notifying. A request arriving after
		// that starts a fresh load instead of joining a finished one.
		final Thread thread = new Thread(() -> {
			final BitmapDrawable drawable = (BitmapDrawable) loadSync(url);
			List<MLImageCallback> waitingCallbacks;
			synchronized (_lock) {
				waitingCallbacks = _callbacks.remove(hash);
			}
			for (MLImageCallback waiting : waitingCallbacks) {
				waiting.onImageLoaded(drawable, url);
			}
		}, "ImageCache loader: " + url);

		thread.start();
	}

	public void loadImageViewWithURL(ImageView imageView, String url, int defaultImageResourceId) {
		// The tag is set before loading so that UpdateImageViewByBitmapDrawableRunnable ignores
		// results for an earlier URL.
		if (imageView.getTag() == null
				|| !imageView.getTag().equals(url)) {
			if (defaultImageResourceId != 0)
				mHandler.post(new UpdateImageViewByResourceIdRunnable(imageView,
						defaultImageResourceId));
			imageView.setTag(url);
			loadImageWithURL(url, new MLImageViewCallback(imageView));
		}
	}

	public void loadImageButtonWithURL(ImageButton imageButton, String url,
			int defaultImageResourceId) {
		// There is no tag check or tag update here, so each call requests the image. The result
		// applies while the button's tag is null or equals the URL.
		if (defaultImageResourceId != 0)
			mHandler.post(new UpdateImageViewByResourceIdRunnable(imageButton, defaultImageResourceId));

		loadImageWithURL(url, new MLImageViewCallback(imageButton));
	}

	class UpdateImageViewByResourceIdRunnable implements Runnable {
		ImageView imageView;
		int resourceId;

		public UpdateImageViewByResourceIdRunnable(ImageView imageView,
				int resourceId) {
			this.imageView = imageView;
			this.resourceId = resourceId;
		}

		@Override
		public void run() {
			imageView.setImageResource(resourceId);
		}
	}

	class UpdateImageViewByBitmapDrawableRunnable implements Runnable {
		ImageView imageView;
		BitmapDrawable image;
		String url;

		public UpdateImageViewByBitmapDrawableRunnable(ImageView imageView,
				BitmapDrawable image, String url) {
			this.imageView = imageView;
			this.image = image;
			this.url = url;
		}

		@Override
		public void run() {
			if (imageView.getTag() == null
					|| imageView.getTag().equals(url)) {
				imageView.setImageDrawable(image);
			}
		}
	}

	class MLImageViewCallback implements
			MLImageCallback {
		ImageView imageView;

		public MLImageViewCallback(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onImageLoaded(BitmapDrawable image, String url) {
			mHandler.post(new UpdateImageViewByBitmapDrawableRunnable(imageView,
					image, url));
		}
	}

}
