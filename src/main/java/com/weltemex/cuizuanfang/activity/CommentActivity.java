/*
 * Lists the logged-in user's comments in a pull-to-refresh list, ten per page, and opens the
 * commented paper's detail screen when a row is tapped. Pulling down sets isRefresh and resets to
 * page 1. Pulling up clears isRefresh and advances currentPage while it is below TotalPage.
 * commentAddress posts the page request. Its callback uses isRefresh to decide whether to clear
 * the list, whether to undo a page increment on failure, and which finish call the layout gets.
 * The adapter shares the list field, so appended or cleared rows appear through
 * notifyDataSetChanged.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.weltemex.cuizuanfang.adapter.CommentAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.CommentModel;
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

/**
 * 我的评论
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
	public static HttpUtils http = null;
	private StringEntity paras = null;
	private RelativeLayout rl_comment_back;
	private PullableListView lv_comment;
	private CommentAdapter adapter;
	private List<CommentModel> list = new ArrayList<CommentModel>();
	private PullToRefreshLayout pullRefreshLayout;
	/**
	 * Set by the latest pull gesture and read later in the asynchronous callback to tell a reload
	 * from a next-page load.
	 */
	private boolean isRefresh;
	/**
	 * One-based page index. It is incremented before loading more and decremented back when that
	 * load fails.
	 */
	private int currentPage = 1;
	/**
	 * Derived from recordcount in each successful response; it caps how far load-more can go.
	 */
	private int TotalPage = 1;
	private int recordcount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();
		rl_comment_back.setOnClickListener(this);
		lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CommentActivity.this,
						LunWenDetailActivity.class);
				// The tapped position is used as an index into list, which backs the adapter.
				intent.putExtra("lunwenid", list.get(position).getPaperid());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			}
		});
	}

	/**
	 * 获取我的评论列表
	 */
	private void commentAddress() {
		try {
			JSONObject commentJson = new JSONObject();
			commentJson.put("RequestType", "MyComments");
			commentJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			// Sends the page already set by onRefresh or onLoadMore. pagesize "10" matches the
			// divisor used for TotalPage.
			commentJson.put("page", currentPage);
			commentJson.put("pagesize", "10");
			commentJson.toString();
			String modifysex = Util.getPostData(commentJson);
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
						public void onFailure(HttpException error, String msg) {
							// On a network failure during load-more, currentPage is decremented so
							// the same page is requested again next time. A refresh stays on page
							// 1.
							if (isRefresh) {
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								currentPage--;
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);

								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas")
												.equals("1")) {
									// TotalPage is the ceiling of recordcount/10. For example, 25
									// records give (25+9)/10 = 3 pages. Ten or fewer, including
									// zero, give 1.
									recordcount = json.getInt("recordcount");
									if (recordcount > 10) {
										TotalPage = (recordcount + 9) / 10;
									} else {
										TotalPage = 1;
									}
									// A refresh clears the old rows so page 1 replaces them;
									// load-more appends instead.
									if (isRefresh) {
										list.clear();
									}
									JSONObject result = json.getJSONObject("result");
									JSONArray comments = result.getJSONArray("comments");
									 if (comments.length()>0) {
										 for (int i = 0; i < comments.length(); i++) {
												CommentModel commentModel = new CommentModel();
												commentModel.setPaperid(comments.getJSONObject(i).getString("paperid"));
												commentModel.setLunwenimg(comments.getJSONObject(i).getString("paperimg"));
												commentModel.setLunwencontent(comments.getJSONObject(i).getString("papertitle"));
												commentModel.setHead(comments.getJSONObject(i).getString("avatar"));
												commentModel.setName(comments.getJSONObject(i).getString("name"));
												commentModel.setTime(comments.getJSONObject(i).getString("time"));
												commentModel.setPingluncontent(comments.getJSONObject(i).getString("comment"));
												list.add(commentModel);
											}
											// The adapter is created on the first non-empty page.
											// Because it holds the same list, later adds and
											// clears only need notifyDataSetChanged.
											if (adapter == null) {
												adapter = new CommentAdapter(CommentActivity.this, list);
												lv_comment.setAdapter(adapter);
											}
										} else {
											if (isRefresh) {
												list.clear();
											}
											Toast.makeText(getApplicationContext(),
													"暂无评论",
													Toast.LENGTH_SHORT).show();
										}
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									} else if (!isRefresh) {
										currentPage--;
									}
								// Load-more is enabled after any parsed response. The footer shows
								// only while pages remain: currentPage 2 of TotalPage 3 shows it,
								// and 3 of 3 hides it.
								pullRefreshLayout.setAbleToLoadMore(true);
								if (currentPage < TotalPage) {
									pullRefreshLayout.showMore();
								} else {
									pullRefreshLayout.hideMore();
								}
								if (isRefresh) {
									pullRefreshLayout
											.refreshFinish(PullToRefreshLayout.SUCCEED);
								} else {
									pullRefreshLayout
											.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
							} catch (JSONException e) {
								// On malformed data the screen shows a toast, hides the footer,
								// and clears rows on refresh or rolls the page back on load-more.
								// It still finishes with SUCCEED so the layout's indicator stops.
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.data_exception),
										Toast.LENGTH_SHORT).show();
								pullRefreshLayout.hideMore();
								if (isRefresh) {
									list.clear();
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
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


	private void initView() {
		rl_comment_back = (RelativeLayout) findViewById(R.id.rl_comment_back);
		lv_comment = (PullableListView) findViewById(R.id.lv_comment);
		pullRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pulltorefresh);
		// Load-more stays off until the first response arrives, so no next page is requested
		// before TotalPage is known.
		pullRefreshLayout.setAbleToLoadMore(false);
		pullRefreshLayout.hideMore();
		pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				currentPage = 1;
				commentAddress();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				if (currentPage < TotalPage) {
					currentPage++;
					commentAddress();
				} else {
					Toast.makeText(getApplicationContext(), "已经到最后一页了~", Toast.LENGTH_SHORT)
							.show();
					pullRefreshLayout
							.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});
		// Called after the listener is set, so a refresh it starts goes through onRefresh above.
		pullRefreshLayout.autoRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_comment_back:
				onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes with the reverse of the slide used when this screen opens a paper's detail
		// screen.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

}
