/*
 * Shows a VIP screen with two tabs, one a scroll view and one a pull-to-refresh product list
 * loaded page by page from the server, plus two images that open either the apply screen or the
 * login screen. onCreateView inflates the layout and initView wires the views, and autoRefresh
 * starts the first load. Pull-down resets to page 1 and pull-up moves currentPage forward; both
 * then call postDatalist. Its async callback fills the list shared with VipAdapter, recomputes
 * TotalPage and finishes the gesture, and the isRefresh flag set by the gesture tells it whether
 * to replace or append rows.
 */
package com.weltemex.cuizuanfang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.weltemex.cuizuanfang.activity.ChengweiVIPActivity;
import com.weltemex.cuizuanfang.activity.LoginActivity;
import com.weltemex.cuizuanfang.adapter.VipAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.TeJiaModel;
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
 * Acts as a Fragment whose screen state lives in the fields below; the paging fields are changed
 * both by the gesture listeners and by the HTTP callbacks.
 */
public class VIPFragment extends Fragment implements View.OnClickListener {
    private View contextView;
    private ScrollView scroll;
    private TextView vipzhidu;
    private TextView vipzhuanqu;
    private RelativeLayout zqdiwen;
    private RelativeLayout zddiwen;
    private ImageView cehnwgeivip;
    private ImageView cehnwgeivip2;
    /**
     * Static, so one HttpUtils is shared by every instance; postDatalist creates it lazily on
     * first use.
     */
    public static HttpUtils http = null;
    private LinearLayout zhuanqulinear;
    private PullableListView lv_lunwen;
    /**
     * The adapter reads this same list object, so rows are changed here in place and then
     * adapter.notifyDataSetChanged is called.
     */
    private List<TeJiaModel> list = new ArrayList<TeJiaModel>();
    private VipAdapter adapter;
    //分页
    private int currentPage = 1;
    /**
     * Stays 1 until a response arrives, so before that onLoadMore never asks for a page beyond the
     * first.
     */
    private int TotalPage = 1;
    private int recordcount = 0;
    private StringEntity paras = null;
    private PullToRefreshLayout pullRefreshLayout;
    /**
     * Set by onRefresh or onLoadMore just before postDatalist; the response callback reads it to
     * decide between clearing or appending rows and between refreshFinish or loadmoreFinish.
     */
    private boolean isRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.viewpagevip, container, false);
        initView();
        registListenter();
        return contextView;
    }


    private void registListenter() {

    }

    private void initView() {
        zhuanqulinear = (LinearLayout) contextView.findViewById(R.id.zhuanqulinear);
        scroll = (ScrollView) contextView.findViewById(R.id.scroll);
        vipzhidu = (TextView) contextView.findViewById(R.id.vipzhidu);
        vipzhuanqu = (TextView) contextView.findViewById(R.id.vipzhuanqu);
        zqdiwen = (RelativeLayout) contextView.findViewById(R.id.zqdiwen);
        zddiwen = (RelativeLayout) contextView.findViewById(R.id.zddiwen);
        cehnwgeivip = (ImageView) contextView.findViewById(R.id.cehnwgeivip);
        cehnwgeivip2 = (ImageView) contextView.findViewById(R.id.cehnwgeivip2);
        lv_lunwen = (PullableListView) contextView.findViewById(R.id.lv_lunwen);
        adapter = new VipAdapter(getActivity(), list);
        lv_lunwen.setAdapter(adapter);

        pullRefreshLayout = (PullToRefreshLayout) contextView.findViewById(R.id.pulltorefresh);
        // Load-more is off until the first parsed response, which turns it on again at the
        // setAbleToLoadMore(true) call in onSuccess.
        pullRefreshLayout.setAbleToLoadMore(false);
        pullRefreshLayout.hideMore();
        pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                isRefresh = true;
                currentPage = 1;
                postDatalist();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                isRefresh = false;

                // When the last page is already shown, no request is sent; the gesture is finished
                // at once as SUCCEED so the footer does not keep spinning.
                if (currentPage < TotalPage) {
                    currentPage = currentPage + 1;
                    postDatalist();
                } else {
                    Toast.makeText(getActivity(), "已经到最后一页了~", Toast.LENGTH_SHORT).show();
                    pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        });
        // Fires onRefresh, so page 1 is requested as soon as the view is built.
        pullRefreshLayout.autoRefresh();

        // The two text tabs switch the same four views in opposite ways: the list area with its
        // indicator, or the scroll view with its indicator, and the chosen tab gets the highlight
        // colour while the other goes white.
        vipzhuanqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhuanqulinear.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.GONE);
                zqdiwen.setVisibility(View.VISIBLE);
                zddiwen.setVisibility(View.GONE);
                vipzhuanqu.setTextColor(Color.parseColor("#FFEC4D"));
                vipzhidu.setTextColor(Color.parseColor("#FFFFFF"));

            }
        });
        vipzhidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroll.setVisibility(View.VISIBLE);
                zhuanqulinear.setVisibility(View.GONE);
                zddiwen.setVisibility(View.VISIBLE);
                zqdiwen.setVisibility(View.GONE);
                vipzhidu.setTextColor(Color.parseColor("#FFEC4D"));
                vipzhuanqu.setTextColor(Color.parseColor("#FFFFFF"));

            }
        });

        //申请成为会员
        cehnwgeivip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CuiZuanFangApp.getLoginUserId() !=null &&!CuiZuanFangApp.getLoginUserId().equals("")){
                    Intent intent = new Intent(getContext(), ChengweiVIPActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }

            }
        });
        cehnwgeivip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CuiZuanFangApp.getLoginUserId() !=null &&!CuiZuanFangApp.getLoginUserId().equals("")){
                    Intent intent = new Intent(getContext(), ChengweiVIPActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    private void postDatalist() {

        /*
        * 请求单页数据
        */
        JSONObject productJson = new JSONObject();
        try {
            productJson.put("RequestType", "Products");
            productJson.put("currentpage", currentPage);
            productJson.put("protype", "99");
            // pagesize must match the 10 rows per page used below to derive TotalPage.
            productJson.put("pagesize", "10");

            String str = productJson.toString();
            // The body actually sent is whatever Util.getPostData builds from productJson.
            str = Util.getPostData(productJson);

            if (http == null) {
                http = new HttpUtils();
            }
            RequestParams params = new RequestParams();

            // Encoding the body as UTF-8 is what can throw the UnsupportedEncodingException caught
            // at the end.
            paras = new StringEntity(str, "utf-8");

            params.setBodyEntity(paras);

            http.send(HttpRequest.HttpMethod.POST, Constant.url, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // The reply can arrive after the fragment has been detached; isAdded stops the
                    // callback before getActivity or getResources are used on a fragment that is
                    // gone.
                    if (!isAdded()) return;
                    // A failed load-more asks for the same page next time.
                    if (isRefresh) {
                        // A failed refresh keeps the rows it already had.
                        pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        currentPage--;
                        pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    if (!isAdded()) return;
                    try {
                        JSONObject json1 = new JSONObject(arg0.result);
                        // Only a status of "1" counts as success; any other status leaves the rows
                        // unchanged, and a load-more then steps currentPage back.
                        if (json1.getString("resultstutas") != null && json1.getString("resultstutas").equals("1")) {
                            recordcount = json1.getInt("recordcount");

                            // 每页10条，向上取整
                            if (recordcount > 10) {
                                // For example, recordcount 23 gives (23 + 9) / 10 = 3 pages, and
                                // recordcount 10 or less, including 0, gives 1.
                                TotalPage = (recordcount + 9) / 10;
                            } else
                                TotalPage = 1;

                            JSONObject json = json1.getJSONObject("result");
                            // A refresh replaces all rows, while a load-more appends the new page
                            // after the rows already shown.
                            if (isRefresh) {
                                list.clear();
                            }

                            JSONArray jar = json.getJSONArray("products");
                            if (jar.length() > 0) {
                                for (int i = 0; i < jar.length(); i++) {

                                    TeJiaModel tejiaModel = new TeJiaModel();
                                    // Each product maps id to id, name to describe, imgurl to img
                                    // and price to price; a missing key throws JSONException and
                                    // lands in the catch below.
                                    tejiaModel.setId(jar.getJSONObject(i).getString("id"));
                                    tejiaModel.setDescribe(jar.getJSONObject(i).getString("name"));
                                    tejiaModel.setImg(jar.getJSONObject(i).getString("imgurl"));
                                    tejiaModel.setPrice(jar.getJSONObject(i).getString("price"));
                                    list.add(tejiaModel);
                                }
                            } else if (isRefresh) {
                                list.clear();
                            }
                            adapter.notifyDataSetChanged();
                        } else if (!isRefresh) {
                            currentPage--;
                        }

                        // This runs after any parsed reply, even one whose status is not "1".
                        pullRefreshLayout.setAbleToLoadMore(true);

                        // With 23 records and currentPage 1, TotalPage is 3, so the "more" footer
                        // is shown; once currentPage reaches 3 it is hidden.
                        if (currentPage < TotalPage) {
                            pullRefreshLayout.showMore();
                        } else {
                            pullRefreshLayout.hideMore();
                        }

                        if(isRefresh){
                            pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                        }else{
                            pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    } catch (JSONException e) {
                        // A parse failure still finishes the gesture as SUCCEED, so the spinner
                        // stops instead of hanging. A load-more keeps its rows and asks for the
                        // same page next time.
                        Toast.makeText(getActivity(), getResources().getString(R.string.data_exception),
                                Toast.LENGTH_SHORT).show();

                        // The footer is hidden because the page count can no longer be trusted
                        // after a bad reply.
                        pullRefreshLayout.hideMore();
                        if (isRefresh) {
                            list.clear();
                        }
                        adapter.notifyDataSetChanged();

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
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

    }
}
