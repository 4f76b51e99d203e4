/*
 * Shows the consignment hall: a list that pages through server data by pull-to-refresh and
 * load-more, a banner image fetched once, and four entry buttons that open their screens only for
 * a logged-in user. onCreateView wires the views and the refresh listener in initview, requests
 * the banner in postImage, then sets the item click handler. The refresh listener sets isRefresh
 * and currentPage before calling postDatalist. Its asynchronous callbacks read these fields to
 * decide whether to replace or extend jishoulist, to recompute TotalPage, and to end the refresh
 * or load-more spinner. Both requests POST JSON bodies built by Util.getPostData to Constant.url
 * through one static HttpUtils.
 */
package com.weltemex.cuizuanfang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.activity.ConsignmentDetailActivity;
import com.weltemex.cuizuanfang.activity.DaiKuanActivity;
import com.weltemex.cuizuanfang.activity.JiShouActivity;
import com.weltemex.cuizuanfang.activity.LoginActivity;
import com.weltemex.cuizuanfang.activity.QiugouActivity;
import com.weltemex.cuizuanfang.activity.ZhiYaActivity;
import com.weltemex.cuizuanfang.adapter.JiShouAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.JiShouModel;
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

public class JishouViewPage extends Fragment implements View.OnClickListener {
	View contextView;
	private PullableListView lv_jishou;
	private RelativeLayout qiugou;
	private RelativeLayout jishou;
	private RelativeLayout zhiya;
	private RelativeLayout daikuan;
	private ImageView titleimage;
	/**
	 * Backs the list adapter and is shared with it: a refresh clears it and a later page appends
	 * to it, and item clicks index into it by position.
	 */
	private List<JiShouModel> jishoulist = new ArrayList<JiShouModel>();
	private PullToRefreshLayout pullRefreshLayout;
	/**
	 * Written by the refresh listener before each request and read by the response callbacks, so
	 * only one request should be in flight at a time.
	 */
	private boolean isRefresh;
	/**
	 * Static, so it is shared by both request methods and every instance of this fragment;
	 * whichever request runs first creates it.
	 */
	public static HttpUtils http = null;
	private StringEntity paras = null;
	/**
	 * The last page requested, starting at 1. TotalPage also starts at 1, so a load-more before
	 * any response sends no request.
	 */
	private int currentPage = 1;
	private int TotalPage = 1;
	private int recordcount = 0;
	private JiShouAdapter jiShouAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.viewpagejishou, container,
				false);
		initview();
		postImage();
		registListenter();
		return contextView;
	}

	/**
	 * 获取寄售大厅数据
	 */
	private void postDatalist() {
		// The pagesize of "10" must agree with the 10 used to compute TotalPage in onSuccess.
		JSONObject jingpinJson = new JSONObject();
		try {
			jingpinJson.put("RequestType", "Consignment");
			jingpinJson.put("page", currentPage);
			jingpinJson.put("pagesize", "10");

			jingpinJson.toString();
			String jingpin = Util.getPostData(jingpinJson);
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
							// The response can arrive after the fragment is detached; getActivity
							// and the views would then be unusable, so the callback returns early.
							if (!isAdded()) return;
							if (isRefresh) {
								// Failure ends the spinner with FAIL, while success and parse
								// errors use SUCCEED.
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
								// The failed page is asked for again by the next load more.
								currentPage--;
							}
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (!isAdded()) return;

							try {
								JSONObject result = new JSONObject(arg0.result);
								// A status other than "1" leaves the list as it was but still
								// enables load-more and ends the spinner with SUCCEED. A missing
								// key throws JSONException into the catch below.
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									// Example: with 25 records, TotalPage = (25 + 9) / 10 = 3.
									// With 10 or fewer records, including 0, it is 1.
									recordcount = result.getInt("recordcount");
									if (recordcount > 10) {
										// 每页10条，向上取整
										TotalPage = (recordcount + 9) / 10;
									} else {
										TotalPage = 1;
									}
									if (isRefresh) {
										jishoulist.clear();
									}
									JSONArray consighment = result
											.getJSONObject("result")
											.getJSONArray("consighment");

									if (consighment.length() > 0) {
										for (int i = 0; i < consighment
												.length(); i++) {
											JiShouModel Model = new JiShouModel();
											Model.setId(consighment
													.getJSONObject(i)
													.getString("id"));
											Model.setName(consighment
													.getJSONObject(i)
													.getString("name"));
											// imgurl may hold several comma-separated URLs; only
											// the first is kept, so "a.jpg,b.jpg" gives "a.jpg".
											Model.setImg(consighment
													.getJSONObject(i)
													.getString("imgurl")
													.split(",")[0]);
											Model.setPrice(consighment
													.getJSONObject(i)
													.getString("price"));
											Model.setTime(consighment
													.getJSONObject(i).getString(
															"time"));
											Model.setType(consighment
													.getJSONObject(i).getString(
															"type"));

											Model.setProtype("");
											Model.setSearchtype("");
											jishoulist.add(Model);
										}

										// A refresh sets a new adapter over the whole list, and a
										// later page is told to the adapter already set.
										if (isRefresh || lv_jishou.getAdapter() == null) {
											jiShouAdapter = new JiShouAdapter(
													getActivity(), jishoulist);
											lv_jishou.setAdapter(jiShouAdapter);
										} else {
											jiShouAdapter.notifyDataSetChanged();
										}
									} else {
										// An empty page empties the list only on a refresh.
										if (isRefresh) {
											jishoulist.clear();
										}
										if (jiShouAdapter != null) {
											jiShouAdapter.notifyDataSetChanged();
										}
									}
								}
								// Load-more was switched off in initview and is enabled here once
								// any response has been parsed.
								pullRefreshLayout.setAbleToLoadMore(true);
								// Example: with currentPage 3 and TotalPage 3, hideMore runs and
								// the next load-more stops in the listener without sending a
								// request.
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
								// A malformed response clears the whole list, even during a
								// load-more, so pages already shown are dropped too.
								Toast.makeText(
										getActivity(),
										JishouViewPage.this
												.getResources()
												.getString(
														R.string.data_exception),
										Toast.LENGTH_SHORT).show();
								pullRefreshLayout.hideMore();
								jishoulist.clear();
								if (jiShouAdapter != null) {
									jiShouAdapter.notifyDataSetChanged();
								}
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

	
	/**
	 * Fetches the banner with imgtype "0". When the status is "1", the "result" string is treated
	 * as an image URL and loaded into titleimage through the shared ImageLoader.
	 */
	private void postImage() {
		JSONObject lunwenJson = new JSONObject();
		try {
			lunwenJson.put("RequestType", "ImgArray");
			lunwenJson.put("imgtype", "0");

			lunwenJson.toString();
			String lunwen = Util.getPostData(lunwenJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			paras = new StringEntity(lunwen, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {

							try {
								JSONObject result = new JSONObject(arg0.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {

									ImageLoader.getInstance().displayImage(
											result.getString("result"),
											titleimage);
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
		lv_jishou
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent4 = new Intent(getActivity(),
								ConsignmentDetailActivity.class);
						// The click position is used directly as an index into jishoulist, the
						// same list the adapter was built from.
						intent4.putExtra("productid", jishoulist.get(position).getId());
						startActivity(intent4);
						getActivity().overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					}
				});
	}

	private void initview() {
		qiugou = (RelativeLayout) contextView.findViewById(R.id.qiugou);
		jishou = (RelativeLayout) contextView.findViewById(R.id.jishou);
		zhiya = (RelativeLayout) contextView.findViewById(R.id.zhiya);
		daikuan = (RelativeLayout) contextView.findViewById(R.id.daikuan);
		titleimage = (ImageView) contextView.findViewById(R.id.titleimage);
		qiugou.setOnClickListener(this);
		jishou.setOnClickListener(this);
		zhiya.setOnClickListener(this);
		titleimage.setFocusable(true);
		daikuan.setOnClickListener(this);
		titleimage.setFocusableInTouchMode(true);
		titleimage.requestFocus();
		lv_jishou = (PullableListView) contextView
				.findViewById(R.id.lv_jishou);
		pullRefreshLayout = (PullToRefreshLayout) contextView
				.findViewById(R.id.pulltorefresh);
		// Load-more stays disabled and its footer hidden until the first list response arrives.
		pullRefreshLayout.setAbleToLoadMore(false);
		pullRefreshLayout.hideMore();
		pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh always restarts from page 1, and its callback clears jishoulist before
				// adding the new rows.
				isRefresh = true;
				currentPage = 1;
				postDatalist();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// Past the last page no request is sent, and the load-more spinner is ended at
				// once with SUCCEED.
				if (currentPage < TotalPage) {
					// The page is advanced before the request; onFailure steps it back if the
					// request fails.
					currentPage += 1;
					postDatalist();
				} else {
					Toast.makeText(getActivity(), "已经到最后一页了~", Toast.LENGTH_SHORT).show();
					pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}

			}

		});
		// postDatalist is called only from this listener, so the initial list load depends on this
		// call starting a refresh.
		pullRefreshLayout.autoRefresh();
	}

	@Override
	public void onClick(View v) {
		// Without a logged-in user id (null or empty), any of the four buttons opens LoginActivity
		// and returns before the switch.
		if(CuiZuanFangApp.getLoginUserId()==null||CuiZuanFangApp.getLoginUserId().equals("")){
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			return;
		}
		switch (v.getId()) {
		case R.id.qiugou:
			Intent intent3 = new Intent(getContext(),QiugouActivity.class);
			startActivity(intent3);
			break;
		case R.id.jishou:
			Intent intent2 = new Intent(getContext(),JiShouActivity.class);
			startActivity(intent2);
			break;
		case R.id.zhiya:
			Intent intent = new Intent(getContext(),ZhiYaActivity.class);
			startActivity(intent);
			break;
		case R.id.daikuan:
             Intent intent4 = new Intent(getContext(),DaiKuanActivity.class);
             startActivity(intent4);
			break;
		}
	}
}
