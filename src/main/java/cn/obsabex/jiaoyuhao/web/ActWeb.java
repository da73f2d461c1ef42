/*
 * Shows in a WebView the page whose address comes in the "url" extra, with the "title" extra
 * (when given) as the title bar's text. Links open in the same view.
 */
package cn.obsabex.jiaoyuhao.web;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;

/**
 * 网页
 */
public class ActWeb extends ActBase {

	@Override
	protected int getLayoutId() {
		return R.layout.web;
	}

	@Override
	protected void initUI() {
		super.initUI();
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			mTitleBar.mSetTitle(title);
		}
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
