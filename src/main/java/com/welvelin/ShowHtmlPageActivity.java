package com.welvelin;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at the "url" extra in a WebView, under the "title" extra.
 */
public class ShowHtmlPageActivity extends BaseActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitle(getIntent().getStringExtra("title"));

			WebView webView = new WebView(this);
			setContentView(webView);
			webView.loadUrl(getIntent().getStringExtra("url"));
		}

}
