/*
 * Shows a web page inside the app: the header text and the page address both come from the
 * launching intent's "title" and "url" extras. The back bar and the system back key both go
 * through onBackPressed, so the screen always closes with the same slide animation.
 */
package com.weltemex.cuizuanfang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;

/**
 * 网页：标题为 "title"，地址为 "url"
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_back;
	private TextView tv_title;
	private WebView myweb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		myweb = (WebView) findViewById(R.id.myweb);
		rl_back.setOnClickListener(this);
		tv_title.setText(getIntent().getStringExtra("title"));
		// Setting a plain WebViewClient keeps links the user taps loading inside this WebView
		// instead of handing them to an external browser.
		myweb.setWebViewClient(new WebViewClient());
		myweb.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish() so this slide pair replaces the default closing animation.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
