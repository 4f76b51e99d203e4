/*
 * Shows the logged-in user's orders as a paged, pull-to-refresh list and lets the user pay an
 * order with Alipay or WeChat. Each list request posts a MyOrder JSON body with a token header to
 * Constant.url; the response is parsed into the shared model list that the adapter shows, five
 * orders per page. A tap on the adapter's pay button calls pay(position), which stores orderid,
 * the one value all later payment steps share. On the Alipay path an account check runs on a
 * worker thread, the server returns signing parameters, and a PayTask result comes back through
 * mHandler. On the WeChat path the server returns prepay data, and the WeChat result arrives later
 * as a broadcast to receiver; both successful paths end in payCallback.
 */
package com.weltemex.cuizuanfang.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * The adapter calls pay(position) through the PayClickListenter interface once onCreateView
 * registers this fragment with it.
 */
public class Order2Activity extends Fragment implements OrderAdapter.PayClickListenter {

	private PullableListView listView;
	View contextView;
	/**
	 * The same list instance is handed to the adapter, so it is only changed in place and then
	 * notifyDataSetChanged is called; swapping in a new list would leave the adapter showing the
	 * old one.
	 */
	private List<OrderModel> model = new ArrayList<OrderModel>(); // 订单列表数据
	private OrderAdapter adapter;
	private PullToRefreshLayout pullRefreshLayout;
	/**
	 * Decides whether a response replaces the list or appends to it, and whether refreshFinish or
	 * loadmoreFinish closes the pull gesture.
	 */
	private boolean isRefresh;
	/**
	 * The 1-based page asked for by the next request; onLoadMore raises it before sending, and a
	 * failed load-more lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Running total of product quantities for the order being parsed; it is reset to 0 after each
	 * order so totals do not carry over.
	 */
	private int count = 0;
	/**
	 * Recomputed from recordcount on every successful list response and compared with currentPage
	 * to decide whether more pages exist.
	 */
	private int TotalPage = 1;// 总页数
	private int recordcount = 0;
	/**
	 * Static, so every instance of this fragment shares one client; each request method creates it
	 * lazily if it is still null.
	 */
	public static HttpUtils http = null;
	private StringEntity paras = null;
	private LinearLayout ll_myorder;// 无订单数据显示
	/**
	 * Set by pay() before the payment dialog opens and read by Zhifubao, payCallback and
	 * getWeixinRepayid, so every payment step acts on the order tapped last.
	 */
	private String orderid;// 订单id

	private SweetAlertDialog sweetAlertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 微信api
		api = WXAPIFactory.createWXAPI(getContext(), null);
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.WEIXINZHIFU_RESEIVER);
		getActivity().registerReceiver(receiver, filter);

		// This progress dialog cannot be cancelled by the user; it stays up from the WeChat choice
		// until the prepay request's callback dismisses it.
		sweetAlertDialog = new SweetAlertDialog(getActivity(),
				SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(getString(R.string.loading));
		sweetAlertDialog.setCancelable(false);

		contextView = inflater.inflate(R.layout.myorder1, container, false);
		ll_myorder = (LinearLayout) contextView.findViewById(R.id.ll_myorder);
		listView = (PullableListView) contextView
				.findViewById(R.id.form_listview);
		adapter = new OrderAdapter(getActivity(), model);
		listView.setAdapter(adapter);
		pullRefreshLayout = (PullToRefreshLayout) contextView
				.findViewById(R.id.pullRefreshLayout);
		// Load-more stays off until the first parsed list response turns it on in postDatalist.
		pullRefreshLayout.setAbleToLoadMore(false);
		pullRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						isRefresh = true;
						// Going back to page 1 together with isRefresh makes the success callback
						// clear the list before adding the new rows.
						currentPage = 1;
						postDatalist();
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						isRefresh = false;
						// Example: with TotalPage 3 and currentPage 3 no request is sent; the
						// toast shows and the gesture is closed at once.
						if (currentPage < TotalPage) {
							currentPage++;
							postDatalist(); // 加载post
						} else {
							Toast.makeText(getActivity(), "已经到最后一页了~",
									Toast.LENGTH_SHORT).show();
							pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
					}
				});
		adapter.setPayClickListenter(this);
		return contextView;
	}

	/**
	 * 获取列表数据
	 */
	private void postDatalist() {
		try {
			JSONObject myinfoJson = new JSONObject();
			myinfoJson.put("RequestType", "MyOrder");
			myinfoJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			myinfoJson.put("type", "0");
			myinfoJson.put("currentpage", currentPage);
			myinfoJson.put("pagesize", "5");
			// The string returned here is discarded; the body is built by Util.getPostData on the
			// next line.
			myinfoJson.toString();
			String myinfo = Util.getPostData(myinfoJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(myinfo, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST,
					Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Callbacks run after the network round trip, so if the fragment has
							// been detached meanwhile they return at once instead of using a null
							// activity.
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
							if (isRefresh) {
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								// Undoes the increment done in onLoadMore, so the next pull asks
								// for the same page again.
								currentPage--;
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (!isAdded()) return;
							try {
								JSONObject jsonInfobj = new JSONObject(arg0.result);
								// getString throws if the key is absent, which lands in the catch
								// below; any status other than "1" skips the list update but still
								// runs the footer and finish logic that follows.
								if (jsonInfobj.getString("resultstutas") != null
										&& jsonInfobj.getString("resultstutas")
												.equals("1")) { // 获取资料成功
									recordcount = jsonInfobj.getInt("recordcount");// 记录总数
									if (recordcount > 5) {// 每页显示5条,计算页码数
										// Ceiling division: recordcount 12 gives (12+4)/5 = 3
										// pages, and 10 gives 14/5 = 2; any count of 5 or less,
										// including 0, gives one page.
										TotalPage = (recordcount + 4) / 5;
									} else {
										TotalPage = 1;
									}
									if (isRefresh) {
										// The list is cleared only once a good response has
										// arrived, so a failed refresh keeps the old rows on
										// screen.
										model.clear();
									}
									JSONObject jsonresult = jsonInfobj
											.getJSONObject("result");
									JSONArray orders = jsonresult
											.getJSONArray("orders");
									if (orders.length() > 0) {
										for (int i = 0; i < orders.length(); i++) {
											OrderModel orderModel = new OrderModel();
											orderModel.setOrderid(orders
													.getJSONObject(i).getString(
															"orderid"));
											orderModel.setPrice(orders
													.getJSONObject(i).getString(
															"allprice"));
											orderModel.setTradetype(orders
													.getJSONObject(i).getString(
															"type"));
											JSONArray products = orders
													.getJSONObject(i)
													.getJSONArray("products");
											List<OrderProductModel> productModels = new ArrayList<OrderProductModel>();
											for (int j = 0; j < products.length(); j++) {
												// This local shadows the field model only inside the
												// product loop; the model.add after the loop still
												// adds to the field list.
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
											// An order's count is the sum of its products' counts;
											// for example, products with counts 2 and 3 give "5".
											orderModel.setCount("" + count);
											count = 0; // 重置总数
											orderModel
													.setProductlsit(productModels);
											model.add(orderModel);
										}
										adapter.notifyDataSetChanged();
										ll_myorder.setVisibility(View.GONE);
									}
									// When a page returns no orders, the empty view appears only
									// if the list is still empty; on a load-more the earlier rows
									// stay and the view stays hidden.
									if (model.size() > 0) {
										ll_myorder.setVisibility(View.GONE);
									} else {
										ll_myorder.setVisibility(View.VISIBLE);
										model.clear();
										adapter.notifyDataSetChanged();
									}
								}

								// Turned on after any parsed response, whatever its status, so
								// load-more becomes available once the first request completes.
								pullRefreshLayout.setAbleToLoadMore(true);
								// The "more" footer is shown only while pages remain beyond the
								// one just loaded.
								if (currentPage < TotalPage) {
									pullRefreshLayout.showMore();
								} else {
									pullRefreshLayout.hideMore();
								}
								if (isRefresh) {
									pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								} else {
									pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity(), getResources().getString(R.string.data_exception),
										Toast.LENGTH_SHORT).show();
								pullRefreshLayout.hideMore();
								// A parse error empties the whole list, rows from earlier pages
								// included, yet it still reports SUCCEED to the pull layout.
								model.clear();
								adapter.notifyDataSetChanged();
								if (isRefresh) {
									pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								} else {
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

	@Override
	public void onStart() {
		// Each time the fragment starts, this triggers onRefresh and so a fresh page-1 request;
		// pullRefreshLayout exists already because onCreateView runs before onStart.
		pullRefreshLayout.autoRefresh();
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * Message codes for mHandler: this one carries the PayTask result string, and SDK_CHECK_FLAG
	 * carries the Boolean from the account check.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	// 支付宝参数
	private String PARTNER;
	private String SELLER;
	/**
	 * Filled from the server's Zhifubao response and used by sign(); like the other fields in this
	 * group, it stays null until that response has arrived.
	 */
	private String RSA_PRIVATE;
	private String tradeno;
	private String productname;
	private String productdescription;
	private String totalfee;
	private String notifyurl;
	// 支付宝
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is bound to the looper of the thread that builds the fragment, so worker
			// threads post their PayTask results here to show toasts and dialogs.
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();

				// Only "9000" reports the payment to the server and reloads the list; the other
				// listed codes only show a toast, and any unlisted code shows nothing.
				if (TextUtils.equals(resultStatus, "9000")) {
					payCallback();
					pullRefreshLayout.autoRefresh();
					Toast.makeText(getActivity(), "支付成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "4000")) {
						Toast.makeText(getActivity(), "支付失败",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(getActivity(), "支付被取消",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(getActivity(), "网络连接出错",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(getActivity(), "正在处理中",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// The value is the boolean from checkAccountIfExist, boxed into msg.obj by
				// checkZhiFuBao.
				boolean flag = (Boolean) msg.obj;
				if (flag) {
					// 调用支付宝
					Zhifubao();
				} else {
					SweetAlertDialog dialog = new SweetAlertDialog(
							getActivity(), SweetAlertDialog.WARNING_TYPE);
					dialog.setTitleText("提示");
					dialog.showCancelButton(true);
					dialog.setContentText("您的手机尚未安装支付宝");
					dialog.show();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	// 支付宝支付检查
	public void checkZhiFuBao() {
		// PayTask is called on a new thread and never on the main one; the result reaches mHandler
		// as an SDK_CHECK_FLAG message.
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(getActivity());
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
	 * 获取支付宝所需字符串
	 */
	private void Zhifubao() {
		// Requests the Alipay parameters for orderid and, on status "1", stores them and calls
		// zhifubao(), a different method whose name differs only in case; any other status or a
		// parse error ends silently.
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
			http.send(HttpRequest.HttpMethod.POST,
					Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (!isAdded()) return;
							try {
								JSONObject jsonInfobj = new JSONObject(arg0.result);
								if (jsonInfobj.getString("resultstutas") != null
										&& jsonInfobj.getString("resultstutas")
												.equals("1")) { // 获取资料成功
									JSONObject jsonObject = jsonInfobj
											.getJSONObject("result");
									PARTNER = jsonObject.getString("partner");
									// Spaces are removed from the partner value before it enters
									// the order string that gets signed.
									PARTNER = PARTNER.replace(" ", "");// 去除空格
									SELLER = jsonObject.getString("seller");
									RSA_PRIVATE = jsonObject
											.getString("privatekey");
									tradeno = jsonObject.getString("tradeno");
									productname = jsonObject
											.getString("productname");
									productdescription = jsonObject
											.getString("productdescription");
									totalfee = jsonObject
											.getString("totalfee");
									notifyurl = jsonObject
											.getString("notifyurl");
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
	 * call alipay sdk pay. 调用SDK支付
	 */
	protected void zhifubao() {
		// Builds the order string from the fields stored by Zhifubao, signs it, URL-encodes only
		// the signature, then appends sign and sign_type.
		String orderInfo = getOrderInfo(productname, productdescription,
				totalfee);

		/**
		 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
		 */
		String sign = sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this catch is not reached in practice.
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and hands
		// the result string to mHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付接口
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
		// 服务器异步通知页面
		orderInfo += "&notify_url=" + "\"" + notifyurl + "\"";
		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";
		// The result is key="value" pairs joined by &, in a fixed order and with values not
		// escaped; the signature covers exactly this string, so any change to it must happen
		// before sign() is called.
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Uses the key stored by the latest Zhifubao response, so it reflects whichever order
		// requested parameters last.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	public String getSignType() {
		// Appended after the sign pair in zhifubao, with its value quoted in the same way as the
		// other pairs.
		return "sign_type=\"RSA\"";
	}

	@Override
	public void pay(int position) {
		// position indexes the model list as the adapter shows it; orderid is stored before the
		// dialog opens so that either payment path uses it.
		orderid = model.get(position).getOrderid();
		paydialog();
	}

	/**
	 * 获取支付方式
	 */
	private void paydialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("请选择支付方式");
		// The index of the chosen item arrives as which: 0 starts Alipay and 1 starts WeChat.
		final String[] hobby = { "支付宝", "微信" };
		builder.setItems(hobby, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // 支付宝支付
					checkZhiFuBao();
					break;
				case 1: // 微信支付
					// WeChat payment goes ahead only if the installed WeChat reports an API level
					// at least equal to the SDK's payment threshold.
					boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
					if (isPaySupported) {
						// Shown here and dismissed in both callbacks of getWeixinRepayid.
						sweetAlertDialog.show();
						getWeixinRepayid();
					} else {
						sweetAlertDialog.dismiss();
						SweetAlertDialog warning = new SweetAlertDialog(
								getActivity(), SweetAlertDialog.WARNING_TYPE);
						warning.setTitleText("提示");
						warning.showCancelButton(true);
						warning.setContentText("你的手机尚未安装微信或微信版本太低");
						warning.show();
					}
					break;

				default:
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 发送支付信息
	 */
	private void payCallback() {
		// Asks the server to set orderstatus "1" for orderid; it is called after Alipay status
		// "9000" and after a WeChat broadcast with code 0.
		try {
			JSONObject payJson = new JSONObject();
			payJson.put("RequestType", "ProcessOrder");
			payJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			payJson.put("orderid", orderid); // 订单编号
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
			http.send(HttpRequest.HttpMethod.POST,
					Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (!isAdded()) return;
							try {
								JSONObject jsonInfobj = new JSONObject(arg0.result);
								if (jsonInfobj.getString("resultstutas") != null
										&& jsonInfobj.getString("resultstutas")
												.equals("1")) { // 判断是否获取成功
									// 成功后发送订单处理广播
									Intent intent = new Intent(
											Constant.ORDER_SEND);
									// Sent only after the server confirms with status "1"; this
									// fragment does not listen for ORDER_SEND itself.
									getActivity().sendBroadcast(intent);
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
	 * Receives the WEIXINZHIFU_RESEIVER broadcasts registered in onCreateView; a missing "code"
	 * extra defaults to -1 and so shows the failure toast, and unlike the Alipay path a success
	 * here does not reload the list.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent arg1) {
			int code = arg1.getIntExtra("code", -1);
			switch (code) {
			case 0: {
				payCallback();
			}
				break;
			case -1: {
				Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
			}
				break;
			case -2: {
				Toast.makeText(getActivity(), "支付已取消", Toast.LENGTH_SHORT)
						.show();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created in onCreateView and used both for the version check in paydialog and for sending
	 * PayReq.
	 */
	IWXAPI api;

	/**
	 * 微信获取支付订单号
	 */
	private void getWeixinRepayid() {
		// The order id is sent under "ordernum" here, not "orderid"; on success the returned
		// fields become a PayReq for WeChat, whose result later comes back to receiver.
		try {
			JSONObject payJson = new JSONObject();
			payJson.put("RequestType", "GetWeixinRepayid");
			payJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			payJson.put("ordernum", orderid); // 订单编号
			payJson.toString();
			String pay = Util.getPostData(payJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(pay, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST,
					Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
							sweetAlertDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (!isAdded()) return;
							// Dismissed before parsing, so the progress dialog closes even if the
							// JSON cannot be read.
							sweetAlertDialog.dismiss();
							try {
								JSONObject jsonInfobj = new JSONObject(arg0.result);
								if (jsonInfobj.getString("resultstutas") != null
										&& jsonInfobj.getString("resultstutas")
												.equals("1")) { // 判断是否获取成功
									JSONObject weixin = jsonInfobj
											.getJSONObject("result");
								
									PayReq req = new PayReq();
									req.appId = "WX_APP_ID";
									req.partnerId = weixin
											.getString("partnerid"); // 商家ID
									req.prepayId = weixin.getString("prepayid"); // 预支付交易会话ID
									// Fixed package value; every other field except appId comes
									// from the server's result object.
									req.packageValue = "Sign=WXPay";
									req.nonceStr = weixin.getString("noncestr"); // 随机字符串
									req.timeStamp = weixin.getString("timestamp"); // 时间戳
									req.sign = weixin.getString("sign"); // 签名
									api.sendReq(req);
								} else {
									Toast.makeText(getActivity(),"获取微信预支付订单号失败", Toast.LENGTH_SHORT).show();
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
