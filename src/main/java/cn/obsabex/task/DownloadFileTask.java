/*
 * Downloads one URL into a file and reports the file path as the task result. The constructor
 * stores the URL in a TaskRequest, and execute() starts the AsyncTask with it. executeTask then
 * runs on the background thread through SimpleTask. It picks a target path, streams the HttpUtil
 * response into that file and publishes percent progress. Cancellation is checked before the
 * request and before each buffer read, and the path ends up in the result item.
 */
package cn.obsabex.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.obsabex.util.FileUtil;
import cn.obsabex.util.HttpUtil;
import cn.obsabex.util.ImageCache;
import cn.obsabex.util.ImageUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.UUID;

public class DownloadFileTask extends SimpleTask {
	
	/**
	 * Built once in the constructor with only the "url" key, and reused by every call to
	 * execute().
	 */
	private TaskRequest request = new TaskRequest();
	public DownloadFileTask(String hostUrl,SimpleTaskListener downloadFileListener){
		request.put("url", hostUrl);
		setListener(downloadFileListener);
	}
	/**
	 * Starts the AsyncTask with the stored request, so the listener set in the constructor gets
	 * the lifecycle callbacks.
	 */
	public void execute(){
		super.execute(request);
	}
	/**
	 * Optional target path; it takes effect only if set before execute(), because executeTask
	 * reads it on the background thread.
	 */
	private String downloadFileName;
	
	public String getDownloadFileName() {
		return downloadFileName;
	}
	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}
	@Override
	protected void executeTask(TaskRequest request, TaskResult.TaskResultItem item)
			throws IOException {
		String hostUrl = (String)request.get("url");
		
		String downloadFile = getDownloadFileName();
		// With no name set, each run writes to a fresh random UUID name ending in ".dat" under
		// FileUtil.getSDDownloadPath().
		if(downloadFile == null)
			downloadFile = FileUtil.getSDDownloadPath() + UUID.randomUUID().toString() + ".dat";
		
	   // If the task is already cancelled, no request is made and the result item gets no path.
	   if(!isCancelled()){	
		final String downloadFileName = downloadFile;
		HttpUtil.getStream(hostUrl, new HttpUtil.onInputStreamListener() {				
			@Override
			public void onStream(String url, InputStream istream, long length)
					throws IOException {
				if(!isCancelled()){
					// An existing file at the path is deleted first, so the written file holds
					// only this download.
					if(FileUtil.isExist(downloadFileName))
						FileUtil.deleteFile(downloadFileName);
					FileOutputStream  fos = null;
		            try {    	
		            	try {					
							boolean mExternalStorageAvailable = 
							    Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
							// Only when external storage is not mounted, the stream is decoded as
							// a bitmap and cached in ImageCache under the URL. Any exception from
							// this branch is swallowed by the surrounding catch.
							if(!mExternalStorageAvailable)		
							{
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize = 1;
								options.inJustDecodeBounds = true;
								Bitmap bitmap = null;
								// The body runs exactly once, so the return inside leaves onStream
								// early without ever opening the output file.
								do {	
									// invalid bounds: give up without writing the file
									if (options.mCancel || options.outWidth == -1
											|| options.outHeight == -1) {
										return;
									}
									options.inSampleSize = ImageUtil.computeSampleSize(options.outWidth, options.outHeight);
									options.inJustDecodeBounds = false;
									options.inDither = false;
									options.inPreferredConfig = Bitmap.Config.ARGB_8888;
									options.inPurgeable = true;
									options.inInputShareable = true;
									try {
									    // The field is set by reflection; if it is missing or
									    // inaccessible, the exception is printed and decoding goes
									    // on.
									    Field  f = BitmapFactory.Options.class.getField("inNativeAlloc");				
								        f.setBoolean(options, true);
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									} catch (NoSuchFieldException e) {
										e.printStackTrace();
									}
									bitmap = BitmapFactory.decodeStream(istream, null, options);		
									ImageCache.putBitmap(url, bitmap);
								} while(false);	
							}	
						} catch (Exception e) {							
						}				
						// The finally below closes this stream whether copying ends normally, by
						// cancellation or by an exception.
						fos = new FileOutputStream(downloadFileName);
		                int transferredBytes = 0;
		                byte[] buffer = new byte[1024];
		                // Copies in 1024-byte chunks until read returns 0 or less, or the task is
		                // cancelled; a cancellation leaves a partial file behind.
		                while (true) {	                	                	
		                	if(isCancelled())
		                		break;
		                    int bytesRead = istream.read(buffer);	                    
		                    
		                    if(bytesRead > 0)
		                    	transferredBytes += bytesRead;
			                // Percent of the reported length: after the first 1024-byte read of a
			                // 4096-byte body, 1024/4096*100 gives 25. It is published on every
			                // pass, including the final read.
			                int progress =  (int)((float)transferredBytes/(float)length*100.0f);
			                doPublishProgress(progress);
		                    if (bytesRead <= 0) {
		                        break;
		                    }

		                    fos.write(buffer, 0, bytesRead);
		                }
		            }finally{
		            	if(fos != null)
		            		try {
								fos.close();
							} catch (IOException e) {								
								e.printStackTrace();
							}
		            }	
				}				
			}						
		});
		
		// The path is stored as both the raw and the parsed result whenever getStream returns
		// without throwing, even if the copy stopped on cancellation or the bitmap branch returned
		// early.
		item.setRawResult(downloadFileName);
		item.setResult(downloadFileName);
	  }
	}
}
