/*
 * Login screen: the username and password fields enable the login button only while both are
 * non-empty, and pressing it builds a Login JSON string holding the MD5 of the password, encrypts
 * it with AES.encrypt into content, and posts it with postDatalist. On status "1" the reply fills
 * a User that is handed to CuiZuanFangApp.setUser and saved through preferencesService, and the
 * screen closes. Registration is started for result 1001, and the credentials it returns are
 * filled in and sent through the same login path. content must be set before postDatalist runs,
 * because it becomes the request body.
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
import com.weltemex.cuizuanfang.model.User;
import com.weltemex.cuizuanfang.utils.AES;
import com.weltemex.cuizuanfang.utils.MD5;
import com.weltemex.cuizuanfang.utils.PreferenceUtils;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_forget;
	private TextView tv_regist;
	private Button bt_login;
	private RelativeLayout rl_login_back;
	public static HttpUtils http = null;
	/**
	 * Encrypted request body, set by onClick or onActivityResult just before postDatalist is
	 * called.
	 */
	private String content;
	/**
	 * Progress dialog that cannot be cancelled; it is shown before each send and dismissed in
	 * every callback path.
	 */
	private SweetAlertDialog sweetAlertDialog;
	private EditText et_username;
	private EditText et_pass;
	private PreferenceUtils preferencesService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sweetAlertDialog = new SweetAlertDialog(LoginActivity.this,
				SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(getString(R.string.loading));
		sweetAlertDialog.setCancelable(false);
		preferencesService = new PreferenceUtils(this);
		initView();
		registListenter();
	}

	private void registListenter() {
		tv_forget.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		rl_login_back.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		et_username.addTextChangedListener(new TextWatcher() {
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
				// Each watcher checks its own text and the other field's text, so the button
				// reflects both fields whichever one changes.
				if (s.length() > 0 && et_pass.getText().length() > 0) {
					bt_login.setEnabled(true);
				} else {
					bt_login.setEnabled(false);
				}
			}
		});
		et_pass.addTextChangedListener(new TextWatcher() {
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
				if (s.length() > 0 && et_username.getText().length() > 0) {
					bt_login.setEnabled(true);
				} else {
					bt_login.setEnabled(false);
				}
			}
		});

	}

	private void initView() {
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		bt_login = (Button) findViewById(R.id.bt_login);
		rl_login_back = (RelativeLayout) findViewById(R.id.rl_login_back);
		et_username = (EditText) findViewById(R.id.et_username);
		et_pass = (EditText) findViewById(R.id.et_pass);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_login_back:
			onBackPressed();
			break;
		case R.id.bt_login:
			// JSONObject.quote escapes the text and wraps it in quotes, and the substring removes
			// those outer quotes, so for example a"b becomes a\"b and fits inside the format
			// string's own quotes.
			String username = JSONObject.quote(et_username.getText().toString());
			String login = String
					.format("{\"RequestType\":\"%s\",\"username\":\"%s\",\"password\":\"%s\"}",
							"Login", username.substring(1, username.length() - 1),
							MD5.MD5(et_pass.getText().toString()));
			content = AES.encrypt(login);
			postDatalist();
			break;
		case R.id.tv_forget:
			Intent intent2 = new Intent(this, FindPasswActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
			break;
		case R.id.tv_regist:
			Intent intent = new Intent(this, RegisterActivity.class);
			// Request code 1001 is matched in onActivityResult to log in with the credentials the
			// registration screen returns.
			startActivityForResult(intent,1001);
			overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends content as a UTF-8 POST body to Constant.url and handles the Login reply.
	 */
	private void postDatalist() {

		if (http == null) {
			http = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		StringEntity paras = null;
		try {
			paras = new StringEntity(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(paras);
		sweetAlertDialog.show();
		http.send(HttpRequest.HttpMethod.POST, Constant.url,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						sweetAlertDialog.dismiss();
						Toast.makeText(LoginActivity.this.getApplicationContext(),
								"网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							sweetAlertDialog.dismiss();
							JSONObject result = new JSONObject(
									responseInfo.result);
							// Status "1" means success; any other status shows the server's
							// resultmessage as a toast.
							if (result.getString("resultstutas") != null) {
								if (result.getString("resultstutas").equals(
										"1")) {

									JSONObject json = result
											.getJSONObject("result");
									if (json != null) {
										String nickname = json.getString("name");
										String image = json.getString("avatar");
										String gender = json.getString("gender");
										if (nickname == null) {
											nickname = "";
										} else if (image == null) {
											image = "";
										} else if (gender == null) {
											gender = "";
										} 
										
										User user = new User();
										user.setId(json.getString("userid"));
										user.setToken(json.getString("token"));
										// The User and the saved map both get the password exactly
										// as typed, not the MD5 value that was sent.
										user.setPawd(et_pass.getText().toString());
										user.setUsername(et_username.getText()
												.toString());
										user.setName(nickname);
										user.setImage(image);
										user.setGender(gender); 
										user.setUserType(json.getString("userType"));
										CuiZuanFangApp.setUser(user);
										
										Map<String, Object> map=new HashMap<String, Object>();
										map.put("name", nickname); 
										map.put("id", json.getString("userid"));
										map.put("token", json.getString("token"));
										map.put("image", image);
										map.put("gender", gender);
										map.put("username", et_username.getText().toString());
										map.put("password", et_pass.getText().toString());
										map.put("userType", json.getString("userType"));
										// Saved under the key "user", holding the same fields as
										// the in-memory User.
										preferencesService.saveUser("user",map);
										// Leaves through onBackPressed so that a successful login
										// uses the same exit animation as the back button.
										onBackPressed();
									}

								} else {
									Toast.makeText(LoginActivity.this.getApplicationContext(),
											result.getString("resultmessage"),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							sweetAlertDialog.dismiss();
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Reads the stream one byte at a time until read returns -1 and decodes the bytes with the
	 * platform default charset; the stream is left open for the caller.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = -1;
		while ((i = is.read()) != -1) {
			baos.write(i);
		}
		return baos.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only a RESULT_OK reply for request 1001 triggers the automatic login; any other result
		// leaves the fields unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				String username = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				et_username.setText(username);
				et_pass.setText(password);
				// Unlike onClick, the username goes into the JSON without passing through
				// JSONObject.quote.
				String login = String.format(
						"{\"RequestType\":\"%s\",\"username\":\"%s\",\"password\":\"%s\"}", "Login",
						et_username.getText().toString(),
						MD5.MD5(et_pass.getText().toString()));
				content = AES.encrypt(login);
				postDatalist();  
				break;
			default:
				break;
			}

		}
	}
@Override
public void onBackPressed() {
	finish();
	this.overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	
}
}
