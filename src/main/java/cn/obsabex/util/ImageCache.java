/*
 * In-memory bitmap cache keyed by image address, bounded to an eighth of the heap by bitmap bytes.
 */
package cn.obsabex.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class ImageCache {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ImageCache() {
	}

	/** 缓存图片 */
	public static void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
