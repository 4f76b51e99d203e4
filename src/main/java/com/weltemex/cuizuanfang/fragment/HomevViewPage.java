/*
 * Builds a scrolling home page whose grids and lists are filled from one POST request, with four
 * images that each come from a separate POST request to the same endpoint. onCreateView looks up
 * views and shows a loading dialog, sends all five requests, then wires click handlers, and the
 * response callbacks arrive later and fill the views. The five model lists are shared: the main
 * response callback clears and refills them, and the item-click listeners index them by position.
 * Taps open other activities or switch HomeFragment.mViewPager to another page, and
 * pull-to-refresh repeats only the main data request.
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
import com.weltemex.cuizuanfang.activity.AboutUsActivity;
import com.weltemex.cuizuanfang.activity.ConsignmentDetailActivity;
import com.weltemex.cuizuanfang.activity.JiaoyizhongxinActivity;
import com.weltemex.cuizuanfang.activity.LoginActivity;
import com.weltemex.cuizuanfang.activity.LunWenDetailActivity;
import com.weltemex.cuizuanfang.activity.MainActivity;
import com.weltemex.cuizuanfang.activity.ProductDetailActivity;
import com.weltemex.cuizuanfang.activity.RongYuZuoPinActivity;
import com.weltemex.cuizuanfang.activity.RongYuZuoPinPicActivity;
import com.weltemex.cuizuanfang.activity.TeJiaEverydayActivity;
import com.weltemex.cuizuanfang.activity.ZhengshuActivity;
import com.weltemex.cuizuanfang.adapter.JiShouAdapter;
import com.weltemex.cuizuanfang.adapter.JingPinAdapter;
import com.weltemex.cuizuanfang.adapter.LunWenAdapter;
import com.weltemex.cuizuanfang.adapter.RongYuZuoPinAdapter;
import com.weltemex.cuizuanfang.adapter.TeJiaAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.JiShouModel;
import com.weltemex.cuizuanfang.model.JingPinModel;
import com.weltemex.cuizuanfang.model.LunWenModel;
import com.weltemex.cuizuanfang.model.RongYuZuoPinModel;
import com.weltemex.cuizuanfang.model.TeJiaModel;
import com.weltemex.cuizuanfang.utils.AES;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.pulltorefresh.PullToRefreshLayout;
import com.weltemex.cuizuanfang.view.pulltorefresh.pullableview.PullableGridView;
import com.weltemex.cuizuanfang.view.pulltorefresh.pullableview.PullableListView;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so one onClick switch on the view id serves every header
 * row and the two clickable images registered in registListenter.
 */
public class HomevViewPage extends Fragment implements View.OnClickListener {

    /**
     * Header rows found in initView; most are click targets routed through onClick by their ids,
     * and rl_loadmore is one of them.
     */
    private RelativeLayout rl_tejiaeveryday, rl_jishou, rl_jingpin, rl_zhengshu, rl_lunwen, rl_contactus, rl_meirilunwen,
            rl_jishouhuangou, rl_rongyuzuopin, rl_zhiya, rl_loadmore,rl_honour;
    /**
     * Grids that get a new adapter on every successful main response, built over the matching
     * model list.
     */
    private PullableGridView gv_tejia, gv_jingpin,gv_rongyuzuopin;
    /**
     * lv_jishou keeps the one adapter made in initView, while lv_lunwen is given a new adapter on
     * each successful main response.
     */
    private PullableListView lv_lunwen, lv_jishou;

    private LunWenAdapter lunWenAdapter;
    private RongYuZuoPinAdapter rongYuZuoPinAdapter;
    /**
     * iv_tejia, iv_jingpin, titleimage and jishouimage are loaded by the four image requests, one
     * request per view, selected by imgtype.
     */
    private ImageView iv_tejia, iv_jingpin, titleimage, jishouimage;

    /**
     * Backing lists for the adapters; items are added in the order of their JSON array, so a click
     * position maps straight to the same element here.
     */
    private List<LunWenModel> lunwenlist = new ArrayList<>();
    private List<JiShouModel> jishoulist = new ArrayList<>();
    private List<TeJiaModel> tejialist = new ArrayList<>();
    private List<JingPinModel> jingpinlist = new ArrayList<>();
    private List<RongYuZuoPinModel> rongyulist = new ArrayList<>();

    /**
     * Recreated per response over tejialist; the field keeps the latest instance.
     */
    private TeJiaAdapter teJiaAdapter = null;
    private JingPinAdapter jingPinAdapter = null;
    /**
     * Created once in initView, so the main response callback relies on it being non-null when it
     * calls notifyDataSetChanged.
     */
    private JiShouAdapter jiShouAdapter = null;
    /**
     * Request body shared by the four image methods; each call overwrites it before handing it to
     * its RequestParams, while postDatalist uses a local body instead.
     */
    private StringEntity paras = null;
    private PullToRefreshLayout pullRefreshLayout;
    /**
     * Root view inflated in onCreateView; initView looks up every child through it, so it must be
     * set before initView runs.
     */
    View contextView;
    /**
     * Progress dialog shown by initView and dismissed only inside the postDatalist callbacks, so
     * the first load ends its spinner via that request.
     */
    private SweetAlertDialog sweetAlertDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.viewpagehome, container, false);
        initView();
        postDatalist();
        postImageTejia();
        postImageJingpin();
        postJigou();
        postImage();
        // Run here on the still-empty lists and again inside the main response callback once rows
        // exist.
        Util.setListViewHeightBasedOnChildren(lv_jishou);
        Util.setListViewHeightBasedOnChildren(lv_lunwen);
        // Item listeners read the model lists at click time, so wiring them before the lists fill
        // is fine; an empty list simply has no rows to tap.
        registListenter();
        return contextView;
    }
    /**
     * Static, so a single HttpUtils is created lazily by whichever post method runs first and is
     * then shared by all requests and every instance of this fragment.
     */
    public static HttpUtils http = null;
    /**
     * Sends the "Homepage" request and, on status "1", rebuilds all five lists and their views; it
     * is also the pull-to-refresh handler.
     */
    private void postDatalist() {
        // The body is the JSON text {"RequestType":"Homepage"} passed through AES.encrypt, unlike
        // the image requests, which build their body with Util.getPostData.
        String homepage = String.format("{\"RequestType\":\"%s\"}","Homepage");
        String content = AES.encrypt(homepage);
        if (http == null ) {
            http = new HttpUtils() ;
        }
        RequestParams params = new RequestParams() ;
        try {
            // If the encoding is rejected, the catch only logs, and the request below is still
            // sent with no body set.
            StringEntity paras = new StringEntity(content, "utf-8");
            params.setBodyEntity(paras);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Same Constant.url as the image requests; the server tells them apart by the RequestType
        // inside the body.
        http.send(HttpRequest.HttpMethod.POST, Constant.url,params,
                new RequestCallBack<String>(){

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The callback can arrive after the fragment has been detached, when
                        // getActivity would give no host; returning early keeps the toast and
                        // views untouched.
                        if (!isAdded()) return;
                        // Ends the pull-to-refresh with FAIL and also dismisses the loading
                        // dialog, so both the first load and a manual refresh stop spinning.
                        pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                        sweetAlertDialog.dismiss();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (!isAdded()) return;
                        try{
                            // getString and getJSONObject throw JSONException when a key is
                            // missing, which jumps straight to the catch and skips the remaining
                            // sections.
                            JSONObject result = new JSONObject(arg0.result);
                            // Only status "1" replaces data; any other status leaves the previous
                            // lists and adapters as they were, yet still reports the refresh as
                            // succeeded below.
                            if (result.getString("resultstutas")!=null&&result.getString("resultstutas").equals("1")){
                                // Clearing all five lists before parsing makes a refresh replace
                                // the rows instead of appending duplicates after the earlier ones.
                                tejialist.clear();
                                jingpinlist.clear();
                                jishoulist.clear();
                                rongyulist.clear();
                                lunwenlist.clear();
                                // The nested "result" object is expected to hold the five arrays
                                // read below, in this order: dailyspecialprice, boutique,
                                // honourproduct, consighment, dailypaper.
                                JSONObject json = result.getJSONObject("result");
                                JSONArray dailyspecialprice = json.getJSONArray("dailyspecialprice");
                                // Each element becomes one TeJiaModel with id, name, imgurl and
                                // price copied as strings; an empty array leaves the grid with no
                                // cells.
                                for (int i = 0; i < dailyspecialprice.length(); i++) {
                                    TeJiaModel teJiaModel = new TeJiaModel();
                                    teJiaModel.setId(dailyspecialprice.getJSONObject(i).getString("id"));
                                    teJiaModel.setDescribe(dailyspecialprice.getJSONObject(i).getString("name"));
                                    teJiaModel.setImg(dailyspecialprice.getJSONObject(i).getString("imgurl"));
                                    teJiaModel.setPrice(dailyspecialprice.getJSONObject(i).getString("price"));
                                    tejialist.add(teJiaModel);
                                }
                                // A new adapter over the same tejialist object, so the grid shows
                                // exactly the items parsed in this response.
                                teJiaAdapter = new TeJiaAdapter(getActivity(), tejialist);
                                gv_tejia.setAdapter(teJiaAdapter);

                                // The "boutique" array fills jingpinlist with the same four fields
                                // as the previous section.
                                JSONArray boutique = json.getJSONArray("boutique");
                                for (int i = 0; i < boutique.length(); i++) {
                                    JingPinModel jingPinModel = new JingPinModel();
                                    jingPinModel.setId(boutique.getJSONObject(i).getString("id"));
                                    jingPinModel.setDescribe(boutique.getJSONObject(i).getString("name"));
                                    jingPinModel.setImg(boutique.getJSONObject(i).getString("imgurl"));
                                    jingPinModel.setPrice(boutique.getJSONObject(i).getString("price"));
                                    jingpinlist.add(jingPinModel);
                                }
                                jingPinAdapter = new JingPinAdapter(getActivity(), jingpinlist);
                                gv_jingpin.setAdapter(jingPinAdapter);

                                // Each honourproduct entry carries both "imgurls" and "imgurl";
                                // the first goes to setXiaotupian, the second to setImg.
                                JSONArray honourproduct = json.getJSONArray("honourproduct");
                                for (int i = 0; i < honourproduct.length(); i++) {
                                    RongYuZuoPinModel rongYuZuoPinModel = new RongYuZuoPinModel();
                                    rongYuZuoPinModel.setId(honourproduct.getJSONObject(i).getString("id"));
                                    rongYuZuoPinModel.setDescribe(honourproduct.getJSONObject(i).getString("name"));
                                    rongYuZuoPinModel.setXiaotupian(honourproduct.getJSONObject(i).getString("imgurls"));
                                    rongYuZuoPinModel.setImg(honourproduct.getJSONObject(i).getString("imgurl"));
                                    rongyulist.add(rongYuZuoPinModel);
                                }
                                // The whole RongYuZuoPinModel, including both image fields, is
                                // what the grid click later passes to RongYuZuoPinPicActivity.
                                rongYuZuoPinAdapter = new RongYuZuoPinAdapter(getActivity(), rongyulist);
                                gv_rongyuzuopin.setAdapter(rongYuZuoPinAdapter);
                                // Key spelled "consighment" to match the response; a different
                                // spelling would throw and skip this and the dailypaper section.
                                JSONArray consighment = json.getJSONArray("consighment");
                                for (int i = 0; i < consighment.length(); i++) {
                                    JiShouModel jiShouModel = new JiShouModel();
                                    jiShouModel.setId(consighment.getJSONObject(i).getString("id"));
                                    jiShouModel.setName(consighment.getJSONObject(i).getString("name"));
                                    jiShouModel.setTime(consighment.getJSONObject(i).getString("time"));
                                    jiShouModel.setPrice(consighment.getJSONObject(i).getString("price"));
                                    // protype and searchtype are not in the response and are set
                                    // to empty strings.
                                    jiShouModel.setProtype("");
                                    jiShouModel.setSearchtype("");
                                    String imgs = consighment.getJSONObject(i).getString("imgurl");
                                    // imgurl may hold several comma-separated URLs and only the
                                    // first is kept, e.g. "a.jpg,b.jpg" gives "a.jpg"; a value
                                    // with no comma is kept whole.
                                    jiShouModel.setImg(imgs.split(",")[0]);
                                    jiShouModel.setType(consighment.getJSONObject(i).getString("type"));
                                    jishoulist.add(jiShouModel);
                                }
                                // jiShouAdapter was built in initView over this same jishoulist
                                // object, so notifying it is enough to show the refilled rows
                                // without a new adapter.
                                jiShouAdapter.notifyDataSetChanged();
                                // Called again now that the row count changed, after the adapter
                                // has been notified.
                                Util.setListViewHeightBasedOnChildren(lv_jishou);


                                // Each "dailypaper" element becomes one LunWenModel with id,
                                // title, commentcount and time.
                                JSONArray dailypaper = json.getJSONArray("dailypaper");
                                for (int i = 0; i < dailypaper.length(); i++) {
                                    LunWenModel lunWenModel = new LunWenModel();
                                    lunWenModel.setId(dailypaper.getJSONObject(i).getString("id"));
                                    lunWenModel.setTitle(dailypaper.getJSONObject(i).getString("title"));
                                    lunWenModel.setCount(dailypaper.getJSONObject(i).getString("commentcount"));
                                    lunWenModel.setTime(dailypaper.getJSONObject(i).getString("time"));
                                    lunwenlist.add(lunWenModel);
                                }
                                // Unlike lv_jishou, this list gets a fresh adapter per response,
                                // and the height call that follows runs against it.
                                lunWenAdapter = new LunWenAdapter(getActivity(),lunwenlist);
                                lv_lunwen.setAdapter(lunWenAdapter);
                                Util.setListViewHeightBasedOnChildren(lv_lunwen);
                            }
                            // Reached for any parsed status, so a non-"1" response still ends the
                            // refresh as SUCCEED and closes the dialog.
                            pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                            sweetAlertDialog.dismiss();
                        }catch (JSONException e) {
                            // On a JSON error only the dialog is dismissed; the refresh layout is
                            // not given a finish state here, and lists already cleared stay partly
                            // filled.
                            sweetAlertDialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Requests the ImgArray entry with imgtype "6" and shows the returned URL in titleimage;
     * failures only show a toast and do not touch the dialog or the refresh layout.
     */
    private void postImage() {
        JSONObject lunwenJson = new JSONObject();
        try {


            lunwenJson.put("RequestType", "ImgArray");
            lunwenJson.put("imgtype", "6");

            String lunwen = lunwenJson.toString();
            // The body sent is whatever Util.getPostData builds from the JSON object; the same
            // step is repeated in the other three image methods.
            lunwen = Util.getPostData(lunwenJson);
            if (http == null ) {
                http = new HttpUtils() ;
            }
            RequestParams params = new RequestParams() ;
            // Stored in the shared paras field, which the next image method to run overwrites with
            // its own body.
            paras = new StringEntity(lunwen,"utf-8");
            params.setBodyEntity(paras);

            http.send(HttpRequest.HttpMethod.POST,Constant.url,params,
                    new RequestCallBack<String>(){

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            if (!isAdded()) return;

                            try{
                                JSONObject result = new JSONObject(arg0.result);
                                if (result.getString("resultstutas")!=null&&result.getString("resultstutas").equals("1")){
                                    // On status "1" the "result" value is taken as an image URL
                                    // and handed to the shared ImageLoader instance, which loads
                                    // it into titleimage.
                                    ImageLoader.getInstance().displayImage(result.getString("result"), titleimage);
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

    /**
     * Same flow as postImage but with imgtype "0", and the returned URL is shown in jishouimage.
     */
    private void postJigou() {
        JSONObject lunwenJson = new JSONObject();
        try {


            lunwenJson.put("RequestType", "ImgArray");
            lunwenJson.put("imgtype", "0");

            String lunwen = lunwenJson.toString();
            lunwen = Util.getPostData(lunwenJson);
            if (http == null ) {
                http = new HttpUtils() ;
            }
            RequestParams params = new RequestParams() ;
            paras = new StringEntity(lunwen,"utf-8");
            params.setBodyEntity(paras);

            http.send(HttpRequest.HttpMethod.POST,Constant.url,params,
                    new RequestCallBack<String>(){

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            if (!isAdded()) return;

                            try{
                                JSONObject result = new JSONObject(arg0.result);
                                if (result.getString("resultstutas")!=null&&result.getString("resultstutas").equals("1")){
                                    // A status other than "1" leaves jishouimage unchanged.
                                    ImageLoader.getInstance().displayImage(result.getString("result"), jishouimage);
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
    /**
     * Same flow with imgtype "3"; the URL fills iv_tejia, which onClick also uses to open
     * TeJiaEverydayActivity.
     */
    private void postImageTejia() {
        JSONObject lunwenJson = new JSONObject();
        try {


            lunwenJson.put("RequestType", "ImgArray");
            lunwenJson.put("imgtype", "3");

            String lunwen = lunwenJson.toString();
            lunwen = Util.getPostData(lunwenJson);
            if (http == null ) {
                http = new HttpUtils() ;
            }
            RequestParams params = new RequestParams() ;
            paras = new StringEntity(lunwen,"utf-8");
            params.setBodyEntity(paras);

            http.send(HttpRequest.HttpMethod.POST,Constant.url,params,
                    new RequestCallBack<String>(){

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            if (!isAdded()) return;

                            try{
                                JSONObject result = new JSONObject(arg0.result);
                                if (result.getString("resultstutas")!=null&&result.getString("resultstutas").equals("1")){
                                    // Missing "resultstutas" or "result" keys throw JSONException
                                    // and are only logged.
                                    ImageLoader.getInstance().displayImage(result.getString("result"), iv_tejia);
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

    /**
     * Same flow with imgtype "4"; the URL fills iv_jingpin, whose tap switches the pager to page
     * 1.
     */
    private void postImageJingpin() {
        JSONObject lunwenJson = new JSONObject();
        try {


            lunwenJson.put("RequestType", "ImgArray");
            lunwenJson.put("imgtype", "4");

            String lunwen = lunwenJson.toString();
            lunwen = Util.getPostData(lunwenJson);
            if (http == null ) {
                http = new HttpUtils() ;
            }
            RequestParams params = new RequestParams() ;
            paras = new StringEntity(lunwen,"utf-8");
            params.setBodyEntity(paras);

            http.send(HttpRequest.HttpMethod.POST,Constant.url,params,
                    new RequestCallBack<String>(){

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            if (!isAdded()) return;

                            try{
                                JSONObject result = new JSONObject(arg0.result);
                                if (result.getString("resultstutas")!=null&&result.getString("resultstutas").equals("1")){
                                    // ImageLoader loads asynchronously, so the view may update
                                    // after this callback has returned.
                                    ImageLoader.getInstance().displayImage(result.getString("result"), iv_jingpin);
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

    /**
     * Attaches this fragment as click listener to the rows and images, and adds item listeners
     * that read the model lists by position.
     */
    private void registListenter() {
        titleimage.setOnClickListener(this);
        jishouimage.setOnClickListener(this);
        iv_jingpin.setOnClickListener(this);
        iv_tejia.setOnClickListener(this);
        rl_tejiaeveryday.setOnClickListener(this);
        rl_jishou.setOnClickListener(this);
        rl_zhiya.setOnClickListener(this);
        rl_jingpin.setOnClickListener(this);
        rl_zhengshu.setOnClickListener(this);
        rl_lunwen.setOnClickListener(this);
        rl_loadmore.setOnClickListener(this);

        rl_contactus.setOnClickListener(this);
        rl_jishouhuangou.setOnClickListener(this);
        rl_meirilunwen.setOnClickListener(this);

        rl_rongyuzuopin.setOnClickListener(this);
        rl_honour.setOnClickListener(this);
        // The position indexes tejialist directly, which holds because the grid's adapter was
        // built over that same list in response order.
        gv_tejia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent4 = new Intent(getActivity(), ProductDetailActivity.class);
                // Product detail receives only the id under "productid"; gv_jingpin below uses the
                // same key and activity.
                intent4.putExtra("productid",tejialist.get(position).getId());
                startActivity(intent4);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        gv_jingpin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent5 = new Intent(getActivity(), ProductDetailActivity.class);
                intent5.putExtra("productid",jingpinlist.get(position).getId());
                startActivity(intent5);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        lv_lunwen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent5 = new Intent(getActivity(), LunWenDetailActivity.class);
                // The article detail screen takes its id under the key "lunwenid".
                intent5.putExtra("lunwenid", lunwenlist.get(position).getId());
                startActivity(intent5);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        lv_jishou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent4 = new Intent(getActivity(), ConsignmentDetailActivity.class);
                // Same "productid" key as the grids, but read by ConsignmentDetailActivity.
                intent4.putExtra("productid",jishoulist.get(position).getId());
                startActivity(intent4);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

            }
        });
        gv_rongyuzuopin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongYuZuoPinModel rongYuZuoPinModel=rongyulist.get(position);

                Intent intent = new Intent(getActivity(), RongYuZuoPinPicActivity.class);
                // The whole model is put into the Intent, so RongYuZuoPinModel has to be
                // Serializable or Parcelable for this putExtra overload to compile.
                intent.putExtra("rongyuzuopin",rongYuZuoPinModel);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

    }

    /**
     * Looks up views, creates jiShouAdapter, shows the loading dialog and configures the refresh
     * layout; it must run before any request is sent.
     */
    private void initView() {
        gv_tejia = (PullableGridView) contextView.findViewById(R.id.gv_tejia);
        gv_jingpin = (PullableGridView) contextView.findViewById(R.id.gv_jingpin);
        gv_rongyuzuopin = (PullableGridView) contextView.findViewById(R.id.gv_rongyuzuopin);
        lv_jishou = (PullableListView) contextView.findViewById(R.id.lv_jishou);
        // Created here over the empty jishoulist so the main response callback can just notify it
        // after refilling the same list.
        jiShouAdapter = new JiShouAdapter(getActivity(),jishoulist);
        lv_jishou.setAdapter(jiShouAdapter);
        lv_lunwen = (PullableListView) contextView.findViewById(R.id.lv_lunwen);

        rl_tejiaeveryday = (RelativeLayout) contextView.findViewById(R.id.rl_tejiaeveryday);
        rl_jishou = (RelativeLayout) contextView.findViewById(R.id.rl_jishou);
        rl_zhiya = (RelativeLayout) contextView.findViewById(R.id.rl_zhiya);
        rl_jingpin = (RelativeLayout) contextView.findViewById(R.id.rl_jingpin);
        rl_zhengshu = (RelativeLayout) contextView.findViewById(R.id.rl_zhengshu);
        rl_lunwen = (RelativeLayout) contextView.findViewById(R.id.rl_lunwen);
        rl_contactus = (RelativeLayout) contextView.findViewById(R.id.rl_contactus);
        rl_meirilunwen = (RelativeLayout) contextView.findViewById(R.id.rl_meirilunwen);
        rl_jishouhuangou = (RelativeLayout) contextView.findViewById(R.id.rl_jishouhuangou);
        rl_rongyuzuopin = (RelativeLayout) contextView.findViewById(R.id.rl_rongyuzuopin);
        rl_loadmore = (RelativeLayout) contextView.findViewById(R.id.rl_loadmore);
        rl_honour= (RelativeLayout) contextView.findViewById(R.id.rl_honour);

        iv_tejia = (ImageView) contextView.findViewById(R.id.iv_tejia);
        iv_jingpin = (ImageView) contextView.findViewById(R.id.iv_jingpin);
        titleimage = (ImageView) contextView.findViewById(R.id.titleimage);
        titleimage.setFocusable(true);
        titleimage.setFocusableInTouchMode(true);
        // Gives the initial focus to titleimage instead of to one of the grids or lists further
        // down the page.
        titleimage.requestFocus();
        jishouimage = (ImageView) contextView.findViewById(R.id.jishouimage);

        // Uses getContext while getActivity is used elsewhere; both are the host at this point in
        // onCreateView.
        sweetAlertDialog=new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.theme_color));
        sweetAlertDialog.setTitleText(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it; it closes only in the postDatalist
        // callbacks.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

        pullRefreshLayout=(PullToRefreshLayout) contextView.findViewById(R.id.pulltorefresh);
        // Load-more is turned off and hidden; the empty onLoadMore below matches that.
        pullRefreshLayout.setAbleToLoadMore(false);
        pullRefreshLayout.hideMore();
        pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull reruns only postDatalist; the four header images are not requested again.
                postDatalist();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_lunwen:
                // Pages used here: 1 for rl_jingpin and iv_jingpin, 2 for rl_lunwen,
                // rl_meirilunwen and rl_loadmore, 3 for rl_jishouhuangou.
                HomeFragment.mViewPager.setCurrentItem(2,true);
                break;
            case R.id.rl_jishou:

                // A null or empty login id counts as logged out, so the user is sent to
                // LoginActivity instead of JiaoyizhongxinActivity.
                if(CuiZuanFangApp.getLoginUserId()==null||CuiZuanFangApp.getLoginUserId().equals(""))
                {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                else {
                    Intent intent2 = new Intent(getActivity(), JiaoyizhongxinActivity.class);
                    startActivity(intent2);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }


                break;
            // Tapping iv_tejia and tapping rl_tejiaeveryday both open the same
            // TeJiaEverydayActivity.
            case R.id.iv_tejia:
                Intent intent5 = new Intent(getActivity(), TeJiaEverydayActivity.class);
                startActivity(intent5);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.rl_tejiaeveryday:
                Intent intent = new Intent(getActivity(), TeJiaEverydayActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.rl_jingpin:
                HomeFragment.mViewPager.setCurrentItem(1,true);
                break;
            case R.id.rl_zhiya:
                // Starts MainActivity with the extra "addcart" set to "vip"; MainActivity decides
                // what that value selects.
                Intent intent04  =new Intent(getActivity(), MainActivity.class);
                intent04.putExtra("addcart","vip");
                startActivity(intent04);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.rl_zhengshu:
                Intent intent3 = new Intent(getActivity(), ZhengshuActivity.class);
                startActivity(intent3);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.rl_honour:
                Intent intent4 = new Intent(getActivity(), RongYuZuoPinActivity.class);
                startActivity(intent4);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.rl_contactus:
                // AboutUsActivity receives a title and a page address as extras, and this case
                // alone uses the pop enter and exit animations.
                Intent intent2 = new Intent(getContext(), AboutUsActivity.class);
                intent2.putExtra("title", "联系我们");
                intent2.putExtra("url", "http://www.jade-shop.example/backstage/jianjie.aspx");
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.pop_enteranimation, R.anim.pop_exitanimation);
                break;
            case R.id.iv_jingpin:
                // Same target page as rl_jingpin.
                HomeFragment.mViewPager.setCurrentItem(1,true);
                break;
            case R.id.rl_rongyuzuopin:
                Intent intent6 = new Intent(getActivity(), RongYuZuoPinActivity.class);
                startActivity(intent6);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.rl_jishouhuangou:
                // Only rl_jishouhuangou leads to page 3.
                HomeFragment.mViewPager.setCurrentItem(3,true);
                break;
            case R.id.rl_meirilunwen:
                HomeFragment.mViewPager.setCurrentItem(2, true);

                break;
            case R.id.rl_loadmore:
                // rl_loadmore, rl_lunwen and rl_meirilunwen all lead to page 2.
                HomeFragment.mViewPager.setCurrentItem(2, true);
                break;

            // Any registered view without a case here does nothing on tap.
            default:
                break;
        }
    }
}
