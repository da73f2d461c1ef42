/*
 * File helpers: the download folder on external storage, existence, delete, name and size of a
 * path (a folder's size is the sum of the files in it), and opening a file in an app that views
 * its type.
 */
package cn.obsabex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Description: 文件帮助类
 */
public final class FileUtil {

	private FileUtil() {
	}

	/** 下载目录，以/结尾 */
	public static String getSDDownloadPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "jiaoyuhao/download");
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	/** 文件是否存在 */
	public static boolean isExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/** 删除文件 */
	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** 路径中的文件名 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 文件大小（字节） */
	public static long getFileSize(String path) {
		return getFileSize(new File(path));
	}

	/** 文件大小（字节），文件夹为其中所有文件之和 */
	public static long getFileSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/** 用能查看该类型的应用打开文件 */
	public static void openFile(Context context, String path) {
		File file = new File(path);
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UIUtil.doToast("没有可以打开该文件的应用");
		}
	}
}
