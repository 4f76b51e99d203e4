/*
 * Shows one product, fetched by its id, and lets the user choose a quantity and either add it to
 * the cart or go on to order confirmation. onCreate reads productid and builds the views, image
 * adapter, banner and a non-cancelable progress dialog in initView. Only then does it call
 * postDatalist, which shows that dialog and posts a ProductDetail request. The reply fills name,
 * price and description, and splits the comma-separated imgurls into the image list and the banner
 * field into carousel pages. The quantity in count is sent by addCart or passed to
 * OrderAffirmActivity, and both paths first send a user without a login id to LoginActivity.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.adapter.ProductDetailAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.Banner;
import com.weltemex.cuizuanfang.model.ImageItem;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.MyListView;
import com.weltemex.cuizuanfang.view.convenientbanner.CBViewHolderCreator;
import com.weltemex.cuizuanfang.view.convenientbanner.ConvenientBanner;
import com.weltemex.cuizuanfang.view.convenientbanner.NetworkImageHolderView;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：ProductDetailActivity 类描述：商品详情
 */
public class ProductDetailActivity extends BaseActivity implements NetworkImageHolderView.onItemClickListener, View.OnClickListener{
	
	private RelativeLayout rl_productdetail_back;// 返回
	private MyListView lv_productimg; // 图片列表
	private ProductDetailAdapter imgAdapter;
	private List<ImageItem> imglist = new ArrayList<>();
	private List<Banner> banners = new ArrayList<>();
	private RelativeLayout rl_addcart;// 加入购物车
	private LinearLayout ll_jia;// +
	private LinearLayout ll_jian;// -
	private RelativeLayout rl_buy;// 购买
	private TextView tv_count;	// 数量
	/**
	 * Starts at 1; the minus button never lowers it below 1, and the plus button has no upper
	 * bound.
	 */
	private int count = 1;  // 数量
	/**
	 * Static, so it is created on the first request and shared by all instances of this activity.
	 */
	public static HttpUtils http = null;
	private StringEntity paras = null;
	private String productid;
	private ConvenientBanner convenientBanner;
	private TextView tv_name;
	private TextView tv_info;
	private TextView tv_price;
	/**
	 * Holds the most recent imgurls split, so an image tap can pass every URL to PhotosActivity;
	 * row positions in imglist match its indices.
	 */
	String[] splitimgs;
	private SweetAlertDialog sweetAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail);
		productid = getIntent().getStringExtra("productid");
		initView();
		// Must follow initView, because postDatalist shows sweetAlertDialog, which initView
		// creates.
		postDatalist();
		registListenter();
	}
	
	 private void postDatalist() {
		 	sweetAlertDialog.show();
	        JSONObject productdetailJson = new JSONObject ();
	        try{
	            productdetailJson.put("RequestType","ProductDetail");
	            productdetailJson.put("id", productid);
	            
	            productdetailJson.toString();
	            String jingpin = Util.getPostData(productdetailJson);
	            if (http == null) {
	            	http = new HttpUtils();
	            }
	            RequestParams params = new RequestParams();
	            // The body is the payload from Util.getPostData, encoded as UTF-8; unlike addCart,
	            // this request sends no token header.
	            paras = new StringEntity(jingpin, "utf-8");
				params.setBodyEntity(paras);
	            http.send(HttpRequest.HttpMethod.POST,
						Constant.url, params,
	                new RequestCallBack<String>(){
	                @Override
	                public void onFailure(HttpException arg0, String arg1) {
	                    Toast.makeText(getApplicationContext(),
	                    	"网络异常",
	                        Toast.LENGTH_SHORT).show();
	                    sweetAlertDialog.dismiss();
						
	                }
	                @Override
	                public void onSuccess(ResponseInfo<String> responseInfo) {
	                    try {
	                        JSONObject result = new JSONObject(responseInfo.result);
	                        // Any status other than "1" only closes the dialog and leaves the
	                        // views as they were laid out.
	                        if (result.getString("resultstutas") != null && result.getString("resultstutas").equals("1")) {
	                        	sweetAlertDialog.dismiss();
	                        	JSONObject json = result.getJSONObject("result");
	                        	
	                        	// The price string is shown after a yuan sign, e.g. "128" becomes
	                        	// "￥128".
	                        	tv_price.setText("￥"+json.getString("price"));
	                        	tv_name.setText(json.getString("name"));
	                        	tv_info.setText(json.getString("info"));
	                        	
	                        	String imgs = json.getString("imgurls");
	                        	// When imgurls is empty, the image list and splitimgs keep
	                        	// whatever they held before.
	                        	if(imgs!=null&&!imgs.equals("")){
	                        		// E.g. "a.jpg,b.jpg" gives two ImageItems in that order.
	                        		splitimgs = imgs.split(",");
	                        		imglist.clear();
		                        	if(splitimgs.length>0){
		        	        			for(int i =0;i<splitimgs.length;i++){
		        	        				ImageItem imageItem=new ImageItem();
		        	        				imageItem.setImagePath(splitimgs[i]);
		        	        				imglist.add(imageItem);
		        	        			}
		        	        			// The adapter wraps imglist itself, so it is told to
		        	        			// redraw after the list is refilled in place.
		        	        			imgAdapter.notifyDataSetChanged();
		        	        			Util.setListViewHeightBasedOnChildren(lv_productimg);
		                        	}
	                        	}
	                        	
	                        	// Split without the empty check used for imgurls; an empty string
	                        	// splits into one empty element and so gives one Banner with an
	                        	// empty URL.
	                        	String[] splitI = json.getString("banner").split(",");
	                        	banners.clear();
	                        	if(splitI.length>0){
		        	        		for(int j =0;j<splitI.length;j++){
		        	        			Banner m = new Banner();
		        	        			m.setImgUrl(splitI[j]);
		        	        			banners.add(m);
		        	        		}
	                        	}
	                        	
	                        	// Each page holder reports taps back to this activity through
	                        	// onItemClick.
	                        	convenientBanner.setPages(
			                                new CBViewHolderCreator<NetworkImageHolderView>() {
			                                    @Override
			                                    public NetworkImageHolderView createHolder() {
			                                        NetworkImageHolderView networkImageHolderView = new NetworkImageHolderView();
			                                        networkImageHolderView.setListener(ProductDetailActivity.this);
			                                        return networkImageHolderView;
			                                    }
			                                }, banners);
					            // Auto-turning every 3000 ms starts only when there are two or
					            // more pages.
					            if(banners.size()>1){
					            	//开始自动翻页
					            	convenientBanner.startTurning(3000L);
					            }
	                        }else {
	                        	sweetAlertDialog.dismiss();
	                        }
	                    } catch (JSONException e) {
	                    	// A malformed reply or a missing key ends up here and closes the
	                    	// dialog.
	                    	sweetAlertDialog.dismiss();
	                        e.printStackTrace();
	                    }
	                }
	            });
	        }catch (JSONException e) {
	            e.printStackTrace();
	        } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	 
	private void addCart() {
		JSONObject addCartJson = new JSONObject();
		try {
			addCartJson.put("RequestType", "JoinCart");
			// Reached only after onClick has found a login id; the user id and the token come from
			// the same logged-in user.
			addCartJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			addCartJson.put("id", productid);
			// The quantity is sent as a string, e.g. 3 becomes "3".
			addCartJson.put("count", count+"");
			addCartJson.toString();
			String jingpin = Util.getPostData(addCartJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(jingpin, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST,
				Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A failure only shows a toast; addCart never shows the progress
							// dialog.
							Toast.makeText(getApplicationContext(),
								"网络异常",
								Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject result = new JSONObject(responseInfo.result);
								if (result.getString("resultstutas") != null && result.getString("resultstutas").equals("1")) {
									Toast.makeText(getApplicationContext(),
										"添加成功",
										Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(getApplicationContext(),
											result.getString("resultmessage"),
											Toast.LENGTH_SHORT).show();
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
		rl_productdetail_back.setOnClickListener(this);
		rl_addcart.setOnClickListener(this);
		rl_buy.setOnClickListener(this);
		ll_jia.setOnClickListener(this);
		ll_jian.setOnClickListener(this);
		
		// 点击图片打开大图浏览
		lv_productimg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping row position p opens PhotosActivity on image p of the full URL array.
				Intent intent = new Intent(ProductDetailActivity.this, PhotosActivity.class);
				intent.putExtra("imageurls", splitimgs);
				intent.putExtra("currentpage", position);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_name = (TextView) findViewById(R.id.tv_name);
		lv_productimg = (MyListView) findViewById(R.id.lv_productimg);
		imgAdapter = new ProductDetailAdapter(this, imglist);
		lv_productimg.setAdapter(imgAdapter);
		
		rl_productdetail_back = (RelativeLayout) findViewById(R.id.rl_productdetail_back);
		rl_addcart = (RelativeLayout) findViewById(R.id.rl_addcart);
		rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
		ll_jia = (LinearLayout) findViewById(R.id.ll_jia);
		ll_jian = (LinearLayout) findViewById(R.id.ll_jian);
		tv_count = (TextView) findViewById(R.id.tv_count);
		
		convenientBanner = (ConvenientBanner) findViewById(R.id.convenientbanner);
        convenientBanner.setFocusable(true);  
        convenientBanner.setFocusableInTouchMode(true);  
        convenientBanner.requestFocus(); 
		//设置指示器图标
        convenientBanner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
        convenientBanner.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);    //集成特效
		
		sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.theme_color));
        sweetAlertDialog.setTitleText(getString(R.string.loading));
        // The back key cannot dismiss the dialog, so it closes only through the dismiss calls in
        // the request callbacks.
        sweetAlertDialog.setCancelable(false);
	}

	/**
	 * Banner taps are delivered here but trigger nothing.
	 */
	@Override
	public void onItemClick(Banner banner) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_productdetail_back:
			onBackPressed();
			break;
		case R.id.ll_jian:
		    // Example: at 1, a tap on minus leaves it at 1; at 3 it becomes 2 and the label shows
		    // "2".
		    if(count>1){
		    	count--;
		    	tv_count.setText(count + "");
		    }
			break;
		case R.id.ll_jia:
		    count++;
		    tv_count.setText(count + "");
			break;
		case R.id.rl_addcart:
			// 加入购物车
			if(CuiZuanFangApp.getLoginUserId()==null||CuiZuanFangApp.getLoginUserId().equals("")){
				// A null or empty login id opens LoginActivity instead; nothing is added, and the
				// user must tap again after signing in.
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
				return;
			}else {
				if(count == 0){
					Toast.makeText(getApplicationContext(),
							"请选择商品数量",
							Toast.LENGTH_SHORT).show();	
					return;
				}
				addCart();
			}
			break;
		case R.id.rl_buy:
			// 立即购买
			if(CuiZuanFangApp.getLoginUserId()==null||CuiZuanFangApp.getLoginUserId().equals("")){
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
				return;
			}else {
				if(count == 0){
					Toast.makeText(getApplicationContext(),
							"请选择商品数量",
							Toast.LENGTH_SHORT).show();	
					return;
				}
				// Passes the chosen quantity as an int, together with productid and the fixed "0"
				// values of state and protype, to the confirmation screen.
				Intent intent2 = new Intent(this, OrderAffirmActivity.class);
				intent2.putExtra("state", "0");
				intent2.putExtra("count",count);
				intent2.putExtra("productid",productid);
				intent2.putExtra("protype","0");
				startActivity(intent2);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
				return;
			}
			
			
		default:
			break;
		}
	}

	/**
	 * Finishes with a slide-to-the-right animation, which the back button in the layout also uses.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}


}
