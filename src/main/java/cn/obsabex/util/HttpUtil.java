/*
 * Plain HTTP through java.net.HttpURLConnection (so the JVM's http proxy settings apply) for the
 * file tasks: getStream GETs a URL and hands the response stream and its length to a listener;
 * postStream POSTs a multipart entity, reports every written chunk to a listener that can also
 * cancel (CancelTaskException), and returns the response text (UTF-8). A status other than 200 is a
 * ServerTaskException; network failures stay IOExceptions.
 */
package cn.obsabex.util;

import cn.obsabex.task.CancelTaskException;
import cn.obsabex.task.ServerTaskException;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description: 文件上传下载的HTTP帮助类
 */
public final class HttpUtil {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private HttpUtil() {
	}

	/** 下载时读取响应流 */
	public interface onInputStreamListener {
		void onStream(String url, InputStream istream, long length) throws IOException;
	}

	/** 上传时的进度与取消 */
	public interface onOutputStreamListener {
		void onStream(String url, long transferSize, long totalSize) throws IOException;

		/** 返回true时停止上传 */
		boolean onCancel(String url);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new ServerTaskException("HTTP " + code + " " + conn.getURL());
		}
	}

	/** GET请求，响应流交给listener，length为响应长度（未知时-1） */
	public static void getStream(String url, onInputStreamListener listener) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			checkStatus(conn);
			InputStream in = conn.getInputStream();
			try {
				listener.onStream(url, in, conn.getContentLengthLong());
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** POST上传multipart内容，返回响应文本 */
	public static String postStream(final String url, MultipartEntity entity,
			final onOutputStreamListener listener) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			final long total = entity.getContentLength();
			if (total >= 0) {
				conn.setFixedLengthStreamingMode(total);
			} else {
				conn.setChunkedStreamingMode(0);
			}
			// closed only after a full write: on cancel or failure disconnect drops the request
			OutputStream os = conn.getOutputStream();
			entity.writeTo(new FilterOutputStream(os) {
				long transferred = 0;

				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					if (listener.onCancel(url)) {
						throw new CancelTaskException();
					}
					out.write(b, off, len);
					transferred += len;
					listener.onStream(url, transferred, total);
				}
			});
			os.close();
			checkStatus(conn);
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bos.write(buffer, 0, n);
				}
				return bos.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
