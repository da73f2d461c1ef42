/*
 * Lets the user browse external storage one directory at a time and pick files to return to the
 * calling screen. Each directory listing goes into mFileLists, and the same pass resets the static
 * isSelected map, which holds one checked flag per list position. Tapping a folder row opens that
 * folder. Tapping a file row toggles its checkbox and stores the new state under the row position.
 * The back button climbs to the parent folder and cancels at the storage root. OK gathers the
 * checked paths into a String array extra "allFilePath" and returns RESULT_OK.
 */
package cn.obsabex.jiaoyuhao.main.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.FileUtil;
import cn.obsabex.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附件查询类
 * 
 */
public class ActAttachments extends ActBase implements View.OnClickListener {

	private ImageView ivBack; // 上一层
	private String mSdcardRootPath;// 设备的存储根路径
	private String mLastFilePath; // 上一个文件路径
	private List<FileInfo> mFileLists; // 文件列表
	private ListView lv;
	private TextView txtPath; // 显示路径
	private String filePath;
	private TextView txtOK;// 确定按钮
	/**
	 * Keyed by row position in mFileLists, not by path, so it must be rebuilt whenever the listing
	 * changes. It is static and shared by every instance, and initUI replaces it.
	 */
	private static HashMap<Integer, Boolean> isSelected; // 选中checkBox
	private List<String> allFilePath;
	private AttachmentAdapter adapter;
	/**
	 * 选择文件可上传类型
	 */
	private static ArrayList<String> FILE_SUFFIX = new ArrayList<String>();
	static {
		// Each entry keeps its leading dot because isFile compares it against the name from the
		// last dot onward.
		FILE_SUFFIX.add(".ppt");
		FILE_SUFFIX.add(".pptx");
		FILE_SUFFIX.add(".doc");
		FILE_SUFFIX.add(".docx");
		FILE_SUFFIX.add(".xls");
		FILE_SUFFIX.add(".xlsx");
		FILE_SUFFIX.add(".3gp");
		FILE_SUFFIX.add(".apk");
		FILE_SUFFIX.add(".asf");
		FILE_SUFFIX.add(".avi");
		FILE_SUFFIX.add(".bin");
		FILE_SUFFIX.add(".bmp");
		FILE_SUFFIX.add(".zip");
		FILE_SUFFIX.add(".z");
		FILE_SUFFIX.add(".xml");
		FILE_SUFFIX.add(".wps");
		FILE_SUFFIX.add(".wmv");
		FILE_SUFFIX.add(".wav");
		FILE_SUFFIX.add(".wma");
		FILE_SUFFIX.add(".tgz");
		FILE_SUFFIX.add(".txt");
		FILE_SUFFIX.add(".sh");
		FILE_SUFFIX.add(".tar");
		FILE_SUFFIX.add(".rmvb");
		FILE_SUFFIX.add(".rtf");
		FILE_SUFFIX.add(".prop");
		FILE_SUFFIX.add(".rc");
		FILE_SUFFIX.add(".pps");
		FILE_SUFFIX.add(".png");
		FILE_SUFFIX.add(".pdf");
		FILE_SUFFIX.add(".ogg");
		FILE_SUFFIX.add(".msg");
		FILE_SUFFIX.add(".mpga");
		FILE_SUFFIX.add(".mpg4");
		FILE_SUFFIX.add(".mpg");
		FILE_SUFFIX.add(".mpeg");
		FILE_SUFFIX.add(".mpe");
		FILE_SUFFIX.add(".mpc");
		FILE_SUFFIX.add(".mp4");
		FILE_SUFFIX.add(".mp3");
		FILE_SUFFIX.add(".mp2");
		FILE_SUFFIX.add(".mov");
		FILE_SUFFIX.add(".m4v");
		FILE_SUFFIX.add(".m4u");
		FILE_SUFFIX.add(".m4p");
		FILE_SUFFIX.add(".m4b");
		FILE_SUFFIX.add(".m4a");
		FILE_SUFFIX.add(".m3u");
		FILE_SUFFIX.add(".log");
		FILE_SUFFIX.add(".js");
		FILE_SUFFIX.add(".jpg");
		FILE_SUFFIX.add(".jpeg");
		FILE_SUFFIX.add(".java");
		FILE_SUFFIX.add(".jar");
		FILE_SUFFIX.add(".html");
		FILE_SUFFIX.add(".htm");
		FILE_SUFFIX.add(".h");
		FILE_SUFFIX.add(".gz");
		FILE_SUFFIX.add(".gtar");
		FILE_SUFFIX.add(".gif");
		FILE_SUFFIX.add(".exe");
		FILE_SUFFIX.add(".cpp");
		FILE_SUFFIX.add(".conf");
		FILE_SUFFIX.add(".class");
		FILE_SUFFIX.add(".c");
		FILE_SUFFIX.add("");
		FILE_SUFFIX.add(".0");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.file_choose;
	}

	@Override
	protected void initUI() {
		// isSelected and allFilePath are created before the first listing because updateFileItems
		// and initCheckData write into isSelected.
		super.initUI();
		isSelected = new HashMap<Integer, Boolean>();
		allFilePath = new ArrayList<String>();
		mSdcardRootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		ivBack = (ImageView) findViewById(R.id.ib_back);
		txtOK = (TextView) findViewById(R.id.txt_ok);
		txtPath = (TextView) findViewById(R.id.txt_show_path);
		lv = (ListView) findViewById(R.id.lv);
		ivBack.setOnClickListener(this);
		txtOK.setOnClickListener(this);
		initList(mSdcardRootPath);
	}

	/**
	 * 初始化list
	 * 
	 * @param filePath
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void initList(String filePath) {
		// On this first call adapter is still null, so updateFileItems only fills mFileLists. The
		// adapter is then created here, loaded, and given its selection flags.
		updateFileItems(filePath);
		adapter = new AttachmentAdapter(App.getInstance()
				.getApplicationContext());
		adapter.addListData(mFileLists);
		initCheckData();
		lv.setAdapter(adapter);
	}

	/**
	 * 初始化CheckBox控件
	 * 
	 */
	private void initCheckData() {
		// Puts a false entry for every index from 0 to size minus 1. The OK handler unboxes get(i)
		// for each index, so a missing entry would throw.
		for (int i = 0; i < mFileLists.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	/**
	 * 更新文件路径及文件列表
	 * 
	 * @param filePath
	 *            传入是要更新的文件路径
	 */
	private void updateFileItems(String filePath) {
		// The requested path is stored before scanning, and backProcess later uses it to find the
		// parent folder.
		mLastFilePath = filePath;
		txtPath.setText(filePath);
		if (mFileLists == null) {
			mFileLists = new ArrayList<FileInfo>();
		}
		if (!mFileLists.isEmpty()) {
			mFileLists.clear();
		}

		// 更新文件
		File[] files = folderScan(filePath);
		// File.listFiles gives null when the path is not a readable directory; it is then listed as
		// empty, so the adapter and the flags below are cleared with it.
		if (files == null) {
			files = new File[0];
		}
		for (int i = 0; i < files.length; i++) {
			// Hidden entries are left out, so list positions count only the visible entries, not
			// indexes into files.
			if (files[i].isHidden()) {
				continue;
			}

			String fileAbsolutePath = files[i].getAbsolutePath();
			String fileName = files[i].getName();
			boolean isDirectory = false;
			if (files[i].isDirectory()) {
				isDirectory = true;
			}
			FileInfo fileInfo = new FileInfo(fileAbsolutePath, fileName,
					isDirectory);
			mFileLists.add(fileInfo);
		}
		// On later calls, selections from the old folder no longer match these positions, so the
		// flags are cleared and rebuilt before the adapter is reloaded and redrawn.
		if (adapter != null) {
			getIsSelected().clear();
			adapter.clearListData();
			initCheckData();
			adapter.addListData(mFileLists);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 扫描指定路径，返回路径文件列表
	 * 
	 * @param path
	 *            扫描路径
	 * @return
	 */
	private File[] folderScan(String path) {
		return new File(path).listFiles();
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ActAttachments.isSelected = isSelected;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			backProcess();
			break;
		case R.id.txt_ok:
			// Only visible, checked rows are collected. If nothing is checked, an empty array is
			// still returned with RESULT_OK.
			if (mFileLists != null && mFileLists.size() > 0) {
				for (int i = 0; i < mFileLists.size(); i++) {
					if (getIsSelected().get(i)) {
						allFilePath.add(mFileLists.get(i).filePath);
					}

				}
			}
			String[] allPaths = allFilePath
					.toArray(new String[allFilePath.size()]);
			Intent intent = new Intent();
			intent.putExtra("allFilePath", allPaths);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回按键响应处理
	 */
	public void backProcess() {
		// For example, with root R and current folder R/a/b, the listing moves to R/a. At R itself
		// the screen ends with RESULT_CANCELED and no data.
		if (!mLastFilePath.equals(mSdcardRootPath)) {
			File thisFile = new File(mLastFilePath);
			// 获取上一层目录
			String parentFilePath = thisFile.getParent();
			updateFileItems(parentFilePath);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 文件适配器
	 * 
	 */
	class AttachmentAdapter extends
			ViewHolderListAdapter<FileInfo, ViewHolder> {

		private DisplayImageOptions option = ImageLoaderUtil
				.getOption(R.drawable.icon_image);

		public AttachmentAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, ViewHolder holder,
				FileInfo item) {
			holder.cbBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtSize = (TextView) convertView.findViewById(R.id.txt_size);

		}

		@Override
		protected View getConvertView(FileInfo item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.file_choose_list_item, null);
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

		/**
		 * Folder rows are grey with the checkbox hidden, so they can never be selected. File rows
		 * are black, with an image or file icon chosen by ActApplication.isImage on the type taken
		 * from the name, and their checkbox shows the row's flag in isSelected. Size text comes from
		 * FileUtil.getFileSize, using the File overload for folders and the path overload for files.
		 */
		@Override
		protected void refreshView(final int position, final FileInfo item,
				View convertView, final ViewHolder holder) {
			holder.txtName.setText(getUnNullString(item.getFileName(), ""));
			File file = new File(item.getFilePath());
			String fileType = ActApplication.getFileType(item.getFileName());
			if (item.isDirectory()) {
				holder.image.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_folder));
				holder.cbBox.setVisibility(View.GONE);
				holder.txtName.setTextColor(getResources().getColor(
						R.color.gray));

				holder.txtSize.setText(getUnNullString(
						Long.toString(FileUtil.getFileSize(file)), ""));
			} else {
				if (ActApplication.isImage(fileType)) {
					holder.image.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_image));
				} else {
					holder.image.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_file));
				}
				holder.cbBox.setVisibility(View.VISIBLE);
				holder.txtName.setTextColor(getResources().getColor(
						R.color.black));
				holder.txtSize.setText(getUnNullString(Long.toString(FileUtil
						.getFileSize(item.getFilePath())), ""));

				holder.cbBox.setChecked(getIsSelected().get(position));
			}
			// A new listener is set on every bind, so it captures the position, item and holder of
			// the current bind.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.isDirectory()) {
						updateFileItems(item.getFilePath());
					} else {
						// performClick toggles the checkbox, and its new checked state is then
						// copied into the map under this row position.
						holder.cbBox.performClick();
						getIsSelected().put(position, holder.cbBox.isChecked());
					}
				}
			});
		}
	}

	public class ViewHolder {
		public ImageView image;
		public CheckBox cbBox;
		public TextView txtName;
		public TextView txtSize;
	}

	/**
	 * 文件信息类
	 * 
	 */
	static class FileInfo {
		/** 文件路径 **/
		private String filePath;
		/** 文件名 **/
		private String fileName;
		/** 文件类型 **/
		private FileType fileType;

		/**
		 * 构造函数
		 * 
		 * @param filePath
		 *            文件路径
		 * @param fileName
		 *            文件名
		 * @param isDirectory
		 *            是不是目录
		 */
		public FileInfo(String filePath, String fileName, boolean isDirectory) {
			this.filePath = filePath;
			this.fileName = fileName;
			// Only the flag passed in decides the type. The file system is not checked again
			// later.
			fileType = isDirectory ? FileType.DIRECTORY : FileType.FILE;
		}

		/**
		 * 判断该文件是不是文件
		 * 
		 * @return 如果是文件,返回true;否则,返回false
		 */
		public boolean isFile() {
			// Takes the name from the last dot onward. For example, "plan.docx" gives ".docx",
			// which is listed, so a non-folder returns true, while a name with no dot returns
			// false.
			boolean result = false;
			if (fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = this.fileName.substring(this.fileName
						.lastIndexOf("."));
				if (!isDirectory() && FILE_SUFFIX.contains(fileSuffix)) {
					result = true;
				}
			}
			return result;
		}

		/**
		 * 判断该文件是不是目录
		 * 
		 * @return
		 */
		public boolean isDirectory() {
			return fileType == FileType.DIRECTORY;
		}

		/**
		 * 获取文件名
		 * 
		 * @return
		 */
		public String getFileName() {
			return fileName;
		}

		/**
		 * 设置文件名
		 * 
		 * @param fileName
		 */
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		/**
		 * 获取文件路径
		 * 
		 * @return
		 */
		public String getFilePath() {
			return filePath;
		}

		/**
		 * 设置文件路径
		 * 
		 * @param filePath
		 */
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
	}

	/**
	 * Recorded per entry when the listing is built and read through isDirectory.
	 */
	enum FileType {
		FILE, DIRECTORY
	}
}
