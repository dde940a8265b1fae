/*
 * Opens a pushed ad's page in a WebView and records action "3" for that ad in the pending-state
 * table.
 */
package com.bd;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bd.b.DBService;
import com.bd.utils.Utils;

/**
 * 打开推送广告的网页，并记下点击状态"3"
 */
public class Web extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getLayoutId(this, "activity_bdweb"));
		WebView web = (WebView) findViewById(Utils.getId(this, "bd_web"));
		// Setting a WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("web"));
		DBService.getInstance(this).saveAdshowState(getIntent().getStringExtra("gid"), "3");
	}
}
