/*
 * Fetches one order from the server and shows it. onCreate binds the views, gives an empty product
 * list to an OrderProductAdapter and then calls orderDetail once. orderDetail posts a JSON request
 * that carries the logged-in user's id and token and the intent's "orderid". The response callback
 * fills the text fields and refills that same list, then notifies the adapter. Any non-success
 * status shows the server's message as a toast instead.
 */
package com.weltemex.cuizuanfang.activity;

import android.os.Bundle;
import android.view.View;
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
import com.weltemex.cuizuanfang.adapter.OrderProductAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.model.OrderProductModel;
import com.weltemex.cuizuanfang.utils.Util;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情：订单号、状态、时间、收货人、地址、商品与金额
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance of this activity; it is created on the first
	 * request and reused after that.
	 */
	public static HttpUtils http = null;
	private RelativeLayout rl_back;
	private TextView tv_jiaoyihao, state_txt, tv_creattime, tv_receiver, tv_receiver_tel,
			tv_receiver_ads, tv_orderprice, tv_redbag, tv_allprice;
	/**
	 * The adapter holds this exact list object. It must be cleared and refilled in place, because
	 * assigning a new list here would leave the adapter showing the old rows.
	 */
	private List<OrderProductModel> products = new ArrayList<OrderProductModel>();
	private OrderProductAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_jiaoyihao = (TextView) findViewById(R.id.tv_jiaoyihao);
		state_txt = (TextView) findViewById(R.id.state_txt);
		tv_creattime = (TextView) findViewById(R.id.tv_creattime);
		tv_receiver = (TextView) findViewById(R.id.tv_receiver);
		tv_receiver_tel = (TextView) findViewById(R.id.tv_receiver_tel);
		tv_receiver_ads = (TextView) findViewById(R.id.tv_receiver_ads);
		tv_orderprice = (TextView) findViewById(R.id.tv_orderprice);
		tv_redbag = (TextView) findViewById(R.id.tv_redbag);
		tv_allprice = (TextView) findViewById(R.id.tv_allprice);
		adapter = new OrderProductAdapter(this, products);
		((ListView) findViewById(R.id.lv_productorder)).setAdapter(adapter);
		rl_back.setOnClickListener(this);
		// The screen stays blank until the response arrives, because nothing is cached or
		// preloaded.
		orderDetail();
	}

	/**
	 * Builds the JSON body, converts it with Util.getPostData, wraps it as a UTF-8 StringEntity
	 * and POSTs it to Constant.url with the token header. A JSONException or encoding error while
	 * building only prints a stack trace, and then no request is sent.
	 */
	private void orderDetail() {
		try {
			JSONObject detailJson = new JSONObject();
			detailJson.put("RequestType", "OrderDetail");
			detailJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			detailJson.put("orderid", getIntent().getStringExtra("orderid"));
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			String detail = Util.getPostData(detailJson);
			StringEntity paras = new StringEntity(detail, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// Runs on transport failure only; the server's own error replies
							// arrive in onSuccess and are handled by the status check.
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject result = new JSONObject(responseInfo.result);
								// Only the exact string "1" counts as success. A missing
								// "resultstutas" key makes getString throw, and the catch below
								// absorbs that without updating the screen.
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas").equals("1")) {
									JSONObject order = result.getJSONObject("result");
									tv_jiaoyihao.setText(order.getString("orderid"));
									state_txt.setText(order.getString("state"));
									tv_creattime.setText(order.getString("createtime"));
									tv_receiver.setText(order.getString("receiver"));
									tv_receiver_tel.setText(order.getString("tel"));
									tv_receiver_ads.setText(order.getString("address"));
									// Prices are shown as the server sends them, with only a
									// prefix added: "120", "20" and "100" display as ￥120, -￥20
									// and ￥100. No arithmetic is done here.
									tv_orderprice.setText("￥" + order.getString("orderprice"));
									tv_redbag.setText("-￥" + order.getString("redbagprice"));
									tv_allprice.setText("￥" + order.getString("allprice"));
									JSONArray array = order.getJSONArray("products");
									// Clearing first means a repeated load replaces the rows
									// instead of appending duplicates.
									products.clear();
									// Each product needs all five keys. A missing key throws
									// partway through the loop, so notifyDataSetChanged below is
									// skipped for that response.
									for (int i = 0; i < array.length(); i++) {
										OrderProductModel model = new OrderProductModel();
										model.setProductid(array.getJSONObject(i).getString("productid"));
										model.setName(array.getJSONObject(i).getString("name"));
										model.setPrice(array.getJSONObject(i).getString("price"));
										model.setCount(array.getJSONObject(i).getString("count"));
										model.setImg(array.getJSONObject(i).getString("img"));
										products.add(model);
									}
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getApplicationContext(),
											result.getString("resultmessage"),
											Toast.LENGTH_SHORT).show();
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
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
