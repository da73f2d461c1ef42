package cn.obsabex.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** How a SimpleTask's ending becomes a status and the status one listener callback (as UpLoadFileUtil listens). */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	private static String outcome(final Exception thrown) {
		final String[] got = new String[1];
		SimpleTask task = new SimpleTask() {
			@Override
			protected void executeTask(TaskRequest request, TaskResult.TaskResultItem item) throws IOException {
				item.setRawResult("answer");
				if (thrown instanceof IOException) {
					throw (IOException) thrown;
				}
				if (thrown != null) {
					throw (RuntimeException) thrown;
				}
			}
		};
		task.setListener(new SimpleTaskListener() {
			@Override
			protected void onSuccess(TaskResult.TaskResultItem item, Object tag) {
				got[0] = "success " + item.getRawResult();
			}

			@Override
			protected void onNetworkError(Object tag) {
				got[0] = "network";
			}

			@Override
			protected void onServerError(Object tag) {
				got[0] = "server";
			}

			@Override
			protected void onLocalError(Integer errorCode, String errorMessage, Object tag) {
				got[0] = "local";
			}
		});
		task.onPostExecute(task.doInBackground(new TaskRequest()));
		return got[0];
	}

	@Test
	public void eachEndingReachesItsOwnCallback() {
		assertEquals("success answer", outcome(null));
		assertEquals("network", outcome(new IOException("down")));
		assertEquals("server", outcome(new ServerTaskException("HTTP 500")));
		assertEquals("local", outcome(new IllegalStateException()));
	}
}
