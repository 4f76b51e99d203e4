/*
 * Form screen that collects a receiver's name, region, street address and phone number, and posts
 * them to the server as a new shipping address. On creation it parses a bundled province/city XML
 * asset into two parallel lists, which feed a two-level picker. The picker's selection fills the
 * region text view. Saving checks the four fields in order and shows a toast for the first one
 * that fails. Only when all pass does it send a JSON request carrying the logged-in user's id,
 * with the user's token in a header. A success status closes the screen; any other status shows
 * the server's message.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class AddReceiveAddressActivity extends BaseActivity implements
		View.OnClickListener, OptionsPickerView.OnOptionsSelectListener {
	private RelativeLayout rl_add_back;
	private RelativeLayout rl_addressadd;
	/**
	 * Two-level picker whose first column is mProvinceList and second is mCityList.
	 * mCityList.get(i) holds the city names of the province at index i, and onOptionsSelect relies
	 * on that pairing.
	 */
	private OptionsPickerView<String> optionsPickerView;
	// 省
	private ArrayList<String> mProvinceList = new ArrayList<String>();
	// 市
	private ArrayList<ArrayList<String>> mCityList = new ArrayList<ArrayList<String>>();
	private TextView tv_procincecity;
	private LinearLayout ll_addreceive;
	private EditText et_name;
	private EditText et_address;
	private EditText et_tel;
	private Button bt_save;
	private String mProvince;
	private String mCity;
	/**
	 * Static, so one HttpUtils is shared by every instance of this screen; it is created on the
	 * first save.
	 */
	public static HttpUtils http = null;
	private StringEntity paras = null;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addreceiveaddress);
		// Must run before initView, which hands the filled province and city lists to the picker.
		// registListenter must come after initView, because it needs the views and the picker that
		// initView creates.
		initProvinceDatas();
		initView();
		registListenter();
	}

	/**
	 * 添加收货地址
	 */
	private void manageAddress() {
		try {
			JSONObject addAddressJson = new JSONObject();
			addAddressJson.put("RequestType", "AddNewAddress");
			addAddressJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			addAddressJson.put("receiver", et_name.getText().toString());
			addAddressJson.put("tel", et_tel.getText().toString());
			addAddressJson.put("district", tv_procincecity.getText().toString());
			addAddressJson.put("address", et_address.getText().toString());
			addAddressJson.toString();
			// The JSON object is turned into the POST body by Util.getPostData and sent as a UTF-8
			// string entity.
			String modifysex = Util.getPostData(addAddressJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(modifysex, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);

								// A status of "1" is treated as success. getString throws
								// JSONException when the key is missing, and the catch below only
								// prints it, so the user sees nothing in that case.
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas")
												.equals("1")) {
									Toast.makeText(getApplicationContext(),
											"添加成功", Toast.LENGTH_SHORT).show();
									// Closes the form with the same slide-out animation as the
									// back button.
									onBackPressed();
								} else {
									Toast.makeText(getApplicationContext(),
											json.getString("resultmessage"), Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			// Failures while building the request are only printed, so no request is sent and no
			// toast appears.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置监听
	 */
	private void registListenter() {
		bt_save.setOnClickListener(this);
		rl_add_back.setOnClickListener(this);
		rl_addressadd.setOnClickListener(this);
		ll_addreceive.setOnClickListener(this);
		optionsPickerView.setOnoptionsSelectListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		rl_add_back = (RelativeLayout) findViewById(R.id.rl_add_back);
		rl_addressadd = (RelativeLayout) findViewById(R.id.rl_addressadd);
		tv_procincecity = (TextView) findViewById(R.id.tv_procincecity);
		ll_addreceive = (LinearLayout) findViewById(R.id.ll_addreceive);
		et_name = (EditText) findViewById(R.id.et_name);
		et_address = (EditText) findViewById(R.id.et_address);
		et_tel = (EditText) findViewById(R.id.et_tel);
		bt_save = (Button) findViewById(R.id.bt_save);
		// 设置Picker
		optionsPickerView = new OptionsPickerView<String>(this);
		optionsPickerView.setPicker(mProvinceList, mCityList, true);
		optionsPickerView.setCyclic(false);
		optionsPickerView.setCancelable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_back:// 返回
			onBackPressed();
			break;
		case R.id.rl_addressadd:// 收货地址
			// The soft keyboard is hidden before the picker is shown, so the picker is not covered
			// by it.
			imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			optionsPickerView.show();
			break;
		case R.id.ll_addreceive:
			imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.bt_save:
			// Checks run in order (name, region, address, phone), and only the first empty or
			// invalid field gets a toast. The phone is checked by length alone: "1380013800" (10
			// characters) is rejected, and any 11 characters pass.
			if (et_name.getText().toString() != null
					&& !et_name.getText().toString().equals("")) {
				if (tv_procincecity.getText().toString() != null
						&& !tv_procincecity.getText().toString().equals("")) {
					if (et_address.getText().toString() != null
							&& !et_address.getText().toString().equals("")) {
						if (et_tel.getText().toString() != null
								&& !et_tel.getText().toString().equals("")
								&& et_tel.getText().toString().length() == 11) {
							manageAddress();
						} else {
							Toast.makeText(getApplicationContext(), "请输入正确手机号",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "请填写详细地址", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请选择所在地区", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请填写收货人姓名", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 解析省市的XML数据
	 */

	private void initProvinceDatas() {
		List<ProvinceModel> mProvinceDatas;
		// 解析省份、城市数据
		AssetManager assetManager = this.getAssets();
		InputStream input;
		try {
			// Any failure here is caught as Throwable and only printed, leaving the lists as far
			// as they were filled, which may be empty.
			input = assetManager.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			mProvinceDatas = handler.getDataList();
			for (int i = 0; i < mProvinceDatas.size(); i++) {
				// 遍历所有省的数据
				mProvinceList.add(mProvinceDatas.get(i).getName());
			}
			// Builds mCityList in the same province order as mProvinceList, so both lists share
			// one index.
			for (int i = 0; i < mProvinceDatas.size(); i++) {// 遍历所有省的数据
				ArrayList<CityModel> mCityDatas = mProvinceDatas.get(i)
						.getCityList();
				ArrayList<String> mCityNames = new ArrayList<String>();
				for (int j = 0; j < mCityDatas.size(); j++) {
					// 遍历该省份的所有城市
					mCityNames.add(mCityDatas.get(j).getName());
				}
				mCityList.add(mCityNames);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes with a slide toward the right, the reverse of the slide-in used when opening
		// screens.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onOptionsSelect(int option1, int option2, int option3) {
		// option3 is ignored because the picker has only two levels. Names are joined with no
		// separator: province "P" and city "C" show "PC". When the city name equals the province
		// name, it is shown only once.
		mProvince = mProvinceList.get(option1);
		mCity = mCityList.get(option1).get(option2);
		if (!mProvince.equals(mCity)) {
			tv_procincecity.setText(mProvince + mCity);
		} else {
			tv_procincecity.setText(mCity);
		}
	}

}
