/*
 * Stand-in for the QQ sign-in service's SDK (ShareSDK): the answer to a platform's call.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform plat, int action, HashMap<String, Object> res);

	void onError(Platform plat, int action, Throwable t);

	void onCancel(Platform plat, int action);
}
