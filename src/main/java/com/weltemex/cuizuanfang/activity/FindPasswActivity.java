/*
 * Drives a password-reset screen: the user enters a phone number, requests a verification code,
 * then submits that code with a new password. Both requests go through postDatalist, which picks
 * the JSON string to send by the choose field, passes it through the AES helper and posts it to
 * Constant.url. The click handler sets choose and builds the matching string right before each
 * post, so the two must always be set together. A confirmed code request starts a one-minute
 * TimeCount that locks the code button, and a confirmed reset closes the screen.
 */
package com.weltemex.cuizuanfang.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.weltemex.cuizuanfang.utils.AES;
import com.weltemex.cuizuanfang.utils.MD5;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phonenum, et_code, et_newpassw, et_surepassw;
	private Button bt_code, bt_modify;
	/**
	 * Created once in onCreate and restarted after each confirmed code request.
	 */
	private TimeCount time;
	/**
	 * JSON bodies for the two requests, rebuilt on every click; postDatalist reads whichever one
	 * choose selects.
	 */
	private String verificationcode, findpassw;
	private RelativeLayout rl_find_back;
	/**
	 * Selects the request postDatalist sends: 0 for the verification code, 1 for the password
	 * reset.
	 */
	private int choose = 0;
	/**
	 * Static, so one HttpUtils instance is shared by every instance of this activity; it is
	 * created lazily on the first post.
	 */
	public static HttpUtils http = null;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassw);
		initView();
		registListenter();
		// 60000 ms in total with a 1000 ms tick gives a one-minute lock on the code button.
		time = new TimeCount(60000, 1000);
	}

	private void registListenter() {
		bt_code.setOnClickListener(this);
		bt_modify.setOnClickListener(this);
		rl_find_back.setOnClickListener(this);
		et_phonenum.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Enables the code button once the phone field has any text, and the submit button
			// once all four fields are non-empty; the other three watchers repeat the four-field
			// check from their own field.
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					bt_code.setEnabled(true);
				}
				if (s.length() > 0 && et_code.getText().length() > 0
						&& et_newpassw.getText().length() > 0
						&& et_surepassw.getText().length() > 0) {
					bt_modify.setEnabled(true);
				}

			}
		});

		et_code.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && et_phonenum.getText().length() > 0
						&& et_newpassw.getText().length() > 0
						&& et_surepassw.getText().length() > 0) {
					bt_modify.setEnabled(true);
				}

			}
		});

		et_newpassw.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && et_phonenum.getText().length() > 0
						&& et_code.getText().length() > 0
						&& et_surepassw.getText().length() > 0) {
					bt_modify.setEnabled(true);
				}

			}
		});

		et_surepassw.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && et_phonenum.getText().length() > 0
						&& et_code.getText().length() > 0
						&& et_newpassw.getText().length() > 0) {
					bt_modify.setEnabled(true);
				}

			}
		});

	}

	private void initView() {
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_code = (EditText) findViewById(R.id.et_code);
		et_newpassw = (EditText) findViewById(R.id.et_newpassw);
		et_surepassw = (EditText) findViewById(R.id.et_surepassw);
		rl_find_back = (RelativeLayout) findViewById(R.id.rl_find_back);
		bt_code = (Button) findViewById(R.id.bt_code);
		bt_modify = (Button) findViewById(R.id.bt_modify);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_find_back:
			onBackPressed();
			break;
		case R.id.bt_code:
			if (et_phonenum.getText().toString() != null
					&& !et_phonenum.getText().toString().equals("")
					&& et_phonenum.getText().toString().length() == 11) {
				choose = 0;
				verificationcode = String
						.format("{\"RequestType\":\"%s\",\"tel\":\"%s\",\"type\":\"%s\"}",
								"Verificationcode", et_phonenum.getText()
										.toString(), "1");
				postDatalist();

			} else {
				Toast.makeText(getApplicationContext(), "请输入正确手机号", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.bt_modify:
			// Mismatch is checked before length, so "abc" against "abd" reports the mismatch
			// rather than the six-character minimum.
			if (!et_newpassw.getText().toString()
					.equals(et_surepassw.getText().toString())) {
				Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			} else if (et_newpassw.getText().toString().length() < 6) {
				Toast.makeText(this, "密码至少6位字符", Toast.LENGTH_SHORT).show();
			} else {
				choose = 1;
				findpassw = String
						.format("{\"RequestType\":\"%s\",\"tel\":\"%s\",\"code\":\"%s\",\"newpassword\":\"%s\"}",
								"Findpassword", et_phonenum.getText()
										.toString(), et_code.getText()
										.toString(), MD5.MD5(et_surepassw
										.getText().toString()));
				postDatalist();
			}

			break;
		}
	}

	private void postDatalist() {
		if (http == null) {
			http = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		if (choose == 0) {
			// The encrypted string becomes the raw UTF-8 request body; no form fields are added.
			content = AES.encrypt(verificationcode);
		} else if (choose == 1) {
			content = AES.encrypt(findpassw);
		}
		StringEntity paras;
		try {
			paras = new StringEntity(content, "utf-8");
			params.setBodyEntity(paras);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Copies choose into a final local so the callback acts on the request it belongs to, even
		// if another click changes choose before the response arrives.
		final int sent = choose;
		http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject result = new JSONObject(responseInfo.result);
							// A resultstutas of "1" means success; any other value shows the
							// server's resultmessage. A missing key makes getString throw, which
							// lands in the catch below and shows nothing.
							if (result.getString("resultstutas") != null
									&& result.getString("resultstutas").equals(
											"1")) {
								if (sent == 1) {
									// The screen finishes first; the toast uses the application
									// context so it still shows after the activity is gone.
									onBackPressed();
									Toast.makeText(getApplicationContext(),
											"密码已修改，请重新登录",
											Toast.LENGTH_SHORT).show();
								} else {
									// The countdown starts only after the server confirms the code
									// request, so a failed request leaves the button usable.
									time.start();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										result.getString("resultmessage"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Inner class so its callbacks can reach bt_code directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_code.setEnabled(true);
			bt_code.setText("重新验证");
			bt_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			bt_code.setClickable(false);
			bt_code.setEnabled(false);
			// Integer division truncates, so 59999 ms left shows as "59秒".
			bt_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
