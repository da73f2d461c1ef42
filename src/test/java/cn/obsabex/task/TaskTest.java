/*
 * Drives SimpleTask on the test thread, calling doInBackground and then onPostExecute, to show
 * which listener callback each kind of exception from executeTask selects. It also checks that
 * UpLoadFileUtil, when the server's reply is not one it can accept, reports an error through
 * onError and closes its loading dialog. The upload test sends HTTP to a local server through the
 * proxy system properties and waits on Run until onError has stored a message.
 */
package cn.obsabex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import cn.obsabex.fileupload.UpLoadEntity;
import cn.obsabex.fileupload.UpLoadFileUtil;
import cn.obsabex.fileupload.UpLoadResultVo;
import cn.obsabex.jiaoyuhao.Run;

/** How a SimpleTask's ending becomes a status and the status one listener callback (as UpLoadFileUtil listens). */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	/**
	 * Runs one fresh task that throws the given exception and returns the tag of the callback that
	 * fired, or null if none did. doInBackground and onPostExecute run directly and in order, so
	 * got[0] is set before the return.
	 */
	private static String outcome(final Exception thrown) {
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals.
		final String[] got = new String[1];
		SimpleTask task = new SimpleTask() {
			@Override
			protected void executeTask(TaskRequest request, TaskResult.TaskResultItem item) throws IOException {
				// The raw result is set before any throw, so the success case reads "success
				// answer".
				item.setRawResult("answer");
				// An IOException is rethrown as it is. Any other non-null value is cast to
				// RuntimeException, so callers may pass only an IOException or an unchecked
				// exception.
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
		// Expected mapping: null goes to onSuccess, IOException to onNetworkError,
		// ServerTaskException to onServerError, and IllegalStateException to onLocalError.
		assertEquals("success answer", outcome(null));
		assertEquals("network", outcome(new IOException("down")));
		assertEquals("server", outcome(new ServerTaskException("HTTP 500")));
		assertEquals("local", outcome(new IllegalStateException()));
	}

	@Test
	public void anUploadTheServerRefusesEndsInAnErrorWithTheLoadingDialogClosed() throws Exception {
		// an answer the stand-in does not give: the server refuses the file
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Drains the request body before replying, then answers HTTP 200 with resultCode 1. Any
		// failure therefore comes from the body, not from the status.
		refusing.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] out = "{\"resultCode\":1,\"resultMsg\":\"文件过大\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		refusing.start();
		// With http.proxyHost set, every plain-HTTP request goes to this server, whatever host the
		// upload URL names. The finally block calls Run.backend and then stops the server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// A three-byte temporary file gives the upload something to send.
			File photo = File.createTempFile("photo", ".jpg");
			Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
			UpLoadEntity entity = new UpLoadEntity();
			entity.setFilePath(photo.getPath());
			entity.setType("1");
			final String[] error = new String[1];
			new UpLoadFileUtil(activity, entity, "正在上传头像", new UpLoadFileUtil.UpLoadFileListener() {
				public void onSuccessOne(int index, UpLoadResultVo vo) {
				}

				public void onSuccessAll(List<UpLoadResultVo> listVo) {
				}

				public void onError(int index, String errorMsg) {
					error[0] = errorMsg;
				}

				public void onProgressUpdate(int index, int percent) {
				}

				public void onCancell(int index) {
				}
			});
			// Read before waiting: the dialog is already showing when the constructor returns,
			// while the upload is still going.
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// Blocks until onError fills error[0]. The expected text is the parse-error message,
			// not the server's resultMsg, and the dialog must be closed by then.
			Run.waitUntil(() -> error[0] != null);
			assertEquals("返回值解析错误", error[0]);
			assertFalse(loading.isShowing());
		} finally {
			Run.backend();
			refusing.stop(0);
		}
	}
}
