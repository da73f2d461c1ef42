/*
 * Image load callback: onSuccess delivers the decoded Bitmap, onError carries no detail.
 */
package cn.obsabex.volley;

import android.graphics.Bitmap;

public interface LoadImageListener {
	public void onSuccess(Bitmap bitmap);

	public void onError();
}
