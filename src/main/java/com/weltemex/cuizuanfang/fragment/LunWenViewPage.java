/*
 * Shows a paged list of papers fetched by POST from Constant.url inside a pull-to-refresh layout,
 * with a header image fetched by a second request to the same URL. onCreateView finds the views
 * and calls autoRefresh, then requests the header image and wires row clicks to open the detail
 * screen. Refresh and load-more share currentPage, TotalPage and isRefresh: each listener sets
 * them before postDatalist, and the response callback reads isRefresh to decide whether to clear
 * the list, which indicator to close and whether to step the page back. Both requests reuse one
 * static HttpUtils, created by whichever request runs first.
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
import com.weltemex.cuizuanfang.activity.LunWenDetailActivity;
import com.weltemex.cuizuanfang.adapter.LunWenViewpAdapter;
import com.weltemex.cuizuanfang.model.LunWenViewpModel;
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

public class LunWenViewPage extends Fragment{

	View contextView;
	private PullToRefreshLayout pullRefreshLayout;
	private ImageView titleimage;
	private RelativeLayout rl_wenlun;
	private PullableListView lv_lunwen;
	/**
	 * Backing rows for the adapter; the click handler indexes it by row position, so it must stay
	 * in display order.
	 */
	private List<LunWenViewpModel> list=new ArrayList<LunWenViewpModel>();
	private LunWenViewpAdapter adapter;
	/**
	 * Static, so every instance of this fragment shares one client; it is built lazily by the
	 * first request.
	 */
	public static HttpUtils http = null;
	private StringEntity paras = null;
	/**
	 * True for a pull-down refresh and false for load-more; the callbacks read it to choose
	 * between replacing and appending rows.
	 */
	private boolean isRefresh;
	/**
	 * Page numbers start at 1; refresh resets to 1 and load-more advances only while below
	 * TotalPage.
	 */
	private int currentPage=1;
	private int TotalPage=1;
	private int recordcount=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before postImage and registListenter, since both use views it looks
		// up.
		contextView=inflater.inflate(R.layout.viewpagelunwen, container, false);
		initView();
		postImage();
		registListenter();
		return contextView;
	}

	private void registListenter() {
		lv_lunwen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				Intent intent=new Intent(getActivity(),LunWenDetailActivity.class);
				// The row's id goes to the detail screen under the key "lunwenid".
				intent.putExtra("lunwenid", list.get(positon).getId());
				startActivity(intent);
				// 设置切换动画，从右边进入，左边退出  
				getActivity().overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			}
		});
	}
	private void initView() {
		titleimage=(ImageView)contextView.findViewById(R.id.titleimage);
		titleimage.setFocusable(true);
		titleimage.setFocusableInTouchMode(true);
		titleimage.requestFocus();
		rl_wenlun=(RelativeLayout)contextView.findViewById(R.id.rl_wenlun);
		// rl_wenlun is hidden here and is not shown again anywhere in this class.
		rl_wenlun.setVisibility(View.GONE);
		lv_lunwen=(PullableListView)contextView.findViewById(R.id.lv_lunwen);
		pullRefreshLayout=(PullToRefreshLayout)contextView.findViewById(R.id.pulltorefresh);
		// Load-more stays off until the first parsed response turns it on.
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
						// Example: with TotalPage 3, page 2 advances to 3 and requests; at page 3
						// the toast shows and the indicator closes with SUCCEED, with no request
						// sent.
						if (currentPage < TotalPage) {
							currentPage = currentPage + 1;
							postDatalist();
						} else {
							Toast.makeText(getActivity(), "已经到最后一页了~", Toast.LENGTH_SHORT)
									.show();

							pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
					}
				});
		pullRefreshLayout.autoRefresh();
	}
	/**
	 * Sends a "Papers" request for currentPage with a fixed page size of 10, wrapped by
	 * Util.getPostData and sent as a UTF-8 body.
	 */
	private void postDatalist() {
		JSONObject lunwenJson = new JSONObject();
		try {
			lunwenJson.put("RequestType", "Papers");
			lunwenJson.put("currentpage", String.valueOf(currentPage));
			lunwenJson.put("pagesize", "10");
			lunwenJson.toString();
			String lunwen =Util.getPostData(lunwenJson);
			
			if (http == null) {
				http = new HttpUtils();
			}

			RequestParams params = new RequestParams();
			paras = new StringEntity(lunwen, "utf-8");
			params.setBodyEntity(paras);

			http.send(HttpRequest.HttpMethod.POST, Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// The answer can arrive after the fragment is detached, when
							// getActivity may return null, so it is dropped then.
							if (!isAdded()) return;
							// Failure closes the indicator with FAIL; the success paths pass SUCCEED.
							// A failed load-more asks for the same page next time.
							if (isRefresh) {
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								currentPage--;
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> resultinfo) {
							if (!isAdded()) return;
							try {
								JSONObject result = new JSONObject(
										resultinfo.result);
								// Only status "1" counts as success; any other status on load-more
								// steps the page back, and the code below still closes the
								// indicator with SUCCEED.
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									recordcount = result.getInt("recordcount");
									if(recordcount > 10){
										// 10 must match the "pagesize" sent with the request.
										// Example: 25 records gives (25 + 9) / 10 = 3 pages, 20 gives
										// 2; 10 or fewer gives 1.
										TotalPage = (recordcount + 9) / 10;
									}else{
										TotalPage = 1;
									}
									// A refresh replaces all rows with page 1; a load-more appends
									// the new page after the rows already shown.
									if(isRefresh){
										list.clear();
									}
									JSONArray lunwenlist=result.getJSONArray("result");
									if(lunwenlist.length()>0){
										for (int i = 0; i < lunwenlist.length(); i++) {
											LunWenViewpModel lunwenModel=new LunWenViewpModel();
											// A missing key throws JSONException into the catch
											// below; rows already added from this page stay unless
											// it is a refresh.
											lunwenModel.setId(lunwenlist.getJSONObject(i).getString("id"));
											lunwenModel.setTitle(lunwenlist.getJSONObject(i).getString("title"));
											lunwenModel.setImg(lunwenlist.getJSONObject(i).getString("imgurl"));
											lunwenModel.setTime(lunwenlist.getJSONObject(i).getString("time"));
											lunwenModel.setContent(lunwenlist.getJSONObject(i).getString("info"));
											list.add(lunwenModel);
										}
										// The adapter is set once on the list view (again when the
										// view is made anew); later pages are shown by the notify
										// below, so the list keeps its place.
										if (lv_lunwen.getAdapter() == null) {
											adapter=new LunWenViewpAdapter(getActivity(), list);
											lv_lunwen.setAdapter(adapter);
										}
									}else if(isRefresh){
										list.clear();
									}
									// The adapter is still null until some page has returned rows,
									// so there is nothing to notify before that.
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								} else if (!isRefresh) {
									currentPage--;
								}
								// Load-more is enabled after any parsed response, whether or not
								// the status was "1".
								pullRefreshLayout.setAbleToLoadMore(true);
								// Example: page 1 of 3 shows the load-more footer; page 3 of 3
								// hides it.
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
							}catch (JSONException e) {
								// A malformed response empties the list on a refresh (a load-more
								// keeps its rows and asks for the same page next time) and closes
								// whichever indicator is active, so the spinner does not stay up.
								Toast.makeText(
										getActivity(),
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
									pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								} else {
									currentPage--;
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
	 * Asks for an "ImgArray" with imgtype "2"; on status "1" the "result" string is loaded into
	 * the title image by ImageLoader, and a failure only shows a toast.
	 */
	private void postImage() {
		JSONObject lunwenJson = new JSONObject();
		try {
			lunwenJson.put("RequestType", "ImgArray");
			lunwenJson.put("imgtype", "2");
			lunwenJson.toString();
			String lunwen =Util.getPostData(lunwenJson);
			
			if (http == null) {
				http = new HttpUtils();
			}

			RequestParams params = new RequestParams();
			// paras is shared with postDatalist and holds whichever body was built last.
			paras = new StringEntity(lunwen, "utf-8");
			params.setBodyEntity(paras);

			http.send(HttpRequest.HttpMethod.POST, Constant.url,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							if (!isAdded()) return;
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> resultinfo) {
							if (!isAdded()) return;
							try {
								JSONObject result = new JSONObject(
										resultinfo.result);
								if (result.getString("resultstutas") != null
										&& result.getString("resultstutas")
												.equals("1")) {
									// Here "result" is read as a single string used as the image
									// address, unlike the array of papers returned for "Papers".
									ImageLoader.getInstance().displayImage(result.getString("result"),titleimage);
								}
							}catch (JSONException e) {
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
