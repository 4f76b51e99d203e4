package com.weltemex.cuizuanfang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.model.User;
import com.weltemex.cuizuanfang.utils.Util;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 我的：头像与昵称、订单、退款、红包、地址、评论、成为VIP、设置，均需先登录
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	public static HttpUtils http = null;
	private View contextView;
	private ImageView iv_headimage;
	private TextView tv_name, hongbaocount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_my, container, false);
		iv_headimage = (ImageView) contextView.findViewById(R.id.iv_headimage);
		tv_name = (TextView) contextView.findViewById(R.id.tv_name);
		hongbaocount = (TextView) contextView.findViewById(R.id.hongbaocount);
		int[] ids = { R.id.rl_myinfo, R.id.rl_myorder, R.id.daifu_linear, R.id.daifa_linear,
				R.id.daishou_linear, R.id.daipj_linear, R.id.tuikuan_linear, R.id.rl_hongbao,
				R.id.rl_addressmanage, R.id.rl_mypinglun, R.id.chengwei, R.id.rl_setting };
		for (int id : ids) {
			contextView.findViewById(id).setOnClickListener(this);
		}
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
		if (!hidden) {
			showUser();
		}
	}

	/**
	 * 显示登录用户，及其红包个数
	 */
	private void showUser() {
		hongbaocount.setText("");
		iv_headimage.setImageResource(R.drawable.nopic);
		if (!CuiZuanFangApp.checkUserLogin()) {
			tv_name.setText(R.string.nologin);
			return;
		}
		User user = CuiZuanFangApp.getUser_2();
		String name = user.getName();
		tv_name.setText(name == null || name.equals("") ? user.getUsername() : name);
		if (user.getImage() != null && !user.getImage().equals("")) {
			ImageLoader.getInstance().displayImage(user.getImage(), iv_headimage);
		}
		redbagCount();
	}

	private void redbagCount() {
		try {
			JSONObject redbagJson = new JSONObject();
			redbagJson.put("RequestType", "RedbagList");
			redbagJson.put("userid", CuiZuanFangApp.getUser_2().getId());
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getUser_2().getToken());
			params.setBodyEntity(new StringEntity(Util.getPostData(redbagJson), "utf-8"));
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject result = new JSONObject(responseInfo.result);
								if (result.getString("resultstutas").equals("1") && isAdded()) {
									hongbaocount.setText(result.getJSONObject("result")
											.getJSONArray("redbags").length() + "个");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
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
			default:
				intent = new Intent(getActivity(), OrderMainActivity.class);
				break;
			}
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}
}
