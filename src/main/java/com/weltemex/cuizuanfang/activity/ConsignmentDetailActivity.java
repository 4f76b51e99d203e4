/*
 * Shows the detail page for one consignment item whose id arrives in the launching Intent under
 * "productid". Each time the activity starts it posts a "ConsignmentDetail" JSON request. When
 * "resultstutas" is "1", it fills the price, name and info text, then builds the vertical image
 * list and the top banner from comma-separated URL strings. The image URLs split in that callback
 * are kept in a field so that tapping a list row can open PhotosActivity at that position. The
 * cart and quantity controls are hidden, and the buy button sends a logged-in user to order
 * confirmation and anyone else to login.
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

public class ConsignmentDetailActivity extends BaseActivity implements NetworkImageHolderView.onItemClickListener, View.OnClickListener {
    private TextView tv_info, tv_price, tv_name, tv_count;
    private MyListView lv_productimg;
    private ProductDetailAdapter imgAdapter;
    /**
     * Rows for lv_productimg, cleared and refilled from "imgurls" on each successful load, so a
     * reload never duplicates entries.
     */
    private List<ImageItem> imglist = new ArrayList<ImageItem>();
    private List<Banner> banners = new ArrayList<Banner>();
    private RelativeLayout rl_productdetail_back, rl_addcart, rl_buy;
    private LinearLayout ll_jia, ll_jian;
    /**
     * Quantity shown in tv_count; the minus case only decrements while it is above 0, so it never
     * goes negative.
     */
    private int count = 1;
    private ConvenientBanner convenientBanner;//顶部广告栏
    /**
     * Raw image URL array from the last successful load, handed whole to PhotosActivity so list
     * positions index straight into it; it stays null until a response with a non-empty "imgurls"
     * arrives.
     */
    String[] splitimgs;
    private String productid;
    /**
     * Built non-cancelable in initView, so every path that ends a request has to dismiss it or the
     * screen stays blocked.
     */
    private SweetAlertDialog sweetAlertDialog;// 进度条


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productdetail);
        // Sent as the "id" of every detail request and forwarded unchanged to order confirmation.
        productid = getIntent().getStringExtra("productid");
        // initView must run before registListenter, which sets listeners on the views it looks up,
        // and before onStart, because postDatalist shows the dialog it creates.
        initView();
        registListenter();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreate, so the detail reloads whenever the activity
        // becomes visible again, for example after returning from PhotosActivity or login.
        postDatalist();
    }


    private StringEntity paras = null;
    /**
     * Static and created on first use, so one HttpUtils instance is shared by every instance of
     * this activity.
     */
    public static HttpUtils http = null;

    /**
     * Shows the blocking dialog, builds {"RequestType":"ConsignmentDetail","id":productid}, passes
     * it through Util.getPostData and posts the result as a UTF-8 body to Constant.url; the views
     * are filled later, in the asynchronous callback.
     */
    private void postDatalist() {
        sweetAlertDialog.show();
        JSONObject productdetailJson = new JSONObject();
        try {
            productdetailJson.put("RequestType", "ConsignmentDetail");//post请求命令也就是类型
            productdetailJson.put("id", productid);
            productdetailJson.toString();
            String jingpin = Util.getPostData(productdetailJson);
            if (http == null) {
                http = new HttpUtils();
            }
            RequestParams params = new RequestParams();
            paras = new StringEntity(jingpin, "utf-8");
            params.setBodyEntity(paras);
            http.send(HttpRequest.HttpMethod.POST, Constant.url,
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // On network failure it only toasts and closes the dialog, leaving
                            // whatever the views already show.
                            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
                                    .show();
                            sweetAlertDialog.dismiss();

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            JSONObject resultJson;
                            try {
                                resultJson = new JSONObject(result);
                                // Only status "1" counts as success; any other status just closes
                                // the dialog. A missing key makes getString throw, which falls to
                                // the catch below that also dismisses.
                                if (resultJson.getString("resultstutas") != null && resultJson.getString("resultstutas").equals("1")) {
                                    sweetAlertDialog.dismiss();
                                    JSONObject json = resultJson.getJSONObject("result");
                                    tv_price.setText("￥" + json.getString("price"));
                                    tv_name.setText(json.getString("name"));
                                    tv_info.setText(json.getString("info"));
                                    String imgs = json.getString("imgurls");
                                    // An empty "imgurls" leaves the previous list and splitimgs
                                    // unchanged; "a.jpg,b.jpg" gives two rows, with splitimgs
                                    // holding both URLs.
                                    if (imgs != null && !imgs.equals("")) {
                                        splitimgs = imgs.split(",");
                                        imglist.clear();
                                        // split drops trailing empty strings, so a value made only
                                        // of commas such as "," yields a zero-length array and no
                                        // adapter is set.
                                        if (splitimgs.length > 0) {
                                            for (int i = 0; i < splitimgs.length; i++) {
                                                ImageItem item = new ImageItem();
                                                item.setImagePath(splitimgs[i]);
                                                imglist.add(item);
                                            }
                                            // A fresh adapter is set on each load rather than
                                            // notifying the old one of the refilled list.
                                            imgAdapter = new ProductDetailAdapter(ConsignmentDetailActivity.this,
                                                    imglist);
                                            lv_productimg
                                                    .setAdapter(imgAdapter);
                                        }
                                    }
                                    // No empty check here: an empty "banner" value splits into one
                                    // empty string, giving a single page with an empty URL.
                                    String[] splitI = json.getString("banner").split(",");
                                    //得到轮播图
                                    banners.clear();
                                    if (splitI.length > 0) {
                                        for (int i = 0; i < splitI.length; i++) {
                                            Banner banner = new Banner();
                                            banner.setImgUrl(splitI[i]);
                                            banners.add(banner);
                                        }
                                    }
                                    // Each page holder reports taps back to this activity through
                                    // onItemClick(Banner).
                                    convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                                        @Override
                                        public NetworkImageHolderView createHolder() {
                                            NetworkImageHolderView networkImageHolderView = new NetworkImageHolderView();
                                            networkImageHolderView.setListener(ConsignmentDetailActivity.this);
                                            return networkImageHolderView;
                                        }
                                    }, banners);
                                    // Turning starts, every 3000 ms, only when there is more than
                                    // one page; a single page stays still.
                                    if (banners.size() > 1) {
                                        convenientBanner.startTurning(3000);
                                    }
                                } else {
                                    sweetAlertDialog.dismiss();
                                }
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

    private void registListenter() {
        rl_productdetail_back.setOnClickListener(this);
        ll_jian.setOnClickListener(this);
        // Opens PhotosActivity with the full URL array and the tapped row index as the starting
        // page.
        lv_productimg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(ConsignmentDetailActivity.this,
                        PhotosActivity.class);
                intent.putExtra("imageurls", splitimgs);
                intent.putExtra("currentpage", position);
                startActivity(intent);

            }
        });
    }

    /**
     * Looks up the views and hides add-to-cart and both quantity buttons, leaving buy as the only
     * active bottom control. It sets the two indicator drawables and the page effect, then builds
     * the themed progress dialog used by postDatalist.
     */
    private void initView() {
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_name = (TextView) findViewById(R.id.tv_name);
        lv_productimg = (MyListView) findViewById(R.id.lv_productimg);
        rl_productdetail_back = (RelativeLayout) findViewById(R.id.rl_productdetail_back);

        rl_addcart = (RelativeLayout) findViewById(R.id.rl_addcart);
        rl_addcart.setVisibility(View.GONE);

        rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
        ll_jia = (LinearLayout) findViewById(R.id.ll_jia);
        ll_jia.setVisibility(View.GONE);
        ll_jian = (LinearLayout) findViewById(R.id.ll_jian);
        ll_jian.setVisibility(View.GONE);
        tv_count = (TextView) findViewById(R.id.tv_count);

        //轮播图控件
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientbanner);
        //设置两个点图片作为翻页指示器
        convenientBanner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
        convenientBanner.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);    //翻页特效

        //进度条
        sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.theme_color));
        sweetAlertDialog.setTitleText(getString(R.string.loading));
        sweetAlertDialog.setCancelable(false);

        rl_buy.setOnClickListener(this);
    }

    @Override
    public void onItemClick(Banner banner) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_productdetail_back:// 返回
                onBackPressed();
                break;
            case R.id.ll_jian:
                // Floor at 0: at 0 the user gets a toast instead of a change.
                if (count > 0) {
                    count--;
                    tv_count.setText(count + "");
                } else {
                    Toast.makeText(getApplicationContext(), "不能再减少了", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_jia:
                count++;
                tv_count.setText(count + "");
                break;
            case R.id.rl_buy:
                // A user counts as logged in when the stored id is non-null and non-empty.
                if (CuiZuanFangApp.getLoginUserId() != null
                        && !CuiZuanFangApp.getLoginUserId().equals("")) {
                    Intent intent = new Intent(this, OrderAffirmActivity.class);
                    // Order confirmation gets state "0", protype "1", a quantity of 1 and this
                    // item's productid.
                    intent.putExtra("state", "0");
                    intent.putExtra("count", 1);//购买数量
                    intent.putExtra("productid", productid);
                    intent.putExtra("protype", "1");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes with the slide reversed from the forward transitions used when opening screens.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }
}
