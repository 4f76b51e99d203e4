/*
 * Shows the logged-in user's orders of one kind as a paged pull-to-refresh list of five orders per
 * page. A pull-down, or the autoRefresh in onStart, resets to page 1 and calls postDatalist. A
 * pull-up asks for the next page only while currentPage is below TotalPage. postDatalist posts a
 * JSON request, and its callback rebuilds or appends to the shared model list that the adapter
 * reads, then ends the gesture. isRefresh is set before each request and tells the callback
 * whether to clear the list and which finish call to make.
 */
package com.weltemex.cuizuanfang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.weltemex.cuizuanfang.view.pulltorefresh.PullToRefreshLayout;
import com.weltemex.cuizuanfang.view.pulltorefresh.pullableview.PullableListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order5Activity extends Fragment {

	/**
	 * Static, so postDatalist creates one client lazily and every instance of this fragment shares
	 * it.
	 */
	public static HttpUtils http = null;

	public LinearLayout ll_myorder;

	public PullToRefreshLayout pullRefreshLayout;

	private PullableListView listView;

	private OrderAdapter adapter;

	/**
	 * The adapter wraps this list from onCreateView on; callbacks change it in place and call
	 * notifyDataSetChanged rather than replacing it.
	 */
	private List<OrderModel> model = new ArrayList<OrderModel>();

	private boolean isRefresh;

	/**
	 * Pages are 1-based; onLoadMore raises this before sending, and a failed load-more lowers it
	 * again.
	 */
	private int currentPage = 1;

	private StringEntity paras = null;

	/**
	 * Running total of product quantities for the order being parsed; it goes back to 0 after each
	 * order.
	 */
	private int count = 0;

	/**
	 * Recomputed from recordcount on each response whose resultstutas is "1".
	 */
	private int TotalPage = 1;

	private int recordcount = 0;

	View contextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contextView = inflater.inflate(R.layout.myorder1, container, false);

		ll_myorder = (LinearLayout) contextView.findViewById(R.id.ll_myorder);

		listView = (PullableListView) contextView
				.findViewById(R.id.form_listview);

		adapter = new OrderAdapter(getActivity(), model);
		listView.setAdapter(adapter);

		pullRefreshLayout = (PullToRefreshLayout) contextView
				.findViewById(R.id.pullRefreshLayout);

		// Load-more stays off until the first parsed response turns it on.
		pullRefreshLayout.setAbleToLoadMore(false);

		pullRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						isRefresh = true;
						currentPage = 1;
						postDatalist();
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						isRefresh = false;
						// Past the last known page, no request is sent and the gesture is ended at
						// once.
						if (currentPage < TotalPage) {
							currentPage = currentPage + 1;
							postDatalist();
						} else {
							Toast.makeText(getActivity(), "已经到最后一页了~",
									Toast.LENGTH_SHORT).show();
							pullRefreshLayout
									.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
					}

				});
		return contextView;
	}

	private void postDatalist() {
		JSONObject myinfoJson = new JSONObject();
		try {

			myinfoJson.put("RequestType", "MyOrder");
			// Expects getLoginUser() to return the logged-in user; both its id and its token are
			// sent.
			myinfoJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			myinfoJson.put("type", "3");
			myinfoJson.put("currentpage", currentPage);
			myinfoJson.put("pagesize", "5");
			myinfoJson.toString();
			String myinfo = Util.getPostData(myinfoJson);

			// Only the first call creates the client; later calls reuse the static one.
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();

			// The token travels as a header while the user id is in the body.
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(myinfo, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// A callback can arrive after the fragment is detached, when
							// getActivity is null and a Toast would fail.
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
							if (isRefresh) {
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								// Undoes the increment from onLoadMore so that a retry asks for
								// the same page.
								currentPage--;
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							}

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas")
												.equals("1")) {
									// 得到返回记录的总条数
									recordcount = json.getInt("recordcount");
									// Ceiling division by the page size 5: 12 records give
									// (12+4)/5 = 3 pages and 10 give 2; 5 or fewer give 1 page.
									if (recordcount > 5)
										TotalPage = (recordcount + 4) / 5;
									else
										TotalPage = 1;

									// A refresh replaces the list and a load-more appends to it.
									if (isRefresh) {
										model.clear();
									}

									json = json.getJSONObject("result");
									JSONArray orders = json
											.getJSONArray("orders");
									if (orders.length() > 0) {
										for (int i = 0; i < orders
												.length(); i++) {
											OrderModel model1 = new OrderModel();

											model1.setOrderid(orders
													.getJSONObject(i)
													.getString("orderid"));
											model1.setPrice(orders
													.getJSONObject(i).getString(
															"allprice"));

											model1.setTradetype(orders
													.getJSONObject(i).getString(
															"type"));
											JSONArray productlist = orders
													.getJSONObject(i)
													.getJSONArray("products");
											List<OrderProductModel> list1 = new ArrayList<OrderProductModel>();
											// This local shadows the model field, which is why the
											// order is added through Order5Activity.this.model
											// below.
											OrderProductModel model;
											for (int j = 0; j < productlist
													.length(); j++) {
												model = new OrderProductModel();
												model.setProductid(productlist
														.getJSONObject(j)
														.getString("productid"));
												model.setName(productlist
														.getJSONObject(j)
														.getString("name"));
												model.setPrice(productlist
														.getJSONObject(j)
														.getString("price"));
												// Sums each product's count string as an int, so
												// counts "2" and "3" give the order a total of 5.
												count = count
														+ Integer
																.parseInt(productlist
																		.getJSONObject(
																				j)
																		.getString(
																				"count"));
												model.setCount(productlist
														.getJSONObject(j)
														.getString("count"));
												model.setImg(productlist
														.getJSONObject(j)
														.getString("img"));
												list1.add(model);
											}
											model1.setCount(count + "");
											count = 0;
											model1.setProductlsit(list1);
											Order5Activity.this.model.add(model1);
										}
										adapter.notifyDataSetChanged();
										ll_myorder.setVisibility(View.GONE);
									}

									// The ll_myorder view is shown only when no orders remain
									// after this response.
									if (model.size() > 0) {
										ll_myorder.setVisibility(View.GONE);
									} else {
										ll_myorder.setVisibility(View.VISIBLE);
										model.clear();
										adapter.notifyDataSetChanged();
									}
								}
								// Runs whenever the JSON parses, even if resultstutas is not "1";
								// the more indicator follows the page numbers.
								pullRefreshLayout.setAbleToLoadMore(true);
								if (currentPage < TotalPage)
									pullRefreshLayout.showMore();
								else
									pullRefreshLayout.hideMore();

								if (isRefresh)
									pullRefreshLayout
											.refreshFinish(PullToRefreshLayout.SUCCEED);
								else
									pullRefreshLayout
											.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							} catch (JSONException e) {
								// A malformed response empties the list but still ends the gesture
								// with SUCCEED.
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.data_exception),
										Toast.LENGTH_SHORT).show();
								pullRefreshLayout.hideMore();
								model.clear();
								adapter.notifyDataSetChanged();
								if (isRefresh) {
									pullRefreshLayout
											.refreshFinish(PullToRefreshLayout.SUCCEED);
								} else {
									pullRefreshLayout
											.loadmoreFinish(PullToRefreshLayout.SUCCEED);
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
		// Runs on every start, so returning to this fragment reloads page 1; pullRefreshLayout was
		// set in onCreateView, which comes first.
		pullRefreshLayout.autoRefresh();
		super.onStart();
	}

}
