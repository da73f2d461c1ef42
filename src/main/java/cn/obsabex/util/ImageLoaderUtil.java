/*
 * DisplayImageOptions for universal-image-loader with one placeholder drawable shown while loading,
 * for an empty address and on failure. getOption is for small, often repeated images (head
 * photos): kept in memory and on disk. getOptionCustom is for large pictures (welcome ad, home
 * tiles): kept on disk only, decoded as RGB_565 at the view's size.
 */
package cn.obsabex.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class ImageLoaderUtil {

	private ImageLoaderUtil() {
	}

	/** 头像等小图 */
	public static DisplayImageOptions getOption(int resId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	/** 广告、首页图片等大图 */
	public static DisplayImageOptions getOptionCustom(int resId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
