/*
 * A product tab fragment that shows a banner image and a paged grid of products, filtered by a
 * category the user picks from six tiles. onCreateView binds the views, wires the pull-to-refresh
 * listener and item clicks, and requests the banner. postDatalist posts a JSON request for one
 * page. Its callback either replaces the list (refresh) or appends to it (load-more), works out
 * the page count and shows or hides "load more". The state shared between the gestures, the tile
 * clicks and the async callbacks is currentPage, TotalPage, protype and isRefresh, and every
 * caller sets these before it calls postDatalist.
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
import android.widget.TextView;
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
import com.weltemex.cuizuanfang.activity.ProductDetailActivity;
import com.weltemex.cuizuanfang.adapter.JingPinAdapter;
import com.weltemex.cuizuanfang.model.JingPinModel;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.pulltorefresh.PullToRefreshLayout;
import com.weltemex.cuizuanfang.view.pulltorefresh.pullableview.PullableGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopProductViewPage extends Fragment implements View.OnClickListener {
	View contextView;
	private TextView txt1, txt2,txt3,txt01,txt02,txt03;
	private ImageView image1, image2, image3,image01,image02,image03;
	private JingPinAdapter jingPinAdapter;
	private PullableGridView gv_jingpin;
	private ImageView titleimage;
	private PullToRefreshLayout pullRefreshLayout;
	/**
	 * Backing list handed to the adapter and indexed by grid position on item click. A refresh
	 * clears it and a load-more appends to it, so it must stay in the same order as the grid.
	 */
	private List<JingPinModel> jingpinlist = new ArrayList<JingPinModel>();
	/**
	 * Empty until a category tile is tapped, then "1" to "6". It is sent as-is with every list
	 * request, so a later refresh or load-more keeps the chosen category.
	 */
	private String protype = "";
	/**
	 * Static, so every instance of this fragment shares one client. Whichever post method runs
	 * first creates it lazily.
	 */
	public static HttpUtils http = null;
	private StringEntity paras = null;
	/**
	 * One-based page number. onLoadMore bumps it before sending, and failed load-mores step it
	 * back so the same page is asked for again.
	 */
	private int currentPage = 1;
	/**
	 * Derived from recordcount in each successful response. It stays 1 until then, so a load-more
	 * before any response gets the "last page" toast.
	 */
	private int TotalPage = 1;
	private int recordcount = 0;
	/**
	 * Read only when a response arrives, not when the request is sent, so it must be set before
	 * postDatalist. It picks replace versus append, and refreshFinish versus loadmoreFinish.
	 */
	private boolean isRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.viewpagetopproduct, container,
				false);
		// initView must come first: postImage writes into titleimage, and registLintenter attaches
		// to gv_jingpin, both found there.
		initView();
		postImage();
		registLintenter();
		return contextView;
	}

	private void postDatalist() {
		JSONObject jingpinJson = new JSONObject();
		try {
			jingpinJson.put("RequestType", "Boutiques");
			// Callers have already moved currentPage: set to 1 for a refresh or a tile click,
			// incremented for a load-more.
			jingpinJson.put("page", currentPage);
			// The page size of 10 must match the divisor used for TotalPage in onSuccess.
			jingpinJson.put("pagesize", "10");
			jingpinJson.put("protype", protype);
			jingpinJson.toString();
			String jingpin = Util.getPostData(jingpinJson);
			if (http == null)
				http = new HttpUtils();
			RequestParams params = new RequestParams();
			paras = new StringEntity(jingpin, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST,
					Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// The response can arrive after the fragment is detached. getActivity
							// would then return null, so the callback stops here.
							if (!isAdded()) return;
							// Ends whichever gesture was running with FAIL; a failed load-more asks
							// for the same page next time.
							if(isRefresh)
							pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							else {
								currentPage--;
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result);
								// Only the status "1" counts as success. Any other status on a
								// refresh leaves the current list untouched.
								if (json.getString("resultstutas") != null && json.getString("resultstutas").equals("1")) {
									recordcount = json.getInt("recordcount");
									// Worked example: recordcount 23 gives (23+9)/10 = 3 pages.
									// Any count of 10 or less, zero included, gives a single page.
									if (recordcount > 10) {
										// 10 条一页，向上取整
										TotalPage = (recordcount + 9) / 10;
									} else {
										TotalPage = 1;
									}
									if (isRefresh)
										jingpinlist.clear();
									JSONObject jingpinsArr = json .getJSONObject("result");
									JSONArray boutiques = jingpinsArr .getJSONArray("boutiques");
									if (boutiques.length() > 0) {
										// Every element needs id, name, imgurl and price. A
										// missing key throws JSONException into the catch below,
										// and the items already added from this array stay in the
										// list.
										for (int i = 0; i < boutiques.length(); i++) {
											JingPinModel jingpinModel = new JingPinModel();
											jingpinModel.setId(boutiques
													.getJSONObject(i).getString(
															"id"));
											jingpinModel
													.setDescribe(boutiques
															.getJSONObject(i)
															.getString("name"));
											jingpinModel
													.setImg(boutiques
															.getJSONObject(i)
															.getString(
																	"imgurl"));

											jingpinModel.setPrice(boutiques
													.getJSONObject(i).getString(
															"price"));
											jingpinlist.add(jingpinModel);
										}
										// The adapter is set over jingpinlist once a view, so item
										// positions always index it; later pages are shown by the
										// notify below and the grid keeps its place.
										if (gv_jingpin.getAdapter() == null) {
											jingPinAdapter = new JingPinAdapter(
													getActivity(), jingpinlist);
											gv_jingpin.setAdapter(jingPinAdapter);
										}
									} else if (isRefresh) {
										// An empty "boutiques" array on a refresh clears the list;
										// a load-more keeps the items already shown.
										jingpinlist.clear();
									}
								} else if (!isRefresh) {
									// A non-success status on a load-more steps the page back so
									// the next pull retries it.
									currentPage--;
								}
								// Load-more starts disabled in initView and is only enabled once a
								// list response has been handled.
								pullRefreshLayout.setAbleToLoadMore(true);
								// Example: after page 3 of 3 loads, currentPage equals TotalPage
								// and the "load more" footer is hidden.
								if (currentPage < TotalPage) {
									pullRefreshLayout.showMore();// 显示加载更多
								} else {
									pullRefreshLayout.hideMore();// 隐藏加载更多
								}
								// 刷新完毕
								if (jingPinAdapter != null)
									jingPinAdapter.notifyDataSetChanged();
								if(isRefresh)
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								else {
									pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
							} catch (JSONException e) {
								// A malformed response hides "load more"; a refresh empties the
								// list, and a load-more keeps it and asks for the same page next time.
								Toast.makeText(getActivity(), getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
								pullRefreshLayout.hideMore();
								if (isRefresh)
									jingpinlist.clear();
								if (jingPinAdapter != null)
									jingPinAdapter .notifyDataSetChanged();
								if(isRefresh)
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								else {
									currentPage--;
									pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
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
	 * Requests the banner with imgtype "4" and passes the returned "result" string to ImageLoader
	 * as the URL for titleimage. It runs once per view creation, and a failure only shows a toast
	 * or logs, with no retry.
	 */
	private void postImage() {
		JSONObject lunwenJson = new JSONObject();
		try {
			lunwenJson.put("RequestType", "ImgArray");
			lunwenJson.put("imgtype", "4");

			lunwenJson.toString();
			String lunwen = Util.getPostData(lunwenJson);
			if (http == null)
				http = new HttpUtils();
			RequestParams params = new RequestParams();
			paras = new StringEntity(lunwen, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST,
					Constant.url, params,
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
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result);
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas")
												.equals("1")) {
									String url = json.getString("result");
									ImageLoader.getInstance().displayImage(url,
											titleimage);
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
	 * Opens the detail screen with the tapped item's id. pos indexes jingpinlist directly, which
	 * only works because the adapter is built over that same list.
	 */
	private void registLintenter() {
		gv_jingpin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(getActivity(),
						ProductDetailActivity.class);
				intent.putExtra("productid",
						jingpinlist.get(pos).getId());
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.slide_in_from_right, R.anim.slide_out_to_left);

			}
		});

	}

	private void initView() {
		txt1 = (TextView) contextView.findViewById(R.id.txt1);
		txt2 = (TextView) contextView.findViewById(R.id.txt2);
		txt3 = (TextView) contextView.findViewById(R.id.txt3);
		
		txt01 = (TextView) contextView.findViewById(R.id.txt01);
		txt02 = (TextView) contextView.findViewById(R.id.txt02);
		txt03 = (TextView) contextView.findViewById(R.id.txt03);

		image1 = (ImageView) contextView.findViewById(R.id.image1);
		image2 = (ImageView) contextView.findViewById(R.id.image2);
		image3 = (ImageView) contextView.findViewById(R.id.image3);
		image02 = (ImageView) contextView.findViewById(R.id.image02);
		image03 = (ImageView) contextView.findViewById(R.id.image03);
		image01 = (ImageView) contextView.findViewById(R.id.image01);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image01.setOnClickListener(this);
		image02.setOnClickListener(this);
		image03.setOnClickListener(this);

		titleimage = (ImageView) contextView.findViewById(R.id.titleimage);
		titleimage.setFocusable(true);
		titleimage.setFocusableInTouchMode(true);
		titleimage.requestFocus();
		
		gv_jingpin = (PullableGridView) contextView.findViewById(R.id.gv_jingpin);

		//刷新
		pullRefreshLayout = (PullToRefreshLayout) contextView.findViewById(R.id.pulltorefresh);
		pullRefreshLayout.setAbleToLoadMore(false);// 刚开始数据未加载完，不可加载更多
		pullRefreshLayout.hideMore();// 刚开始隐藏加载更多
		
		// Refresh always restarts from page 1 with the current protype. Load-more only sends a
		// request while pages remain.
		pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh=true;
				currentPage=1;
				postDatalist();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh=false;
				// Example: on page 2 of 3, page 3 is requested. On page 3 of 3, only the toast is
				// shown and the loading bar is closed.
				if (currentPage < TotalPage) {
					currentPage++;
					
					postDatalist();
				} else {
					Toast.makeText(getActivity(), "已经到最后一页了~", Toast.LENGTH_SHORT).show();
					pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);// 已到最后一页 隐藏正在加载栏
				}
				
			}
		});
		// postDatalist is not called directly during setup, so the first page of the list arrives
		// only through the refresh listener set above.
		pullRefreshLayout.autoRefresh();
	}

	@Override
	public void onClick(View v) {
		// Each tile follows the same steps: clear all highlights, highlight itself, set its
		// protype, and reload page 1 as a refresh, so the old category's items are replaced rather
		// than appended to.
		switch (v.getId()) {
		case R.id.image1:
			resetting();
			image1.setBackgroundResource(R.drawable.hetianyu1);
			txt1.setTextColor(getResources().getColor(R.color.hetianyucolor));
			protype = "1";
			isRefresh=true;
			currentPage=1;
			postDatalist();
			break;
		case R.id.image2:
			resetting();
			image2.setBackgroundResource(R.drawable.feicui1);
			txt2.setTextColor(getResources().getColor(R.color.feicuicolor));
			protype = "2";
			isRefresh=true;
			currentPage=1;
			postDatalist();
			break;
		case R.id.image3:
			resetting();
			image3.setBackgroundResource(R.drawable.zuanshi1);
			txt3.setTextColor(getResources().getColor(R.color.zuanshicolor));
			protype = "3";
			isRefresh=true;
			currentPage=1;
			postDatalist();
			break;
		case R.id.image01:
			resetting();
			image01.setBackgroundResource(R.drawable.baoshi1);
			txt01.setTextColor(getResources().getColor(R.color.baoshicolor));
			protype = "4";
			isRefresh=true;
			currentPage=1;
			postDatalist();
			break;
		case R.id.image02:
			resetting();
			image02.setBackgroundResource(R.drawable.zhongbiao1);
			txt02.setTextColor(getResources().getColor(R.color.zhongbiaocolor));
			protype = "5";
			isRefresh=true;
			currentPage=1;
			postDatalist();
			break;
		case R.id.image03:
			resetting();
			image03.setBackgroundResource(R.drawable.wenwanzaxiang1);
			txt03.setTextColor(getResources().getColor(R.color.wenwancolor));
			protype = "6";
			isRefresh=true;
			currentPage=1;
			postDatalist();
			break;

		default:
			break;
		}

	}

	/**
	 * Restores the unselected drawable and the blacklight text colour on all six tiles, so that
	 * only the tile highlighted next in onClick appears selected.
	 */
	private void resetting() {
		image1.setBackgroundResource(R.drawable.hetianyu);
		image2.setBackgroundResource(R.drawable.feicui);
		image3.setBackgroundResource(R.drawable.zuanshi);
		image01.setBackgroundResource(R.drawable.baoshi);
		image02.setBackgroundResource(R.drawable.zhongbiao);
		image03.setBackgroundResource(R.drawable.wenwanzaxiang);
		txt1.setTextColor(getResources().getColor(R.color.blacklight));
		txt2.setTextColor(getResources().getColor(R.color.blacklight));
		txt3.setTextColor(getResources().getColor(R.color.blacklight));
		txt01.setTextColor(getResources().getColor(R.color.blacklight));
		txt02.setTextColor(getResources().getColor(R.color.blacklight));
		txt03.setTextColor(getResources().getColor(R.color.blacklight));

	}

}
