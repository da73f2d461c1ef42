/*
 * Shows a class's name, number and avatar together with a QR code built from its classUuid, and
 * lets the user save the code panel to the gallery. All values come from intent extras. Saving
 * draws the clicked panel into a bitmap with createViewBitmap, inserts it into the media store
 * under a time-stamped title and then asks the media scanner to scan the DCIM directory.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.util.ORcode;
import cn.obsabex.widget.ActionSheetDialog;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.charset.Charset;

/**
 * 班级二维码
 * 
 */
public class ActORCode extends ActBase {
	private ImageView imgOrcode;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_orcode;
	}

	@Override
	protected void initUI() {
		super.initUI();
		String url = getIntent().getStringExtra("url");
		String name = getIntent().getStringExtra("name");
		String classUuid = getIntent().getStringExtra("classUuid");
		String classNo = getIntent().getStringExtra("classNo");
		TextView txtClassName = (TextView) findViewById(R.id.txt_class_name);
		ImageView ivPhoto = (ImageView) findViewById(R.id.iv_photo2);
		txtClassName.setText(name);
		TextView txtClassNo = (TextView) findViewById(R.id.txt_class_no);
		txtClassNo.setText("班号：" + classNo);
		ImageLoader.getInstance().displayImage(url, ivPhoto,
				ImageLoaderUtil.getOption(R.drawable.defalt_header_group));
		imgOrcode = (ImageView) findViewById(R.id.img_orcode);
		try {
			// A missing classUuid becomes an empty string, so the encoder always receives a
			// non-null value.
			String code = getUnNullString(classUuid, "");
			Bitmap bitmap = ORcode.Create2DCode(new String(code.getBytes(), Charset.forName("UTF-8")));
			imgOrcode.setImageBitmap(bitmap);
			System.out.println("ORcode:" + classUuid);
		} catch (WriterException e) {
			// On a WriterException the code image stays empty and the rest of the screen still
			// loads.
			e.printStackTrace();
		}
		final LinearLayout layoutSaveQcode = (LinearLayout) this.findViewById(R.id.layout_save_qcode);
		layoutSaveQcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionSheetDialog dialog = new ActionSheetDialog(mActivity).builder();
				dialog.addSheetItem("保存到手机", ActionSheetDialog.SheetItemColor.Red,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								// Captures the layout exactly as it is currently drawn on screen.
								Bitmap bitmap = createViewBitmap(layoutSaveQcode);
								if (bitmap != null) {
									try {
										// The title uses a 14-digit yyyyMMddHHmmss stamp, so saves
										// made in different seconds get different names.
										String fileName = "jiaoyuhao_" + DateUtil.getCurrentDay("yyyyMMddHHmmss")+".jpg";
										if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fileName, "") != null) {
											doToast("二维码已保存到系统相册");
										} else {
											doToast("保存失败");
										}
									} catch (Exception e) {
										e.printStackTrace();
										doToast("保存失败");
									}
								} else {
									doToast("保存失败");
								}
								try {
									// The scan runs whether or not the save succeeded; a failure
									// here is only logged.
									MediaScannerConnection.scanFile(ActORCode.this, new String[] { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() }, null, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				dialog.show();
			}
		});
	}

	/**
	 * Needs a view that has been laid out, because createBitmap throws for a zero width or height.
	 * ARGB_8888 uses 4 bytes per pixel, so a 600x800 panel takes about 1.9 MB.
	 */
	public Bitmap createViewBitmap(View v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}
}
