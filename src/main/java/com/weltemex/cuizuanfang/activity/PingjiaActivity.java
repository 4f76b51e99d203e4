/*
 * Collects one written comment per product of an order and submits them together as one
 * evaluation. onCreate reads the order id and the serialized product list from the Intent. It
 * turns each product into a PingjiaModel with empty content in the static list productmodel and
 * hands that list to PingjiaAdapter for the ListView. Tapping submit runs onClick, which checks
 * that every entry has content, joins the contents into comment and shows the progress dialog
 * before pingjiaorder posts an AssessOrder request. A success reply broadcasts Constant.ORDER_ALL
 * and closes the screen.
 */
package com.weltemex.cuizuanfang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.adapter.PingjiaAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.OrderProductModel;
import com.weltemex.cuizuanfang.model.PingjiaModel;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：PingjiaActivity
 * 类描述：订单评价
 */
public class PingjiaActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout ll_myinfo_back;			//返回按钮
	private LinearLayout ll_submit;					//提交按钮
	private List<OrderProductModel> model = new ArrayList<OrderProductModel>();
	private ListView listview;
	private SweetAlertDialog sweetAlertDialog;
	private PingjiaAdapter adapter;
	private static  List<PingjiaModel> productmodel = new ArrayList<PingjiaModel>();
	public static int item ;
	/**
	 * Static, so it is created lazily on the first submit and then shared by every instance of
	 * this activity.
	 */
	public static HttpUtils http = null;
	private StringEntity paras = null;
	private String comment ;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia);
		orderid = getIntent().getStringExtra("orderid");
		// The caller must supply the "productlist" extra; its size decides how many rows are
		// built.
		model = (List<OrderProductModel>) getIntent().getSerializableExtra("productlist");
		// productmodel is static and outlives a single instance, so it is cleared here; otherwise
		// products from a previously opened order would stay in it.
		productmodel.clear();
		for(int i=0;i<model.size();i++)
		{
			PingjiaModel m = new PingjiaModel();
			m.setProductid(model.get(i).getProductid());
			m.setImageurl(model.get(i).getImg());
			// Content starts empty, so submitting is refused until every row has been given text.
			m.setContent("");
			productmodel.add(m);
		}
		
		initView();
		registerListener();
		adapter = new PingjiaAdapter(this, productmodel);
		listview.setAdapter(adapter);
		
		sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.theme_color));
        sweetAlertDialog.setTitleText(getString(R.string.loading));
	}
	
	private void pingjiaorder() {
		JSONObject pledgeJson = new JSONObject();
		try {
			pledgeJson.put("RequestType", "AssessOrder");
			
			// The userid field and the token header both come from the logged-in user.
			pledgeJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			pledgeJson.put("orderid", orderid);
			pledgeJson.put("commentinfo", comment);
			String modifysex = Util.getPostData(pledgeJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST,
						Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							sweetAlertDialog.dismiss();
							Toast.makeText(getApplicationContext(),
								"网络异常",
								Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject result = new JSONObject(responseInfo.result);
								// A status of "1" means success; any other value shows the
								// server's resultmessage and leaves the screen open. Both branches
								// dismiss the progress dialog that onClick showed.
								if (result.getString("resultstutas") != null && result.getString("resultstutas").equals("1")) {
									sweetAlertDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											"评论成功",
											Toast.LENGTH_SHORT).show();
									
	            					// Notifies any receiver registered for Constant.ORDER_ALL that
	            					// the order was assessed, then leaves through onBackPressed.
	            					Intent intent = new Intent(Constant.ORDER_ALL);
	            					sendBroadcast(intent); 
	            					onBackPressed();
								}else {
									sweetAlertDialog.dismiss();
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

	private void initView(){
		ll_myinfo_back = (LinearLayout) findViewById(R.id.ll_myinfo_back);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		listview = (ListView) findViewById(R.id.listview);
	}
	
	private void registerListener(){
		ll_myinfo_back.setOnClickListener(this);
		ll_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_myinfo_back:
			onBackPressed();
			break;
		case R.id.ll_submit:
			for(int i=0 ;i<productmodel.size();i++)
			{
				// Stops at the first product without text, showing a toast and sending nothing.
				if(productmodel.get(i).getContent().equals("") || productmodel.get(i).getContent() == null)
				{
					Toast.makeText(getApplicationContext(),
							"请先对所有商品进行评论",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Joins the contents with newlines in list order, e.g. "good" and "fast delivery" give
			// "good\nfast delivery", which is sent as commentinfo.
			comment = productmodel.get(0).getContent();
			for (int i = 1; i < productmodel.size(); i++) {
				comment = comment + "\n" + productmodel.get(i).getContent();
			}
			// The dialog is shown before the request starts and is dismissed in both callbacks.
			sweetAlertDialog.show();
			pingjiaorder();
			break;

		default:
			break;
		}
	}

	/**
	 * Finishes with a slide-to-the-right animation; the success callback reuses this to leave the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
