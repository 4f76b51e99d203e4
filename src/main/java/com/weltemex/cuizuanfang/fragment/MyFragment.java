/*
 * Profile tab that shows the logged-in user's avatar and display name and routes taps on its rows
 * to other screens. The views are looked up once in onCreateView. showUser refreshes them in both
 * onResume and onHiddenChanged, since a fragment toggled with hide/show receives only the latter.
 * Every tap first checks login through CuiZuanFangApp: without a login each row leads to
 * LoginActivity. Otherwise the row's id picks the target activity, and the four order-status rows
 * open OrderMainActivity with an "intent" extra naming the tab.
 */
package com.weltemex.cuizuanfang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.activity.ChengweiVIPActivity;
import com.weltemex.cuizuanfang.activity.CommentActivity;
import com.weltemex.cuizuanfang.activity.HongbaoListActivity;
import com.weltemex.cuizuanfang.activity.LoginActivity;
import com.weltemex.cuizuanfang.activity.ManageAddressActivity;
import com.weltemex.cuizuanfang.activity.ModifyNameActivity;
import com.weltemex.cuizuanfang.activity.OrderMainActivity;
import com.weltemex.cuizuanfang.activity.SetingActivity;
import com.weltemex.cuizuanfang.activity.TuiKuanActivity;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.User;

/**
 * 我的：头像与昵称、订单、退款、红包、地址、评论、成为VIP、设置，均需先登录
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root view inflated in onCreateView; the two fields below are children of it.
	 */
	private View contextView;
	private ImageView iv_headimage;
	private TextView tv_name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_my, container, false);
		iv_headimage = (ImageView) contextView.findViewById(R.id.iv_headimage);
		tv_name = (TextView) contextView.findViewById(R.id.tv_name);
		// All rows share this fragment as their listener, so onClick dispatches on the view id.
		contextView.findViewById(R.id.rl_myinfo).setOnClickListener(this);
		contextView.findViewById(R.id.rl_myorder).setOnClickListener(this);
		contextView.findViewById(R.id.daifu_linear).setOnClickListener(this);
		contextView.findViewById(R.id.daifa_linear).setOnClickListener(this);
		contextView.findViewById(R.id.daishou_linear).setOnClickListener(this);
		contextView.findViewById(R.id.daipj_linear).setOnClickListener(this);
		contextView.findViewById(R.id.tuikuan_linear).setOnClickListener(this);
		contextView.findViewById(R.id.rl_hongbao).setOnClickListener(this);
		contextView.findViewById(R.id.rl_addressmanage).setOnClickListener(this);
		contextView.findViewById(R.id.rl_mypinglun).setOnClickListener(this);
		contextView.findViewById(R.id.chengwei).setOnClickListener(this);
		contextView.findViewById(R.id.rl_setting).setOnClickListener(this);
		return contextView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showUser();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes only when becoming visible; a hidden fragment needs no update.
		if (!hidden) {
			showUser();
		}
	}

	/**
	 * 显示登录用户
	 */
	private void showUser() {
		// Resets to the placeholder first, so a previous user's avatar does not remain after
		// logout or when the current user has no image.
		iv_headimage.setImageResource(R.drawable.nopic);
		if (!CuiZuanFangApp.checkUserLogin()) {
			tv_name.setText(R.string.nologin);
			return;
		}
		User user = CuiZuanFangApp.getLoginUser();
		String name = user.getName();
		// Falls back to the account username when the display name is null or empty; e.g. name ""
		// with username "abc" shows "abc".
		tv_name.setText(name == null || name.equals("") ? user.getUsername() : name);
		// Without an image URL, the placeholder set above stays.
		if (user.getImage() != null && !user.getImage().equals("")) {
			ImageLoader.getInstance().displayImage(user.getImage(), iv_headimage);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The login check covers every row, so a logged-out user tapping any of them, including
		// settings, is sent to login.
		if (!CuiZuanFangApp.checkUserLogin()) {
			intent = new Intent(getActivity(), LoginActivity.class);
		} else {
			switch (v.getId()) {
			case R.id.rl_myinfo:
				intent = new Intent(getActivity(), ModifyNameActivity.class);
				break;
			case R.id.daifu_linear:
				intent = new Intent(getActivity(), OrderMainActivity.class).putExtra("intent", "daifu");
				break;
			case R.id.daifa_linear:
				intent = new Intent(getActivity(), OrderMainActivity.class).putExtra("intent", "daifa");
				break;
			case R.id.daishou_linear:
				intent = new Intent(getActivity(), OrderMainActivity.class).putExtra("intent", "daishou");
				break;
			case R.id.daipj_linear:
				intent = new Intent(getActivity(), OrderMainActivity.class).putExtra("intent", "daipj");
				break;
			case R.id.tuikuan_linear:
				intent = new Intent(getActivity(), TuiKuanActivity.class);
				break;
			case R.id.rl_hongbao:
				intent = new Intent(getActivity(), HongbaoListActivity.class);
				break;
			case R.id.rl_addressmanage:
				intent = new Intent(getActivity(), ManageAddressActivity.class);
				break;
			case R.id.rl_mypinglun:
				intent = new Intent(getActivity(), CommentActivity.class);
				break;
			case R.id.chengwei:
				intent = new Intent(getActivity(), ChengweiVIPActivity.class);
				break;
			case R.id.rl_setting:
				intent = new Intent(getActivity(), SetingActivity.class);
				break;
			// Reached by rl_myorder, which has no case of its own, so it opens OrderMainActivity
			// without the "intent" extra.
			default:
				intent = new Intent(getActivity(), OrderMainActivity.class);
				break;
			}
		}
		startActivity(intent);
		// Applied after startActivity, so the slide animation covers both the login screen and the
		// chosen target.
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}
}
