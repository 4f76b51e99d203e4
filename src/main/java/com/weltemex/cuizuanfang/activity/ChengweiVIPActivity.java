/*
 * Sells a VIP membership: it shows the annual fee fetched from the server, lets a logged-in
 * non-VIP user pick Alipay or WeChat, creates an order and runs the chosen payment. The fee
 * fetched by getVipMoney becomes the order's price, and the order id returned by submitOrder is
 * what every later request refers to. The Alipay path checks for an account on a worker thread,
 * fetches signing parameters into fields, builds and signs an order string and reports the result
 * back through mHandler. The WeChat path gets a prepay id and hands a PayReq to WeChat, whose
 * outcome arrives as a broadcast. Either success calls payCallback, which marks the order paid and
 * then logs in again so the cached user picks up the new userType.
 */
package com.weltemex.cuizuanfang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.User;
import com.weltemex.cuizuanfang.utils.AES;
import com.weltemex.cuizuanfang.utils.MD5;
import com.weltemex.cuizuanfang.utils.PayResult;
import com.weltemex.cuizuanfang.utils.SignUtils;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成为VIP
 */
public class ChengweiVIPActivity extends Activity implements View.OnClickListener {
	private RelativeLayout ll_login_back;// 返回
	private Button bt_submit;
	private TextView nianfei;// 年费
	/**
	 * Request body entity, overwritten by each request method just before sending; it is not read
	 * after send.
	 */
	private StringEntity paras = null;
	/**
	 * The server's newId from SubmitOrder; Zhifubao, getWeixinRepayid and payCallback all send it,
	 * so it must be set before any of them runs.
	 */
	private String orderid;// 订单号
	/**
	 * Fee parsed by getVipMoney, 0 until that response arrives; submitOrder sends it as allprice.
	 */
	private double jiner = 0;
	/**
	 * Static, so one HttpUtils is shared by every instance of this activity; each request method
	 * creates it lazily if still null.
	 */
	public static HttpUtils http = null;// 网络请求工具类
	/**
	 * Single non-cancelable progress dialog shown at the start of requests and dismissed in their
	 * failure and result paths.
	 */
	private SweetAlertDialog sweetAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉当前所在窗体头部的名称
		setContentView(R.layout.activity_chengweivip);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.WEIXINZHIFU_RESEIVER);
		// Registered here and unregistered in onDestroy, so WeChat payment results are only
		// received while this activity exists.
		registerReceiver(receiver, filter);
		ll_login_back = (RelativeLayout) findViewById(R.id.ll_login_back);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		nianfei = (TextView) findViewById(R.id.nianfei);
		bt_submit.setOnClickListener(this);
		ll_login_back.setOnClickListener(this);
		sweetAlertDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(getString(R.string.loading));
		sweetAlertDialog.setCancelable(false);
		// The fee request starts at once and needs a logged-in user, because it reads
		// getLoginUser().getId() and the token.
		getVipMoney();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 当代码中设置点击事件时执行实现的方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_login_back:// 返回
			onBackPressed();
			break;
		case R.id.bt_submit:// 开通VIP
			// With no login id the tap does nothing.
			if (CuiZuanFangApp.getLoginUserId() == null
					|| CuiZuanFangApp.getLoginUserId().equals("")) {

			} else {
				// A userType of "1" is treated as already VIP, so only other users reach the
				// payment choice.
				if (CuiZuanFangApp.getLoginUser().getUserType().equals("1")) {
					Toast.makeText(ChengweiVIPActivity.this, "亲,您已经是会员了",
							Toast.LENGTH_LONG).show();
				} else {
					sexdialog();// 选择支付宝支付或者微信支付
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 得到会员费用
	 */
	private void getVipMoney() {
		sweetAlertDialog.show();
		JSONObject pledgeJson;
		try {
			pledgeJson = new JSONObject();
			pledgeJson.put("RequestType", "getVipMoney");
			pledgeJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			pledgeJson.toString();
			String modifysex = Util.getPostData(pledgeJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			// Every request to Constant.url in this class carries the user's token as a header,
			// except the re-login in refreshdata.
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							sweetAlertDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								sweetAlertDialog.dismiss();
								JSONObject result = new JSONObject(
										responseInfo.result);
								// A resultstutas of "1" marks success; any other value shows the
								// server's resultmessage instead.
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									// The label is set from the raw string, e.g. "365" shows
									// "365元", and jiner becomes 365.0 only when the string is
									// non-empty.
									nianfei.setText(result.getString("result")
											+ "元");
									if (result.getString("result") != null
											&& !result.getString("result")
													.equals("")) {
										jiner = Double.valueOf(result
												.getString("result"));
									}
								} else {
									sweetAlertDialog.dismiss();
									Toast.makeText(
											getApplicationContext(),
											result.getString("resultmessage"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								sweetAlertDialog.dismiss();
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e1) {
			sweetAlertDialog.dismiss();
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			sweetAlertDialog.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * 提交订单
	 */
	private void submitOrder(final String type) {
		sweetAlertDialog.show();
		JSONObject pledgeJson;
		try {
			pledgeJson = new JSONObject();
			pledgeJson.put("RequestType", "SubmitOrder");
			pledgeJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			// Only type and allprice vary between orders; the other fields are fixed for the VIP
			// product.
			pledgeJson.put("adressid", "99");
			pledgeJson.put("state", "0");
			pledgeJson.put("redbagprice", "0");
			// "0" means Alipay and "1" means WeChat, matching the item indexes in sexdialog and
			// the branches below.
			pledgeJson.put("type", type);
			pledgeJson.put("protype", "3");
			pledgeJson.put("poductid", "111");
			pledgeJson.put("count", "1");
			pledgeJson.put("allprice", jiner);
			pledgeJson.toString();
			String modifysex = Util.getPostData(pledgeJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							sweetAlertDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									// Stored for the payment and confirmation requests that
									// follow.
									orderid = result.getString("newId");
									if (type.equals("0")) {
										// The progress dialog is left showing here; mHandler
										// dismisses it once the account check or payment finishes.
										checkZhiFuBao();
									} else if (type.equals("1")) {
										// 微信支付所需的最低微信版本
										boolean isPaySupported = api
												.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
										// When the installed WeChat reports a support level below
										// Build.PAY_SUPPORTED_SDK_INT, a warning replaces the
										// payment call.
										if (isPaySupported) {
											getWeixinRepayid();
										} else {
											sweetAlertDialog.dismiss();
											SweetAlertDialog pDialog = new SweetAlertDialog(
													ChengweiVIPActivity.this,
													SweetAlertDialog.WARNING_TYPE);
											pDialog.setTitleText("提示");
											pDialog.showCancelButton(true);
											pDialog.setContentText("你的手机尚未安装微信或微信版本太低");
											pDialog.show();
										}
									}
								} else {
									sweetAlertDialog.dismiss();
									Toast.makeText(
											getApplicationContext(),
											result.getString("resultmessage"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								sweetAlertDialog.dismiss();
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e1) {
			sweetAlertDialog.dismiss();
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			sweetAlertDialog.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * 选择支付方式
	 */
	private void sexdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ChengweiVIPActivity.this, AlertDialog.THEME_HOLO_LIGHT); // 先得到构造器
		builder.setTitle("请选择支付类型"); // 设置标题
		// The clicked position i becomes the order type, e.g. tapping "微信支付" gives i = 1 and
		// submitOrder("1").
		builder.setItems(new String[] { "支付宝支付", "微信支付" },
				new DialogInterface.OnClickListener() {

					// position从0开始
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {
						case 0:
							sweetAlertDialog.show();
							submitOrder("0");
							break;
						case 1:
							sweetAlertDialog.show();
							submitOrder("1");
							break;
						default:
							break;
						}
					}
				});
		final AlertDialog dialog = builder.create();
		// Touching outside closes the chooser without creating an order.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * PayTask calls run off the main thread; the result goes back through mHandler so the dialog
	 * and next request are handled on the main thread.
	 */
	public void checkZhiFuBao() {
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(ChengweiVIPActivity.this);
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
	 * 支付宝支付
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
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							sweetAlertDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								sweetAlertDialog.dismiss();
								JSONObject result = new JSONObject(
										responseInfo.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									JSONObject object = result
											.getJSONObject("result");
									// Spaces are stripped from the partner id before it goes into
									// the signed order string.
									PARTNER = object.getString("partner");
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
									// Must follow the assignments above, because zhifubao reads
									// all of these fields to build and sign the order.
									zhifubao();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	// 商户PID
	private String PARTNER;
	// 商户收款账号
	private String SELLER;
	// 商户私钥，pkcs8格式
	private String RSA_PRIVATE;
	// 订单编号
	private String tradeno;
	// 商品标题/交易标题/订单标题/订单关键字等
	private String productname;
	// 商品描述等。
	private String productdescription;
	// 总价(单位：元)
	private String totalfee;
	// 服务器异步通知页面路径
	private String notifyurl;
	/**
	 * Message codes that tell mHandler whether msg.obj holds a pay result string or an
	 * account-check Boolean.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the main thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				sweetAlertDialog.dismiss();
				// PayResult parses the raw string returned by PayTask.pay to extract resultStatus.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Only "9000" confirms the order with the server; the other codes just show a
					// toast and leave the order unpaid.
					payCallback();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ChengweiVIPActivity.this, "正在处理中,请稍候",
								Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.equals(resultStatus, "4000")) {
							// "系统异常"
							Toast.makeText(ChengweiVIPActivity.this,
									"支付失败，请重新支付", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.equals(resultStatus, "6001")) {
							// "用户中途取消"
							Toast.makeText(ChengweiVIPActivity.this,
									"支付被取消，请重新支付", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.equals(resultStatus, "6002")) {
							// "网络连接出错"
							Toast.makeText(ChengweiVIPActivity.this,
									"网络连接出错，请重新支付", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				boolean isExist = (Boolean) msg.obj;
				// An existing account leads on to fetching signing parameters; otherwise a warning
				// dialog replaces the progress dialog.
				if (isExist) {
					Zhifubao();
				} else {
					sweetAlertDialog.dismiss();
					SweetAlertDialog pDialog = new SweetAlertDialog(
							ChengweiVIPActivity.this,
							SweetAlertDialog.WARNING_TYPE);
					pDialog.setTitleText("提示");
					pDialog.showCancelButton(true);
					pDialog.setContentText("您的手机尚未安装支付宝");
					pDialog.show();
				}
				break;
			}
			default:
				break;
			}
		};
	};


	/**
	 * Builds the Alipay order string from the fields filled by Zhifubao, signs it, appends the
	 * signature and sign type, and runs PayTask.pay on a worker thread.
	 */
	protected void zhifubao() {
		String orderInfo = getOrderInfo(productname, productdescription,
				totalfee);

		String sign = sign(orderInfo);
		try {
			// The signature is URL-encoded before it is embedded, because it is placed inside the
			// query-like payInfo string.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Yields orderInfo&sign="<encoded signature>"&sign_type="RSA"; the sign and sign_type
		// parts are added after signing, so they are not covered by the signature.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ChengweiVIPActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The pay result string is posted as SDK_PAY_FLAG so mHandler can parse it on the
				// main thread.
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Joins key="value" pairs with &, quoting every value, e.g.
	 * partner="P"&seller_id="S"&out_trade_no="T"...; subject, body and price come from the
	 * arguments, the other values from fields or fixed text.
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

		// 设置未付款交易的超时时间为30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// This exact string is what sign() signs, so nothing may alter it between signing and
		// sending.
		return orderInfo;
	}

	public String sign(String content) {
		// Signs with the private key received in the Zhifubao response, so it only works after
		// that response has set RSA_PRIVATE.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Takes a ten-digit month-day-time stamp plus a random int and keeps the first 15 characters,
	 * e.g. "0315143012" + "123456789" gives "031514301212345".
	 */
	public String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/** 微信支付 **/
	final IWXAPI api = WXAPIFactory.createWXAPI(this, null);

	/**
	 * 获取微信支付预订单号
	 */
	private void getWeixinRepayid() {
		// Asks the server for a prepay id for orderid and copies the returned fields into a
		// PayReq; the payment outcome comes back later through the broadcast receiver, not through
		// this callback.
		JSONObject payJson;
		try {
			payJson = new JSONObject();
			payJson.put("RequestType", "GetWeixinRepayid");
			payJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			payJson.put("ordernum", orderid);
			payJson.toString();
			String pay = Util.getPostData(payJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(pay, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(
									ChengweiVIPActivity.this
											.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
							sweetAlertDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Dismissed before parsing, so the dialog closes whether or not the
							// prepay request succeeded.
							sweetAlertDialog.dismiss();
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									JSONObject weixin = result
											.getJSONObject("result");
									PayReq req = new PayReq();
									req.appId = "YOUR_WECHAT_APP_ID";
									req.partnerId = weixin
											.getString("partnerid");
									req.prepayId = weixin.getString("prepayid");
									// packageValue is the fixed text "Sign=WXPay" rather than a
									// value taken from the response.
									req.packageValue = "Sign=WXPay";
									req.nonceStr = weixin.getString("noncestr");
									req.timeStamp = weixin
											.getString("timestamp");
									req.sign = weixin.getString("sign");
									// Hands the request to WeChat; this method gets no payment
									// result.
									api.sendReq(req);
								} else {
									Toast.makeText(ChengweiVIPActivity.this,
											"获取微信预支付订单号失败", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微信支付回调
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without a code extra reads as 0 and takes the success branch.
			int code = intent.getIntExtra("code", 0);
			switch (code) {
			case 0:// 支付成功
				payCallback();
				break;
			case -2:// 用户取消
				Toast.makeText(ChengweiVIPActivity.this, "支付已取消",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:// 支付出错
				Toast.makeText(ChengweiVIPActivity.this, "支付失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 支付回调方法
	 */
	private void payCallback() {
		JSONObject payJson;
		try {
			payJson = new JSONObject();
			payJson.put("RequestType", "ProcessOrder");
			payJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			payJson.put("orderid", orderid);
			payJson.put("orderstatus", "1");
			payJson.toString();
			String pay = Util.getPostData(payJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(pay, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(
									ChengweiVIPActivity.this
											.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									refreshdata();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * AES-encrypted login body built by refreshdata.
	 */
	private String content;

	/**
	 * 重新登录以刷新用户信息
	 */
	private void refreshdata() {
		String str = String.format(
				"{\"RequestType\":\"%s\",\"username\":\"%s\",\"password\":\"%s\"}",
				"Login", CuiZuanFangApp.getLoginUser().getUsername(),
				MD5.MD5(CuiZuanFangApp.getLoginUser().getPawd()));
		content = AES.encrypt(str);
		if (http == null) {
			http = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		// Local entity that shadows the field of the same name, used only for this login request.
		StringEntity paras = null;
		try {
			paras = new StringEntity(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(paras);
		http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {

							JSONObject result = new JSONObject(
									responseInfo.result);
							if (result.getString("resultstutas") != null
									&& result.getString("resultstutas").equals(
											"1")) {
								JSONObject json = result.getJSONObject("result");
								if (json != null) {
									// Builds a new User that keeps the local id, password, name,
									// image and gender but takes token and userType from the
									// response, so VIP status shows without a separate profile
									// fetch.
									User user = new User();
									user.setId(CuiZuanFangApp.getLoginUser()
											.getId());
									user.setToken(json.getString("token"));
									user.setPawd(CuiZuanFangApp.getLoginUser()
											.getPawd());
									user.setUsername(CuiZuanFangApp.getLoginUser()
											.getUsername());
									user.setName(CuiZuanFangApp.getLoginUser()
											.getName());
									user.setImage(CuiZuanFangApp.getLoginUser()
											.getImage());
									user.setGender(CuiZuanFangApp.getLoginUser()
											.getGender());
									user.setUserType(json
											.getString("userType"));
									CuiZuanFangApp.setUser(user);
								}
								Toast.makeText(getApplicationContext(),
										"恭喜您成为vip会员", Toast.LENGTH_SHORT).show();
								// The activity closes only after the re-login succeeds; a failed
								// re-login leaves it open with no message.
								ChengweiVIPActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the slide animation applies to this exit.
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
