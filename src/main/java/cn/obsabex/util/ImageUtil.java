/*
 * Image helpers: camera capture (request code 99) and gallery pick (request code 98) for the
 * screens' onActivityResult, sample size for decoding within MAX_SIDE pixels, a smaller JPEG copy
 * for upload, turning a photo upright by its EXIF orientation, and dp to pixels.
 * Photos and copies are written under <external storage>/jiaoyuhao/image/.
 */
package cn.obsabex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description: 图片帮助类
 */
public final class ImageUtil {

	/** 拍照请求码 */
	private static final int REQUEST_CAMERA = 99;
	/** 相册请求码 */
	private static final int REQUEST_LOCAL = 98;
	/** 解码后图片的最长边 */
	private static final int MAX_SIDE = 1280;

	private ImageUtil() {
	}

	/** 图片目录 */
	private static String getImageDir() {
		// The folder is created on every call, and mkdirs just returning false when it already
		// exists is ignored. The trailing "/" lets callers append a file name directly.
		File dir = new File(Environment.getExternalStorageDirectory(), "jiaoyuhao/image");
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	/**
	 * 调用系统相机拍照，结果在onActivityResult的99中
	 * @return 照片保存路径
	 */
	public static String getPicture(Activity activity) {
		// The name comes from the current time in milliseconds. The camera writes the full photo
		// to this path through EXTRA_OUTPUT, so the caller must keep the returned path: the result
		// for request 99 only signals that the capture finished.
		String path = getImageDir() + "IMG_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		return path;
	}

	/** 从相册选图，结果在onActivityResult的98中 */
	public static void fromLocal(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_LOCAL);
	}

	/** 宽高缩到MAX_SIDE以内的采样率（2的幂） */
	public static int computeSampleSize(int width, int height) {
		int sample = 1;
		// Doubles the sample until both sides fit. For a 4000x3000 photo: 1 gives 4000 > 1280, 2
		// gives 2000 > 1280, 4 gives 1000 and 750, so 4 is returned. Sizes of zero or below stay
		// at 1.
		while (width / sample > MAX_SIDE || height / sample > MAX_SIDE) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap decodeSampled(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the bounds and allocates no pixels. For a file that cannot be
		// decoded the bounds are -1, the sample stays 1, and the second decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static void saveJpeg(Bitmap bitmap, String path, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// The stream is closed in finally even when compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 生成缩小的JPEG副本
	 * @param path 原图路径
	 * @param thumbPath 副本路径，null时存到图片目录
	 * @return 副本路径；原图无法解码或写入失败时返回原图路径
	 */
	public static String getThumbImagePath(String path, String thumbPath) {
		if (thumbPath == null) {
			// The copy is always written as JPEG, whatever the original's extension.
			thumbPath = getImageDir() + "thumb_" + new File(path).getName();
		}
		Bitmap bitmap = decodeSampled(path);
		if (bitmap == null) {
			return path;
		}
		try {
			saveJpeg(bitmap, thumbPath, 80);
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		} finally {
			// Recycling runs before either return, so the decoded bitmap is never usable
			// afterwards.
			bitmap.recycle();
		}
		return thumbPath;
	}

	/** 按EXIF方向把照片转正并写回原文件 */
	public static void resetImageOrientation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degree;
			// Only the three plain rotations are handled. Normal, mirrored and transposed
			// orientations return without touching the file.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				return;
			}
			// Decoding is downsampled, so the rewritten file can also become smaller than the
			// original. The JPEG written back carries no orientation tag, so a second call reads
			// normal and leaves the file alone.
			Bitmap bitmap = decodeSampled(path);
			if (bitmap == null) {
				return;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// The last argument, true, filters while rotating. For 90 and 270 degrees the width
			// and height swap.
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			saveJpeg(rotated, path, 90);
		} catch (IOException e) {
			// Failures from reading EXIF or writing are only printed, so callers cannot tell that
			// the file was left unchanged.
			e.printStackTrace();
		}
	}

	/** dp转px，同UIUtil.dip2px */
	public static int dip2px(Context context, float dpValue) {
		return UIUtil.dip2px(context, dpValue);
	}
}
