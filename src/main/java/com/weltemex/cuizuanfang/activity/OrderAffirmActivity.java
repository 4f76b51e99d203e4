/*
 * Runs the order confirmation and payment screen. On creation it asks the server for the order
 * summary (ConfirmOrder) and the user's hongbao total (RedbagList), then fills in the address,
 * prices and product list. Three checkboxes keep `type`, `allprice` and `usehongbaoprice` in step
 * with each other. Submitting posts SubmitOrder, and the returned newId becomes `orderid`, which
 * every later payment call needs. From there the flow takes one of three paths: Alipay
 * (checkZhiFuBao → Zhifubao → zhifubao → mHandler), WeChat (getWeixinRepayid → the broadcast
 * receiver), or, for type "2", payCallback directly; every request uses the shared static
 * HttpUtils and the login user's token header.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.adapter.OrderAffirmAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.OrderAffirmModel;
import com.weltemex.cuizuanfang.utils.PayResult;
import com.weltemex.cuizuanfang.utils.SignUtils;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.pulltorefresh.pullableview.PullableListView;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAffirmActivity extends BaseActivity implements View.OnClickListener {
	private PullableListView lv_productorder;
	private RelativeLayout rl_affirm_back, rl_addressadd, rl_submit;
	/**
	 * Product rows parsed from the ConfirmOrder response; cleared on each successful response
	 * before being refilled, so rows are not duplicated.
	 */
	private List<OrderAffirmModel> list = new ArrayList<OrderAffirmModel>();
	private OrderAffirmAdapter adapter;
	private TextView tv_address, tv_orderprice, tv_allprice, tv_allprices,
			hongbaocount;
	private CheckBox iv_zhifubao, iv_weixin, iv_hongbao;
	/**
	 * `type` is "0" for Alipay, "1" for WeChat and "2" when the hongbao covers the whole price;
	 * the checkbox listeners set it and submitOrder reads it. `orderid` stays null until
	 * SubmitOrder succeeds.
	 */
	private String type = "0", protype, addressid, orderid, state, count,
			detailaddress, productid;
	/**
	 * `newprice` holds the server total before any deduction, and `allprice` holds the amount
	 * shown after the hongbao is applied; for example newprice 100 with 30 applied gives allprice
	 * 70.
	 */
	private double allprice , newprice;
	/* 支付宝相关 */
	private SweetAlertDialog sweetAlertDialog;
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the raw Alipay result string, and
	 * SDK_CHECK_FLAG carries a Boolean account-check result.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/* 解析数据 */
	private String PARTNER, SELLER, RSA_PRIVATE, tradeno, notifyurl,
			productname, productdescription, totalfee;
	/**
	 * Static, so one HttpUtils is shared by every instance of this activity; each request method
	 * creates it lazily if it is still null.
	 */
	public static HttpUtils http = null;
	/**
	 * Overwritten by every request method just before its send, so it only ever holds the most
	 * recent request body.
	 */
	private StringEntity paras = null;
	final IWXAPI api = WXAPIFactory.createWXAPI(OrderAffirmActivity.this, null);
	/**
	 * `hongbaojiner` is the total returned by RedbagList (0 until it arrives). `usehongbaoprice`
	 * is the part of it applied to this order, and submitOrder sends it as redbagprice.
	 */
	private double hongbaojiner,usehongbaoprice;

	/**
	 * Receives results posted from the background Alipay threads, so dialogs, toasts and activity
	 * starts happen on the thread that created this handler, not the worker thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only "9000" triggers payCallback; the other listed statuses open the order list with
			// the "daifu" extra. Any unlisted status only dismisses the progress dialog and leaves
			// this screen open.
			case SDK_PAY_FLAG: {
				sweetAlertDialog.dismiss();
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// payCallback is asynchronous: its request is sent, and this activity finishes
					// right away, before the ProcessOrder response arrives.
					payCallback();
					Intent intent = new Intent(OrderAffirmActivity.this, OrderMainActivity.class);
					startActivity(intent);
					Toast.makeText(OrderAffirmActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Intent intent = new Intent(OrderAffirmActivity.this, OrderMainActivity.class);
						intent.putExtra("intent", "daifu");
						startActivity(intent);
						Toast.makeText(OrderAffirmActivity.this, "正在处理中",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (TextUtils.equals(resultStatus, "4000")) {
						Intent intent = new Intent(OrderAffirmActivity.this, OrderMainActivity.class);
						intent.putExtra("intent", "daifu");
						startActivity(intent);
						Toast.makeText(OrderAffirmActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						Intent intent = new Intent(OrderAffirmActivity.this, OrderMainActivity.class);
						intent.putExtra("intent", "daifu");
						startActivity(intent);
						Toast.makeText(OrderAffirmActivity.this, "支付被取消",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (TextUtils.equals(resultStatus, "6002")) {
						Intent intent = new Intent(OrderAffirmActivity.this, OrderMainActivity.class);
						intent.putExtra("intent", "daifu");
						startActivity(intent);
						Toast.makeText(OrderAffirmActivity.this, "网络连接出错",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// True continues to Zhifubao with the progress dialog still showing; false closes
				// it and shows a warning instead of paying.
				boolean isExist = (Boolean) msg.obj;
				if (isExist) {
					Zhifubao();
				} else {
					sweetAlertDialog.dismiss();
					// This local dialog shadows the progress-dialog field; the field was already
					// dismissed on the previous line.
					SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
							OrderAffirmActivity.this, SweetAlertDialog.WARNING_TYPE);
					sweetAlertDialog.setTitleText("提示").showCancelButton(true)
							.setContentText("您的手机尚未安装支付宝");
					sweetAlertDialog.show();
				}
				break;
			}
			default:
				break;
			}
		};
	};


	/**
	 * Handles WeChat payment outcomes broadcast under Constant.WEIXINZHIFU_RESEIVER. A missing
	 * "code" extra defaults to 0 and is handled like code 0. Any code other than 0, -1 or -2 is
	 * ignored and the screen stays open.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			int code = intent.getIntExtra("code", 0);

			switch (code) {
			case 0:
				// Success reports the order through ProcessOrder; navigation happens only in
				// payCallback's own success handler.
				payCallback();
				break;
			case -1:
				Intent failintent = new Intent(OrderAffirmActivity.this, OrderMainActivity.class);
				failintent.putExtra("intent", "daifu");
				startActivity(failintent);
				Toast.makeText(OrderAffirmActivity.this, "支付失败",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case -2:
				Intent cancelintent = new Intent(OrderAffirmActivity.this, OrderMainActivity.class);
				cancelintent.putExtra("intent", "daifu");
				startActivity(cancelintent);
				Toast.makeText(OrderAffirmActivity.this, "支付已取消",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderaffirm);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.WEIXINZHIFU_RESEIVER);
		// Registered before any request goes out, so a WeChat result cannot arrive unheard;
		// onDestroy unregisters it.
		registerReceiver(receiver, myIntentFilter);
		protype = getIntent().getStringExtra("protype");
		state = getIntent().getStringExtra("state");
		// The int extra becomes a string for the JSON bodies; a missing extra gives "0".
		count = getIntent().getIntExtra("count", 0) + "";
		// Two extras are joined as strings; when both are absent the result is "nullnull", which
		// confirmOrder treats the same as no address.
		detailaddress = getIntent().getStringExtra("provincecity")
				+ getIntent().getStringExtra("address");
		productid = getIntent().getStringExtra("productid");
		addressid = getIntent().getStringExtra("addressid");
		sweetAlertDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(getString(R.string.loading));
		sweetAlertDialog.setCancelable(false);
		// confirmOrder only sends the request here; its callback writes to tv_address and
		// lv_productorder, which initView assigns on the next line.
		confirmOrder();
		initView();
		// Despite the name, this sends RedbagList to load the hongbao total into hongbaojiner.
		manageAddress();
		// Must follow initView, because the click targets are assigned there.
		registListenter();
	}

	/**
	 * Posts GetWeixinRepayid for the current orderid. On status "1" it builds a PayReq from the
	 * returned partnerid, prepayid, noncestr, timestamp and sign and passes it to WeChat. The
	 * outcome comes back later through the broadcast receiver, not through this callback.
	 */
	private void getWeixinRepayid() {
		try {
			JSONObject payJson = new JSONObject();
			payJson.put("RequestType", "GetWeixinRepayid");
			payJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			payJson.put("ordernum", orderid);
			payJson.toString();
			String jsonpay = Util.getPostData(payJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(jsonpay, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
							sweetAlertDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The progress dialog shown by submitOrder is closed here whether or
							// not the server returned status "1".
							sweetAlertDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (jsonObject.getString("resultstutas") != null
										&& jsonObject.getString(
												"resultstutas").equals("1")) {
									JSONObject wechatObject = jsonObject
											.getJSONObject("result");
									PayReq request = new PayReq();
									request.appId = "YOUR_WECHAT_APP_ID";
									request.partnerId = wechatObject
											.getString("partnerid");
									request.prepayId = wechatObject
											.getString("prepayid");
									request.packageValue = "Sign=WXPay";
									request.nonceStr = wechatObject
											.getString("noncestr");
									request.timeStamp = wechatObject.getString("timestamp");
									request.sign = wechatObject.getString("sign");
									// The app id is registered with the WeChat API just before the
									// request is sent.
									api.registerApp(request.appId);
									api.sendReq(request);
								}else{
									Toast.makeText(OrderAffirmActivity.this, "获取微信预支付订单号失败", Toast.LENGTH_SHORT).show();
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

	/**
	 * Tells the server, through ProcessOrder with orderstatus "1", that the order `orderid` has
	 * been paid. Called after Alipay status "9000", after WeChat code 0, and after submitOrder
	 * when type is "2". Only a "1" status opens the order list with the "daifa" extra and
	 * finishes; a network failure only shows a toast.
	 */
	private void payCallback() {
		try {
			JSONObject payJson = new JSONObject();
			payJson.put("RequestType", "ProcessOrder");
			payJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			payJson.put("orderid", orderid);
			payJson.put("orderstatus", "1");
			payJson.toString();
			String jsonpay = Util.getPostData(payJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(jsonpay, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (jsonObject.getString("resultstutas") != null
										&& jsonObject.getString(
												"resultstutas").equals("1")) {
									Intent intent = new Intent(OrderAffirmActivity.this, OrderMainActivity.class);
									intent.putExtra("intent", "daifa");
									startActivity(intent);
									finish();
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

	/**
	 * Sends the product id, protype, state and count, and turns the response into the address
	 * text, addressid, prices and product rows. Network failure shows only a toast and leaves the
	 * screen empty.
	 */
	private void confirmOrder() {
		try {
			JSONObject pledgeJson = new JSONObject();
			pledgeJson.put("RequestType", "ConfirmOrder");
			pledgeJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			pledgeJson.put("poductid", productid);
			pledgeJson.put("protype", protype);
			pledgeJson.put("state", state);
			pledgeJson.put("count", count);
			pledgeJson.put("redbagprice", "56");
			pledgeJson.toString();
			String modifysex = Util.getPostData(pledgeJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (jsonObject.getString("resultstutas") != null
										&& jsonObject.getString(
												"resultstutas").equals("1")) {
									list.clear();
									JSONObject json = jsonObject
											.getJSONObject("result");
									// Display rule: a non-empty server address enables the
									// screen's address. That address comes from the intent when
									// the intent gave one, otherwise from the server. An empty
									// server address shows the fill-in prompt even if the intent
									// supplied an address.
									if (json.getString("adress") != null
											&& !json.getString("adress").equals(
													"")) {
										if (detailaddress != null
												&& !detailaddress.equals("")&&!detailaddress.equals("nullnull")) {
											tv_address.setText(detailaddress);
										} else {
											tv_address.setText(json
													.getString("adress"));
										}

									} else {
										tv_address.setText("请填写收货地址");
									}
									// addressid rule: keep the intent's id when the intent gave an
									// address. Otherwise take the server's id unless it is "" or
									// "0", and fall back to "". onClick treats "" as no address
									// chosen.
									if (detailaddress != null
											&& !detailaddress.equals("")&&!detailaddress.equals("nullnull")) {
										// 保留通过intent选择的地址，与tv_address所显示的一致
									} else if (json.getString("addressid") != null
											&& !json.getString("addressid")
													.equals("")
											&& !json.getString("addressid")
													.equals("0")) {
										addressid = json.getString("addressid");
									} else {
										addressid = "";
									}
									tv_orderprice.setText("￥"
											+ json.getString("orderprice"));
									// Both totals start at the server's allprice; the checkbox
									// listeners later change only allprice.
									newprice =Double.valueOf(json.getString("allprice"));
									allprice =Double.valueOf(json.getString("allprice"));
									// The two labels can differ in format: a server value "100"
									// shows as "￥100.0" here, because the double is formatted, and
									// as "￥100" on tv_allprices.
									tv_allprice.setText("￥" + allprice);
									tv_allprices.setText("￥"
											+ json.getString("allprice"));
									JSONArray array = json
											.getJSONArray("products");
									// An empty products array creates no adapter, so any earlier
									// list contents stay on screen.
									if (array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											OrderAffirmModel model = new OrderAffirmModel();
											// Counts are shown with an "x" prefix, e.g. a count of
											// "2" becomes "x2".
											model.setCount("x"
													+ array.getJSONObject(i)
															.getString("count"));
											model.setImg(array.getJSONObject(i)
													.getString("imgurl"));
											model.setName(array.getJSONObject(i)
													.getString("name"));
											model.setPrice(array.getJSONObject(
													i).getString("price"));
											list.add(model);
										}
										adapter = new OrderAffirmAdapter(
												OrderAffirmActivity.this, list);
										lv_productorder.setAdapter(adapter);
									}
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

	private void registListenter() {
		rl_affirm_back.setOnClickListener(this);
		rl_addressadd.setOnClickListener(this);
		rl_submit.setOnClickListener(this);
	}

	private void initView() {
		lv_productorder = (PullableListView) findViewById(R.id.lv_productorder);
		rl_affirm_back = (RelativeLayout) findViewById(R.id.rl_affirm_back);
		rl_addressadd = (RelativeLayout) findViewById(R.id.rl_addressadd);
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_orderprice = (TextView) findViewById(R.id.tv_orderprice);
		tv_allprice = (TextView) findViewById(R.id.tv_allprice);
		tv_allprices = (TextView) findViewById(R.id.tv_allprices);
		iv_zhifubao = (CheckBox) findViewById(R.id.iv_zhifubao);
		iv_weixin = (CheckBox) findViewById(R.id.iv_weixin);
		iv_hongbao = (CheckBox) findViewById(R.id.iv_hongbao);
		hongbaocount = (TextView)findViewById(R.id.hongbaocount);
		// Checking selects type "0" and unchecks WeChat. If newprice > hongbaojiner, any applied
		// hongbao stays deducted (100 − 30 = 70). Otherwise the hongbao would cover everything, so
		// it is unchecked and the full price is shown. Unchecking, when the hongbao cannot cover
		// the price, checks WeChat so that one gateway stays selected.
		iv_zhifubao
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							type = "0";
							if(newprice > hongbaojiner){
								// setChecked fires the WeChat listener. Its unchecked branch would
								// re-check this box, but this box is already checked, so nothing
								// changes and the loop stops.
								iv_weixin.setChecked(false);
								allprice = newprice - usehongbaoprice;
								tv_allprice.setText("￥"+ allprice);
								tv_allprices.setText("￥"+ allprice);
							}else{
								iv_weixin.setChecked(false);
								// Unchecking the hongbao runs its listener, which resets allprice
								// to newprice and usehongbaoprice to 0; type stays "0".
								iv_hongbao.setChecked(false);
								tv_allprice.setText("￥"+ newprice);
								tv_allprices.setText("￥"+ newprice);
							}
						} else {
							if(newprice > hongbaojiner){
								iv_weixin.setChecked(true);
							}
						}

					}
				});
		// Mirror of the Alipay listener with type "1". The two listeners hand the selection back
		// and forth through setChecked, and each stops once the target box is already in the
		// requested state.
		iv_weixin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							type = "1";
							if(newprice> hongbaojiner){
								iv_zhifubao.setChecked(false);
								allprice = newprice - usehongbaoprice;
								tv_allprice.setText("￥"+ allprice);
								tv_allprices.setText("￥"+ allprice);
							}else{
								iv_zhifubao.setChecked(false);
								iv_hongbao.setChecked(false);
								tv_allprice.setText("￥"+ newprice);
								tv_allprices.setText("￥"+ newprice);
							}
						} else {
							if(newprice > hongbaojiner){
								iv_zhifubao.setChecked(true);
							}
						}

					}
				});

		// Checking deducts the whole balance when it is smaller than the price, e.g. 100 − 30 =
		// 70. Otherwise it uses newprice itself: with newprice 50 and hongbaojiner 80,
		// usehongbaoprice becomes 50, allprice 0.0 and type "2", and both gateways are cleared.
		// Their unchecked branches do nothing, because newprice > hongbaojiner is false.
		iv_hongbao
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							
							if(newprice > hongbaojiner){
								usehongbaoprice = hongbaojiner;
								allprice = newprice - hongbaojiner;
								tv_allprice.setText("￥"+ allprice);
								tv_allprices.setText("￥"+ allprice);
							}else{
								usehongbaoprice = newprice;
								type = "2";
								allprice = 0.0;
								tv_allprice.setText("￥"+ allprice);
								tv_allprices.setText("￥"+ allprice);
								iv_zhifubao.setChecked(false);
								iv_weixin.setChecked(false);
							}
						} else {
							// Unchecking restores the undiscounted total and clears the applied
							// amount; type is left as it was.
							allprice = newprice;
							tv_allprice.setText("￥"+ allprice);
							tv_allprices.setText("￥"+ allprice);
							usehongbaoprice = 0;
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_affirm_back:
			onBackPressed();
			break;
		case R.id.rl_addressadd:
			// 添加地址
			Intent addressintent = new Intent(this, ManageAddressActivity.class);
			addressintent.putExtra("jump", "OrderAffirm");
			// Request code 100 is the one onActivityResult handles to take the chosen address.
			startActivityForResult(addressintent, 100);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			break;
		case R.id.rl_submit:
			// 提交
			if (addressid == null || addressid.equals("")||addressid.equals("0")) {
				Toast.makeText(getApplicationContext(), "请选择收货地址",
						Toast.LENGTH_SHORT).show();
			} else if (iv_hongbao.isChecked() || iv_weixin.isChecked()
					|| iv_zhifubao.isChecked()) {
				submitOrder();
			} else {
				Toast.makeText(getApplicationContext(), "请选择一种付款方式",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 在后台线程检查支付宝账户是否存在，结果发给 mHandler
	 */
	public void checkZhiFuBao() {
		// The progress dialog opened by submitOrder stays up until mHandler handles
		// SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask payTask = new PayTask(OrderAffirmActivity.this);
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * Posts Zhifubao for the current orderid. On status "1" it copies partner, seller, private
	 * key, trade number, product name, description, fee and notify URL into fields, then calls
	 * zhifubao. Those fields must be set before getOrderInfo and sign read them.
	 */
	private void Zhifubao() {
		try {
			JSONObject zhifubaoJson = new JSONObject();
			zhifubaoJson.put("RequestType", "Zhifubao");
			zhifubaoJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			zhifubaoJson.put("orderid", orderid);
			zhifubaoJson.toString();
			String modifysex = Util.getPostData(zhifubaoJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							sweetAlertDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (jsonObject.getString("resultstutas") != null
										&& jsonObject.getString(
												"resultstutas").equals("1")) {
									JSONObject object = jsonObject
											.getJSONObject("result");
									PARTNER = object.getString("partner");
									// Spaces are removed from the partner id before it goes into
									// the signed order string.
									PARTNER = PARTNER.replace(" ", "");
									SELLER = object.getString("seller");
									RSA_PRIVATE = object
											.getString("privatekey");
									tradeno = object.getString("tradeno");
									productname = object
											.getString("productname");
									productdescription = object
											.getString("productdescription");
									totalfee = object.getString("totalfee");
									notifyurl = object.getString("notifyurl");
									zhifubao();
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

	/** 支付宝支付业务 */
	protected void zhifubao() {
		// Builds the order string, signs it with RSA_PRIVATE and URL-encodes only the signature.
		// It then appends the signature and sign type and runs PayTask.pay on a new thread; the
		// result string reaches mHandler as SDK_PAY_FLAG.
		String orderInfo = getOrderInfo(productname, productdescription,
				totalfee);
		// The signature covers the exact orderInfo text, so nothing may change that string between
		// signing and paying.
		String sign = sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderAffirmActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				// PayResult in mHandler parses this string to get resultStatus.
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * create the order info. 创建订单信息
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + tradeno + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyurl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Each value is wrapped in double quotes and joined with "&", e.g.
		// partner="P"&seller_id="S"&...; the fixed parameters follow the values taken from the
		// server response.
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Uses RSA_PRIVATE from the Zhifubao response, so it returns a usable signature only after
		// that response has been parsed.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended after the signature, matching the RSA signing done in sign.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Joins a ten-character MMddHHmmss stamp with the decimal form of a random int, which may
	 * start with '-', and keeps the first 15 characters: ten from the stamp and five from the
	 * random number.
	 */
	public String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * Shows the progress dialog and posts SubmitOrder with the address, the applied hongbao
	 * amount, the payment type and the product data. On success it stores the new order id and
	 * branches on type. A non-"1" status closes the dialog and shows the server's resultmessage.
	 */
	private void submitOrder() {
		sweetAlertDialog.show();
		try {
			JSONObject pledgeJson = new JSONObject();
			pledgeJson.put("RequestType", "SubmitOrder");
			pledgeJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			pledgeJson.put("adressid", addressid);
			pledgeJson.put("state", state);
			pledgeJson.put("redbagprice", usehongbaoprice);
			pledgeJson.put("type", type);
			pledgeJson.put("protype", protype);
			pledgeJson.put("poductid", productid);
			pledgeJson.put("count", count);
			// Sends newprice, the undiscounted total, while redbagprice carries the deduction
			// separately: e.g. allprice 100 with redbagprice 30.
			pledgeJson.put("allprice", newprice);
			pledgeJson.toString();
			String modifysex = Util.getPostData(pledgeJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							sweetAlertDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (jsonObject.getString("resultstutas") != null
										&& jsonObject.getString(
												"resultstutas").equals("1")) {
									// Every payment call after this point sends orderid, so it
									// must be stored before any of them.
									orderid = jsonObject.getString("newId");
									if (type.equals("0")) {
										checkZhiFuBao();
									} else if (type.equals("1")) {
										// WeChat payment goes ahead only when the installed WeChat
										// reports an API level of at least
										// Build.PAY_SUPPORTED_SDK_INT.
										boolean isPaySupported = api
												.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
										if (isPaySupported) {
											getWeixinRepayid();
										}else{
											sweetAlertDialog.dismiss();
											SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(OrderAffirmActivity.this, SweetAlertDialog.WARNING_TYPE);
											sweetAlertDialog.setTitleText("提示").showCancelButton(true).setContentText("你的手机尚未安装微信或微信版本太低");
											sweetAlertDialog.show();
										}
									}else{
										// Type "2" needs no gateway, so the order is reported as
										// paid at once; the success toast appears for any type
										// other than "0" and "1".
										if(type.equals("2")){
											sweetAlertDialog.dismiss();
											payCallback();
										}
										Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
									}
								}else{
									sweetAlertDialog.dismiss();
									Toast.makeText(getApplicationContext(), jsonObject.getString("resultmessage"),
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 100, the address picker, is handled: OK with data replaces the address text
		// and addressid, and OK without data resets them to the prompt and "". Any other result
		// leaves both unchanged.
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					tv_address.setText(data.getStringExtra("provincecity")
							+ data.getStringExtra("address"));
					addressid = data.getStringExtra("addressid");
				} else {
					tv_address.setText("请填写收货地址");
					addressid = "";
				}

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Posts RedbagList and reads result.totalredprice into hongbaojiner. An empty total sets it to
	 * 0, and an empty result leaves the previous value. The label then shows the amount with "元",
	 * e.g. "30.0元".
	 */
	private void manageAddress() {
		try {
			JSONObject manageAddressJson = new JSONObject();
			manageAddressJson.put("RequestType", "RedbagList");
			manageAddressJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			manageAddressJson.toString();
			String modifysex = Util.getPostData(manageAddressJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(OrderAffirmActivity.this, "网络异常",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (jsonObject.getString("resultstutas") != null
										&& jsonObject.getString(
												"resultstutas").equals("1")) {
									if (jsonObject.getString("result") != null
											&& !jsonObject.getString("result")
													.equals("")) {
										JSONObject json = jsonObject
												.getJSONObject("result");
										if (json.getString("totalredprice") != null
												&& !json.getString(
														"totalredprice").equals(
														"")) {
											hongbaojiner = Double.valueOf(json.getString("totalredprice"));
										} else {
											hongbaojiner = 0;
										}
									}
									hongbaocount.setText(hongbaojiner+"元");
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
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; the receiver must be unregistered before the
		// activity goes away.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Uses the reverse of the slide used when the address picker opens, so leaving slides back
		// to the right.
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
