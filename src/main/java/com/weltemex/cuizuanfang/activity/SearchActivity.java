/*
 * Runs a paged product search: the typed keyword is posted as JSON to the shared endpoint, and the
 * returned products fill a list whose rows open a product's detail page. A pull-down refresh
 * starts over at page 1 and replaces the list, while a pull-up load asks for the next page and
 * appends to it. The refresh listener, the search button and the response callbacks share
 * currentPage, TotalPage and isRefresh. The callbacks use the mode set when the request began to
 * decide whether to clear or append, and how to finish the refresh layout.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.adapter.JiShouAdapter;
import com.weltemex.cuizuanfang.model.JiShouModel;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.pulltorefresh.PullToRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_search_back;
	private ListView lv_search;
	private EditText et_search;
	private Button bt_search;

	/**
	 * Backing list handed to the adapter and indexed by row position on tap, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<JiShouModel> jishoulist = new ArrayList<JiShouModel>();
	private JiShouAdapter adapter;
	private PullToRefreshLayout pullRefreshLayout;
	/**
	 * True for a pull-down refresh and false for a load more; set before each request and read
	 * back in the response callbacks.
	 */
	private boolean isRefresh;

	private StringEntity paras = null;
	/**
	 * Static, so the HttpUtils created lazily by the first request is reused by every later
	 * request and every instance of this screen.
	 */
	public static HttpUtils http = null;

	// 当前页面
	private int currentPage = 1;
	// 总的页数
	private int TotalPage = 1;

	private int recordcount = 0;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		Util.setListViewHeightBasedOnChildren(lv_search);
		registListenter();
	}

	/**
	 * Builds the request for the current keyword and currentPage with a page size of 10 and sends
	 * it asynchronously; the callbacks update paging state, the list and the refresh layout. JSON
	 * or encoding errors while building the body are only printed, so no request goes out and the
	 * layout is not told to finish.
	 */
	private void postDatalist() {
		JSONObject jingpinJson = new JSONObject();
		try {
			jingpinJson.put("RequestType", "SearchProduct");
			jingpinJson.put("key", et_search.getText().toString());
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
						public void onFailure(HttpException exception,
								String message) {
							if (isRefresh) {
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
								// A failed load more undoes the increment made in onLoadMore, so
								// the next pull asks for the same page again.
								currentPage--;
							}
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								// Only status "1" is parsed; any other status skips to the layout
								// updates below and leaves the list unchanged.
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									recordcount = result.getInt("recordcount");
									// Ceiling division by the page size: 25 records give (25 + 9)
									// / 10 = 3 pages. Ten or fewer records, including zero, count
									// as one page.
									if (recordcount > 10) {
										TotalPage = (recordcount + 9) / 10;
									} else {
										TotalPage = 1;
									}
									if (isRefresh) {
										// A refresh replaces earlier results, while a load more
										// keeps them and appends.
										jishoulist.clear();
									}
									JSONArray products = result
											.getJSONObject("result")
											.getJSONArray("products");
									if (products.length() > 0) {
										for (int i = 0; i < products.length(); i++) {
											JiShouModel Model = new JiShouModel();
											Model.setId(products
													.getJSONObject(i).getString(
															"id"));
											Model.setName(products
													.getJSONObject(i).getString(
															"name"));
											// imgurl may hold several comma-separated addresses,
											// and only the first is kept.
											Model.setImg(products
													.getJSONObject(i)
													.getString("imgurl")
													.split(",")[0]);
											Model.setPrice(products
													.getJSONObject(i).getString(
															"price"));
											Model.setProtype(products
													.getJSONObject(i).getString(
															"protype"));
											Model.setSearchtype(products
													.getJSONObject(i).getString(
															"type"));
											Model.setType("");
											jishoulist.add(Model);
										}

										// A new adapter is set on a refresh or when none is
										// attached yet; otherwise the existing adapter, which
										// shares jishoulist, is only notified.
										if (isRefresh || lv_search.getAdapter() == null) {
											adapter = new JiShouAdapter(
													SearchActivity.this, jishoulist);
											lv_search.setAdapter(adapter);
										} else {
											adapter.notifyDataSetChanged();
										}

									} else {
										// An empty page on a refresh empties the list, but on a
										// load more the list stays as it was.
										if (isRefresh) {
											jishoulist.clear();
										}
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
										Toast.makeText(getApplicationContext(),
												"暂无该商品", Toast.LENGTH_SHORT).show();

									}
								}
								// Load more starts disabled in initView and is enabled once any
								// response has been parsed.
								pullRefreshLayout.setAbleToLoadMore(true);
								// The more indicator shows only while pages remain, e.g. on page 2
								// of 3.
								if (currentPage < TotalPage) {
									pullRefreshLayout.showMore();
								} else {
									pullRefreshLayout.hideMore();
								}
								if (isRefresh) {
									pullRefreshLayout
											.refreshFinish(PullToRefreshLayout.SUCCEED);
								} else {
									pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
							} catch (JSONException e) {
								// A malformed response empties the list and hides the more
								// indicator, but still finishes the layout as succeeded so its
								// spinner stops.
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.data_exception), Toast.LENGTH_SHORT)
										.show();
								pullRefreshLayout.hideMore();
								jishoulist.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								if (isRefresh) {
									pullRefreshLayout
											.refreshFinish(PullToRefreshLayout.SUCCEED);
								} else {
									pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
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

	private void registListenter() {
		rl_search_back.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this,
						ProductDetailActivity.class);
				// position indexes jishoulist, the same list the adapter displays.
				intent.putExtra("productid", jishoulist.get(position).getId());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			}
		});
	}

	private void initView() {
		rl_search_back = (RelativeLayout) findViewById(R.id.rl_search_back);
		lv_search = (ListView) findViewById(R.id.lv_search);
		et_search = (EditText) findViewById(R.id.et_search);
		bt_search = (Button) findViewById(R.id.bt_search);
		pullRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullRefreshLayout);
		// Load more stays off until the first search response arrives, since there is no page to
		// follow yet.
		pullRefreshLayout.setAbleToLoadMore(false);
		pullRefreshLayout.hideMore();
		pullRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						isRefresh = true;
						// A refresh always restarts from the first page.
						currentPage = 1;
						postDatalist();
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						isRefresh = false;
						// Past the last page no request is sent, and the load is finished at once
						// so the layout does not keep waiting.
						if (currentPage < TotalPage) {
							currentPage++;
							postDatalist();
						} else {
							Toast.makeText(getApplicationContext(), "已经到最后一页了~", Toast.LENGTH_SHORT)
									.show();
							pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search_back:
			onBackPressed();
			break;
		case R.id.bt_search:
			// The keyboard is hidden before the keyword is checked.
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (et_search.getText().toString() == null
					|| et_search.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入关键词", Toast.LENGTH_SHORT).show();
			} else {
				// The search is started through the layout's auto refresh rather than by calling
				// postDatalist here.
				pullRefreshLayout.autoRefresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
