/*
 * Crops the image at the "PATH" extra to its centre square and shows it; the title bar's right
 * button writes the square as a JPEG under <external storage>/jiaoyuhao/image/ and returns that
 * file's path in the "bitmap" extra with RESULT_OK (callers read it under request code 231).
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片
 */
public class ClipImage extends ActBase {

	private Bitmap clipBitmap;

	@Override
	protected int getLayoutId() {
		return R.layout.clip_image;
	}

	@Override
	protected void initUI() {
		super.initUI();
		String path = getIntent().getStringExtra("PATH");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = ImageUtil.computeSampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			doToast("图片读取失败");
			finish();
			return;
		}
		// 取中间的正方形
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		clipBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		ImageView ivClip = (ImageView) findViewById(R.id.iv_clip);
		ivClip.setImageBitmap(clipBitmap);

		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		File dir = new File(Environment.getExternalStorageDirectory(), "jiaoyuhao/image");
		dir.mkdirs();
		File file = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				clipBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			doToast("图片保存失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra("bitmap", file.getPath());
		setResult(RESULT_OK, data);
		finish();
	}
}
