/*
 * Shows one VIP product fetched by id, lets the user pick a quantity, and then either adds that
 * quantity to the cart or opens order confirmation. onCreate binds the views first, then posts the
 * ProductDetail request, then registers listeners. The request's callback fills in the prices,
 * name, info, the image list and the banner pager. The quantity in count is shared by the minus
 * and plus buttons, the cart request and the buy intent, and splitimgs, set by the detail
 * response, feeds the photo viewer when an image row is tapped.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.weltemex.cuizuanfang.adapter.ProductDetailAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.Banner;
import com.weltemex.cuizuanfang.model.ImageItem;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.MyListView;
import com.weltemex.cuizuanfang.view.convenientbanner.CBViewHolderCreator;
import com.weltemex.cuizuanfang.view.convenientbanner.ConvenientBanner;
import com.weltemex.cuizuanfang.view.convenientbanner.NetworkImageHolderView;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPProductDetailActivity extends BaseActivity implements
		NetworkImageHolderView.onItemClickListener, View.OnClickListener {

	private TextView yuanjia;
	private TextView tv_info;
	private TextView tv_price;
	private TextView tv_vipprice;
	private RelativeLayout rl_productdetail_back;
	private TextView tv_name;
	private MyListView lv_productimg;
	private ProductDetailAdapter imgAdapter;
	private List<ImageItem> imglist = new ArrayList<>();
	private List<Banner> banners = new ArrayList<>();
	private ConvenientBanner convenientBanner;
	/**
	 * Static, so one HttpUtils is created lazily by whichever request runs first and is then
	 * reused by both requests and by every instance of this activity.
	 */
	public static HttpUtils http = null;
	private SweetAlertDialog sweetAlertDialog;
	/**
	 * Holds the most recent request body; each of the two requests overwrites it before sending.
	 */
	private StringEntity paras = null;
	private String productid;
	private RelativeLayout rl_addcart;
	private RelativeLayout rl_buy;
	private LinearLayout ll_jia;
	private LinearLayout ll_jian;
	private TextView tv_count;
	/**
	 * Selected quantity, starting at 1; the minus button never takes it below 1, so starting from
	 * 1, three plus taps make the cart request send "4".
	 */
	private int count = 1;
	/**
	 * Image URLs from the last detail response; null until a response with a non-empty imgurls
	 * arrives, and passed as it is to the photo viewer.
	 */
	String[] splitimgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipproductdetail);
		// Product id from the launching intent; both the detail request and the cart request send
		// it as "id".
		productid = this.getIntent().getStringExtra("productid");

		// Views must be bound before postDatalist, because it shows the dialog created in initView
		// and its callback writes into the bound views.
		initView();
		postDatalist();
		registListenter();
	}

	/**
	 * 查询数据
	 */
	@SuppressWarnings("deprecation")
	private void postDatalist() {
		// The dialog cannot be cancelled by the user, so each callback path below dismisses it:
		// failure, non-success status and JSON error.
		sweetAlertDialog.show();
		JSONObject productdetailJson = new JSONObject();

		try {
			productdetailJson.put("RequestType", "ProductDetail");
			productdetailJson.put("id", productid);
			productdetailJson.toString();
			// Util.getPostData turns the JSON object into the string that becomes the UTF-8 POST
			// body.
			String jingpin = Util.getPostData(productdetailJson);
			// 初始化http
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			paras = new StringEntity(jingpin, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
							sweetAlertDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								// Only a resultstutas of "1" counts as success; getString throws
								// JSONException when the key is missing, which lands in the catch
								// below.
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									sweetAlertDialog.dismiss();
									JSONObject json = result
											.getJSONObject("result");
									// Fields are read with getString, so a missing price,
									// vipPrice, name or info key jumps to the catch and skips the
									// image and banner updates that follow.
									tv_price.setText("￥" + json.getString("price"));
									tv_vipprice.setText("￥" + json.getString("vipPrice"));
									tv_name.setText(json.getString("name"));
									tv_info.setText(json.getString("info"));
									String imgs = json.getString("imgurls");
									// imgurls is a comma-separated list, so "a.jpg,b.jpg" gives
									// two ImageItems; an empty string skips this block and keeps
									// the previous list and splitimgs.
									if (null != imgs && !imgs.equals("")) {
										splitimgs = imgs.split(",");
										imglist.clear();
										if (splitimgs.length > 0) {
											for (int i = 0; i < splitimgs.length; i++) {
												ImageItem imageItem = new ImageItem();
												imageItem
														.setImagePath(splitimgs[i]);
												imglist.add(imageItem);
											}
											imgAdapter.notifyDataSetChanged();
											// Recomputes the list's height from its rows after the
											// adapter is notified, so the new image rows set its
											// size.
											Util.setListViewHeightBasedOnChildren(lv_productimg);
										}
									}
									// banner is split the same way but with no empty check; in
									// Java "".split(",") yields one empty element, so the pager
									// then gets a single page.
									String[] splitI = json.getString("banner")
											.split(",");
									banners.clear();
									if (splitI.length > 0) {
										for (int j = 0; j < splitI.length; j++) {
											Banner m = new Banner();
											m.setImgUrl(splitI[j]);
											banners.add(m);
										}
									}
									// Each page holder reports taps back to this activity through
									// onItemClick(Banner).
									convenientBanner
											.setPages(
													new CBViewHolderCreator<NetworkImageHolderView>() {
														@Override
														public NetworkImageHolderView createHolder() {
															NetworkImageHolderView networkImageHolderView = new NetworkImageHolderView();
															networkImageHolderView
																	.setListener(VIPProductDetailActivity.this);
															return networkImageHolderView;
														}
													}, banners);
									// Auto-scrolls every 3000 ms, but only when there is more than
									// one page.
									if (banners.size() > 1) {
										convenientBanner.startTurning(3000L);
									}
								} else {
									sweetAlertDialog.dismiss();
								}
							} catch (JSONException e) {
								sweetAlertDialog.dismiss();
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

	// 添加购物车
	@SuppressWarnings("deprecation")
	private void addCart() {
		// Sends a JoinCart request for the current count, with the login user's id in the body and
		// their token as a header; onClick calls this only after checking for a login user id. A
		// success shows a toast, and any other status shows the server's resultmessage.
		JSONObject addCartJson = new JSONObject();

		try {
			addCartJson.put("RequestType", "JoinCart");
			addCartJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			addCartJson.put("id", productid);
			// count is sent as a string, for example "2".
			addCartJson.put("count", count + "");
			addCartJson.toString();
			String jingpin = Util.getPostData(addCartJson);
			// 初始化http
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(jingpin, "utf-8");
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
									Toast.makeText(getApplicationContext(),
											"添加成功", Toast.LENGTH_SHORT).show();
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

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Routes the back, cart, buy, plus and minus buttons to onClick; tapping an image row opens
	 * PhotosActivity at that row.
	 */
	private void registListenter() {
		rl_productdetail_back.setOnClickListener(this);
		rl_addcart.setOnClickListener(this);
		rl_buy.setOnClickListener(this);

		ll_jia.setOnClickListener(this);
		ll_jian.setOnClickListener(this);
		lv_productimg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(VIPProductDetailActivity.this,
						PhotosActivity.class);
				intent.putExtra("imageurls", splitimgs);
				// The row position is also the index into splitimgs, because imglist was built
				// from it in the same order.
				intent.putExtra("currentpage", position);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		yuanjia = (TextView) findViewById(R.id.yuanjia);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_vipprice = (TextView) findViewById(R.id.tv_vipprice);
		tv_name = (TextView) findViewById(R.id.tv_name);
		lv_productimg = (MyListView) findViewById(R.id.lv_productimg);
		imgAdapter = new ProductDetailAdapter(this, imglist);
		lv_productimg.setAdapter(imgAdapter);
		rl_productdetail_back = (RelativeLayout) findViewById(R.id.rl_productdetail_back);
		rl_addcart = (RelativeLayout) findViewById(R.id.rl_addcart);
		rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
		ll_jia = (LinearLayout) findViewById(R.id.ll_jia);
		ll_jian = (LinearLayout) findViewById(R.id.ll_jian);
		tv_count = (TextView) findViewById(R.id.tv_count);
		// setFlags replaces all of the paint's flags, so anti-aliasing is set again together with
		// the strike-through on both price labels.
		yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG); // 添加中划线效果
		tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG); // 添加中划线效果
		convenientBanner = (ConvenientBanner) findViewById(R.id.convenientbanner);
		convenientBanner.setFocusable(true);
		convenientBanner.setFocusableInTouchMode(true);
		convenientBanner.requestFocus();
		// The two drawables are used for the unselected and the selected page dots.
		convenientBanner.setPageIndicator(new int[] {
				R.drawable.ic_page_indicator,
				R.drawable.ic_page_indicator_focused });
		convenientBanner
				.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
		// Progress dialog shown while the detail request runs; only the request callbacks dismiss
		// it.
		sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(getString(R.string.loading));
		sweetAlertDialog.setCancelable(false);

	}

	/**
	 * Banner taps arrive here and do nothing.
	 */
	@Override
	public void onItemClick(Banner banner) {
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 返回
		case R.id.rl_productdetail_back:
			onBackPressed();
			break;
		// 减
		case R.id.ll_jian:
			if (count > 1) {
				--count;
				tv_count.setText(count + "");
			}
			break;
		// 加
		case R.id.ll_jia:
			++count;
			tv_count.setText(count + "");
			break;
        // 加入购物车
		case R.id.rl_addcart:
			// With no login user id (null or empty), the user is sent to login instead of the cart
			// request being sent; buy below uses the same check.
			if (CuiZuanFangApp.getLoginUserId() == null || CuiZuanFangApp.getLoginUserId().equals("")) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			} else {
				if (count == 0) {
					Toast.makeText(getApplicationContext(), "请选择商品数量",
							Toast.LENGTH_SHORT).show();
					return;
				}
				addCart();
			}
			break;
		// 购买
		case R.id.rl_buy:
			if (CuiZuanFangApp.getLoginUserId() == null || CuiZuanFangApp.getLoginUserId().equals("")) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			} else {
				if (count == 0) {
					Toast.makeText(getApplicationContext(), "请选择商品数量",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Order confirmation receives the product id and quantity, plus state "0" and
				// protype "0".
				intent = new Intent(this, OrderAffirmActivity.class);
				intent.putExtra("state", "0");
				intent.putExtra("count", count);
				intent.putExtra("productid", productid);
				intent.putExtra("protype", "0");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes with a left-to-right slide, the reverse of the right-to-left slide used when
		// this screen opens others.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

}
