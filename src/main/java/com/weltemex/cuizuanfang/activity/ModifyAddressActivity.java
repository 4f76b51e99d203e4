/*
 * Edit form for one receiving address, pre-filled from the extras ManageAddressActivity puts in
 * its intent. Province and city names are read from the bundled province_data.xml before the views
 * are built, because initView hands those lists to the two-level picker. Saving checks the fields
 * in order, then POSTs a ModifyAddress request with the edited values and the address's existing
 * default flag. The screen closes once the server answers with status "1".
 */
package com.weltemex.cuizuanfang.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.CityModel;
import com.weltemex.cuizuanfang.model.ProvinceModel;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.utils.XmlParserHandler;
import com.weltemex.cuizuanfang.view.pickview.OptionsPickerView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAddressActivity extends BaseActivity implements
		View.OnClickListener, OptionsPickerView.OnOptionsSelectListener {
	/**
	 * Static and separate from ManageAddressActivity's client; created on the first save.
	 */
	public static HttpUtils http = null;
	private RelativeLayout rl_addressmodify_back;
	private RelativeLayout rl_provincecity;
	private RelativeLayout rl_save;
	private EditText edtname;
	private EditText edtphone;
	private EditText edtaddress;
	private TextView chooseaddress;
	/**
	 * mCityList.get(i) holds the city names of the province at mProvinceList.get(i), so one picker
	 * index selects from both lists.
	 */
	private ArrayList<String> mProvinceList = new ArrayList<String>();
	private ArrayList<ArrayList<String>> mCityList = new ArrayList<ArrayList<String>>();
	private OptionsPickerView<String> optionsPickerView;
	InputMethodManager imm;
	private String mProvince;
	private String mCity;
	private String province;
	private String city;
	private StringEntity paras = null;
	private String receiver;
	private String addressid;
	private String tel;
	private String provincecity;
	private String address;
	private boolean isdefault;
	/**
	 * Passed to the request unchanged; this screen has no control that alters it.
	 */
	private int flag = 0;
	private TextView baocun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyaddress);
		// Must run before initView, which gives these lists to the picker.
		initProvinceDatas();
		receiver = getIntent().getStringExtra("receiver");
		addressid = getIntent().getStringExtra("addressid");
		tel = getIntent().getStringExtra("tel");
		provincecity = getIntent().getStringExtra("provincecity");
		address = getIntent().getStringExtra("address");
		// A missing extra counts as default and gives flag 1.
		isdefault = getIntent().getBooleanExtra("isdefault", true);
		if (isdefault) {
			flag = 1;
		} else {
			flag = 0;
		}
		initView();
		rl_addressmodify_back.setOnClickListener(this);
		rl_provincecity.setOnClickListener(this);
		rl_save.setOnClickListener(this);
		optionsPickerView.setOnoptionsSelectListener(this);
	}

	/**
	 * Builds the request from what the views show now, so typed edits and picker choices are what
	 * get sent; addressid is the only field taken unchanged from the intent. A network failure
	 * shows a toast, while a non-"1" status leaves the screen open with no message.
	 */
	private void modifyAddress() {
		try {
			JSONObject modifyAddressJson = new JSONObject();
			modifyAddressJson.put("RequestType", "ModifyAddress");
			modifyAddressJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			modifyAddressJson.put("addressid", addressid);
			modifyAddressJson.put("receiver", edtname.getText().toString());
			modifyAddressJson.put("tel", edtphone.getText().toString());
			modifyAddressJson.put("district", chooseaddress.getText()
					.toString());
			modifyAddressJson.put("address", edtaddress.getText().toString());
			modifyAddressJson.put("isdefault", flag);
			modifyAddressJson.toString();
			String postData = Util.getPostData(modifyAddressJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(postData, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject json = new JSONObject(arg0.result);
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas")
												.equals("1")) {
									Toast.makeText(getApplicationContext(),
											"修改成功", Toast.LENGTH_SHORT).show();
									// Closing returns to ManageAddressActivity, whose onStart
									// reloads the list with the change.
									onBackPressed();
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

	private void initView() {
		rl_addressmodify_back = (RelativeLayout) findViewById(R.id.rl_addressmodify_back);
		rl_provincecity = (RelativeLayout) findViewById(R.id.rl_provincecity);
		rl_save = (RelativeLayout) findViewById(R.id.rl_save);
		edtname = (EditText) findViewById(R.id.edtname);
		edtphone = (EditText) findViewById(R.id.edtphone);
		edtaddress = (EditText) findViewById(R.id.edtaddress);
		chooseaddress = (TextView) findViewById(R.id.chooseaddress);
		edtname.setText(receiver);
		edtphone.setText(tel);
		edtaddress.setText(address);
		chooseaddress.setText(provincecity);
		chooseaddress.setTextColor(getResources().getColor(R.color.blacklight));
		optionsPickerView = new OptionsPickerView<String>(this);
		optionsPickerView.setPicker(mProvinceList, mCityList, true);
		optionsPickerView.setCyclic(false);
		optionsPickerView.setCancelable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_addressmodify_back:
			onBackPressed();
			break;
		case R.id.rl_provincecity:
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			optionsPickerView.show();
			break;
		case R.id.rl_save:
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The checks stop at the first failure and show its message, in this order: name, then
			// phone, which must be exactly 11 characters, then province and city, then the detail
			// address.
			if (edtname.getText().toString() != null
					&& !edtname.getText().toString().equals("")) {
				if (edtphone.getText().toString() != null
						&& !edtphone.getText().toString().equals("")&&edtphone.getText().toString().length()==11) {
					if (chooseaddress.getText().toString() != null
							&& !chooseaddress.getText().toString().equals("")) {
						if (edtaddress.getText().toString() != null
								&& !edtaddress.getText().toString().equals("")) {
							modifyAddress();
						} else {
							Toast.makeText(getApplicationContext(), "请填写详细地址",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "请选择省市", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请正确填写手机号", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请填写姓名", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses the asset with SAX through XmlParserHandler and fills the two parallel lists. Any
	 * Throwable is only printed, so the lists keep whatever was filled up to that point, possibly
	 * nothing, and the picker then offers fewer options or none.
	 */
	private void initProvinceDatas() {
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvinceModel> provinceList = handler.getDataList();
			// 填充省份名称列表及各省对应的城市名称列表
			for (int i = 0; i < provinceList.size(); i++) {
				mProvinceList.add(provinceList.get(i).getName());
			}
			for (int i = 0; i < provinceList.size(); i++) {
				ArrayList<CityModel> cityList = provinceList.get(i)
						.getCityList();
				ArrayList<String> mList = new ArrayList<String>();
				for (int j = 0; j < cityList.size(); j++) {
					mList.add(cityList.get(j).getName());
				}
				mCityList.add(mList);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onOptionsSelect(int options1, int option2, int options3) {
		mProvince = mProvinceList.get(options1);
		mCity = mCityList.get(options1).get(option2);
		if (!mProvince.equals(mCity)) {
			province = mProvince;
			city = mCity;
			chooseaddress.setText(mProvince + mCity);
		} else {
			// In this branch province keeps whatever value it had before.
			city = mCity;
			chooseaddress.setText(mCity);
		}
	}
}
