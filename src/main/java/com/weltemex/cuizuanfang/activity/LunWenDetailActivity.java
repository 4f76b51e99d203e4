/*
 * Shows one paper's detail screen: its title, time, text, image list and like count, plus a paged,
 * sortable list of comments with their replies. A pull-to-refresh layout drives loading: refresh
 * reloads the detail and page 1 of the comments, while load-more appends the next page. Likes,
 * unlikes, comments and replies are all POSTed as JSON bodies to one endpoint through a shared
 * HttpUtils instance. Field flags (support, cancel, choose) and the selected comment id must be
 * set before calling the request builders, because each builder reads them to pick which of its
 * two prepared bodies to send. A bundled image is copied to external storage at start so the share
 * sheet can attach it.
 */
package com.weltemex.cuizuanfang.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.adapter.LunWenImgAdapter;
import com.weltemex.cuizuanfang.adapter.PingLunAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.ImageItem;
import com.weltemex.cuizuanfang.model.PingLunModel;
import com.weltemex.cuizuanfang.model.Reply;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.pulltorefresh.PullToRefreshLayout;
import com.weltemex.cuizuanfang.view.pulltorefresh.pullableview.PullableListView;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LunWenDetailActivity extends BaseActivity implements View.OnClickListener,PingLunAdapter.ZanClickListenter,PingLunAdapter.ReplyListenter {

	/**
	 * Both lists are PullableListView so the pull-to-refresh layout can tell when they are
	 * scrolled to an edge.
	 */
	private PullableListView lv_lunwenimg,lv_pinglun;
	private RelativeLayout rl_lwdetail_back,rl_zan,rl_share;
	private PullToRefreshLayout pullRefreshLayout;
	private ImageView iv_zan,iv_sort;
	private TextView tv_comment,tv_sort,tv_zan,tv_title,tv_time,tv_content,tv_commentcount,tv_send;
	private EditText et_pinglun;
	/**
	 * isRefresh tells paperComment whether to replace the comment list (true) or append a page
	 * (false), and which finish call to report; iszan records whether the user has liked the
	 * paper, deciding like vs. unlike on the next tap.
	 */
	private boolean isRefresh,iszan = false;
	/**
	 * lunwenzancount keeps the paper's like count as last loaded from the server, so like/unlike
	 * results are computed from it rather than from the displayed text; commendid is the comment
	 * targeted by the next comment-like or reply request.
	 */
	private String lunwenid,lunwenzancount,commendid,commentcount,path_img;
	/**
	 * support and cancel pick the target of supportAddress/cancelSupport (0 = paper, 1 = comment
	 * at zanitem); choose = 1 makes reply() send a reply to commendid instead of a new comment on
	 * the paper.
	 */
	private int zan,choose = 0,support = 0,cancel = 0,zanitem = 0;
	private LunWenImgAdapter imgAdapter;
	private PingLunAdapter pingLunAdapter;
	private List<ImageItem> imglist = new ArrayList<ImageItem>();
	private List<PingLunModel> pinglunlist = new ArrayList<PingLunModel>();
	InputMethodManager imm ;  
	/**
	 * Static and created lazily by each request method, so one HttpUtils is shared by all
	 * instances of this screen.
	 */
	public static HttpUtils http = null;
	private SweetAlertDialog sweetAlertDialog;
	/**
	 * Holds the body of the most recently built request; each request method overwrites it before
	 * sending.
	 */
	private StringEntity paras = null;
	/**
	 * Comment sort order sent to the server; the sort button toggles it between "1" and "0".
	 */
	private String sort = "1";
	/**
	 * currentPage is 1-based and is incremented before a load-more request, then decremented again
	 * if that request fails; TotalPage comes from the server's recordcount.
	 */
	private int currentPage = 1,TotalPage = 1,recordcount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The image copy runs before the views exist; showShare reads path_img only when the share
		// button is tapped, so the order of these steps does not affect sharing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lunwendetail);
		lunwenid = getIntent().getStringExtra("lunwenid");
		//将本地的分享图片拷贝到内存卡
		sendImgFriend();
		path_img = Environment.getExternalStorageDirectory().getAbsolutePath()+"/test.png";
		// initView must run before registListenter, because it creates pingLunAdapter, which
		// registListenter then wires to this activity.
		initView();
		registListenter();
	}

	private void registListenter() {
		rl_lwdetail_back.setOnClickListener(this);
		tv_sort.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		rl_zan.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		// The adapter calls back into zan() and reply(int) with the tapped row's position.
		pingLunAdapter.setZanClickListenter(this);
		pingLunAdapter.setReplyListenter(this);
	}

	private void initView() {
		lv_lunwenimg = (PullableListView) findViewById(R.id.lv_lunwenimg);
		imgAdapter = new LunWenImgAdapter(this, imglist);
		lv_lunwenimg.setAdapter(imgAdapter);
		rl_lwdetail_back = (RelativeLayout) findViewById(R.id.rl_lwdetail_back);
		lv_pinglun = (PullableListView) findViewById(R.id.lv_pinglun);
		pingLunAdapter = new PingLunAdapter(this, pinglunlist);
		lv_pinglun.setAdapter(pingLunAdapter);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		tv_zan = (TextView) findViewById(R.id.tv_zan);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_send= (TextView) findViewById(R.id.tv_send);
		tv_content= (TextView) findViewById(R.id.tv_content);
		tv_comment= (TextView) findViewById(R.id.tv_comment);
		tv_commentcount= (TextView) findViewById(R.id.tv_commentcount);
		rl_zan = (RelativeLayout) findViewById(R.id.rl_zan);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		iv_sort = (ImageView) findViewById(R.id.iv_sort);
		et_pinglun = (EditText) findViewById(R.id.et_pinglun);
		// The progress dialog cannot be cancelled and stays up until paperdetail's callback
		// dismisses it, on success, failure or parse error.
		sweetAlertDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(getString(R.string.loading));
		sweetAlertDialog.setCancelable(false);
		sweetAlertDialog.show();
		pullRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pulltorefresh);
		// Load-more is disabled until the first comment page arrives; paperComment's callback
		// turns it on.
		pullRefreshLayout.setAbleToLoadMore(false);
		pullRefreshLayout.hideMore();
		pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh restarts paging at page 1 and fires the detail and comment requests in
				// parallel; each one reports completion to the layout on its own.
				isRefresh = true;
				currentPage = 1;
				paperdetail();
				paperComment();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// Example: with TotalPage 3, pages 2 and 3 are fetched; at page 3 a further pull
				// only shows the last-page toast and ends the load.
				if (currentPage < TotalPage) {
					currentPage++;
					paperComment();
				} else {
					Toast.makeText(getApplicationContext(), "已经到最后一页了~", Toast.LENGTH_SHORT).show();
					pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		});
		// Triggers onRefresh, which performs the initial load of the detail and comments.
		pullRefreshLayout.autoRefresh();
	}
	/*论文详情*/
	private void paperdetail() {
		try {
			JSONObject lunwendetailJson = new JSONObject();
			lunwendetailJson.put("RequestType", "PaperDetail");
			lunwendetailJson.put("id", lunwenid);
			lunwendetailJson.toString();
			String lunwendetail = Util.getPostData(lunwendetailJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			paras = new StringEntity(lunwendetail , "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String message) {
					pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					Toast.makeText(LunWenDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					sweetAlertDialog.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject result = new JSONObject(responseInfo.result);
						// A resultstutas of "1" marks success; otherwise the views are left as
						// they were, but the refresh is still reported as succeeded below.
						if (result.getString("resultstutas") != null && result.getString("resultstutas").equals("1")) {
							JSONObject json = result.getJSONObject("result");
							tv_title.setText(json.getString("title"));
							tv_time.setText(json.getString("time"));
							tv_content.setText(json.getString("info"));
							String imgs = json.getString("imgurl");
							// imgurl is a comma-separated list of image URLs; the old list is
							// cleared only when the field is non-empty, so an empty field keeps
							// the images already shown.
							if (imgs != null && !imgs.equals("")){
								String [] splitimgs = imgs.split(",");
								imglist.clear();
								if (splitimgs.length>0){
									for (int i = 0; i < splitimgs.length; i++) {
										ImageItem imageItem =new ImageItem();
										imageItem.setImagePath(splitimgs[i]);
										imglist.add(imageItem);
									}
									// A new adapter is set over the same imglist instead of
									// notifying the old one.
									imgAdapter = new LunWenImgAdapter(LunWenDetailActivity.this, imglist);
									lv_lunwenimg.setAdapter(imgAdapter);
								}
							}
							// Stored as a string and later parsed with Integer.parseInt by the
							// like/unlike callbacks, so it must hold a plain integer.
							lunwenzancount = json.getString("supportcount");
							tv_zan.setText(lunwenzancount);
							commentcount = json.getString("commentcount");
							tv_comment.setText(commentcount);
							tv_commentcount.setText("(共"+commentcount+"条评论)");
						}
						pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						sweetAlertDialog.dismiss();
					} catch (JSONException e) {
						sweetAlertDialog.dismiss();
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
	/*点赞*/
	private void supportAddress() {
		try {
			JSONObject supportJson = new JSONObject();
			supportJson.put("RequestType", "PaperSupport");
			// Every value here comes from the logged-in user, so callers check login first, as
			// onClick does for the paper like button.
			supportJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			supportJson.put("paperid", lunwenid);
			supportJson.toString();
			String papersupport = Util.getPostData(supportJson);
			
			JSONObject commentJson = new JSONObject();
			commentJson.put("RequestType", "CommentSupport");
			commentJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			commentJson.put("commentid", commendid);
			commentJson.toString();
			String commentsupport = Util.getPostData(commentJson);
			
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			if (support == 0) {
				paras = new StringEntity(papersupport , "utf-8");
			}else {
				paras = new StringEntity(commentsupport , "utf-8");
			}
			params.setBodyEntity(paras);
			
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String message) {
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject result = new JSONObject(responseInfo.result);
						if (result.getString("resultstutas") != null && result.getString("resultstutas").equals("1")) {
							if (support == 0) {
								iv_zan.setImageResource(R.drawable.dazan1);
								// Computed from the loaded count rather than from the text on
								// screen. Example: loaded 5, liking shows 6, and a later unlike
								// shows 5 again.
								zan = Integer.parseInt(lunwenzancount) +1;
								tv_zan.setText(zan+"");
								iszan = true;
							}else {
								// Only the model flag changes here; zan() has already updated the
								// row's icon and count before the request was sent.
								pinglunlist.get(zanitem).setZan(true);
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
	/*取消点赞*/
		private void cancelSupport() {
			try {
				JSONObject cancelJson = new JSONObject();
				cancelJson.put("RequestType", "CancelPaperSupport");
				cancelJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
				cancelJson.put("paperid", lunwenid);
				cancelJson.toString();
				String papersupport = Util.getPostData(cancelJson);
				
				JSONObject cancelcommentJson = new JSONObject();
				cancelcommentJson.put("RequestType", "CancelCommentSupport");
				cancelcommentJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
				cancelcommentJson.put("commendid", commendid);
				cancelcommentJson.toString();
				String commentsupport = Util.getPostData(cancelcommentJson);
				
				if (http == null) {
					http = new HttpUtils();
				}
				RequestParams params = new RequestParams();
				params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
				if (cancel == 0) {
					paras = new StringEntity(papersupport , "utf-8");
				}else {
					paras = new StringEntity(commentsupport , "utf-8");
				}
				params.setBodyEntity(paras);
				
				http.send(HttpRequest.HttpMethod.POST, Constant.url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject result = new JSONObject(responseInfo.result);
							if (result.getString("resultstutas") != null && result.getString("resultstutas").equals("1")) {
								if (cancel == 0) {
									iv_zan.setImageResource(R.drawable.dazan);
									// Resets to the server-loaded count, which does not yet
									// include this user's like, so the like/unlike cycle returns
									// to the original number.
									zan = Integer.parseInt(lunwenzancount);
									tv_zan.setText(zan+"");
									iszan = false;
								}else {
									pinglunlist.get(zanitem).setZan(false);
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
	/*论文评论*/
	private void paperComment() {
		try {
			JSONObject papercommentJson = new JSONObject();
			papercommentJson.put("RequestType", "PaperComment");
			papercommentJson.put("id", lunwenid);
			papercommentJson.put("page", currentPage);
			papercommentJson.put("sort", sort);
			papercommentJson.put("pagesize", "10");
			papercommentJson.toString();
			String papercomment = Util.getPostData(papercommentJson);
			
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			paras = new StringEntity(papercomment , "utf-8");
			params.setBodyEntity(paras);
			
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String message) {
					if (isRefresh) {
						pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						// Reverses the increment made by onLoadMore, so the same page is requested
						// again on the next pull.
						currentPage--;
						pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
					Toast.makeText(LunWenDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject result = new JSONObject(responseInfo.result);
						if (result.getString("resultstutas") != null && result.getString("resultstutas").equals("1")) {
							recordcount = result.getInt("recordcount");
							// Ceiling division by the page size of 10. Example: 25 records give
							// (25+9)/10 = 3 pages; 10 or fewer records, including 0, give 1 page.
							if (recordcount > 10) {
								TotalPage = (recordcount + 9) / 10;
							} else {
								TotalPage = 1;
							}
							if (isRefresh) {
								pinglunlist.clear();
							}
							JSONArray comments = result.getJSONArray("result");
							if (comments.length() > 0) {
								for (int i = 0; i < comments.length(); i++) {
									PingLunModel pingLunModel = new PingLunModel();
									pingLunModel.setId(comments.getJSONObject(i).getString("commentid"));
									pingLunModel.setCount(comments.getJSONObject(i).getString("floor"));
									pingLunModel.setHead(comments.getJSONObject(i).getString("img"));
									pingLunModel.setName(comments.getJSONObject(i).getString("name"));
									pingLunModel.setTime(comments.getJSONObject(i).getString("time"));
									// A missing or empty supportcount is stored as "0", so zan()
									// always finds a number it can parse.
									if (comments.getJSONObject(i).getString("supportcount") !=null && !comments.getJSONObject(i).getString("supportcount").equals("")) {
										pingLunModel.setZan(comments.getJSONObject(i).getString("supportcount"));
									}else {
										pingLunModel.setZan("0");
									}
									pingLunModel.setContent(comments.getJSONObject(i).getString("commentinfo"));
									

									// getJSONArray throws if a comment has no replylist key, which
									// sends the whole page to the parse-error branch below.
									JSONArray replylist = comments.getJSONObject(i).getJSONArray("replylist");
									if (replylist.length() > 0) {
										List<Reply> replies = new ArrayList<Reply>();
										for (int j = 0; j < replylist.length(); j++) {
											Reply reply = new Reply();
											reply.setUserName(replylist.getJSONObject(j).getString("replyname"));
											reply.setContent(replylist.getJSONObject(j).getString("replyinfo"));
											replies.add(reply);
											// Called on every pass with the same list object, so
											// after the loop the model holds all of this comment's
											// replies; comments with an empty replylist get no
											// reply list set.
											pingLunModel.setReplays(replies);
										}
									}
									pinglunlist.add(pingLunModel);
								}
								pingLunAdapter.notifyDataSetChanged();
							} else {
								if (isRefresh) {
									pinglunlist.clear();
								}
								pingLunAdapter.notifyDataSetChanged();
							}
						} else if (!isRefresh) {
							currentPage--;
						}
						pullRefreshLayout.setAbleToLoadMore(true);
						// The load-more footer is shown only while unread pages remain.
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
						// On a parse error the refresh still reports success and the list is
						// cleared, while a load-more reverts its page increment.
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
						pullRefreshLayout.hideMore();
						if (isRefresh) {
							pinglunlist.clear();
						}
						pingLunAdapter.notifyDataSetChanged();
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
	//发表评论或回复评论
	private void reply() {
		try {
			//回复评论
			JSONObject replyJson = new JSONObject();
			replyJson.put("RequestType", "Reply");
			replyJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			replyJson.put("commentid", commendid);
			replyJson.put("replyinfo", et_pinglun.getText().toString());
			replyJson.toString();
			// Both bodies are built from the same input text; only the one chosen by choose is
			// sent.
			String reply= Util.getPostData(replyJson);
			
			
			JSONObject commentJson = new JSONObject();
			commentJson.put("RequestType", "Comment");
			commentJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			commentJson.put("paperid", lunwenid);
			commentJson.put("commentinfo", et_pinglun.getText().toString());
			commentJson.toString();
			String comment = Util.getPostData(commentJson);
			
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			if (choose == 1) {
				paras = new StringEntity(reply , "utf-8");
			}else {
				paras = new StringEntity(comment , "utf-8");
			}
			params.setBodyEntity(paras);
			
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String message) {
					Toast.makeText(LunWenDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject result = new JSONObject(responseInfo.result);
						if (result.getString("resultstutas") != null && result.getString("resultstutas").equals("1")) {
							Toast.makeText(LunWenDetailActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
							et_pinglun.setText("");
							// On success the input is cleared and page 1 is reloaded in the
							// current sort order, so the new entry shows up.
							isRefresh = true;
							currentPage = 1;
							paperComment();
						}else {
							// On a non-success status the server's resultmessage is shown as-is,
							// and the input text is kept.
							Toast.makeText(LunWenDetailActivity.this, result.getString("resultmessage"), Toast.LENGTH_SHORT).show();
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
	public void onBackPressed() {

		// Finishes directly, without calling super, so the screen closes with a slide-out
		// animation.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_lwdetail_back:
			onBackPressed();
			break;
		case R.id.rl_zan:
			// A null or empty login id counts as logged out, and no request is sent.
			if (CuiZuanFangApp.getLoginUserId() == null || CuiZuanFangApp.getLoginUserId().equals("")) {
				Toast.makeText(LunWenDetailActivity.this, "先登录才能点赞哦~", Toast.LENGTH_SHORT).show();
			} else {
				// Sets the target flag to 0 (the paper) before calling, because the comment-row
				// callback may have left it at 1.
				if (iszan) {
					cancel = 0;
					cancelSupport();
				}else {
					support = 0;
					supportAddress();
				}
			}
			break;
		case R.id.rl_share:
			showShare();
			break;
		case R.id.tv_sort:
			// Toggles sort between "1" and "0", updates the label and icon, and reloads from page
			// 1.
			if (sort.equals("0")) {
				tv_sort.setText("按时间倒序");
				iv_sort.setImageResource(R.drawable.daoxu);
				sort = "1";
				isRefresh = true;
				currentPage = 1;
				paperComment();
			}else {
				tv_sort.setText("按时间升序");
				iv_sort.setImageResource(R.drawable.paixu);
				sort = "0";
				isRefresh = true;
				currentPage = 1;
				paperComment();
			}
			break;
		case R.id.tv_send:
			// The keyboard is hidden before validation, so it closes even when the input is empty
			// or the user is not logged in.
			imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);     
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
			if (TextUtils.isEmpty(et_pinglun.getText().toString())) {
				Toast.makeText(LunWenDetailActivity.this, "请填写回复内容", Toast.LENGTH_SHORT).show();
			} else {
				if (CuiZuanFangApp.getLoginUserId() == null || CuiZuanFangApp.getLoginUserId().equals("")) {
					Toast.makeText(LunWenDetailActivity.this, "先登录才能回复哦~", Toast.LENGTH_SHORT).show();
				}else {	
                    // reply() builds and sends its body before returning, so resetting choose to 0
                    // afterward does not change this request; the next send goes back to being a
                    // new comment.
                    if (choose == 1) {
                    	reply();
                    	choose = 0;
                    	et_pinglun.setHint("回复楼主");
					}else {
						reply();
					}
                }
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 主题分享
	 * 
	 */
	private void showShare() {
		// The share SDK is initialised on each share tap; the attached image is the local file at
		// path_img, written by sendImgFriend.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("示例珠宝");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://images.example/share.jpg");
		// text是分享文本
		oks.setText("网上销售各类珠宝首饰");
		// imagePath是图片的本地路径
		oks.setImagePath(path_img);
		// url是分享链接
		oks.setUrl("http://www.shop.example/");
		// comment是对这条分享的评论
		oks.setComment("网上销售各类珠宝首饰");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(getApplicationContext());
	}

	@Override
	public void zan(ImageView iv, TextView tvzan, int position) {
		// commendid and zanitem are set first because cancelSupport and supportAddress read them
		// to build the body and, on success, to update the right model.
		commendid = pinglunlist.get(position).getId();
		zanitem = position;
		// The row's icon and count change at once, before the server answers; the model's liked
		// flag changes only when the server reports success.
		if (pinglunlist.get(position).isZan()) {
			cancel = 1;
			cancelSupport();
			iv.setImageResource(R.drawable.xiaozan1);
			// Unliking shows the stored count as it is, with an empty count shown as blank.
			if (pinglunlist.get(position).getZan().toString() != null && !pinglunlist.get(position).getZan().toString().equals("")) {
				zan = Integer.parseInt(pinglunlist.get(position).getZan().toString());
				tvzan.setText(zan+"");
			} else {
				tvzan.setText("");
			}
		} else {
			support = 1;
			supportAddress();
			iv.setImageResource(R.drawable.xiaozan);
			if (pinglunlist.get(position).getZan().toString() != null && !pinglunlist.get(position).getZan().toString().equals("")) {
				// Liking shows the stored count plus one. Example: "3" shows 4; an empty count
				// shows 1.
				zan = Integer.parseInt(pinglunlist.get(position).getZan().toString()) + 1;
			} else {
				zan = 1;
			}
			tvzan.setText(zan+"");
		}
	}

	@Override
	public void reply(int position) {
		// Puts the next send into reply mode for this comment, focuses the input, opens the
		// keyboard and changes the hint to show the reply target's name.
		choose = 1;
		commendid = pinglunlist.get(position).getId();
		et_pinglun.requestFocus();  
		InputMethodManager imm = (InputMethodManager) et_pinglun.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		et_pinglun.setHint("回复"+pinglunlist.get(position).getName());
	}
	/**
	 * Copies the bundled share image out of the APK so the share sheet can attach it as a local
	 * file; if that fails, only a stack trace is printed.
	 */
	public void sendImgFriend() {

		//将资源图片文件写入内存卡
		InputStream abpath = getClass().getResourceAsStream("/assets/picture/moren.png");  
		try {  
		    writetoSDCard(InputStreamToByte(abpath));  
		} catch (IOException e) {  
		    e.printStackTrace();  
		}  
	}  
	  
	/**
	 * Reads the stream one byte at a time until read() returns -1 and returns all bytes read; an
	 * empty stream gives an empty array.
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException {  
	    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();  
	    int ch;  
	    while ((ch = is.read()) != -1) {  
	        bytestream.write(ch);  
	    }  
	    byte imgdata[] = bytestream.toByteArray();  
	    bytestream.close();  
	    return imgdata;  
	}  
	  
	/**
	 * Writes the bytes to test.png on the SD card, replacing any existing file; open and write
	 * errors are only printed.
	 */
	public void writetoSDCard(byte[] bs) {  
	    try {  
	            FileOutputStream out = new FileOutputStream(new File("/sdcard/test.png"));  
	            try {  
	                out.write(bs);  
	                out.flush();  
	                out.close();  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	    } catch (FileNotFoundException e1) {  
	        e1.printStackTrace();  
	    }  
	}  
}
