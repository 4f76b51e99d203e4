/*
 * Shows the logged-in user's shopping cart and keeps it in step with the server. onStart either
 * clears the view for a guest or calls postDatalist, which posts a Cart request and rebuilds the
 * list that CartAdapter renders. The adapter's plus and minus callbacks send JoinCart with count 1
 * or -1 through addCart, and swipe-delete sends DeleteCartLine through deletecart; each reloads
 * the cart on success. All three requests share one static HttpUtils, carry the user id in the
 * JSON body and send the user's token as a header.
 */
package com.weltemex.cuizuanfang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.weltemex.cuizuanfang.activity.MainActivity;
import com.weltemex.cuizuanfang.activity.OrderAffirmActivity;
import com.weltemex.cuizuanfang.adapter.CartAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.model.CartModel;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.swipemenulistview.MySwipeMenuListView;
import com.weltemex.cuizuanfang.view.swipemenulistview.SwipeMenu;
import com.weltemex.cuizuanfang.view.swipemenulistview.SwipeMenuCreator;
import com.weltemex.cuizuanfang.view.swipemenulistview.SwipeMenuItem;
import com.weltemex.cuizuanfang.view.swipemenulistview.SwipeMenuListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment implements CartAdapter.AddClickListenter,
		CartAdapter.MinusClickListenter, View.OnClickListener {
	private View contextView;
	private MySwipeMenuListView lv_cart;
	private TextView tv_allprice;
	/**
	 * Shared with CartAdapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<CartModel> list = new ArrayList<CartModel>();;
	private CartAdapter adapter;
	/**
	 * The new quantity, shown in the row right away before the server confirms the change.
	 */
	private int productcount = 0;
	private String count;
	private LinearLayout ll_jiesuan, ll_cart_empty;
	private RelativeLayout rl_jiesuan;
	/**
	 * Set just before addCart or deletecart runs; those methods read these fields instead of
	 * taking parameters, so they always describe the latest tap.
	 */
	private String productid, shoppingid;
	/**
	 * 0 makes addCart send count "1"; any other value sends "-1".
	 */
	private int choose = 0;
	private int deleteitem;// 记录删除第几个

	/**
	 * Static, so the first request from any instance creates it and later requests reuse it.
	 */
	public static HttpUtils http = null;// 实例化xUtils
	private StringEntity paras = null;// post请求

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must come before registListenter and the swipe setup, because both use the
		// adapter and the views it looks up.
		contextView = inflater.inflate(R.layout.fragment_cart, container,
				false);
		initView();
		registListenter();
		// Each row gets a single swipe item, a 90dp red delete button, so menu index 0 is always
		// delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x1C,
						0x23)));
				// set item width
				deleteItem.setWidth(Util.dp2px(getActivity(), 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_cart.setMenuCreator(creator);
		lv_cart.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// The row's position and shoppingid are saved in fields so the success
					// callback removes the same row.
					shoppingid = list.get(position).getShoppingid();
					deleteitem = position;
					deletecart();
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
		return contextView;
	}

	/**
	 * Posts DeleteCartLine for shoppingid. On status "1" it removes row deleteitem locally, then
	 * reloads the whole cart so the total is refreshed from the server. It expects a logged-in
	 * user, since getLoginUser() is dereferenced directly.
	 */
	private void deletecart() {
		JSONObject deletecartJson = new JSONObject();
		try {
			deletecartJson.put("RequestType", "DeleteCartLine");
			deletecartJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			deletecartJson.put("shoppingid", shoppingid);
			String str = deletecartJson.toString();
			str = Util.getPostData(deletecartJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			// The token is sent as an HTTP header, not inside the JSON body.
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(str, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// Callbacks can arrive after the fragment is detached; returning early
							// avoids using a null getActivity().
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							JSONObject result;
							try {
								result = new JSONObject(responseInfo.result);
								// Only the string "1" counts as success; any other value shows the
								// server's resultmessage, and a missing key throws JSONException,
								// which is caught below.
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									list.remove(deleteitem);
									adapter.notifyDataSetChanged();
									postDatalist();
									Toast.makeText(getActivity(), "删除成功",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(),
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

	/**
	 * Runs each time the fragment becomes visible, so returning from another screen reloads the
	 * cart. A null or empty id means no login: the list is cleared, the settle bar hidden and the
	 * empty view shown, with no request sent.
	 */
	@Override
	public void onStart() {
		super.onStart();
		String id = CuiZuanFangApp.getLoginUserId();
		if (id != null && !id.equals("")) {
			postDatalist();
		} else {
			list.clear();
			adapter.notifyDataSetChanged();
			ll_jiesuan.setVisibility(View.GONE);
			ll_cart_empty.setVisibility(View.VISIBLE);
		}
	}

	private void registListenter() {
		adapter.setAddClickListenter(this);// 增加监听
		adapter.setMinusClickListenter(this);// 减少监听
		// 去结算点击监听
		rl_jiesuan.setOnClickListener(this);
		ll_cart_empty.setOnClickListener(this);
	}

	private void initView() {
		tv_allprice = (TextView) contextView.findViewById(R.id.tv_allprice);
		lv_cart = (MySwipeMenuListView) contextView
				.findViewById(R.id.lv_cart);
		adapter = new CartAdapter(getActivity(), list);
		lv_cart.setAdapter(adapter);
		ll_jiesuan = (LinearLayout) contextView.findViewById(R.id.ll_jiesuan);
		ll_cart_empty = (LinearLayout) contextView
				.findViewById(R.id.ll_cart_empty);
		rl_jiesuan = (RelativeLayout) contextView
				.findViewById(R.id.rl_jiesuan);
	}

	// 首先发请求返回数据
	private void postDatalist() {
		// Posts a Cart request. The response's result is either the text "null" for an empty cart
		// or an object holding allprice and a cartlist array.
		JSONObject lunwenJson = new JSONObject();
		try {
			lunwenJson.put("RequestType", "Cart");
			lunwenJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			String str = lunwenJson.toString();
			str = Util.getPostData(lunwenJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(str, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							JSONObject result;
							try {
								result = new JSONObject(responseInfo.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									// Clearing before parsing makes each reload replace the rows
									// rather than append duplicates.
									list.clear();
									adapter.notifyDataSetChanged();
									// An empty cart arrives as the literal text "null", which
									// switches to the empty view.
									if (result.getString("result").equals(
											"null")) {
										ll_jiesuan.setVisibility(View.GONE);
										ll_cart_empty
												.setVisibility(View.VISIBLE);
									} else {
										ll_jiesuan.setVisibility(View.VISIBLE);
										ll_cart_empty
												.setVisibility(View.GONE);
									}
									JSONObject json = result
											.getJSONObject("result");
									JSONArray cartlist = json
											.getJSONArray("cartlist");
									tv_allprice.setText("");
									// The total comes straight from allprice, e.g. 1280 shows as
									// ￥1280; row prices are never summed on the client.
									tv_allprice.setText("￥"
											+ json.getString("allprice"));
									if (cartlist.length() > 0) {
										// Each cartlist element becomes one CartModel, with
										// paycount stored as fukuancount. A missing key throws
										// JSONException, which stops the parse.
										for (int i = 0; i < cartlist.length(); i++) {
											CartModel cartModel = new CartModel();
											cartModel.setProductid(cartlist
													.getJSONObject(i)
													.getString("productid"));
											cartModel.setCount(cartlist
													.getJSONObject(i)
													.getString("count"));
											cartModel.setImg(cartlist
													.getJSONObject(i).getString(
															"imgurl"));
											cartModel.setName(cartlist
													.getJSONObject(i)
													.getString("name"));
											cartModel.setPrice(cartlist
													.getJSONObject(i)
													.getString("price"));
											cartModel.setFukuancount(cartlist
													.getJSONObject(i).getString(
															"paycount"));
											cartModel.setShoppingid(cartlist
													.getJSONObject(i)
													.getString("shoppingid"));
											list.add(cartModel);
										}
										adapter.notifyDataSetChanged();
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

	// 加入购物车并且增加或减少商品数量
	private void addCart() {
		// choose selects the change sent for productid: 0 sends "1", otherwise "-1". On success
		// the whole cart is reloaded, so counts and the total come from the server.
		JSONObject addCartJson = new JSONObject();
		try {
			addCartJson.put("RequestType", "JoinCart");
			addCartJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			addCartJson.put("id", productid);
			if (choose == 0) {
				addCartJson.put("count", "1");
			} else {
				addCartJson.put("count", "-1");
			}
			String str = addCartJson.toString();
			str = Util.getPostData(addCartJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(str, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							JSONObject result;
							try {
								result = new JSONObject(responseInfo.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									// Failure statuses are ignored here, so the optimistic count
									// in the row stays until the next reload.
									postDatalist();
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
	public void add(TextView tv, int position) {
		productid = list.get(position).getProductid();
		count = list.get(position).getCount();
		choose = 0;
		addCart();
		productcount = Integer.parseInt(count) + 1;
		tv.setText(productcount + "");
	}

	@Override
	public void minus(TextView tv, int position) {
		productid = list.get(position).getProductid();
		count = list.get(position).getCount();
		choose = 1;
		if (Integer.parseInt(count) > 1) {
			productcount = Integer.parseInt(count) - 1;
			tv.setText(productcount + "");
			addCart();
		} else {
			Toast.makeText(getActivity(), "不能再减少了", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_jiesuan:
			// Checkout needs at least one row and passes the extra state "1" to
			// OrderAffirmActivity.
			if (list.size() > 0) {
				Intent intent2 = new Intent(getActivity(),
						OrderAffirmActivity.class);
				intent2.putExtra("state", "1");
				startActivity(intent2);
				getActivity().overridePendingTransition(
						R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			} else {
				Toast.makeText(getActivity(), "请先选择商品", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		// Tapping the empty-cart view asks the host activity to select tab 1; the cast requires
		// the fragment to sit inside MainActivity.
		case R.id.ll_cart_empty:
			((MainActivity) getActivity()).setTabSelection(1);
			break;
		}

	}

}
