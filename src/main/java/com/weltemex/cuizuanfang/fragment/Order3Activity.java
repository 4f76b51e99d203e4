/*
 * Shows a paged list of orders fetched from Constant.url with type "1", five orders per page,
 * inside a pull-to-refresh layout. onCreateView binds an OrderAdapter to the model list and
 * registers the refresh and load-more handlers, and onStart then calls autoRefresh. Each handler
 * sets isRefresh and currentPage before it calls postDatalist. postDatalist posts the query and
 * parses the reply into model in its callback. isRefresh decides whether a reply replaces or
 * extends model and which finish call the layout gets, while TotalPage, computed from recordcount,
 * limits further load-more requests.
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

public class Order3Activity extends Fragment {
	
	private PullableListView listView;

	public PullToRefreshLayout pullRefreshLayout;

	private OrderAdapter adapter;

	public LinearLayout ll_myorder;

	private boolean isRefresh;

	/**
	 * The adapter holds this list by reference, so the callbacks change it in place and then call
	 * notifyDataSetChanged.
	 */
	private List<OrderModel> model = new ArrayList<OrderModel>();

	/**
	 * One-based page sent as currentpage. It is reset to 1 on refresh, raised on load-more, and
	 * lowered again if that load-more request fails.
	 */
	private int currentPage = 1;

	/**
	 * Sum of the product counts for the order being parsed, set back to 0 after each order.
	 */
	private int count = 0;
	
	/**
	 * Page total derived from recordcount. It stays 1 until a successful reply sets it.
	 */
	private int TotalPage = 1;

	private int recordcount = 0;

	/**
	 * Static, so the first request creates it and every instance of this class reuses it.
	 */
	public static HttpUtils http = null;

	private StringEntity paras = null;

	View contextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.myorder1,container,false);
		ll_myorder= (LinearLayout) contextView.findViewById(R.id.ll_myorder);
		
		listView = (PullableListView) contextView.findViewById(R.id.form_listview);
		adapter = new OrderAdapter(getActivity(), model);
		listView.setAdapter(adapter);
		pullRefreshLayout = (PullToRefreshLayout) contextView
				.findViewById(R.id.pullRefreshLayout);
		
		// Load-more starts disabled and is enabled only after onSuccess has handled a reply.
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
						// With TotalPage 3 and currentPage 3, no request is sent; the toast is
						// shown and the gesture finishes as SUCCEED.
						if (currentPage < TotalPage) {
							currentPage++;
							postDatalist();
						} else {
							Toast.makeText(getActivity(), "已经到最后一页了~", Toast.LENGTH_SHORT)
									.show();
							pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
					}
				});
		
		return contextView;
	}

	/**
	 * Builds the query from currentPage and the logged-in user and sends it asynchronously,
	 * leaving all list and layout updates to the callback. Callers must set isRefresh and
	 * currentPage first.
	 */
	private void postDatalist() {

		try {

			JSONObject myinfoJson = new JSONObject();
			myinfoJson.put("RequestType", "MyOrder");
			myinfoJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			myinfoJson.put("type", "1");
			myinfoJson.put("currentpage", currentPage);
			myinfoJson.put("pagesize", "5");
			myinfoJson.toString();
			// The JSON passes through Util.getPostData, and the result is sent as a UTF-8 body
			// with the user's token in a header.
			String myinfo = Util.getPostData(myinfoJson);
			if (http == null) {
				http = new HttpUtils();
			}

			RequestParams params = new RequestParams();
			params.addHeader("token",
					CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(myinfo, "utf-8");
			params.setBodyEntity(paras);

			http.send(
					HttpRequest.HttpMethod.POST,
					Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {
							// A reply that arrives after the fragment is detached is dropped,
							// because getActivity and the views would no longer be usable.
							if (!isAdded()) return;

							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
									.show();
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
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							try {
								JSONObject respone = new JSONObject(
										responseInfo.result);
								if (respone.getString("resultstutas") != null
										&& respone.getString("resultstutas")
												.equals("1")) {
									recordcount = respone
											.getInt("recordcount");
									// five orders per page
									if (recordcount > 5) {
										TotalPage = (recordcount + 4) / 5;
									} else {
										TotalPage = 1;
									}
									// A refresh replaces the list, while a load-more appends to
									// it.
									if (isRefresh) {
										model.clear();
									}
									JSONArray orderarray = respone
											.getJSONObject("result")
											.getJSONArray("orders");
									if (orderarray.length() > 0) {
										for (int i = 0; i < orderarray.length(); i++) {
											OrderModel order = new OrderModel();
											order.setOrderid(orderarray
													.getJSONObject(i)
													.getString("orderid"));
											order.setPrice(orderarray
													.getJSONObject(i)
													.getString("allprice"));
											order.setTradetype(orderarray
													.getJSONObject(i)
													.getString("type"));
											JSONArray products = orderarray
													.getJSONObject(i)
													.getJSONArray("products");
											List<OrderProductModel> pro = new ArrayList<OrderProductModel>();
											for (int j = 0; j < products
													.length(); j++) {
												OrderProductModel orderpro = new OrderProductModel();
												orderpro.setProductid(products
														.getJSONObject(j)
														.getString("productid"));
												orderpro.setName(products
														.getJSONObject(j)
														.getString("name"));
												orderpro.setPrice(products
														.getJSONObject(j)
														.getString("price"));
												// Products with counts "2" and "3" give the order a
												// count of "5". count is reset below so the next
												// order starts from 0.
												count=count+Integer.parseInt(products.getJSONObject(j).getString("count"));
												orderpro.setCount(products
														.getJSONObject(j)
														.getString("count"));
												orderpro.setImg(products
														.getJSONObject(j)
														.getString("img"));
												pro.add(orderpro);
											}
											order.setCount(""+count);
											count=0;
											order.setProductlsit(pro);
											model.add(order);
										}
										adapter.notifyDataSetChanged();
										ll_myorder.setVisibility(View.GONE);
									} 
									
										// ll_myorder is shown only when the list is empty, such as
										// after a refresh that returned no orders. An empty
										// load-more page leaves the earlier orders and the hidden
										// view unchanged.
										if (model.size()>0) {
											ll_myorder.setVisibility(View.GONE);
										} else {
											ll_myorder.setVisibility(View.VISIBLE);
											model.clear();
											adapter.notifyDataSetChanged();
										}
									 
								}
								// Runs for every parsed reply, including one whose status is not
								// "1", in which case model and TotalPage keep their previous
								// values.
								pullRefreshLayout.setAbleToLoadMore(true);
								if (currentPage < TotalPage) {
									pullRefreshLayout.showMore();
								}else {
									pullRefreshLayout.hideMore();
								}
								if (isRefresh) {
									pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								} else {
									pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
							} catch (JSONException e) {
								// A malformed reply empties the list and hides the more indicator,
								// yet the gesture still finishes as SUCCEED so the layout leaves
								// its loading state.
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.data_exception),
										Toast.LENGTH_SHORT).show();
								pullRefreshLayout.hideMore();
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
			// If the body cannot be built, no request is sent and only the stack trace is printed.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStart() {
		// Called on every start, which in the fragment lifecycle comes after onCreateView has
		// assigned pullRefreshLayout.
		pullRefreshLayout.autoRefresh();
		super.onStart();
	}
	
}
