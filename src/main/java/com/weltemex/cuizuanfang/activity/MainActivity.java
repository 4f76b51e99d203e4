/*
 * Hosts the app's five bottom tabs, each backed by a fragment. It can also sign the user in again
 * in the background from saved credentials, and it runs one update check per process. onCreate
 * binds the views and listeners, then picks the first tab, which may come from the "addcart"
 * intent extra. setTabSelection is the one path for tab changes: it resets every tab icon and
 * label, hides every fragment already created, then creates or shows the chosen one. The
 * background login posts an encrypted JSON request; on success it writes the same user both to
 * CuiZuanFangApp and to preferences.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.fragment.CartFragment;
import com.weltemex.cuizuanfang.fragment.HomeFragment;
import com.weltemex.cuizuanfang.fragment.MyFragment;
import com.weltemex.cuizuanfang.fragment.ProductFragment;
import com.weltemex.cuizuanfang.fragment.VIPFragment;
import com.weltemex.cuizuanfang.model.User;
import com.weltemex.cuizuanfang.utils.AES;
import com.weltemex.cuizuanfang.utils.CheckVerUtil;
import com.weltemex.cuizuanfang.utils.MD5;
import com.weltemex.cuizuanfang.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab indices used everywhere are 0 home, 1 product, 2 VIP, 3 cart, 4 my.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private HomeFragment homeFragment;
	private ProductFragment productFragment;
	/**
	 * Holds the VIPFragment shown for tab 2 and for the ll_lunwen row.
	 */
	private VIPFragment lunwenFragment;
	private CartFragment cartFragment;
	private MyFragment myFragment;
	/**
	 * Must be set before the first setTabSelection call, which begins a transaction on it.
	 */
	private FragmentManager fragmentManager;
	private LinearLayout ll_home, ll_product, ll_lunwen, ll_cart, ll_my;
	private ImageView btn_tab_home, btn_tab_product, btn_tab_vip, btn_tab_cart, btn_tab_my;
	public long mExitTime;
	private PreferenceUtils preferencesService;
	private String printString;
	/**
	 * Static, so the double-press window is shared by every instance of this activity.
	 */
	private static Boolean isExit = false;
	private TextView tv_home, tv_product, tv_vip, tv_cart, tv_my;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		preferencesService = new PreferenceUtils(this);
		// The saved user is only read when CuiZuanFangApp.isFirst() reports true.
		if (CuiZuanFangApp.isFirst()) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) preferencesService.getUser("user");

			// A missing or empty saved map clears the app-wide user instead of trying a login.
			if (map == null || map.size() < 1) {
				CuiZuanFangApp.setUser(null);
			} else {
				String tel = map.get("username").toString();
				String password = map.get("password").toString();
				// The password is MD5-hashed inside the JSON, and then the whole JSON string is
				// AES-encrypted to form the request body.
				String login_Str = String.format("{\"RequestType\":\"%s\",\"username\":\"%s\",\"password\":\"%s\"}", "Login",
						tel, MD5.MD5(password));
				String content = AES.encrypt(login_Str);

				// The raw password is passed along as well so the success path can save it under
				// the same "password" key read here.
				postDatalist(tel, password, content);
			}
		}

		// initView must run before registListenter and setTabSelection, because both use the view
		// fields it fills.
		initView();
		registListenter();
		fragmentManager = getSupportFragmentManager();
		setTabSelection(0);

		// Maps the "addcart" extra to a tab: "second" gives 1, "vip" gives 2, "three" gives 3, and
		// any other value or no value gives 0.
		printString = getIntent().getStringExtra("addcart");
		if (printString != null && !printString.equals("")) {
			if (printString.equals("second")) {
				setTabSelection(1);
			} else if (printString.equals("three")) {
				setTabSelection(3);
			} else if (printString.equals("vip")) {
				setTabSelection(2);
			} else {
				setTabSelection(0);
			}
		} else {
			setTabSelection(0);
		}
		// The dianji flag keeps the update check to the first onCreate, so coming back to this
		// activity does not prompt again.
		if (CuiZuanFangApp.getDianji() == 0) {
			BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback());
			CuiZuanFangApp.setDianji(1);
		}

	}

	/**
	 * Only indices 0 to 4 show a fragment; any other index still commits a transaction that hides
	 * every fragment and leaves all tabs gray.
	 */
	public void setTabSelection(int index) {
		resetBtn();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			btn_tab_home.setBackgroundResource(R.drawable.shouye1);
			tv_home.setTextColor(getResources().getColor(R.color.theme_color));
			// Each fragment is added to id_content only once, on first selection, and is shown or
			// hidden after that, so its state is kept across tab switches.
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.id_content, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
			break;
		case 1:
			btn_tab_product.setBackgroundResource(R.drawable.chanpin11);
			tv_product.setTextColor(getResources().getColor(R.color.theme_color));
			if (productFragment == null) {
				productFragment = new ProductFragment();
				transaction.add(R.id.id_content, productFragment);
			} else {
				transaction.show(productFragment);
			}
			break;
		case 2:
			btn_tab_vip.setBackgroundResource(R.drawable.vip2);
			tv_vip.setTextColor(getResources().getColor(R.color.theme_color));
			if (lunwenFragment == null) {
				lunwenFragment = new VIPFragment();
				transaction.add(R.id.id_content, lunwenFragment);
			} else {
				transaction.show(lunwenFragment);
			}
			break;

		case 3:
			btn_tab_cart.setBackgroundResource(R.drawable.gouwuche1);
			tv_cart.setTextColor(getResources().getColor(R.color.theme_color));
			if (cartFragment == null) {
				cartFragment = new CartFragment();
				transaction.add(R.id.id_content, cartFragment);
			} else {
				transaction.show(cartFragment);
			}
			break;

		case 4:
			btn_tab_my.setBackgroundResource(R.drawable.wode1);
			tv_my.setTextColor(getResources().getColor(R.color.theme_color));
			if (myFragment == null) {
				myFragment = new MyFragment();
				transaction.add(R.id.id_content, myFragment);
			} else {
				transaction.show(myFragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * Only fragments already created are hidden; a null field means that tab has never been
	 * opened.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (productFragment != null) {
			transaction.hide(productFragment);
		}
		if (lunwenFragment != null) {
			transaction.hide(lunwenFragment);
		}
		if (cartFragment != null) {
			transaction.hide(cartFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
	}

	/**
	 * Sets every tab to its idle icon and gray label so the switch cases only need to highlight
	 * one tab.
	 */
	private void resetBtn() {
		btn_tab_home.setBackgroundResource(R.drawable.shouye);
		btn_tab_product.setBackgroundResource(R.drawable.chanpin);
		btn_tab_vip.setBackgroundResource(R.drawable.vip1);
		btn_tab_cart.setBackgroundResource(R.drawable.gouwuche);
		btn_tab_my.setBackgroundResource(R.drawable.wode);
		tv_home.setTextColor(getResources().getColor(R.color.hint_gray));
		tv_product.setTextColor(getResources().getColor(R.color.hint_gray));
		tv_vip.setTextColor(getResources().getColor(R.color.hint_gray));
		tv_cart.setTextColor(getResources().getColor(R.color.hint_gray));
		tv_my.setTextColor(getResources().getColor(R.color.hint_gray));
	}

	private void registListenter() {
		ll_home.setOnClickListener(this);
		ll_product.setOnClickListener(this);
		ll_lunwen.setOnClickListener(this);
		ll_cart.setOnClickListener(this);
		ll_my.setOnClickListener(this);
	}

	private void initView() {
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_product = (LinearLayout) findViewById(R.id.ll_product);
		ll_lunwen = (LinearLayout) findViewById(R.id.ll_lunwen);
		ll_cart = (LinearLayout) findViewById(R.id.ll_cart);
		ll_my = (LinearLayout) findViewById(R.id.ll_my);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_vip = (TextView) findViewById(R.id.tv_lunwen);
		tv_cart = (TextView) findViewById(R.id.tv_cart);
		tv_my = (TextView) findViewById(R.id.tv_my);
		btn_tab_home = (ImageView) findViewById(R.id.btn_tab_home);
		btn_tab_product = (ImageView) findViewById(R.id.btn_tab_product);
		btn_tab_vip = (ImageView) findViewById(R.id.btn_tab_lunwen);
		btn_tab_cart = (ImageView) findViewById(R.id.btn_tab_cart);
		btn_tab_my = (ImageView) findViewById(R.id.btn_tab_my);
	}

	@Override
	public void onClick(View v) {
		// Routes each tab row to its index, in the same order the switch in setTabSelection uses.
		switch (v.getId()) {
		case R.id.ll_home:
			setTabSelection(0);
			break;
		case R.id.ll_product:
			setTabSelection(1);
			break;
		case R.id.ll_lunwen:
			setTabSelection(2);
			break;
		case R.id.ll_cart:
			setTabSelection(3);
			break;
		case R.id.ll_my:
			setTabSelection(4);
			break;

		default:
			break;
		}

	}

	/**
	 * post提交 向服务器传递json格式数据
	 */
	private void postDatalist(final String tel, final String password, String content) {
		// Sends the encrypted login string as the raw POST body to Constant.url, and the result
		// comes back on the xUtils callback rather than being returned.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		StringEntity paras = null;
		try {
			// If the charset is rejected, paras stays null and a null body entity is set.
			paras = new StringEntity(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(paras);
		http.send(HttpRequest.HttpMethod.POST, Constant.url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A network failure only shows a short toast; the app-wide user is left as it was.
				Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject result = new JSONObject(responseInfo.result);
					// The user is stored only when the status string equals "1" and a "result"
					// object is present; any other status is ignored with no message.
					if (result.getString("resultstutas") != null) {
						if (result.getString("resultstutas").equals("1")) {
							// A missing key makes getJSONObject or getString throw JSONException,
							// which the catch below prints, so nothing is saved in that case.
							JSONObject json = result.getJSONObject("result");
							if (json != null) {
								String name_Str = json.getString("name");
								String image_Str = json.getString("avatar");
								String gender_Str = json.getString("gender");
								if (name_Str == null) {
									name_Str = "";
								} else if (image_Str == null) {
									image_Str = "";
								} else if (gender_Str == null) {
									gender_Str = "";
								}
								// The in-memory user gets the token and id returned by the server,
								// together with the phone and password that were sent.
								User user = new User();
								user.setId(json.getString("userid"));
								user.setToken(json.getString("token"));
								user.setPawd(password);
								user.setUsername(tel);
								user.setName(name_Str);
								user.setImage(image_Str);
								user.setGender(gender_Str);
								user.setUserType(json.getString("userType"));
								CuiZuanFangApp.setUser(user);

								// The keys here must match those read in onCreate ("username",
								// "password"), or the next start will not find the credentials.
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", name_Str);
								map.put("id", json.getString("userid"));
								map.put("token", json.getString("token"));
								map.put("image", image_Str);
								map.put("gender", gender_Str);
								map.put("username", tel);
								map.put("password", password);
								map.put("userType", json.getString("userType"));
								preferencesService.saveUser("user", map);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is caught; returning true consumes it, so the default
		// back behaviour never runs here.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return exitBy2Click(); // 调用双击退出函数
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 双击退出函数
	 */
	private boolean exitBy2Click() {
		// On the first press the flag is raised and a timer clears it after 2000 ms. For example,
		// presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show the toast a
		// second time.
		Timer tExit;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// Starts the home screen first and then ends this app's process by its own pid, so
			// nothing after that line runs.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			// 杀死该应用进程
			android.os.Process.killProcess(android.os.Process.myPid());

		}
		return true;
	}

	/**
	 * Takes the update result from the auto-update SDK; a null info means no newer version is
	 * offered and nothing is shown.
	 */
	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

		@Override
		public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
			if (info != null) {
				long appSize = info.getAppSize();
				String appSname = info.getAppSname();
				String appVersionName = info.getAppVersionName();
				String appUrl = info.getAppUrl();
				String appChangeLog = info.getAppChangeLog();
				// 生成CheckVerUtil
				CheckVerUtil mUpdateManager = new CheckVerUtil(MainActivity.this, appUrl, appSname, appSize);
				// 调用方法传入所需要的参数，弹出显示更新对话框的界面
				mUpdateManager.showVersionDlg(MainActivity.this, appVersionName, appChangeLog);
			}
		}

	}
}
