/*
 * Shows one honour work full screen: it reads the RongYuZuoPinModel passed under "rongyuzuopin",
 * loads its image into a MyImageView and shows its description below it. A back area closes the
 * screen with a left-to-right slide.
 */
package com.weltemex.cuizuanfang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.RongYuZuoPinModel;
import com.weltemex.cuizuanfang.view.MyImageView;

public class RongYuZuoPinPicActivity extends BaseActivity implements
		View.OnClickListener {
	private RongYuZuoPinModel rongYuZuoPinModel;
	private RelativeLayout rl_zhiya_back;
	private MyImageView iv;
	private TextView tv_des;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_rongyuzuopinpic);
		super.onCreate(savedInstanceState);
		iv = (MyImageView) findViewById(R.id.iv);
		tv_des = (TextView) findViewById(R.id.tv_des);
		// The extra must be present, since getImg and getDescribe are called on it right away;
		// RongYuZuoPinActivity puts it there when a grid item is tapped.
		rongYuZuoPinModel = (RongYuZuoPinModel) getIntent()
				.getSerializableExtra("rongyuzuopin");
		ImageLoader.getInstance().displayImage(rongYuZuoPinModel.getImg(),
				iv);
		tv_des.setText(rongYuZuoPinModel.getDescribe());
		// 初始化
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
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
}
