/*
 * Settings screen that shows the size of the app's image cache directory, clears it, opens the
 * change-password and about pages, and logs the user out. Clearing runs on a background thread,
 * which posts a message to a handler created with the activity. The handler closes the progress
 * dialog, measures the directory again and shows the result. Logging out empties both the
 * in-memory user and the saved user preferences before switching to the login screen.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.User;
import com.weltemex.cuizuanfang.utils.PreferenceUtils;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.CustomDialog;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class SetingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_setting_back;
	private RelativeLayout rl_modifypass;
	private RelativeLayout rl_clearcache;
	private RelativeLayout rl_exit;
	private RelativeLayout rl_baoutus;

	private TextView tv_cache;
	private SweetAlertDialog cacheAlertDialog;

	private PreferenceUtils preferencesService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		preferencesService = new PreferenceUtils(this);
		initView();
		registListenter();

	}

	private void registListenter() {
		rl_setting_back.setOnClickListener(this);
		rl_modifypass.setOnClickListener(this);
		rl_clearcache.setOnClickListener(this);
		rl_baoutus.setOnClickListener(this);
		rl_exit.setOnClickListener(this);
	}

	private void initView() {
		rl_setting_back = (RelativeLayout) findViewById(R.id.rl_setting_back);
		rl_modifypass = (RelativeLayout) findViewById(R.id.rl_modifypass);
		rl_clearcache = (RelativeLayout) findViewById(R.id.rl_clearcache);
		rl_baoutus = (RelativeLayout) findViewById(R.id.rl_baoutus);
		rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		// Progress dialog reused for each cache clear; it is shown in onClick and dismissed by the
		// handler.
		cacheAlertDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		cacheAlertDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.theme_color));
		cacheAlertDialog.setTitleText(getString(R.string.cache_clearing));
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "CuiZuanFang/Cache");
		// Always one decimal and at least one integer digit: a size of 3.456 prints as 3.5, then M
		// is appended.
		DecimalFormat df = new DecimalFormat("######0.0");
		tv_cache.setText(df.format(Util.getTotalSizeOfFilesInDir(cacheDir))
				+ "M");
	}

	 /**
	  * Built on the thread that creates the activity, so handleMessage runs there and can update
	  * the views. Message 0 means the clear has finished, and obj holds the text to show.
	  */
	 private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String cacheResult = (String) msg.obj;
				cacheAlertDialog.dismiss();
				File cacheDir = StorageUtils.getOwnCacheDirectory(
						getApplicationContext(), "CuiZuanFang/Cache");
				DecimalFormat df = new DecimalFormat("######0.0");
				tv_cache.setText(df.format(Util.getTotalSizeOfFilesInDir(cacheDir))+ "M");
				Toast.makeText(SetingActivity.this, cacheResult, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_setting_back:
			onBackPressed();
			break;
		case R.id.rl_clearcache:
			cacheAlertDialog.show();
			// Deletion runs off the UI thread; the done message is posted 2000 ms after clearing
			// ends, so the dialog stays up at least that long.
			Thread thread = new Thread(new Runnable() {

				public void run() {
					clearCache();

					Message message = handler.obtainMessage();
					message.what = 0;
					message.obj = "缓存清空完毕";
					handler.sendMessageDelayed(message, 2000);
				}
			});
			thread.start();
			break;
		case R.id.rl_modifypass:
			Intent intent = new Intent(SetingActivity.this,
					ModifyPasswActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);

			break;
		case R.id.rl_baoutus:
			Intent intent2 = new Intent(SetingActivity.this,
					AboutUsActivity.class);
			// The about page receives its title and the address of the page to load as extras.
			intent2.putExtra("title", "关于我们");
			intent2.putExtra("url",
					"http://www.shop.example/backstage/about.aspx");
			startActivity(intent2);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			break;
		case R.id.rl_exit:
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("确定退出当前账户？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout replaces the app-wide user with one whose fields are all null
							// and overwrites the stored user with empty strings, so neither keeps
							// the old login.
							User user = new User();
							user.setId(null);
							user.setPawd(null);
							user.setName(null);
							user.setImage(null);
							CuiZuanFangApp.setUser(user);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", "");
							map.put("id", "");
							map.put("image", "");
							map.put("password", "");

							preferencesService.saveUser("user", map);

							Intent intent = new Intent(SetingActivity.this,
									LoginActivity.class);
							// The login screen is started, then the dialog is dismissed before
							// finish closes this screen.
							startActivity(intent);
							dialog.dismiss();
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;

		default:
			break;
		}
	}

	/** 清空缓存 */
	private void clearCache() {
		// Deletes the entries directly inside the same cache directory that initView and the
		// handler measure.
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "CuiZuanFang/Cache");
		for (File f : cacheDir.listFiles()) {
			f.delete();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
