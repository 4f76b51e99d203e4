/*
 * Loads the logged-in user's red bag list from the server each time the screen starts and shows it
 * in a ListView with the total amount above it. manageAddress builds a RedbagList request carrying
 * the user id, posts it with the user's token as a header, and on success refills the model list
 * and notifies the adapter. When opened with the jump extra "OrderAffirm", tapping a row hands
 * that bag's id and amount back to the caller as a RESULT_OK result and closes the screen.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.weltemex.cuizuanfang.adapter.HongbaoAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.HongbaoModel;
import com.weltemex.cuizuanfang.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HongbaoListActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout rl_addressmanage_back;
	private HongbaoAdapter adapter;
	private ListView lv_hongbao;
	/**
	 * Static, so one HttpUtils is shared by all instances of this activity and created on the
	 * first request.
	 */
	public static HttpUtils http = null;
	/**
	 * Handed to the adapter in initView; the response handler clears and refills this same list
	 * object instead of replacing it.
	 */
	private List<HongbaoModel> model = new ArrayList<HongbaoModel>();
	private StringEntity paras = null;
	private TextView allprice;
	/**
	 * Caller-supplied mode; null when the launching intent has no "jump" extra, which the item
	 * click handler allows for.
	 */
	private String jump = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hongbaolist);
		jump = getIntent().getStringExtra("jump");
		initView();
		registListenter();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running the request in onStart reloads the list each time the screen becomes visible
		// again, such as after returning from another screen.
		manageAddress();
	}

	private void manageAddress() {
		JSONObject addressjson;
		try {
			addressjson = new JSONObject();
			addressjson.put("RequestType", "RedbagList");
			addressjson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			addressjson.toString();
			// Util.getPostData turns the JSON object into the string used as the POST body.
			String modifysex = Util.getPostData(addressjson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			// The user's token travels in a header rather than in the body.
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(HongbaoListActivity.this, "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject result = null;
							try {
								result = new JSONObject(responseInfo.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									// Cleared only on a success status, so a failed or rejected
									// request leaves the previous rows on screen.
									model.clear();
									// An empty "result" leaves the list empty after the clear, and
									// notifyDataSetChanged below still runs so the emptied list is
									// shown.
									if (result.getString("result") != null
											&& !result.getString("result")
													.equals("")) {
										JSONObject json = result
												.getJSONObject("result");
										allprice.setText(json
												.getString("totalredprice"));
										JSONArray array = json
												.getJSONArray("redbags");
										// Each element of redbags becomes one HongbaoModel; every
										// listed field must be present, since getString throws
										// JSONException on a missing key.
										for (int i = 0; i < array.length(); i++) {
											HongbaoModel m = new HongbaoModel();
											m.setId(array.getJSONObject(i)
													.getString("id"));
											m.setRegbagdesc(array
													.getJSONObject(i).getString(
															"regbagdesc"));
											m.setRedbagtype(array
													.getJSONObject(i).getString(
															"redbagtype"));
											m.setTotalprice(array
													.getJSONObject(i).getString(
															"totalprice"));
											m.setValidendtimes(array
													.getJSONObject(i)
													.getString("validendtimes"));
											m.setValidtimes(array
													.getJSONObject(i)
													.getString("validtimes"));
											model.add(m);
										}
									}
									adapter.notifyDataSetChanged();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

	private void registListenter() {
		rl_addressmanage_back.setOnClickListener(this);
	}

	private void initView() {
		allprice = (TextView) findViewById(R.id.allprice);
		rl_addressmanage_back = (RelativeLayout) findViewById(R.id.rl_addressmanage_back);
		lv_hongbao = (ListView) findViewById(R.id.lv_hongbao);
		adapter = new HongbaoAdapter(this, model);
		lv_hongbao.setAdapter(adapter);

		lv_hongbao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the order-confirmation mode returns a selection; in any other mode a tap
				// does nothing.
				if (jump != null && !jump.equals("")
						&& jump.equals("OrderAffirm")) {
					Intent intent = new Intent();
					intent.putExtra("hongbaoid", model.get(position).getId());
					// Passes the bag's totalprice back under "jiner" together with its id under
					// "hongbaoid".
					intent.putExtra("jiner", model.get(position).getTotalprice());
					setResult(RESULT_OK, intent);
					// setResult has to come before onBackPressed, whose finish() ends the activity
					// and delivers this result.
					onBackPressed();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_addressmanage_back:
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
