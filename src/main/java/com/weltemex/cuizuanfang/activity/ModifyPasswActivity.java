/*
 * Changes the logged-in user's password. The confirm button is enabled once the old, new and
 * repeat fields all have text. onClick then requires the new and repeat entries to match and be at
 * least 6 characters. It builds a Modifypassword JSON holding MD5 digests of the old and repeated
 * passwords, and postDatalist AES-encrypts it and POSTs it to Constant.url with the token header.
 * Status "1" sends the user to LoginActivity and closes this screen; any other status shows the
 * wrong-old-password toast.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Intent;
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
import com.weltemex.cuizuanfang.utils.MD5;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Static and shared across instances of this activity; created lazily on the first send.
	 */
	public static HttpUtils http = null;
    private String content;
    /**
     * onClick fills this immediately before calling postDatalist, which encrypts whatever it
     * holds, so the two must run in that order.
     */
    private String modifypassw;//原始json数据
	private RelativeLayout rl_modifypass_back;
	private EditText et_oldpass,et_newpass,et_againpass;
	private Button bt_suremodify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		// initView must come first, because registListenter attaches listeners to the views that
		// initView looks up.
		initView();
		registListenter();
	}

	private void registListenter() {
		rl_modifypass_back.setOnClickListener(this);
		bt_suremodify.setOnClickListener(this);
		et_oldpass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each of the three watchers checks its own text plus the other two fields, so
				// whichever field is filled last is the one that enables the button. None of the
				// watchers ever disables it.
				if (s.length()>0&&et_newpass.getText().toString().length()>0&&et_againpass.getText().toString().length()>0) {
					bt_suremodify.setEnabled(true);
				}
				
			}
		});
		et_newpass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0&&et_oldpass.getText().toString().length()>0&&et_againpass.getText().toString().length()>0) {
					bt_suremodify.setEnabled(true);
				}
				
			}
		});
		et_againpass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0&&et_oldpass.getText().toString().length()>0&&et_newpass.getText().toString().length()>0) {
					bt_suremodify.setEnabled(true);
				}
				
			}
		});
	}

	private void initView() {
		rl_modifypass_back = (RelativeLayout) findViewById(R.id.rl_modifypass_back);
		et_oldpass = (EditText) findViewById(R.id.et_oldpass);
		et_newpass = (EditText) findViewById(R.id.et_newpass);
		et_againpass = (EditText) findViewById(R.id.et_againpass);
		bt_suremodify = (Button) findViewById(R.id.bt_suremodify);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_modifypass_back:
			onBackPressed();
			break;
		case R.id.bt_suremodify:
       // The match check comes before the length check. Example: "abc" and "abc" match, then fail
       // the length test and get the at-least-6 toast; "abcdef" against "abcdeg" gets the mismatch
       // toast.
       if (!et_newpass.getText().toString().equals(et_againpass.getText().toString())) {
			Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
		}else {
			if (et_newpass.getText().toString().length()<6) {
				Toast.makeText(this, "密码至少6位字符", Toast.LENGTH_SHORT).show();
			}else {
				// The repeat field's digest is used for newpassword; the match check above has
				// already made it equal to the new field.
				modifypassw = String.format("{\"RequestType\":\"%s\",\"userid\":\"%s\",\"oldpassword\":\"%s\"," +
						"\"newpassword\":\"%s\"}","Modifypassword",
						CuiZuanFangApp.getLoginUser().getId(),MD5.MD5(et_oldpass.getText().toString()),MD5.MD5(et_againpass.getText().toString()));
				postDatalist();
			}
		}
			break;

		default:
			break;
		}
	}
	private void postDatalist() {
		if (http == null) {
			http = new HttpUtils();
		}
		RequestParams params = new RequestParams(); 
		params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
		// The AES output, not the plain JSON, becomes the UTF-8 request body.
		content = AES.encrypt(modifypassw);
		try {
			StringEntity paras = new StringEntity(content, "utf-8");
			params.setBodyEntity(paras);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The callback runs asynchronously; the activity stays usable until a response or failure
		// arrives.
		http.send(HttpRequest.HttpMethod.POST, Constant.url,params, new RequestCallBack<String>(){
		@Override
		public void onFailure(HttpException error, String  msg) {
			Toast.makeText(getApplicationContext(),"网络异常", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
		JSONObject result = new JSONObject(responseInfo.result);
			// A missing resultstutas key throws JSONException, which is caught below without any
			// toast.
			if(result.getString("resultstutas")!=null&&result.getString("resultstutas").equals("1")){
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				// After a successful change the user must sign in again: LoginActivity opens with
				// a forward slide and this activity finishes.
				Intent intent = new Intent(ModifyPasswActivity.this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				finish();
			}else {
				// Every status other than "1" is reported as an incorrect old password.
				Toast.makeText(getApplicationContext(), "原密码不正确", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		});
	}
	@Override
	public void onBackPressed() {
		// Finishes directly and pairs the exit with the reverse slide used by the other screens.
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
