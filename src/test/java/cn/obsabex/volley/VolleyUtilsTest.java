/*
 * Checks which ResultListenerImpl callback VolleyUtils reaches for each failure, identified by the
 * toast each callback shows. Each case sends one request and waits for a new toast. Local sockets
 * and an HttpServer produce the refused connection, the silence, the cut body and the 401.
 */
package cn.obsabex.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import cn.obsabex.jiaoyuhao.ActLogin;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.Run;

/** Which of ResultListenerImpl's callbacks (each with its own toast) VolleyUtils calls for each kind of failure. */
@RunWith(RobolectricTestRunner.class)
public class VolleyUtilsTest {

	/**
	 * Method 0 gets an empty body, any other method gets "{}". Counting toasts first means an
	 * older toast cannot satisfy the wait.
	 */
	private static String toastAfter(int method, String url) {
		final int before = ShadowToast.shownToastCount();
		VolleyUtils.requestService(method, url, method == 0 ? "" : "{}", new ResultListenerImpl(App.getInstance()));
		Run.waitUntil(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eachKindOfFailureReachesItsOwnCallback() throws Exception {
		Run.backend();
		// An unknown path on the backend reaches the server-error callback.
		assertEquals("服务器异常，请稍后重试", toastAfter(0, "http://www.school-app.example:81/no/such/path"));

		// answers the stand-in does not give: no server, no answer, a cut answer, a refused authorization
		int closed;
		// The port is bound and then released, so connecting to it is refused.
		try (ServerSocket gone = new ServerSocket(0)) {
			closed = gone.getLocalPort();
		}
		// This socket is bound but nothing ever answers on it, so the request times out.
		ServerSocket silent = new ServerSocket(0);
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A length of 0 makes the reply chunked. One byte is sent and the exchange then fails,
		// leaving the client a truncated body.
		odd.createContext("/cut", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write('{');
			ex.getResponseBody().flush();
			throw new IOException("cut off");
		});
		odd.createContext("/expired", ex -> {
			// 401 with a two-byte body.
			ex.sendResponseHeaders(401, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		odd.start();
		// Keeps loopback requests off any proxy that http.proxyHost may name.
		System.setProperty("http.nonProxyHosts", "127.0.0.1");
		try {
			String local = "http://127.0.0.1:";
			assertEquals("无网络连接，请检查网络设置", toastAfter(0, local + closed + "/x"));
			assertEquals("网络连接超时，请稍后重试", toastAfter(0, local + silent.getLocalPort() + "/x"));
			assertEquals("数据解析异常", toastAfter(0, local + odd.getAddress().getPort() + "/cut"));

			// A 401 on a POST both shows the failure toast and starts ActLogin.
			toastAfter(1, local + odd.getAddress().getPort() + "/expired");
			assertTrue(ShadowToast.showedToast("请求失败，请稍后重试"));
			Intent login = shadowOf(App.getInstance()).getNextStartedActivity();
			assertEquals(ActLogin.class.getName(), login.getComponent().getClassName());
		} finally {
			Run.backend();
			odd.stop(0);
			silent.close();
		}
	}
}
