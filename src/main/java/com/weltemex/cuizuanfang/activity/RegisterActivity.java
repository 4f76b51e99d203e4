/*
 * Registers a new account by phone number in two server round trips: the verification-code button
 * posts a code request, then the register button posts the username, a hashed password and the
 * code. onClick builds a JSON string into verificationcode or regist and sets choose to 0 or 1.
 * postDatalist then reads choose to pick which string goes through AES.encrypt, and posts the
 * result to Constant.url. A successful code request starts the 60-second TimeCount that locks the
 * code button. A successful registration hands the phone number and plain password back to the
 * caller as the activity result and closes the screen.
 */
package com.weltemex.cuizuanfang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.weltemex.cuizuanfang.utils.AES;
import com.weltemex.cuizuanfang.utils.MD5;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册类
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	// 短信验证码
	private String verificationcode;
	// 注册
	private String regist;
	/**
	 * Encrypted request body; postDatalist fills it from verificationcode or regist just before
	 * each send.
	 */
	private String content;
	private Button bt_code, bt_regist;
	// xml
	private RelativeLayout rl_regist_back;
	private CheckBox cb_agree;
	private EditText et_phone, et_code, et_settingpassw, et_surepassw;
	/**
	 * Shared by every instance of this class and created lazily on the first send, so later
	 * requests reuse one HttpUtils.
	 */
	public static HttpUtils http = null;
	// 计时类
	private TimeCount time;
	/**
	 * Selects the pending request, 0 for the verification code and 1 for registration; onClick
	 * sets it before postDatalist reads it.
	 */
	private int choose =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// 初始化
		initView();
		// 注冊監聽
		registListenter();
		// 计时类
		time = new TimeCount(60000, 1000);

	}

	/**
	 * 注冊監聽
	 */
	private void registListenter() {
		// 验证码
		bt_code.setOnClickListener(this);
		// 注册
		bt_regist.setOnClickListener(this);
		// 返回
		rl_regist_back.setOnClickListener(this);
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty phone number enables the code button; the 11-character length
				// check happens later in onClick.
				if (s.length() > 0) {
					bt_code.setEnabled(true);

				}
				// The register button is enabled only when all four fields hold text. These
				// watchers only ever enable it, so once enabled it stays enabled and onClick's
				// checks decide.
				if (s.length() > 0
						&& et_settingpassw.getText().length() > 0
						&& et_surepassw.getText().length() > 0
						&& et_code.getText().length() > 0) {
					bt_regist.setEnabled(true);
				}

			}
		});
		// The code watcher and both password watchers repeat the same four-field test, so
		// whichever field is filled last enables registration.
		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0
						&& et_settingpassw.getText().length() > 0
						&& et_surepassw.getText().length() > 0
						&& et_phone.getText().length() > 0) {
					bt_regist.setEnabled(true);
				}

			}
		});
		et_settingpassw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0
						&& et_code.getText().length() > 0
						&& et_surepassw.getText().length() > 0
						&& et_phone.getText().length() > 0) {
					bt_regist.setEnabled(true);
				}

			}
		});
		et_surepassw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0
						&& et_code.getText().length() > 0
						&& et_settingpassw.getText().length() > 0
						&& et_phone.getText().length() > 0) {
					bt_regist.setEnabled(true);
				}

			}
		});
	}

	/**
	 * 初始化
	 */
	private void initView() {
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_settingpassw = (EditText) findViewById(R.id.et_settingpassw);
		et_surepassw = (EditText) findViewById(R.id.et_surepassw);
		bt_code = (Button) findViewById(R.id.bt_code);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		rl_regist_back = (RelativeLayout) findViewById(R.id.rl_regist_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 短信验证码
		case R.id.bt_code:
			// Rejects an empty number first, then any number whose length is not exactly 11
			// characters; for example, a 10-digit entry shows the second toast and sends nothing.
			if (et_phone.getText().toString() == null
					|| et_phone.getText().toString().equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (et_phone.getText().toString().length() != 11) {
				Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
			} else {
				choose = 0;
				// Builds the code-request JSON by string formatting, with the phone text inserted
				// as typed and type fixed at "0".
				verificationcode = String.format(
						"{\"RequestType\":\"%s\"" + ",\"tel\":\"%s\""
								+ ",\"type\":\"%s\"}", "Verificationcode", et_phone
								.getText().toString(), "0");
				postDatalist();
			}
			break;
		// 返回
		case R.id.rl_regist_back:
			onBackPressed();
			break;
		//注册
		case R.id.bt_regist:
			// Set before the checks below; a later code request resets it to 0.
			choose = 1;
			// Checks run in order: terms checkbox, matching passwords, then a length of at least
			// 6. The first failure shows its message and nothing is sent; for example, "abc" typed
			// twice with the box ticked passes the match check but fails on length.
			if (!cb_agree.isChecked()) {
				Dialog dialog = new Dialog(this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setTitle("请同意并接受注册服务条款");
				dialog.show();
			} else if (!et_settingpassw.getText().toString().equals(et_surepassw.getText().toString())) {
				Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				
			} else if (et_settingpassw.getText().toString().length() < 6) {
				Toast.makeText(this, "密码至少6位字符", Toast.LENGTH_SHORT).show();
			} else {
				// The password is sent only as MD5.MD5 of the confirmation field, which equals the
				// first field here because the match check passed.
				regist = String.format(
						"{\"RequestType\":\"%s\"" + ",\"username\":\"%s\""
								+ ",\"password\":\"%s\"" + ",\"code\":\"%s\"}",
						"Register", et_phone.getText().toString(), MD5
								.MD5(et_surepassw.getText().toString()), et_code
								.getText().toString());
				postDatalist();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 数据
	 */
	private void postDatalist() {
		//创建网络请求啊
		if (http == null) {
			http = new HttpUtils();
		}
		//创建请求参数
		RequestParams params = new RequestParams();
		//判断请求类型，加密请求
		if (choose==0) {
			// The whole JSON string is passed to AES.encrypt, and the result becomes the UTF-8
			// request body.
			content = AES.encrypt(verificationcode);
		}else if (choose == 1) {
			content = AES.encrypt(regist);
		}
		
		StringEntity paras = null;
		try {
			// If the UTF-8 entity cannot be built, the exception is only logged and the request is
			// still sent without a body.
			paras = new StringEntity(content, "utf-8");
			params.setBodyEntity(paras);
			
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// POST提交
		final int sent = choose;
		http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "失败",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							
							// A resultstutas of "1" means success, and any other value shows the
							// server's resultmessage. A reply that is not JSON or lacks these keys
							// ends in the JSONException handler, which only logs.
							if (json.getString("resultstutas") != null&& json.getString("resultstutas").equals("1")) {
								
								// On successful registration, the phone number and the typed,
								// unhashed password go back through setResult before the screen
								// closes via onBackPressed.
								if (sent == 1) {
									Intent intent = new Intent();
									intent.putExtra("username", et_phone.getText().toString());
									intent.putExtra("password", et_settingpassw.getText().toString());
									setResult(RESULT_OK, intent);
									onBackPressed();
								}else {
									// On a successful code request, the countdown starts, which
									// disables bt_code.
									time.start();
								}
							}else {
								Toast.makeText(getApplicationContext(),  json.getString("resultmessage"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	@Override
	public void onBackPressed() {
		// Closes with a left-to-right slide; both the back area and the registration success path
		// come through here.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
	
	
	/**
	 * 倒计时
	 * 
	 */ 
	class TimeCount extends CountDownTimer { 
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the minute runs out, the button is re-enabled with the retry label.
			bt_code.setEnabled(true);
			bt_code.setText("重新验证");
			bt_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick disables the button and shows the whole seconds left; for example, 45300
			// ms left shows "45秒".
			bt_code.setClickable(false);
			bt_code.setEnabled(false);
			bt_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
