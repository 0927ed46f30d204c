/*
 * Shows a web page in a WebView, loading the URL passed as the "url" string extra. SetActivity
 * opens it this way for its agreement, privacy and about rows.
 */
package com.alsatix.ui.acticity.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alsatix.R;
import com.alsatix.ui.acticity.BaseActivity;

public class SetMessageActivity extends BaseActivity {

	WebView webView;
	Intent intent;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setmessage_layout);
		mContext=this;
		intent=getIntent();
		webView=(WebView) getView(R.id.set_web);
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
