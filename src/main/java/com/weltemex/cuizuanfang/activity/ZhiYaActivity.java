/*
 * Collects a pledge request (name, 11-digit phone, goods title and photos) and posts it as JSON to
 * the server. Photos come from a multi-image picker, whose full selection replaces the grid list,
 * and from the paths in the static listfile, which onStart saves as new JPEGs at the front of the
 * list. initView and onActivityResult put a placeholder marked selected at the end of imageItems;
 * the adapter shows it as the add button, and it is never uploaded. On submit, a background thread
 * compresses and Base64-encodes the photos, then hands the body to a main-thread Handler that
 * sends the POST with the user's token and closes the progress dialog.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.weltemex.cuizuanfang.adapter.AddImageAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.ImageItem;
import com.weltemex.cuizuanfang.photoselect.MultiImageSelector;
import com.weltemex.cuizuanfang.utils.Base64;
import com.weltemex.cuizuanfang.utils.FileSizeUtil;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.pulltorefresh.pullableview.PullableGridView;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiYaActivity extends BaseActivity implements View.OnClickListener,
		AddImageAdapter.DiscoverSelectPhotoOnClickListener {

	private RelativeLayout rl_zhiya_back;

	/**
	 * Backing list of the grid adapter: photo items, then the placeholder marked selected.
	 */
	private List<ImageItem> imageItems = new ArrayList<ImageItem>();

	private EditText et_name;
	private EditText et_phone;
	private EditText et_huopin;
	private PullableGridView gv_zhiya;
	private AddImageAdapter adapter;
	private Bitmap photo;
	/**
	 * Loop index for onStart, kept as a field so the check after the loop can compare it with the
	 * list size.
	 */
	private int duoxuan;
	/**
	 * Static, so its paths outlive this instance; onStart saves each one and then schedules the
	 * list to be cleared.
	 */
	public static ArrayList<String> listfile = new ArrayList<String>();

	private SweetAlertDialog sweetAlertDialog;
	/**
	 * Created lazily on the first request and shared by every instance of this activity.
	 */
	public static HttpUtils http = null;
	private Button bt_sure;
	private StringEntity paras = null;

	private static final int REQUEST_IMAGE = 2;
	/**
	 * Paths handed to the picker as its preselection; onActivityResult replaces it and savePic
	 * inserts at its front.
	 */
	private ArrayList<String> mSelectPath=new ArrayList<String>();
	private RelativeLayout rl_daikuan;
	
	/**
	 * Created during construction on the main thread, so dohttprequest and the toasts and dialog
	 * calls in its callbacks run there too.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only a non-null body leads to a request.
			if(msg.obj!=null){
				String modifysex=(String) msg.obj;
				dohttprequest(modifysex);
				
			}
		};
	} ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zhiya);
		initView();
		registListenter();
	}

	/**
	 * Runs off the UI thread because getImgJson decodes and compresses every photo; the finished
	 * body then goes back through the handler.
	 */
	private void pledge() {
		new Thread() {
			public void run() {
				try {
					JSONObject msg = new JSONObject();
					msg.put("RequestType", "Pledge");
					msg.put("userid", CuiZuanFangApp.getLoginUser().getId());
					msg.put("name", et_name.getText().toString());
					msg.put("tel", et_phone.getText().toString());
					msg.put("title", et_huopin.getText().toString());
					// Holds one Base64 JPEG string per photo, in grid order.
					JSONArray array=getImgJson(imageItems);
					msg.put("img",array);

					String shangjiabuffer=Util.getPostData(msg);
					Message message=handler.obtainMessage();
					message.obj=shangjiabuffer;
					handler.sendMessage(message);
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * Skips items marked selected (the add placeholder); a null or empty list gives an empty
	 * array.
	 */
	private JSONArray getImgJson(List<ImageItem> imageItems) {
		JSONArray array=new JSONArray();
		if(imageItems!=null&&imageItems.size()>0){
			for (int i = 0; i < imageItems.size(); i++) {
				ImageItem imageItem=imageItems.get(i);
				// 选中标记的是添加按钮，不上传
				if(imageItem.isSelected()!=true){

					try {
						// An image whose read fails with an IOException is left out of the array,
						// and the rest are still sent.
						Bitmap bitmap=FileSizeUtil.compressBitmap(imageItem.getImagePath(),640,200);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						baos.flush();
						baos.close();
						// Base64 of the re-encoded JPEG bytes at quality 100.
						String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
						array.put(uploadBuffer);
						baos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			return array;

		}else {

			return array;
		}
	}
	
	/**
	 * The body is sent as a UTF-8 string entity and the login token goes in a header, so a
	 * logged-in user is assumed.
	 */
	private void dohttprequest(String msg){

		if (http == null) {
			http = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		params.addHeader("token",CuiZuanFangApp.getLoginUser().getToken());
		try {
			paras = new StringEntity(msg, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.setBodyEntity(paras);
		http.send(HttpRequest.HttpMethod.POST,
				Constant.url,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						sweetAlertDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// A resultstutas of "1" means success; any other value shows the
							// server's resultmessage, and a missing key throws into the catch,
							// which still dismisses the dialog.
							if (json.getString("resultstutas") != null&&json.getString("resultstutas").equals("1")) {
								sweetAlertDialog.dismiss();
								Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
								// Finishes the activity and returns to the previous screen.
								onBackPressed();
							}else{
								Toast.makeText(getApplicationContext(), json.getString("resultmessage"), Toast.LENGTH_SHORT).show();
								sweetAlertDialog.dismiss();
							}
						} catch (JSONException e) {
							sweetAlertDialog.dismiss();
							e.printStackTrace();
						}
					}
				});
		
	}

	private void registListenter() {
		bt_sure.setOnClickListener(this);
		rl_zhiya_back.setOnClickListener(this);
		rl_daikuan.setOnClickListener(this);
	}

	/**
	 * Seeds the list with just the add placeholder, so the grid starts with only that button.
	 */
	private void initView() {

		// 添加上传图片的按钮
		ImageItem item = new ImageItem();
		item.setSelected(true);
		imageItems.add(item);

		gv_zhiya = (PullableGridView) findViewById(R.id.gv_zhiya);
		adapter = new AddImageAdapter(this, imageItems);
		adapter.setSelectPhotoOnClickListener(this);
		gv_zhiya.setAdapter(adapter);

		rl_zhiya_back = (RelativeLayout) findViewById(R.id.rl_zhiya_back);
		rl_daikuan = (RelativeLayout) findViewById(R.id.rl_daikuan);
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_huopin = (EditText) findViewById(R.id.et_huopin);
		bt_sure = (Button) findViewById(R.id.bt_sure);

		// 加载进度对话框
		sweetAlertDialog = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(getString(R.string.loading));
		// Not cancelable, so it stays up until one of the request callbacks dismisses it.
		sweetAlertDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_daikuan:
			Intent daikuan=new Intent(ZhiYaActivity.this,DaiKuanActivity.class);
			startActivity(daikuan);
			overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
			break;
		case R.id.rl_zhiya_back:
			onBackPressed();
			break;
		case R.id.bt_sure:
			// Checks run in order (name, phone, title, photos); the first that fails shows its
			// toast and stops the submit.
			if(et_name.getText().toString()==null||et_name.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			// The phone must be exactly 11 characters; "1380013800" (10) is rejected.
			if(et_phone.getText().toString()==null||et_phone.getText().toString().equals("")||et_phone.getText().toString().length()!=11){
				Toast.makeText(getApplicationContext(), "请正确输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if(et_huopin.getText().toString()==null||et_huopin.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "请输入货品名称", Toast.LENGTH_SHORT).show();
				break;
			}
			// 列表中总有一个添加按钮
			if (imageItems.size() <= 1) {
				Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT).show();
			} else {
				// One photo makes the list size 2, which passes the check above and starts the
				// upload.
				sweetAlertDialog.show();
				pledge();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Reverse slide animations for leaving.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择照片
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// Get the result list of select image paths
			mSelectPath = data
					.getStringArrayListExtra("select_result");
			ImageItem imageItem;
			// The list is rebuilt from the picker's full selection rather than appended to.
			// mSelectPath is passed back as the picker's origin, so earlier picks and saved photos
			// come back preselected.
			imageItems.clear();
			// Each picked path becomes an unselected item, so it counts as a photo.
			for (String p : mSelectPath) {
				imageItem = new ImageItem();
				imageItem.setSelected(false);
				imageItem.setImagePath(p);
				imageItems.add(imageItem);
			}
			// 最后一个是添加上传图片的按钮
			ImageItem item = new ImageItem();
			item.setSelected(true);
			imageItems.add(item);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Writes the current photo field as a JPEG to the external storage root under a timestamp name
	 * and adds it to the grid, so photo must be set before each call.
	 */
	private void savePic() {
		FileOutputStream fileOutputStream = null;

		try {
			final String saveDir = Environment.getExternalStorageDirectory() + "";

			final File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// Timestamp down to milliseconds, so files saved in one loop get different names.
			SimpleDateFormat t = new SimpleDateFormat("yyyyMMddhhmmssSSS",
					Locale.getDefault());
			String filename = t.format(new Date()) + ".jpg";
			final File file = new File(saveDir, filename);
			fileOutputStream = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			final String picPath = file.getPath();
			ImageItem item = new ImageItem();
			item.setImageName(filename);
			item.setSelected(false);
			item.setImagePath(picPath);
			// The photo is inserted at index 0 so the add button stays last, and its path at index 0
			// of mSelectPath, so a delete removes the same entry from both and the picker keeps it.
			imageItems.add(0, item);
			mSelectPath.add(0, picPath);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception ef) {
					ef.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes recursively, children first; a directory that lists as null or empty is deleted at
	 * once.
	 */
	public void DeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}

			for (File f : childFile) {
				DeleteFile(f);
			}
			file.delete();
		}
	}

	@Override
	public void delete(int position) {
		// Removes the grid item and the path at the same index.
		imageItems.remove(position);
		mSelectPath.remove(position);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void seletPhoto() {
		// The size includes the placeholder, so 6 photos give 7 and are refused, while 5 photos
		// give 6 and open the picker.
		if (imageItems.size() > 6) {
			Toast.makeText(this, "最多只能添加六张照片", Toast.LENGTH_SHORT).show();
		} else {
			pickImage();
		}
	}
	
	private void pickImage() {
		MultiImageSelector selector = MultiImageSelector.create(ZhiYaActivity.this);
		selector.showCamera(true);
		// The picker allows at most six images, matching the limit above.
		selector.count(6);
		selector.multi();
		// Passing the current paths makes them come back preselected.
		selector.origin(mSelectPath);
		selector.start(this, REQUEST_IMAGE);
		
	}

	@Override
	protected void onStart() {

		// Saving happens before super.onStart, on each start while listfile still holds paths.
		if (listfile.size() > 0) {
			duoxuan = 0;
			
			for(duoxuan = 0; duoxuan < listfile.size(); duoxuan++){
				// Each file is decoded into the shared photo field, which savePic then reads.
				photo = BitmapFactory.decodeFile(listfile.get(duoxuan));
				savePic();
			}

			// The loop always ends with duoxuan equal to the size, so the clear is always
			// scheduled. It runs as soon as onStart has returned, so a later onStart does not save
			// the same files again.
			if (duoxuan == listfile.size()) {
				new Handler()
				.postDelayed(
						new Runnable() {
							
							@Override
							public void run() {
								listfile.clear();
							}
						}, 0);
				
			}

		}
		super.onStart();
	}

}
