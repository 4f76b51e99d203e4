/*
 * Shows a paged grid of honour works with pull-to-refresh and load-more, plus a header image
 * fetched separately by postImage. tejia posts a request for currentPage at ten items per page.
 * Its callback replaces or appends entries in tejialist, updates TotalPage and tells
 * pullRefreshLayout whether the refresh or load-more succeeded. currentPage, TotalPage and
 * isRefresh are shared between the refresh listener and that callback. Tapping a grid item opens
 * RongYuZuoPinPicActivity with that entry.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.weltemex.cuizuanfang.adapter.RongYuZuoPinAdapter;
import com.weltemex.cuizuanfang.model.RongYuZuoPinModel;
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

/**
 * 荣誉作品类
 * 
 */
public class RongYuZuoPinActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private RelativeLayout rl_back;
	/**
	 * Shared by every instance of this class and created lazily by whichever request runs first.
	 */
	public static HttpUtils http = null;
	//荣誉作品集合
	private List<RongYuZuoPinModel> tejialist = new ArrayList<>();
	//荣誉作品适配器
	private RongYuZuoPinAdapter adapter;
	//荣誉作品数据
	private PullableGridView gv_tejia;
	//图片数据
	private ImageView titleimage;
	
	private StringEntity paras = null;
	/**
	 * 1-based index of the last page requested. Load-more increments it before the request, and
	 * the failure paths decrement it so the same page can be requested again.
	 */
	private int currentPage = 1;
	/**
	 * Page count derived from recordcount; it starts at 1, so load-more asks for nothing before
	 * the first response.
	 */
	private int TotalPage = 1;
	private int recordcount = 0;
	/**
	 * True for a pull-to-refresh request and false for load-more. The callbacks use it to choose
	 * between refreshFinish and loadmoreFinish and to decide whether to clear the list.
	 */
	private boolean isRefresh;
	private PullToRefreshLayout pullRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first page and the header image are requested before initView runs. Their callbacks
		// use pullRefreshLayout, gv_tejia and titleimage, which initView looks up.
		setContentView(R.layout.fragment_rongyu);
		// 荣誉作品数据
		tejia();
		// 图片
		postImage();
		// 初始化
		initView();
		// 注册监听
		registListenter();

	}

	/**
	 * Sends one page request whose body is the JSON wrapped by Util.getPostData, with page set to
	 * currentPage and pagesize fixed at "10".
	 */
	private void tejia() {
		try {
			JSONObject pledgeJson = new JSONObject();
			pledgeJson.put("RequestType", "HonourProduct");
			pledgeJson.put("page", currentPage);
			pledgeJson.put("pagesize", "10");
			String modifysex = Util.getPostData(pledgeJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
							// On network failure, a refresh just reports FAIL, while a load-more
							// also steps currentPage back so the same page is asked for next time.
							if (isRefresh) {
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								currentPage--;
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas")
												.equals("1")) {
									recordcount = json.getInt("recordcount");
									// Ten per page, rounded up: 25 records give (25 + 9) / 10 = 3
									// pages, and 10 or fewer give 1.
									if (recordcount > 10) {
										// 每页10条，向上取整
										TotalPage = (recordcount + 9) / 10;
									} else {
										TotalPage = 1;
									}
									JSONObject result = json.getJSONObject("result");
									// A refresh drops the old entries only after a successful
									// response, so a failed refresh leaves the grid as it was.
									if (isRefresh) {
										tejialist.clear();
									}
									JSONArray jsonTeJia = result.getJSONArray("products");
									if (jsonTeJia.length() > 0) {
										for (int i = 0; i < jsonTeJia.length(); i++) {
											RongYuZuoPinModel tejiamodel = new RongYuZuoPinModel();
											tejiamodel
													.setId(jsonTeJia
															.getJSONObject(i)
															.getString("id"));
											tejiamodel
													.setDescribe(jsonTeJia
															.getJSONObject(i)
															.getString("name"));
											tejiamodel
													.setImg(jsonTeJia
															.getJSONObject(i)
															.getString(
																	"imgurl"));
											tejiamodel.setXiaotupian(jsonTeJia.getJSONObject(i).getString("imgurls"));
											tejialist.add(tejiamodel);
										}
										// The adapter is created on the first non-empty page and
										// bound to tejialist; later pages only notify it.
										if (adapter == null) {
											adapter = new RongYuZuoPinAdapter(RongYuZuoPinActivity.this, tejialist);
											gv_tejia.setAdapter(adapter);
										}
									}else if (isRefresh) {
										tejialist.clear();
									}
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									// Load-more is switched on after the first successful
									// response, because initView starts with it off.
									pullRefreshLayout
											.setAbleToLoadMore(true);
									// The footer shows only while pages remain; for example, page
									// 2 of 3 shows it and page 3 of 3 hides it.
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
								} else if (isRefresh) {
									pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
								} else {
									currentPage--;
									pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
								}
							} catch (JSONException e) {
								// Unparsable data shows the data-exception message and hides the
								// footer. It still reports SUCCEED, and on load-more it steps
								// currentPage back.
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.data_exception),
										Toast.LENGTH_SHORT).show();
								pullRefreshLayout.hideMore();
								if (isRefresh) {
									tejialist.clear();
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

	private void registListenter() {
		rl_back.setOnClickListener(this);
		// The tapped position indexes tejialist, and the model is passed as a serializable extra
		// under "rongyuzuopin", the key RongYuZuoPinPicActivity reads.
		gv_tejia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RongYuZuoPinModel rongYuZuoPinModel = tejialist.get(position);
				Intent intent = new Intent(RongYuZuoPinActivity.this,RongYuZuoPinPicActivity.class);
				intent.putExtra("rongyuzuopin", rongYuZuoPinModel);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
			}
		});

	}

	private void initView() {
		titleimage = (ImageView) findViewById(R.id.titleimage);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("荣誉作品");
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		gv_tejia = (PullableGridView) findViewById(R.id.gv_tejia);
		pullRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pulltorefresh);
		// Load-more starts disabled with the footer hidden until tejia's first success turns it
		// on.
		pullRefreshLayout.setAbleToLoadMore(false);
		pullRefreshLayout.hideMore();
		pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh always restarts at page 1, and isRefresh tells the callback to clear
				// the list on success.
				isRefresh = true;
				currentPage = 1;
				tejia();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// Load-more sends a request only while pages remain. On the last page it shows a
				// toast and finishes with SUCCEED without sending anything.
				if (currentPage < TotalPage) {
					currentPage++;
					tejia();
				} else {
					Toast.makeText(getApplicationContext(), "已经到最后一页了~",
							Toast.LENGTH_SHORT).show();
					pullRefreshLayout
							.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}

			}
		});
	}

	// 图片数据
	private void postImage() {
		// Requests the header image with imgtype sent as the fixed value "5".
		JSONObject lunwenJson = new JSONObject();
		try {
			lunwenJson.put("RequestType", "ImgArray");
			lunwenJson.put("imgtype", "5");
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
							Toast.makeText(RongYuZuoPinActivity.this, "网络异常",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas")
												.equals("1")) {
									// On success, result is used directly as the image URL for
									// titleimage. Any other outcome leaves the image unchanged,
									// and a network failure also shows a toast.
									ImageLoader.getInstance().displayImage(
											json.getString("result"),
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes with a left-to-right slide, the same exit the back area uses.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
}
