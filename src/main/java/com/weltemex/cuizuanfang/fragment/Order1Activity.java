/*
 * Shows the logged-in user's orders in a pull-to-refresh list, loaded from the server five at a
 * time, and lets the user pay a chosen order through Alipay or WeChat. The adapter calls
 * pay(position), which stores the order id in orderid and opens a payment picker. The Alipay path
 * checks for an account on a worker thread, then fetches signing data from the server. It builds
 * and signs an order string and runs PayTask on another thread, and both results come back through
 * mHandler. The WeChat path asks the server for prepay fields and sends a PayReq through api.
 * Every request here posts a body made by Util.getPostData to Constant.url, with the user's token
 * header, through the shared http client.
 */
package com.weltemex.cuizuanfang.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.weltemex.cuizuanfang.adapter.OrderAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.OrderModel;
import com.weltemex.cuizuanfang.model.OrderProductModel;
import com.weltemex.cuizuanfang.utils.PayResult;
import com.weltemex.cuizuanfang.utils.SignUtils;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.pulltorefresh.PullToRefreshLayout;
import com.weltemex.cuizuanfang.view.pulltorefresh.pullableview.PullableListView;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Order1Activity extends Fragment implements
		OrderAdapter.PayClickListenter {

	/**
	 * RSA_PRIVATE through notifyurl stay null until a status "1" reply in Zhifubao fills them, and
	 * zhifubao() reads them only after that.
	 */
	private String RSA_PRIVATE;
	private String PARTNER;// 商户PID
	private String SELLER;// 商户收款账号
	private String tradeno;// 商户网站唯一订单号
	private String productname; // 商品名称
	private String productdescription; // 商品详情
	private String totalfee; // 商品金额
	private String notifyurl; // 服务器异步通知页面路径

	/**
	 * Empty-list view, shown when no orders are loaded and hidden as soon as any order is present.
	 */
	public LinearLayout ll_myorder;
	private OrderAdapter adapter;
	private PullableListView listView;
	View contextView;
	/**
	 * Static, so it is shared by every instance of this fragment; whichever request runs first
	 * creates it.
	 */
	public static HttpUtils http = null;
	/**
	 * The same list instance is handed to the adapter, so changes made to it here appear on screen
	 * only after notifyDataSetChanged.
	 */
	private List<OrderModel> model = new ArrayList<OrderModel>();
	/**
	 * One-based page to request. onLoadMore raises it before sending, and a failed load-more
	 * lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Running total of product quantities for the order being parsed; it is reset to 0 after each
	 * order.
	 */
	private int count = 0;
	private int TotalPage = 1;
	private int recordcount = 0;
	/**
	 * Holds the body of the latest request; each request method overwrites it.
	 */
	private StringEntity paras = null;
	/**
	 * Progress dialog shown while the WeChat prepay request is in flight.
	 */
	private SweetAlertDialog sweetAlertDialog;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Set by pay(position) and read later by Zhifubao, getWeixinRepayid and payCallback; a new pay
	 * tap replaces it even if an earlier flow is still running.
	 */
	private String orderid;
	public PullToRefreshLayout pullRefreshLayout;
	/**
	 * Tells the list callbacks whether to clear model and finish a refresh, or to append and
	 * finish a load-more.
	 */
	private boolean isRefresh;
	IWXAPI api;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// api is used twice: to check the installed WeChat API level and to send the payment
		// request.
		api = WXAPIFactory.createWXAPI(getContext(), null);
		
		contextView = inflater.inflate(R.layout.myorder1, container, false);
		ll_myorder = (LinearLayout) contextView.findViewById(R.id.ll_myorder);
		listView = (PullableListView) contextView.findViewById(R.id.form_listview);
		adapter = new OrderAdapter(getActivity(), model);
		listView.setAdapter(adapter);
		// Built once and made non-cancelable; the WeChat path shows and dismisses this same
		// instance.
		sweetAlertDialog = new SweetAlertDialog(getActivity(),
				SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(getString(R.string.loading));
		sweetAlertDialog.setCancelable(false);
		
		pullRefreshLayout = (PullToRefreshLayout) contextView.findViewById(R.id.pullRefreshLayout);
		// Load-more stays off until the first parsed reply turns it on in onSuccess.
		pullRefreshLayout.setAbleToLoadMore(false);
		pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh always restarts from page 1, and isRefresh makes the reply replace
				// model instead of appending to it.
				isRefresh =true;
				currentPage = 1;
				postDatalist();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh =false;
				// Example: with TotalPage 3, currentPage 2 becomes 3 and is requested; at
				// currentPage 3 only the toast shows and the gesture finishes with no request
				// sent.
				if(currentPage<TotalPage){
					currentPage +=1;
					postDatalist();
				}else{
					Toast.makeText(getActivity(), "已经到最后一页了~", Toast.LENGTH_SHORT).show();
					pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});

		adapter.setPayClickListenter(this);
		return contextView;
	}

	// 网络获取列表
	private void postDatalist() {
		// Requests the MyOrder list with type -1 and page size 5 for currentPage. The reply is
		// asynchronous, so the callbacks read isRefresh and currentPage as they are when the reply
		// arrives.
		try {
			JSONObject myinfoJson = new JSONObject();
			myinfoJson.put("RequestType", "MyOrder");
			myinfoJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			myinfoJson.put("type", "-1");
			myinfoJson.put("currentpage", currentPage);
			myinfoJson.put("pagesize", "5");

			myinfoJson.toString();
			String myinfo = Util.getPostData(myinfoJson);

			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(myinfo, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// The reply can arrive after the fragment is detached, when
							// getActivity() would return null, so the callback stops here.
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
							if (isRefresh) {
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								// Undoes the increment made in onLoadMore, so the next load-more
								// asks for the same page again.
								currentPage--;
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								// Orders are parsed only for status "1". Any other status skips
								// parsing, but still enables load-more and finishes the gesture
								// with SUCCEED below.
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									recordcount = result.getInt("recordcount");
									// Rounds up to whole pages of 5. For example, recordcount 12
									// gives (12 + 4) / 5 = 3, and any count of 5 or less,
									// including 0, gives 1.
									if(recordcount>5){
										TotalPage = (recordcount + 4) / 5;
									}else{
										TotalPage =1;
									}
									// Only a refresh clears the list, so a load-more page is
									// appended after the rows already shown.
									if(isRefresh){
										model.clear();
									}
									JSONArray orders = result.getJSONObject(
											"result").getJSONArray("orders");
									if (orders.length() > 0) {
										for (int i = 0; i < orders.length(); i++) {
											OrderModel orderModel = new OrderModel();
											orderModel
													.setOrderid(orders
															.getJSONObject(i)
															.getString("orderid"));
											orderModel.setPrice(orders
													.getJSONObject(i)
													.getString("allprice"));
											orderModel.setTradetype(orders
													.getJSONObject(i)
													.getString("type"));
											JSONArray products = orders
													.getJSONObject(i)
													.getJSONArray("products");
											List<OrderProductModel> productModels = new ArrayList<OrderProductModel>();
											for (int j = 0; j < products.length(); j++) {
												// Inside this loop the local variable model hides
												// the field; the model.add after the loop adds to
												// the field list.
												OrderProductModel model = new OrderProductModel();
												model.setProductid(products
														.getJSONObject(j)
														.getString("productid"));
												model.setName(products
														.getJSONObject(j)
														.getString("name"));
												model.setPrice(products
														.getJSONObject(j)
														.getString("price"));
												// Sums the per-product counts. For example, products
												// with counts "2" and "3" give the order a count of
												// "5".
												count = count
														+ Integer
																.parseInt(products
																		.getJSONObject(
																				j)
																		.getString(
																				"count"));
												model.setCount(products
														.getJSONObject(j)
														.getString("count"));
												model.setImg(products
														.getJSONObject(j)
														.getString("img"));
												productModels.add(model);
											}
											orderModel.setCount(count + "");
											// Reset here so the next order's total does not
											// include this order's products.
											count = 0;
											orderModel
													.setProductlsit(productModels);
											model.add(orderModel);
										}
										adapter.notifyDataSetChanged();
										ll_myorder.setVisibility(View.GONE);
									} 
									// After a refresh that returns no orders, the list is empty
									// and the empty-list view is shown.
									if(model.size()>0){
										ll_myorder.setVisibility(View.GONE);
									}else{
										ll_myorder
												.setVisibility(View.VISIBLE);
										model.clear();
										adapter.notifyDataSetChanged();
									}
								}
								// Reached for any reply that parses, whatever its status. The
								// "more" footer is shown only while pages remain.
								pullRefreshLayout.setAbleToLoadMore(true);
								if(currentPage<TotalPage){
									pullRefreshLayout.showMore();
								}else{
									pullRefreshLayout.hideMore();
								}
								if(isRefresh){
									pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								}else{
									pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
							} catch (JSONException e) {
								// A malformed reply empties the whole list, but the gesture still
								// finishes with SUCCEED rather than FAIL.
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.data_exception),
										Toast.LENGTH_SHORT).show();
								pullRefreshLayout.hideMore();
								model.clear();
								adapter.notifyDataSetChanged();
								if(isRefresh){
									pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								}else{
									pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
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
	 * Asks pullRefreshLayout for a refresh every time the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		pullRefreshLayout.autoRefresh();
	};

	/**
	 * Calls checkAccountIfExist on a new thread rather than the caller's. The boolean is posted to
	 * mHandler as SDK_CHECK_FLAG, where true continues with Zhifubao and false shows a warning.
	 */
	public void checkZhiFuBao() {

		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(getActivity());
				// 调用查询接口，获取查询结果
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
	 * Asks the server for the payment parameters of orderid. A status "1" reply fills the signing
	 * fields and starts zhifubao(); other statuses and parse errors end the flow with no message
	 * to the user.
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
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									JSONObject object = result
											.getJSONObject("result");
									PARTNER = object.getString("partner");
									// Removes every space from the partner id before it is placed
									// in the order string.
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

	/**
	 * Signs the order string with RSA_PRIVATE through SignUtils and URL-encodes the signature.
	 * PayTask.pay then runs on a new thread, and its result string goes to mHandler as
	 * SDK_PAY_FLAG.
	 */
	protected void zhifubao() {
		String orderInfo = getOrderInfo(productname, productdescription,
				totalfee);
		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The result has the form orderInfo&sign="<encoded signature>"&sign_type="RSA". payInfo is
		// final so the runnable can capture it.
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\""
				+ "&" + getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(getActivity());
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that constructs
	 * the fragment. Both worker threads post here, so toasts, dialogs and the list refresh run on
	 * that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// A status not handled below shows nothing.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Reports the order to the server and refreshes the list at the same moment.
					// The refresh does not wait for the payCallback reply.
					payCallback();
					pullRefreshLayout.autoRefresh();
					Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(getActivity(), "正在处理中",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "4000")) {
						Toast.makeText(getActivity(), "支付失败",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(getActivity(), "支付被取消",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(getActivity(), "网络连接出错",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// msg.obj carries a boxed Boolean from checkZhiFuBao and is unboxed here.
				boolean isExist = (boolean) msg.obj;
				if (isExist) {
					Zhifubao();
				} else {
					SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
							getActivity(), SweetAlertDialog.WARNING_TYPE);
					sweetAlertDialog.setTitleText("提示");
					sweetAlertDialog.showCancelButton(true);
					sweetAlertDialog.setContentText("您的手机尚未安装支付宝");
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
	 * Joins key="value" pairs with '&', putting each value in double quotes without URL-encoding.
	 * The signature is computed over exactly this string, so any change to the keys, their order
	 * or the quoting changes what gets signed.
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

		return orderInfo;
	}

	/**
	 * Delegates to SignUtils with the key held in RSA_PRIVATE, so it needs a successful Zhifubao
	 * reply first.
	 */
	public String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * position indexes model in the order the adapter shows it; the adapter calls this method
	 * through PayClickListenter.
	 */
	@Override
	public void pay(int position) {
		orderid = model.get(position).getOrderid();
		// 选择支付方式的界面
		paydialog();
	}

	/**
	 * The indexes in the switch below follow the order of paytype, so reordering the array also
	 * means reordering the cases.
	 */
	private void paydialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("请选择支付方式");
		String[] paytype = new String[] { "支付宝", "微信"};
			builder.setItems(paytype,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { // 执行支付动作
							switch (which) {
							case 0:
								checkZhiFuBao();
								break;
							case 1:
								// 微信客户端须支持支付接口
								boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
								if(isPaySupported){
									// The progress dialog stays up until one of the
									// getWeixinRepayid callbacks dismisses it.
									sweetAlertDialog.show();
									// 微信支付
									getWeixinRepayid();
								}else{
									sweetAlertDialog.dismiss();
									// This local dialog hides the field of the same name; the
									// dismiss just above acts on the field's progress dialog.
									SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
											getActivity(), SweetAlertDialog.WARNING_TYPE);
									sweetAlertDialog.setTitleText("提示");
									sweetAlertDialog.showCancelButton(true);
									sweetAlertDialog.setContentText("你的手机尚未安装微信或微信版本太低");
									sweetAlertDialog.show();
								}
								break;
							}
						}
					});
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Sends orderid to the server as ordernum. A status "1" reply supplies partnerid, prepayid,
	 * noncestr, timestamp and sign, which are copied into a PayReq with the fixed package value
	 * "Sign=WXPay".
	 */
	private void getWeixinRepayid() {
		try {
			JSONObject payJson = new JSONObject();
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
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
							sweetAlertDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							// Dismissed before parsing, so the dialog also closes when the reply
							// is malformed.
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
									req.partnerId = weixin.getString("partnerid");
									req.prepayId = weixin.getString("prepayid");
									req.packageValue = "Sign=WXPay";
									req.nonceStr = weixin.getString("noncestr");
									req.timeStamp = weixin.getString("timestamp");
									req.sign = weixin.getString("sign");
									api.sendReq(req);
								} else {
									Toast.makeText(getActivity(), "获取微信预支付订单号失败",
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

	/**
	 * Reports orderid to the server as ProcessOrder with orderstatus "1". Its callbacks only toast
	 * on network failure and otherwise leave the screen unchanged.
	 */
	private void payCallback() {
		try {
			JSONObject payJson = new JSONObject();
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
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								if (result.getString("resultstutas") != null) {
									result.getString("resultstutas").equals(
											"1");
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
}
