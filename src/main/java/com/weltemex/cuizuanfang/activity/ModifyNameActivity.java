/*
 * Lets the logged-in user change their display name. The watcher enables the button while the
 * field has text. Tapping it builds a ModifyMyInfo JSON request, encrypts it with AES.encrypt and
 * POSTs it to Constant.url with the session token as a header. When the response has resultstutas
 * "1", the new name is stored on the login user held by CuiZuanFangApp and the screen closes with
 * a slide-back animation. A network failure only shows a toast.
 */
package com.weltemex.cuizuanfang.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.weltemex.cuizuanfang.utils.AES;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNameActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Static, so one HttpUtils is shared by every instance of this activity; postDatalist creates
	 * it on the first send.
	 */
	public static HttpUtils http = null;
    private String content;
	private RelativeLayout rl_name_back;
	private Button bt_modify;
	private EditText et_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyname);
		rl_name_back = (RelativeLayout) findViewById(R.id.rl_name_back);
		bt_modify = (Button) findViewById(R.id.bt_modify);
		et_name = (EditText) findViewById(R.id.et_name);
		rl_name_back.setOnClickListener(this);
		bt_modify.setOnClickListener(this);
		et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after each edit, so clearing the field disables the button again and typing
				// re-enables it.
				if (s.length()>0) {
					bt_modify.setEnabled(true);
				} else {
					bt_modify.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_name_back:
			onBackPressed();
			break;
		case R.id.bt_modify:
			postDatalist();
			break;
		default:
			break;
		}
	}
	private void postDatalist() {
		// escape the entered name so it stays a single JSON string value
		String name = JSONObject.quote(et_name.getText().toString());
		// Example: the input ab"c is quoted to "ab\"c"; the substring drops the outer quotes,
		// leaving ab\"c, and the template's own quotes wrap it. Avatar and gender are sent as
		// empty strings.
		String myinfo = String.format("{\"RequestType\":\"%s\",\"token\":\"%s\","+"\"userid\":\"%s\",\"name\":\"%s\",\"avatar\":\"%s\",\"gender\":\"%s\"}",
				"ModifyMyInfo",CuiZuanFangApp.getLoginUser().getToken(),CuiZuanFangApp.getLoginUser().getId(),name.substring(1, name.length() - 1),"","");
		if (http == null) {
			http = new HttpUtils();
		}
		RequestParams params = new RequestParams(); 	
		params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
		// The encrypted text, not the JSON, becomes the UTF-8 body.
		content = AES.encrypt(myinfo);
		try {
			StringEntity paras = new StringEntity(content, "utf-8");
			params.setBodyEntity(paras);
		} catch (UnsupportedEncodingException e1) {
			// If the entity cannot be built, no body is set and the send below still runs.
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, Constant.url,params, new RequestCallBack<String>(){
		@Override
		public void onFailure(HttpException error, String  msg) {
			Toast.makeText(ModifyNameActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
		JSONObject result = new JSONObject(responseInfo.result);
			// getString throws JSONException when the key is absent, which the catch below
			// absorbs. A missing key, or any status other than "1", leaves the screen open with no
			// message.
			if(result.getString("resultstutas")!=null&&result.getString("resultstutas").equals("1")){
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				// The field is read again when the response arrives, so the stored name is
				// whatever the field holds at that moment.
				CuiZuanFangApp.getLoginUser().setName(et_name.getText().toString());
				onBackPressed();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		});
	}
	@Override
	public void onBackPressed() {
		// Finishes directly and pairs the exit with a left-to-right slide. Both the back control
		// and a successful save use this path.
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
