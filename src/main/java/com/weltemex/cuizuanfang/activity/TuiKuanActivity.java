/*
 * Lists the logged-in user's orders of type "7", fetched by one POST for up to 20 orders with the
 * user's token in a header, while a non-cancelable progress dialog covers the screen. Each order
 * in the response becomes an OrderModel holding its product list and the summed item count, and a
 * new OrderAdapter is set on the list. Depending on whether any order came back, either the order
 * list or the empty-state layout is shown. The back bar and the system back key both finish with a
 * slide-out animation.
 */
package com.weltemex.cuizuanfang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.adapter.OrderAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.OrderModel;
import com.weltemex.cuizuanfang.model.OrderProductModel;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiKuanActivity extends BaseActivity implements View.OnClickListener {
	
	private OrderAdapter adapter;
	private ListView listView;
	private List<OrderModel> model = new ArrayList<OrderModel>();
	/**
	 * Static client created lazily on first request and shared by later ones.
	 */
	public static HttpUtils http = null;
	private StringEntity paras = null;
	/**
	 * Running total of product counts for the order being parsed; it is reset to 0 after each
	 * order.
	 */
	private int count = 0;
	private LinearLayout ll_myorder;
	private RelativeLayout rl_myorder;
	private RelativeLayout rl_tuikuan_back;
	private SweetAlertDialog sweetAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuikuan);
		listView = (ListView) findViewById(R.id.form_listview);
		ll_myorder = (LinearLayout) findViewById(R.id.ll_myorder);
		rl_myorder = (RelativeLayout) findViewById(R.id.rl_myorder);
		rl_tuikuan_back = (RelativeLayout) findViewById(R.id.rl_tuikuan_back);

		sweetAlertDialog = new SweetAlertDialog(TuiKuanActivity.this, SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(getString(R.string.loading));
		// Not cancelable, so the user cannot dismiss it while the request is in flight; each
		// callback path dismisses it.
		sweetAlertDialog.setCancelable(false);
		postDatalist();
		rl_tuikuan_back.setOnClickListener(this);
	}

    private void postDatalist() {
		try {
			sweetAlertDialog.show();
			JSONObject myinfoJson = new JSONObject();
			myinfoJson.put("RequestType", "MyOrder");
			// The user id here and the token header below both come from the current login user.
			myinfoJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			myinfoJson.put("type", "7");
			myinfoJson.put("pagesize", "20");

			myinfoJson.toString();
			String myinfo = Util.getPostData(myinfoJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(myinfo, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(getApplicationContext(), "网络异常",Toast.LENGTH_SHORT).show();
					sweetAlertDialog.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> json) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json.result);
						if (jsonObject.getString("resultstutas") != null) {
							if (jsonObject.getString("resultstutas").equals("1")) {
								sweetAlertDialog.dismiss();
								model.clear();
								JSONObject object = jsonObject.getJSONObject("result");
								JSONArray array = object.getJSONArray("orders");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										OrderModel model1 = new OrderModel();
										model1.setOrderid(array.getJSONObject(i).getString("orderid"));
										model1.setPrice(array.getJSONObject(i).getString("allprice"));
										model1.setTradetype(array.getJSONObject(i).getString("type"));
										JSONArray array2 = array.getJSONObject(i).getJSONArray("products");
										List<OrderProductModel> productModels = new ArrayList<OrderProductModel>();
										for (int j = 0; j < array2.length(); j++) {
											OrderProductModel model2 = new OrderProductModel();
											model2.setProductid(array2.getJSONObject(j).getString("productid"));
											model2.setName(array2.getJSONObject(j).getString("name"));
											model2.setPrice(array2.getJSONObject(j).getString("price"));
											// Each product's "count" string is parsed and added;
											// products with counts 2 and 3 give the order a count
											// of "5".
											count = count + Integer.parseInt(array2.getJSONObject(j).getString("count"));
											model2.setCount(array2.getJSONObject(j).getString("count"));
											model2.setImg(array2.getJSONObject(j).getString("img"));
											productModels.add(model2);
										}
										model1.setCount(count+ "");
										// Reset so the next order's total does not include this
										// order's products.
										count = 0;
										model1.setProductlsit(productModels);
										model.add(model1);
									}
									// A new adapter is built on each successful load over the same
									// list, which was cleared above.
									adapter = new OrderAdapter(TuiKuanActivity.this, model);
									listView.setAdapter(adapter);
								} else {
									model.clear();
								}

								// With no orders, the list container is hidden and the empty-state
								// layout is shown instead.
								if (model.size() > 0) {
									rl_myorder.setVisibility(View.VISIBLE);
									ll_myorder.setVisibility(View.GONE);
								} else {
									rl_myorder.setVisibility(View.GONE);
									ll_myorder.setVisibility(View.VISIBLE);
								}
							} else {
								sweetAlertDialog.dismiss();
								// A status other than "1" shows the server's resultmessage and
								// leaves the list and visibility unchanged.
								Toast.makeText(getApplicationContext(), jsonObject.getString("resultmessage"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						// On a parse failure the list is emptied and the adapter, if one exists,
						// is notified so stale rows disappear.
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
						sweetAlertDialog.dismiss();
						model.clear();
						if (adapter != null) {
					        adapter.notifyDataSetChanged();
						}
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

	/**
	 * Only the back bar registers this listener, so any click here means go back.
	 */
	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	/**
	 * Finishes with a left-to-right slide out, the reverse of the usual forward transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

}
