/*
 * Shows a paged grid of discounted products fetched by POST from the shared server URL, with a
 * header image loaded by a separate request. tejia() sends one page request built from currentPage
 * and protype. Its callback either replaces the list (when isRefresh is set) or appends to it,
 * recomputes the page count, and ends the pull-to-refresh gesture. The pull listener and the six
 * category buttons set isRefresh, currentPage and protype before calling tejia(), so those fields
 * must be set first. onCreate starts the first load before initView binds the views, so the
 * callback depends on the response arriving after onCreate returns.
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

public class TeJiaEverydayActivity extends BaseActivity implements View.OnClickListener{
	
	/**gridview控件，用来展示特价产品**/
	private PullableGridView gv_tejia;
	/**用来接收特价产品信息的集合**/
	private List<TeJiaModel> tejialist = new ArrayList<TeJiaModel>(); 
	/**特价界面的适配器**/
	private TeJiaAdapter teJiaAdapter;			
	/**
	 * Static client created lazily by whichever request runs first; tejia and postImage both reuse
	 * it.
	 */
	public static HttpUtils http = null;
	/**
	 * Holds the body of the most recent request; each send overwrites it.
	 */
	private StringEntity paras = null;
	private TextView tv_title;
	private RelativeLayout rl_back;
	/**
	 * Category code sent with every page request: "0" until a category button is tapped, then "1"
	 * to "6".
	 */
	private String protype = "0";
	
	/**当前页数位置**/
	private int currentPage = 1;
	/**总页数**/
	private int TotalPage = 1;
	/**数据总数**/
	private int recordcount = 0;

	/**
	 * When true, the next response replaces the list and ends a refresh; when false, it appends
	 * and ends a load-more. It starts false, so the first load from onCreate takes the load-more
	 * branches.
	 */
	private boolean isRefresh;
	//刷新
	private PullToRefreshLayout pullRefreshLayout;
    private ImageView titleimage;
    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image01;
    private TextView txt01;
    private ImageView image02;
    private TextView txt02;
    private ImageView image03;
    private TextView txt03;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tejia);
		tejia();
		initView();
		postImage();
		registListenter();
	}
	/**
	 * Requests page currentPage of 10 items; the page count computed in the callback also divides
	 * by 10, so the two numbers must change together.
	 */
	private void tejia() {
		// 发送post请求url
		try {
			JSONObject pledgeJson = new JSONObject();
			pledgeJson.put("RequestType", "DailySpecialPrice");
			pledgeJson.put("page", currentPage);
			pledgeJson.put("pagesize", "10");
			pledgeJson.put("protype", protype);
			// The JSON passes through Util.getPostData, and its result becomes the UTF-8 request
			// body.
			String modifysex = Util.getPostData(pledgeJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
							// Ends the gesture, and a failed load-more asks for the same page next time.
							if(isRefresh){
								pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							}else{
								currentPage--;
								pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> json) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(json.result);
								// A missing key makes getString throw JSONException, which is
								// handled by the catch below rather than by this check.
								if(jsonObject.getString("resultstutas")!=null){
									if(jsonObject.getString("resultstutas").equals("1")){
										recordcount = jsonObject.getInt("recordcount");
										if(recordcount>10){
											// Rounds up: 25 records give (25 + 9) / 10 = 3 pages,
											// and 10 or fewer records give 1 page.
											TotalPage = (recordcount + 9) / 10;
										}else{
											TotalPage = 1;
										}
										JSONObject object = jsonObject.getJSONObject("result");
										// The list is cleared only after a successful status, so a
										// failed refresh keeps the old items on screen.
										if(isRefresh){
											tejialist.clear();
										}
										JSONArray array = object.getJSONArray("dailyspecialprice");	
										if(array.length()>0){
											for (int i = 0; i < array.length(); i++) {
												TeJiaModel teJiaModel = new TeJiaModel();
												teJiaModel.setId(array.getJSONObject(i).getString("id"));
												teJiaModel.setDescribe(array.getJSONObject(i).getString("name"));
												teJiaModel.setImg(array.getJSONObject(i).getString("imgurl"));
												teJiaModel.setPrice(array.getJSONObject(i).getString("price"));
												tejialist.add(teJiaModel);
											}
											
											// The adapter is built over the list once; later pages
											// are shown by the notify below, so the grid keeps its place.
											if(teJiaAdapter == null){
												teJiaAdapter = new TeJiaAdapter(TeJiaEverydayActivity.this, tejialist);
												gv_tejia.setAdapter(teJiaAdapter);
											}
										}else if(isRefresh){
											tejialist.clear();
										}
										// Load-more stays disabled from initView until the first
										// successful response.
										pullRefreshLayout.setAbleToLoadMore(true);
										// For example, on page 2 of 3 the footer stays visible; on
										// page 3 of 3 it is hidden.
										if(currentPage < TotalPage){
							        		pullRefreshLayout.showMore();
							        	}else{
							        		pullRefreshLayout.hideMore();
							        	}
                                        // The adapter is still null if no item has ever arrived,
                                        // since it is only built when a page has rows.
                                        if(teJiaAdapter != null){
                                            teJiaAdapter.notifyDataSetChanged();
                                        }
										if(isRefresh){
							        		pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							        	}else{
							        		pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							        	}
									}else if(isRefresh){
										pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
									}else{
										currentPage--;
										pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
									}
								}
							} catch (JSONException e) {
								// A parse failure hides the footer and reports SUCCEED to the
								// layout, but a load-more still rolls the page number back.
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
								pullRefreshLayout.hideMore();
								if(isRefresh){
					        		pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					        	}else{
					        		currentPage--;
					        		pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					        	}
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
	private void registListenter() {
		rl_back.setOnClickListener(this);
		// The clicked position indexes tejialist directly, so the list and the adapter must hold
		// the same items in the same order.
		gv_tejia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it = new Intent(TeJiaEverydayActivity.this, ProductDetailActivity.class);
				it.putExtra("productid", tejialist.get(arg2).getId());
				startActivity(it);
				overridePendingTransition(
						R.anim.slide_in_from_right,
						R.anim.slide_out_to_left
				);	
			}
		});
	}
	
	private void initView() {
			        txt1 = (TextView) findViewById(R.id.txt1);
	        		txt2 = (TextView) findViewById(R.id.txt2);
	        		txt3 = (TextView) findViewById(R.id.txt3);
	       txt01 = (TextView) findViewById(R.id.txt01);
	        		txt02 = (TextView) findViewById(R.id.txt02);
	        		txt03 = (TextView) findViewById(R.id.txt03);
	        image1 = (ImageView) findViewById(R.id.image1);
	        image2 = (ImageView) findViewById(R.id.image2);
	        image3 = (ImageView) findViewById(R.id.image3);
	        image02 = (ImageView) findViewById(R.id.image02);
	        image03 = (ImageView) findViewById(R.id.image03);
	        image01 = (ImageView) findViewById(R.id.image01);
	        image1.setOnClickListener(this);
	        image2.setOnClickListener(this);
	        image3.setOnClickListener(this);
	        image01.setOnClickListener(this);
	        image02.setOnClickListener(this);
	        image03.setOnClickListener(this);
		titleimage = (ImageView) findViewById(R.id.titleimage);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("每日特价");

		rl_back = (RelativeLayout) findViewById(R.id.rl_back);

		gv_tejia = (PullableGridView) findViewById(R.id.gv_tejia);
		pullRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pulltorefresh);
		// Load-more is blocked until a page has loaded and TotalPage is known.
		pullRefreshLayout.setAbleToLoadMore(false);
		pullRefreshLayout.hideMore();
		pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// A pull-down always restarts from page 1 and replaces the list.
				isRefresh = true;
				currentPage = 1;
	    		tejia();
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				
		        // The page number advances only while pages remain; on the last page the gesture
		        // is ended right away with a toast, so the footer does not stay spinning.
		        if(currentPage < TotalPage){
		        	currentPage = currentPage+1;
		        	tejia();
		        }else{
		        	Toast.makeText(getApplicationContext(), "已经到最后一页了~", Toast.LENGTH_SHORT).show();
		        	pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		        }
			}
		});
		
	}
	/**
	 * Fetches the header image with imgtype "3"; on status "1", the "result" string is passed to
	 * ImageLoader as the image address for titleimage.
	 */
	private void postImage() {
		JSONObject lunwenJson = new JSONObject();
		try {
			lunwenJson.put("RequestType", "ImgArray");
			lunwenJson.put("imgtype", "3");
			
			lunwenJson.toString();
			
			String lunwen = Util.getPostData(lunwenJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			paras = new StringEntity(lunwen, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(TeJiaEverydayActivity.this, "网络异常",
									Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response.result);
								if(jsonObject.getString("resultstutas")!=null){
									if(jsonObject.getString("resultstutas").equals("1")){
										ImageLoader.getInstance().displayImage(jsonObject.getString("result"), titleimage);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
	}
	/**
	 * Every category case resets all six highlights, highlights the tapped one, sets protype from
	 * "1" to "6", and reloads page 1 as a refresh.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;

		case R.id.image1://和田玉
                 resetting();
        image1.setBackgroundResource(R.drawable.hetianyu1);
                 txt1.setTextColor(getResources().getColor(R.color.hetianyucolor));
                 protype = "1";
                 isRefresh = true;
                 currentPage = 1;
				tejia();
			break;
		case R.id.image2://翡翠
              resetting();
  			  image2.setBackgroundResource(R.drawable.feicui1);
  			  txt2.setTextColor(getResources().getColor(R.color.feicuicolor));
              protype = "2";
              isRefresh = true;
              currentPage = 1;
			  tejia();
			break;
		case R.id.image3://钻石
             resetting();
 			 image3.setBackgroundResource(R.drawable.zuanshi1);
 			 txt3.setTextColor(getResources().getColor(R.color.zuanshicolor));
             protype = "3";
             isRefresh = true;
             currentPage = 1;
			 tejia();
			break;
		case R.id.image01://宝石
          resetting();
			  image01.setBackgroundResource(R.drawable.baoshi1);
			 txt01.setTextColor(getResources().getColor(R.color.baoshicolor));
          protype = "4";
          isRefresh = true;
          currentPage = 1;
			 tejia();
		break;
		case R.id.image02://钟表
          resetting();
			 image02.setBackgroundResource(R.drawable.zhongbiao1);
			 txt02.setTextColor(getResources().getColor(R.color.zhongbiaocolor));
          protype = "5";
          isRefresh = true;
          currentPage = 1;
			 tejia();
		break;
		case R.id.image03://文玩
          resetting();
			 image03.setBackgroundResource(R.drawable.wenwanzaxiang1);
			 txt03.setTextColor(getResources().getColor(R.color.wenwancolor));
          protype = "6";
          isRefresh = true;
          currentPage = 1;
			  tejia();
		break;
		default:
			break;
		}
		
	}
	
	/**
	 * Restores the unselected background and text color for all six category buttons, so exactly
	 * one shows as chosen after a tap.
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
	/**
	 * Finishes with a left-to-right slide, the reverse of the slide used when opening a product
	 * detail.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
	
}
