/*
 * Posts a MultipartEntity to a URL through HttpUtil.postStream, publishes upload progress in steps
 * of at least five points, and stores the response string as the task result.
 */
package cn.obsabex.task;

import cn.obsabex.util.HttpUtil;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.IOException;

public class UploadFileTask extends SimpleTask {
	private TaskRequest request = new TaskRequest();
	public UploadFileTask(String hostUrl,MultipartEntity entity,SimpleTaskListener uploadFileListener){
		request.put("url", hostUrl);
		request.put("entity", entity);
		setListener(uploadFileListener);
	}
	public void execute(){
		super.execute( request);
	}
	@Override
	protected void executeTask(TaskRequest request, TaskResult.TaskResultItem item)
			throws IOException {
		final String hostUrl = (String)request.get("url");
		MultipartEntity entity = (MultipartEntity)request.get("entity");
		
	    if(!isCancelled()){	
		String result = HttpUtil.postStream(hostUrl, entity, new HttpUtil.onOutputStreamListener() {
			
			// Kept per listener instance, so each upload starts counting from 0.
			int lastProgress = 0;
			@Override
			public void onStream(String url, long transferSize, long totalSize)
					throws IOException {
				if(!isCancelled()){
					// For 30 of 200 bytes the value is 15; if the last published value was 12, the
					// gap of 3 is skipped. 100 is always published.
					int progress =  (int)((float)transferSize/(float)totalSize*100.0f);
					if(progress==100 || progress - lastProgress >= 5){
						lastProgress = progress;
						doPublishProgress(progress);	
					}
				}
			}
			
			@Override
			public boolean onCancel(String url) {
				// Reports the task's cancelled state to HttpUtil.
				return isCancelled();
			}

			
		});
		
		// The response string is stored as both the raw and the parsed result; nothing is set if
		// the task was cancelled before the request.
		item.setRawResult(result);
		item.setResult(result);
	  }	
	}
}
