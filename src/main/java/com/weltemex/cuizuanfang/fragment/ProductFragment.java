/*
 * Shows a product grid filtered by one of six categories, ten products per page, with
 * pull-to-refresh, load-more and a header image fetched from the server. onCreateView runs
 * initView, which wires the views and ends with autoRefresh, then postImage for the header and
 * registListenter for grid taps. postDatalist builds a Products request from currentPage and
 * protype, and its callback fills tejialist, the list the adapter wraps. Tapping a category button
 * resets all six buttons, highlights the tapped one, sets protype and reloads from page 1. Tapping
 * a grid cell opens the detail screen for that product.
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
import com.weltemex.cuizuanfang.adapter.TeJiaAdapter;
import com.weltemex.cuizuanfang.model.TeJiaModel;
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

public class ProductFragment extends Fragment implements View.OnClickListener {

	private View contextView;

	private PullToRefreshLayout pullRefreshLayout;

	private PullableGridView gv_tejia;

	private List<TeJiaModel> tejialist = new ArrayList<TeJiaModel>();

	private TeJiaAdapter teJiaAdapter;

	/**
	 * Static and created lazily by whichever of postImage or postDatalist runs first, then shared
	 * by both and by every instance.
	 */
	public static HttpUtils http = null;

	private ImageView titleimage;

	private ImageView iv_left;

	/**
	 * Holds the body of the latest request; postImage and postDatalist each overwrite it before
	 * sending.
	 */
	private StringEntity paras = null;

	private int currentPage = 1;

	private boolean isRefresh;

	private int TotalPage = 1;

	private int recordcount = 0;

	/**
	 * Category code sent with every product request; onClick sets it to "1" through "6", and until
	 * a button is tapped it keeps its initial value.
	 */
	private String protype = "";

	private TextView txt1, txt2, txt3, txt01, txt02, txt03;

	private ImageView image1, image2, image3, image01, image02, image03;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_product, container,
				false);
		initView();
		postImage();
		registListenter();
		return contextView;
	}

	/**
	 * 下载商品列表
	 */
	private void postDatalist() {

		JSONObject productJson = new JSONObject();
		try {
			productJson.put("RequestType", "Products");
			// The request reads currentPage, protype and (in the callback) isRefresh, so callers
			// set these before calling.
			productJson.put("currentpage", currentPage);
			productJson.put("protype", protype);
			productJson.put("pagesize", "10");
			productJson.toString();
			String product = Util.getPostData(productJson);

			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			paras = new StringEntity(product, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// A callback can arrive after the fragment is detached, when
							// getActivity is null.
							if (!isAdded()) return;
							// Ends the gesture with FAIL here, while the success and parse-error
							// paths pass SUCCEED. A failed load-more asks for the same page next time.
							if (isRefresh)
								pullRefreshLayout
										.refreshFinish(PullToRefreshLayout.FAIL);
							else {
								currentPage--;
								pullRefreshLayout
										.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();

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
									// Ceiling division by the page size 10: 25 records give
									// (25+9)/10 = 3 pages, and 10 or fewer give 1 page.
									if (recordcount > 10)
										TotalPage = (recordcount + 9) / 10;
									else
										TotalPage = 1;
									json = json.getJSONObject("result");

									// A refresh replaces the rows and a load-more appends to them.
									if (isRefresh) {
										tejialist.clear();
									}
									JSONArray productsArray = json
											.getJSONArray("products");
									if (productsArray.length() > 0) {
										for (int i = 0; i < productsArray
												.length(); i++) {
											TeJiaModel tejiaModel = new TeJiaModel();

											tejiaModel.setId(productsArray
													.getJSONObject(i).getString(
															"id"));
											tejiaModel
													.setDescribe(productsArray
															.getJSONObject(i)
															.getString("name"));
											tejiaModel.setImg(productsArray
													.getJSONObject(i)
													.getString("imgurl"));
											tejiaModel
													.setPrice(productsArray
															.getJSONObject(i)
															.getString("price"));
											tejialist.add(tejiaModel);
										}
										// initView's adapter wraps tejialist and is notified below,
										// so the grid keeps its place.
										if (teJiaAdapter == null) {
											teJiaAdapter = new TeJiaAdapter(
													getActivity(), tejialist);
											gv_tejia.setAdapter(teJiaAdapter);
										}
									} else if (isRefresh) {
										// An empty page clears what a refresh showed; a load-more
										// keeps the rows already shown.
										tejialist.clear();
									}
								} else if (!isRefresh) {
									// A status other than "1" on a load-more steps back so that
									// the same page is asked for next time.
									currentPage--;
								}

								// Runs whenever the JSON parses, whatever the status; the more
								// indicator follows the page numbers.
								pullRefreshLayout.setAbleToLoadMore(true);
								if (currentPage < TotalPage)
									pullRefreshLayout.showMore();
								else
									pullRefreshLayout.hideMore();
								// This one notify covers every branch above, including a cleared
								// list.
								teJiaAdapter.notifyDataSetChanged();
								if (isRefresh)
									pullRefreshLayout
											.refreshFinish(PullToRefreshLayout.SUCCEED);
								else
									pullRefreshLayout
											.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							} catch (JSONException e) {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.data_exception),
										Toast.LENGTH_SHORT).show();
								pullRefreshLayout.hideMore();
								// A parse error empties the product list on a refresh; a
								// load-more keeps its rows and asks for the same page next time.
								if (isRefresh) {
									tejialist.clear();
								}
								teJiaAdapter.notifyDataSetChanged();
								if (isRefresh) {
									pullRefreshLayout
											.refreshFinish(PullToRefreshLayout.SUCCEED);
								} else {
									currentPage--;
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

	private void registListenter() {
		// position indexes tejialist directly because the adapter shows that list row for row.
		gv_tejia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						ProductDetailActivity.class);
				// The detail screen gets the product's id under the key "productid".
				intent.putExtra("productid", tejialist.get(position).getId());
				startActivity(intent);
				// Must follow startActivity so the slide animation applies to this transition.
				getActivity()
						.overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);

			}
		});
	}

	private void initView() {
		titleimage = (ImageView) contextView.findViewById(R.id.titleimage);
		titleimage.setFocusable(true);// 让该控件获取焦点
		titleimage.setFocusableInTouchMode(true);
		titleimage.requestFocus();
		iv_left = (ImageView) contextView.findViewById(R.id.iv_left);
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
		// The left header button is hidden on this screen.
		iv_left.setVisibility(View.GONE);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image01.setOnClickListener(this);
		image02.setOnClickListener(this);
		image03.setOnClickListener(this);
		// The adapter is built once over tejialist; callbacks change that list and notify it.
		gv_tejia = (PullableGridView) contextView.findViewById(R.id.gv_tejia);
		teJiaAdapter = new TeJiaAdapter(getActivity(), tejialist);
		gv_tejia.setAdapter(teJiaAdapter);
		pullRefreshLayout = (PullToRefreshLayout) contextView
				.findViewById(R.id.pulltorefresh);
		// Load-more stays off and the more indicator hidden until the first parsed response.
		pullRefreshLayout.setAbleToLoadMore(false);
		pullRefreshLayout.hideMore();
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
		// Called last, once the adapter and refresh listener are in place.
		pullRefreshLayout.autoRefresh();
	}

	/**
	 * 切换商品分类
	 */
	@Override
	public void onClick(View v) {
		// Each case follows the same order: reset all buttons, highlight one, set its category
		// code, then reload page 1 as a refresh so the callback clears the grid and calls
		// refreshFinish.
		switch (v.getId()) {
		case R.id.image1:
			resetting();
			image1.setBackgroundResource(R.drawable.hetianyu1);
			txt1.setTextColor(getResources().getColor(R.color.hetianyucolor));
			protype = "1";
			isRefresh = true;
			currentPage = 1;
			postDatalist();
			break;
		case R.id.image2:
			resetting();
			image2.setBackgroundResource(R.drawable.feicui1);
			txt2.setTextColor(getResources().getColor(R.color.feicuicolor));
			protype = "2";
			isRefresh = true;
			currentPage = 1;
			postDatalist();
			break;
		case R.id.image3:
			resetting();
			image3.setBackgroundResource(R.drawable.zuanshi1);
			txt3.setTextColor(getResources().getColor(R.color.zuanshicolor));
			protype = "3";
			isRefresh = true;
			currentPage = 1;
			postDatalist();
			break;
		case R.id.image01:
			resetting();
			image01.setBackgroundResource(R.drawable.baoshi1);
			txt01.setTextColor(getResources().getColor(R.color.baoshicolor));
			protype = "4";
			isRefresh = true;
			currentPage = 1;
			postDatalist();
			break;
		case R.id.image02:
			resetting();
			image02.setBackgroundResource(R.drawable.zhongbiao1);
			txt02.setTextColor(getResources().getColor(R.color.zhongbiaocolor));
			protype = "5";
			isRefresh = true;
			currentPage = 1;
			postDatalist();
			break;
		case R.id.image03:
			resetting();
			image03.setBackgroundResource(R.drawable.wenwanzaxiang1);
			txt03.setTextColor(getResources().getColor(R.color.wenwancolor));
			protype = "6";
			isRefresh = true;
			currentPage = 1;
			postDatalist();
			break;

		}
	}

	/**
	 * 重置按钮
	 */
	private void resetting() {
		// Restores the unselected drawable and the blacklight text colour on all six buttons, so
		// only the one that onClick highlights next looks selected.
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

	/**
	 * 下载顶部图片
	 * 
	 */
	private void postImage() {
		JSONObject lunwenJson = new JSONObject();
		try {

			// Asks for the header image with imgtype "1"; this request does not depend on paging
			// or protype.
			lunwenJson.put("RequestType", "ImgArray");
			lunwenJson.put("imgtype", "1");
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
						public void onFailure(HttpException error, String msg) {
							// A failure only shows a toast; the header is not requested again.
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!isAdded()) return;
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas")
												.equals("1")) {
									ImageLoader imageLoader = ImageLoader
											.getInstance();
									// The result string is handed to the shared ImageLoader as the
									// image location for titleimage.
									imageLoader.displayImage(
											json.getString("result"), titleimage);
								}
							} catch (JSONException e) {
								// A malformed header response is only logged and leaves titleimage
								// as it was.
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
