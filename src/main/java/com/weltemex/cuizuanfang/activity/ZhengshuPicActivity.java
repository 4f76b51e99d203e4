/*
 * Shows one certificate's image in a zoomable PhotoView with its number underneath. The data comes
 * from the ZhengshuModel passed by the certificate list as the "product" extra, and back returns
 * with a slide.
 */
package com.weltemex.cuizuanfang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.ZhengshuModel;

import uk.co.senab.photoview.PhotoView;

public class ZhengshuPicActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout rl_zhiya_back;
	private ZhengshuModel product;
	private PhotoView iv;
	private TextView tv_des;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhengshupic);
		// The extra is required, because product is dereferenced right after without a check.
		product = (ZhengshuModel) this.getIntent().getSerializableExtra(
				"product");
		iv = (PhotoView) findViewById(R.id.iv);
		tv_des = (TextView) findViewById(R.id.tv_des);
		// ImageLoader loads the URL from getImgs into the view asynchronously.
		ImageLoader.getInstance().displayImage(product.getImgs(), iv);
		tv_des.setText("证书编号：" + product.getBianhao());
		initView();
	}

	private void initView() {
		rl_zhiya_back = (RelativeLayout) findViewById(R.id.rl_zhiya_back);
		rl_zhiya_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_zhiya_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

}
