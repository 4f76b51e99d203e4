/*
 * Shows a pull-to-refresh list of consignment items fetched page by page from Constant.url, a
 * header image fetched by a separate ImgArray request, and a row of buttons that open other
 * activities. onCreate calls initview, which binds the views, installs the refresh listener and
 * starts autoRefresh; it then calls postImage and registListenter. The refresh listener sets
 * isRefresh and currentPage before calling postDatalist, and the response callback reads the same
 * two fields to decide whether to replace or append jishoulist and which finish method to call on
 * pullRefreshLayout. Both requests share the static http client, which is created lazily.
 */
package com.weltemex.cuizuanfang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.weltemex.cuizuanfang.adapter.JiShouAdapter;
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

public class JiaoyizhongxinActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_jiaoyi_back;
	private RelativeLayout qiugou;
	private RelativeLayout jishou;
	private RelativeLayout zhiya;
	private RelativeLayout daikuan;
	/**
	 * Static client shared by postDatalist and postImage; whichever runs first creates it.
	 */
	public static HttpUtils http = null;
	private List<JiShouModel> jishoulist = new ArrayList<JiShouModel>();
	/**
	 * Holds the body of the most recent request and is overwritten by every send.
	 */
	private StringEntity paras;
	/**
	 * One-based page index sent as "page"; onLoadMore raises it and a failed load-more lowers it
	 * again.
	 */
	private int currentPage = 1;
	/**
	 * Computed from recordcount in each successful response; stays 1 until the first list arrives.
	 */
	private int TotalPage = 1;
	private int recordcount = 0;
	/**
	 * True for pull-down refresh, false for load-more; the callback uses it to choose between
	 * clearing and appending the list.
	 */
	private boolean isRefresh;
	private JiShouAdapter jiShouAdapter;
	private PullableListView lv_jishou;
	private ImageView titleimage; 
	private PullToRefreshLayout pullRefreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jiaoyizhongxin);
		initview();
		postImage();
		registListenter();
	}
 
	/**
	 * Posts one page of Consignment records (10 per page) for currentPage and merges the reply
	 * into jishoulist.
	 */
	private void postDatalist() {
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
			http.send(
					HttpRequest.HttpMethod.POST,
					Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String message) {
							// A failed refresh only ends the spinner; a failed load-more also
							// undoes the increment made in onLoadMore, so the next pull asks for
							// the same page again.
							if (isRefresh) {
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
								currentPage--;
							}
							Toast.makeText(JiaoyizhongxinActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}
 
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
 
							try {
								JSONObject result = new JSONObject(
										responseInfo.result);
								if (result.getString("resultstutas") != null) {
									if (result.getString("resultstutas")
											.equals("1")) {
										recordcount = result
												.getInt("recordcount");
										// Rounds up to whole pages of 10; for example 23 records
										// give (23+9)/10 = 3 pages, while any count up to 10,
										// including 0, gives 1.
										if (recordcount > 10) {
											TotalPage = (recordcount + 9) / 10;
										} else {
											TotalPage = 1;
										}
										// A refresh drops earlier pages before adding page 1; a
										// load-more appends to what is already shown.
										if (isRefresh) {
											jishoulist.clear();
										}
										JSONArray consighment = result.getJSONObject("result")
												.getJSONArray("consighment");
										if (consighment.length() > 0) {
											for (int i = 0; i < consighment
													.length(); i++) {
												JiShouModel Model = new JiShouModel();
												Model.setId(consighment.getJSONObject(i).getString("id"));
												Model.setName(consighment.getJSONObject(i).getString("name"));
												// Only the first entry of the comma-separated imgurl
												// field is kept; a value without a comma is used
												// whole.
												Model.setImg(consighment.getJSONObject(i).getString("imgurl").split(",")[0]);
												Model.setPrice(consighment.getJSONObject(i).getString("price"));
												Model.setTime(consighment.getJSONObject(i).getString("time"));
												Model.setType(consighment.getJSONObject(i).getString("type"));
												Model.setProtype("");
												Model.setSearchtype("");
												jishoulist.add(Model);
											}
											// A new adapter is built on refresh or when none is
											// attached yet; otherwise the existing adapter, which
											// was given the same list, only needs a change notice.
											if (isRefresh || lv_jishou.getAdapter() == null) {
												jiShouAdapter = new JiShouAdapter(JiaoyizhongxinActivity.this, jishoulist);
												lv_jishou.setAdapter(jiShouAdapter);
											} else {
												jiShouAdapter.notifyDataSetChanged();
											}
 
										} else {
											if (isRefresh) {
												jishoulist.clear();
											}
											if (jiShouAdapter != null) {
												jiShouAdapter.notifyDataSetChanged();
											}
										}
 
									}
								}
								// Load-more stays disabled from initview until the first response
								// is handled, so the user cannot page before page 1 has arrived.
								pullRefreshLayout.setAbleToLoadMore(true);
 
								// The footer is shown only while pages remain, e.g. page 2 of 3
								// shows it and page 3 of 3 hides it.
								if (currentPage < TotalPage) {
									pullRefreshLayout.showMore();
								} else {
									pullRefreshLayout.hideMore();
								}
								if (isRefresh) {
									pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								} else {
									pullRefreshLayout
											.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
							} catch (JSONException e) {
								Toast.makeText(JiaoyizhongxinActivity.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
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
	 * Opens ConsignmentDetailActivity for the tapped row; the position is used directly as an
	 * index into jishoulist.
	 */
	private void registListenter() {
		lv_jishou.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent4 = new Intent(JiaoyizhongxinActivity.this,
						ConsignmentDetailActivity.class);
				intent4.putExtra("productid",jishoulist.get(position).getId());
				startActivity(intent4);
                JiaoyizhongxinActivity.this.overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
			}
		});
	}
 private void initview(){
	 titleimage = (ImageView) findViewById(R.id.titleimage);
	 rl_jiaoyi_back = (RelativeLayout) findViewById(R.id.rl_jiaoyi_back);
	 qiugou=(RelativeLayout) findViewById(R.id.qiugou);
	 jishou=(RelativeLayout) findViewById(R.id.jishou);
	 zhiya=(RelativeLayout) findViewById(R.id.zhiya);
	 daikuan=(RelativeLayout) findViewById(R.id.daikuan);
	 lv_jishou=(PullableListView) findViewById(R.id.lv_jishou); 
	 pullRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pulltorefresh);
	 // Load-more is off until postDatalist has returned a first page.
	 pullRefreshLayout.setAbleToLoadMore(false); 
	 pullRefreshLayout.hideMore();
	 pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh always restarts from page 1.
				isRefresh = true;
				currentPage = 1;
					postDatalist();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// Pages are requested only while currentPage is below TotalPage; otherwise a toast
				// is shown and the load-more spinner ends with SUCCEED.
				if (currentPage < TotalPage) {
					currentPage++;
						postDatalist();
				} else {
					Toast.makeText(JiaoyizhongxinActivity.this, "已经到最后一页了~", Toast.LENGTH_SHORT).show();
					pullRefreshLayout
							.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});
	 // Starts the first refresh, which sends the page-1 request through the listener above.
	 pullRefreshLayout.autoRefresh();
	 rl_jiaoyi_back.setOnClickListener(this);
	 qiugou.setOnClickListener(this);
	 jishou.setOnClickListener(this);
	 zhiya.setOnClickListener(this);
	 daikuan.setOnClickListener(this);
}
 /**
  * Posts an ImgArray request with imgtype "0"; when the status is "1", the "result" string is
  * passed to ImageLoader as the address of the header image.
  */
 private void postImage() {
		JSONObject lunwenJson = new JSONObject();
		try {
			lunwenJson.put("RequestType", "ImgArray");
			lunwenJson.put("imgtype","0"); 
			lunwenJson.toString();
			String lunwen = Util.getPostData(lunwenJson);

			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			paras = new StringEntity(lunwen, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String message) {
								Toast.makeText(JiaoyizhongxinActivity.this, "网络异常",
										Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject result = new JSONObject(
											responseInfo.result);
									// Any status other than "1" leaves the header image as it is,
									// with no message shown.
									if (result.getString("resultstutas") != null) {
										if(result.getString("resultstutas").equals("1")){
												ImageLoader.getInstance().displayImage(result.getString("result"), titleimage);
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_jiaoyi_back:
			finish();
			break;
		case R.id.qiugou:
			Intent intent3 = new Intent(this, QiugouActivity.class);
			startActivity(intent3);
			break;
		case R.id.jishou:
			Intent intent2 = new Intent(this, JiShouActivity.class);
			startActivity(intent2);
			break;
		case R.id.zhiya:
			Intent intent = new Intent(this, ZhiYaActivity.class);
			startActivity(intent);
			break;
		case R.id.daikuan:
			Intent intent4 = new Intent(this, DaiKuanActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}
}
