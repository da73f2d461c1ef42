/*
 * Uploads one or more local files in order to the server's file-upload URL, one multipart request
 * per file, and reports progress and results through UpLoadFileListener. A public upLoad overload
 * checks each path, attaches a JSON part with the file's name, type and size, and resets the
 * cursor and retry count. It then calls the private upLoad(), which either finishes the batch or
 * starts upLoadItem for the current entry. Each UploadFileTask callback advances current on a
 * valid response and calls upLoad() again, so files go strictly one after another. An optional
 * loading dialog spans the whole batch, and cancelling it stops the running task.
 */
package cn.obsabex.fileupload;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.task.GenericTask;
import cn.obsabex.task.SimpleTaskListener;
import cn.obsabex.task.TaskResult;
import cn.obsabex.task.UploadFileTask;
import cn.obsabex.util.FileUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.NetworkUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.widget.LoadingDialog;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件管理类
 */
public class UpLoadFileUtil {
	/** 最大重试次数 */
	public static final int MaxRetryTimes = 2;
	/** 网络重试次数 */
	private int retryTime = 0;
	/** 待上传列表 */
	private List<UpLoadEntity> list;
	/** 上传的结果列表（表示所有文件均上传并返回成功） */
	private List<UpLoadResultVo> resultList;
	/** 当前文件 */
	private int current;
	/** UI上下文 */
	private Context context;
	/** 上传文件回调接口 */
	private UpLoadFileListener listener;
	/**
	 * Task for the item now in flight; upLoadItem replaces it for each file, and cancel() stops it
	 * and clears it.
	 */
	private UploadFileTask task = null;
	/** 加载对话框 */
	private LoadingDialog dialog;

	/**
	 * 
	 * @param context
	 *            UI上下文
	 * @param entity
	 *            上传对象（包括json串）
	 * @param loadMsg
	 *            加载中文字
	 * @param listener
	 *            回调监听
	 */
	public UpLoadFileUtil(Context context, UpLoadEntity entity,
			String loadMsg, UpLoadFileListener listener) {
		// The dialog is only created when loadMsg is non-empty, which is why every dismiss checks
		// for null. A touch outside won't close it, but a back-key cancel runs cancel().
		this.context = context;
		if (!TextUtils.isEmpty(loadMsg)) {
			dialog = new LoadingDialog(context, R.style.dialog, loadMsg);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel();

				}
			});
		}
		// The listener must be set before upLoad, because upLoad can call it at once, for example
		// for an empty list or when there is no network.
		setListener(listener);
		upLoad(entity);
	}

	/**
	 * 
	 * @param context
	 *            UI上下文
	 * @param list
	 *            待上传列表
	 * @param loadMsg
	 *            加载中文字
	 * @param listener
	 *            回调监听
	 */
	public UpLoadFileUtil(Context context, List<UpLoadEntity> list,
			String loadMsg, UpLoadFileListener listener) {
		// Same setup as the single-entity constructor, but the whole list goes to upLoad(List).
		this.context = context;
		if (!TextUtils.isEmpty(loadMsg)) {
			dialog = new LoadingDialog(context, R.style.dialog, loadMsg);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel();
				}
			});
		}
		setListener(listener);
		upLoad(list);
	}

	/**
	 * 回调
	 * 
	 * @param uploadFileListener
	 */
	public void setListener(UpLoadFileListener uploadFileListener) {
		this.listener = uploadFileListener;
	}

	/**
	 * 开始上传
	 */
	private void upLoad() {
		// The batch ends when current reaches the list size; for example, two files end with
		// current 2. resultList is only created on the first success, so an empty list passes
		// whatever resultList holds, which is null on a new instance.
		if (current >= list.size()) {
			if (dialog != null) {
				dialog.dismiss();
			}
			listener.onSuccessAll(resultList);
			return;
		} else {
			UpLoadEntity entity = list.get(current);
			if (!NetworkUtil.isNetworkAvailable()) {
				// retryTime is shared by all items and never reset between them, so MaxRetryTimes
				// 2 allows at most two retries for the whole batch. With no network, the check
				// runs three times in a row (retryTime 0, 1, 2) and then reports the no-network
				// error.
				if (retryTime < MaxRetryTimes) {
					retryTime += 1;
					upLoad();
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					listener.onError(current, "暂无网络");
					return;
				}
			} else {
				upLoadItem(entity);
			}
		}
	}

	/**
	 * 上传单条信息
	 * 
	 * @param item
	 */
	private void upLoadItem(UpLoadEntity item) {
		// A null entry or a missing file ends the whole batch through onError without a retry,
		// naming the zero-based index.
		if (item == null) {
			if (dialog != null) {
				dialog.dismiss();
			}
			listener.onError(current, "第" + current + "条上传数据null");
			return;
		}
		String path = item.getFilePath();
		if (!FileUtil.isExist(path)) {
			if (dialog != null) {
				dialog.dismiss();
			}
			listener.onError(current, "第" + current + "条上传数据文件不存在");
			return;
		} else {
			// The request has two parts: "json" holds the metadata string built by upLoad(...),
			// and "file" holds the file body.
			MultipartEntity multiEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"));
			String url = SystemConst.getFileUpLoadUrl();
			try {
				multiEntity
						.addPart(
								"json",
								new StringBody(item.getJson(), Charset
										.forName("UTF-8")));
				multiEntity.addPart("file", new FileBody(new File(path)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			task = new UploadFileTask(url, multiEntity,
					new SimpleTaskListener(context) {

						@Override
						public void onProgressUpdate(GenericTask task,
								Object param, Object tag) {
							// The task reports progress as an Integer, which is passed on as the
							// percentage for the current item.
							listener.onProgressUpdate(current, (Integer) param);
						}

						@Override
						protected void onSuccess(TaskResult.TaskResultItem result,
								Object tag) {
							String rawResult = result.getRawResult();
							UpLoadResult upLoadResult = GsonUtil.deser(rawResult,
									UpLoadResult.class);
							// A response is accepted only if it parses, its list is non-empty, and
							// the first item has a non-empty id and url. Any other response fails
							// at once without a retry.
							if (upLoadResult == null) {
								fail("返回值解析错误");
								return;
							} else {
								if (upLoadResult.getList() == null
										|| upLoadResult.getList().size() <= 0) {
									fail("返回值解析错误");
									return;
								} else {
									UpLoadResultVo vo = upLoadResult.getList().get(0);
									if (vo == null) {
										fail("返回值解析错误");
										return;
									} else {
										if (TextUtils.isEmpty(vo.getId())) {
											fail("返回值id为空");
											return;
										}
										if (TextUtils.isEmpty(vo.getUrl())) {
											fail("返回值url为空");
											return;
										}
										listener.onSuccessOne(current, vo);
										// resultList is recreated when the first item succeeds, so
										// a reused instance starts a fresh list. Then current
										// moves on and upLoad() sends the next file.
										if (current == 0) {
											resultList = new ArrayList<UpLoadResultVo>();
										}
										resultList.add(vo);
										current += 1;
										upLoad();
									}
								}
							}
						}

						@Override
						protected void onNetworkError(Object tag) {
							sendError("网络错误");
						}

						@Override
						public void onCancelled(GenericTask task, Object tag) {
							super.onCancelled(task, tag);
							if (dialog != null) {
								dialog.dismiss();
							}
							// Cancellation reports the index of the item that was in flight.
							listener.onCancell(current);
						}

						@Override
						protected void onServerError(Object tag) {
							sendError("服务错误");
						}

						@Override
						protected void onLocalError(Integer errorCode,
								String errorMessage, Object tag) {
							sendError("本地错误");
						}

						// Network, server and local errors resend the same item, since current is
						// unchanged, until the shared retryTime reaches MaxRetryTimes.
						private void sendError(String msg) {
							if (retryTime < MaxRetryTimes) {
								retryTime += 1;
								upLoad();
							} else {
								fail(msg);
							}
						}

						/** Closes the loading dialog and tells the listener that this item failed. */
						private void fail(String msg) {
							if (dialog != null) {
								dialog.dismiss();
							}
							listener.onError(current, msg);
						}

					});
			task.execute();
		}
	}

	/**
	 * 取消上传
	 */
	public void cancel() {
		// Asks the task to stop up to three times, 200 ms apart, with cancel(false), which does
		// not interrupt it. The loop stops early once the task is finished or cancelled. The
		// sleeps run on the calling thread, which is the UI thread when the dialog is cancelled.
		if (task != null) {
			// 循环3次，直至执行完成或者被取消
			for (int i = 0; i < 3; i++) {
				try {
					if (task.getStatus().equals(AsyncTask.Status.FINISHED) || task.isCancelled()) {
						break;
					}
					task.cancel(false);
				} catch (Exception e) {
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Dropping the reference means a second cancel() does nothing.
			task = null;
		}
	}

	/**
	 * 上传一条记录
	 * 
	 * @param entity
	 */
	public void upLoad(UpLoadEntity entity) {
		// A bad path only closes the dialog and shows a toast; the listener is not called and
		// nothing is uploaded.
		list = new ArrayList<UpLoadEntity>();
		String uploadFilePath = entity.getFilePath();
		if (uploadFilePath == null) {
			if (dialog != null) {
				dialog.dismiss();
			}
			UIUtil.doToast("路径为空");
			return;
		} else {
			int last = uploadFilePath.lastIndexOf("/");
			if (last == -1) {
				if (dialog != null) {
					dialog.dismiss();
				}
				UIUtil.doToast("上传文件路径不正确");
				return;
			}
			// The name is the text after the last slash; for example, "/sdcard/a.jpg" gives last 7
			// and name "a.jpg". The size comes from File.length(), which is 0 for a missing file;
			// existence is only checked later, in upLoadItem.
			String name = uploadFilePath.substring(last + 1);
			File f = new File(uploadFilePath);
			long length = f.length();

			UpLoadJson json = new UpLoadJson();
			json.setName(name);
			json.setType(entity.getType());
			json.setSize(length);
			// The serialized metadata is stored on the caller's entity and later sent as the
			// "json" part.
			entity.setJson(GsonUtil.ser(json));

			list.add(entity);

		}
		// Resetting the cursor and retry budget makes each call start a new batch.
		current = 0;
		retryTime = 0;
		upLoad();
	}

	/**
	 * 上传文件一组记录
	 * 
	 * @param list
	 *            待上传列表
	 */
	public void upLoad(List<UpLoadEntity> list) {
		// Every entry is checked before any upload starts, and one bad path aborts the whole batch
		// with a toast. A null or empty list leaves this.list empty, so upLoad() goes straight to
		// onSuccessAll.
		this.list = new ArrayList<UpLoadEntity>();
		if (list != null && list.size() > 0) {
			for (UpLoadEntity entity : list) {
				String uploadFilePath = entity.getFilePath();
				if (uploadFilePath == null) {
					if (dialog != null) {
						dialog.dismiss();
					}
					UIUtil.doToast("路径为空");
					return;
				}
				int last = uploadFilePath.lastIndexOf("/");
				if (last == -1) {
					if (dialog != null) {
						dialog.dismiss();
					}
					UIUtil.doToast("上传文件路径不正确");
					return;
				}
				String name = uploadFilePath.substring(last + 1);
				File f = new File(uploadFilePath);
				long length = f.length();

				UpLoadJson json = new UpLoadJson();
				json.setName(name);
				json.setType(entity.getType());
				json.setSize(length);
				entity.setJson(GsonUtil.ser(json));

				this.list.add(entity);
			}
		}
		current = 0;
		retryTime = 0;
		upLoad();
	}

	/**
	 * 上传文件回调
	 */
	public interface UpLoadFileListener {
		/**
		 * 单条文件上传成功
		 * 
		 * @param index
		 *            上传文件的顺序（以0开始）
		 * @param vo
		 *            上传返回的信息
		 */
		public void onSuccessOne(int index, UpLoadResultVo vo);

		/**
		 * 所有上传成功
		 * 
		 */
		public void onSuccessAll(List<UpLoadResultVo> listVo);

		/**
		 * 上传失败
		 * 
		 * @param index
		 *            第N个失败
		 * @param errorMsg
		 *            失败信息
		 */
		public void onError(int index, String errorMsg);

		/**
		 * 上传时显示进度
		 * 
		 * @param index
		 *            第N个上传文件时回调
		 * @param percent
		 *            百分比
		 */
		public void onProgressUpdate(int index, int percent);

		/**
		 * 上传被取消
		 * 
		 * @param index
		 *            被取消时的文件序号
		 */
		public void onCancell(int index);
	}
}
