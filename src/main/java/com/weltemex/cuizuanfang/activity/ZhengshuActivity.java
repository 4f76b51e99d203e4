/*
 * Lists certificates from the server, lets the user search them by a typed key, and opens a
 * certificate's picture when its row is tapped. onCreate loads the list with an empty key, and the
 * search button reloads it with the typed key. Each response replaces the contents of products,
 * which the adapter shows. Each call builds its own HttpUtils and posts a getCertificateList
 * request to Constant.url.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.adapter.ZhengshuAdapter;
import com.weltemex.cuizuanfang.model.ZhengshuModel;
import com.weltemex.cuizuanfang.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhengshuActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout rl_zhiya_back;
	private EditText et;
	private TextView tv_search;
	private ListView lv;
	/**
	 * Backing list for the adapter; it is cleared and refilled in place, so the adapter keeps the
	 * same reference.
	 */
	private List<ZhengshuModel> products = new ArrayList<>();
	private ZhengshuAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhengshu);
		initView();
		// The first load sends an empty key, which the search button itself refuses to send.
		postDatalist("");
	}

	private void initView() {
		rl_zhiya_back = (RelativeLayout) findViewById(R.id.rl_zhiya_back);
		et = (EditText) findViewById(R.id.et);
		tv_search = (TextView) findViewById(R.id.tv_search);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new ZhengshuAdapter(this, products);
		lv.setAdapter(adapter);
		rl_zhiya_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_zhiya_back:
			onBackPressed();
			break;
		case R.id.tv_search:
			// Hides the keyboard before searching so the results are not covered.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏软键盘
			imm.hideSoftInputFromWindow(tv_search.getWindowToken(), 0);
			String key = et.getText().toString();
			// An empty field only shows a prompt toast and sends no request.
			if (key.length() == 0) {
				Toast.makeText(this, "请输入查询条件", Toast.LENGTH_SHORT).show();
				break;
			} else
				postDatalist(key);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void postDatalist(String key) {
		JSONObject jingpinJson = new JSONObject();
		try {
			jingpinJson.put("RequestType", "getCertificateList");
			jingpinJson.put("key", key);
			jingpinJson.toString();
			String jingpin = Util.getPostData(jingpinJson);

			// 初始化http
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			StringEntity paras = new StringEntity(jingpin, "utf-8");
			params.setBodyEntity(paras);

			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									// result must be present and non-empty before it is read as an
									// object holding certificateList; a missing key throws, and
									// the catch shows a data-error toast.
									if (result.getString("result") != null
											&& !result.getString("result")
													.equals("")) {
										JSONArray jsonproducts = result
												.getJSONObject("result")
												.getJSONArray("certificateList");
										products.clear();
										if (jsonproducts.length() > 0) {
											for (int i = 0; i < jsonproducts
													.length(); i++) {
												// Each entry maps zsbh to the number, zstitle to the
												// name and zspic to the image URL.
												ZhengshuModel model = new ZhengshuModel();
												model.setBianhao(jsonproducts
														.getJSONObject(i)
														.getString("zsbh"));
												model.setName(jsonproducts
														.getJSONObject(i)
														.getString("zstitle"));
												model.setImgs(jsonproducts.getJSONObject(i).getString("zspic"));
												products.add(model);
												// Notifies once per added row, so the list is
												// complete only after the loop ends.
												adapter.notifyDataSetChanged();
											}
										} else {
											// An empty certificateList empties the display and
											// shows a no-data toast, as does an empty result
											// below.
											products.clear();
											adapter.notifyDataSetChanged();
											Toast.makeText(
													getApplicationContext(),
													"暂无数据", Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										products.clear();
										adapter.notifyDataSetChanged();
										Toast.makeText(getApplicationContext(),
												"暂无数据", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									// A status other than "1" empties the list and shows the
									// server's resultmessage.
									products.clear();
									adapter.notifyDataSetChanged();
									Toast.makeText(
											getApplicationContext(),
											result.getString("resultmessage"),
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.data_exception),
										Toast.LENGTH_SHORT).show();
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
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes products directly, because the adapter was built on this same list; the
		// model travels as a Serializable extra.
		ZhengshuModel model = products.get(position);
		Intent intent=new Intent(this,ZhengshuPicActivity.class);
		intent.putExtra("product", model);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}
}
