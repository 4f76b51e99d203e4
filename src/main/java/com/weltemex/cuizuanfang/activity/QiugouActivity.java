/*
 * Collects a purchase-request form (title, content, price, contact name and phone) plus photos,
 * and posts it as JSON to Constant.url. Photos arrive two ways: onActivityResult rebuilds the grid
 * from the MultiImageSelector result, and onStart decodes paths left in the static listfile and
 * saves them again as JPEGs through savePic. On submit, onClick validates the fields and shows a
 * progress dialog. consignmentSale then builds the JSON with Base64 images on a worker thread and
 * passes the post string through handler to dohttprequest, whose callbacks dismiss the dialog and
 * either close the screen or show the server message. initView and onActivityResult end imageItems
 * with one placeholder marked selected, the add-photo cell, and getImgJson skips it.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.weltemex.cuizuanfang.adapter.AddImageAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.ImageItem;
import com.weltemex.cuizuanfang.photoselect.MultiImageSelector;
import com.weltemex.cuizuanfang.utils.Base64;
import com.weltemex.cuizuanfang.utils.FileSizeUtil;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.pickview.OptionsPickerView;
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

public class QiugouActivity extends BaseActivity implements View.OnClickListener,AddImageAdapter.DiscoverSelectPhotoOnClickListener{
	private PullableGridView gv_jishou;
	private RelativeLayout rl_jishou_back;
	private AddImageAdapter adapter;
	/**
	 * Grid model: real photos have selected=false, while the single selected=true entry is the
	 * add-photo cell, which is kept last.
	 */
	private List<ImageItem> imageItems = new ArrayList<ImageItem>();
	/**
	 * Paths passed back to the selector as its preselection. savePic prepends here in step with
	 * imageItems, and delete removes the same index from both lists, so the two orders must match.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Static, so one HttpUtils is shared by every instance; dohttprequest creates it on first use.
	 */
	public static HttpUtils http = null;
	private EditText et_title,et_content,et_price,et_name,et_tel;
	private SweetAlertDialog sweetAlertDialog;
	private String ConsignmentSale;
	private String productid;
	private String type="0";
	private Button bt_fabu;
	InputMethodManager imm;

	private TextView tv_type,tv_title;
	private OptionsPickerView<String> optionsPickerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiugou);
		ConsignmentSale = getIntent().getStringExtra("ConsignmentSale");
		productid = getIntent().getStringExtra("productid");
		initView();
		// Filling tv_type here means the type check in onClick passes without any picker.
		tv_title.setText("求购");
		tv_type.setText("求购");
		
		// Must follow initView, because it uses bt_fabu and rl_jishou_back, which are only set
		// there.
		registListenter();
	}

	/**
	 * 寄售
	 */
	private void consignmentSale() {
		// Compressing and encoding images can be slow, so the JSON is built off the UI thread. The
		// result goes through handler so that dohttprequest runs on the main thread.
		new Thread(){

			@Override
			public void run() {
				JSONObject pledgeJson = new JSONObject();
				try {
					pledgeJson.put("RequestType", "ConsignmentSale");
					pledgeJson.put("userid",
							CuiZuanFangApp.getLoginUser().getId());
					// The type is sent as "1" whatever tv_type shows.
					pledgeJson.put("type", "1");
					pledgeJson.put("title", et_title.getText().toString());
					pledgeJson.put("content", et_content.getText().toString());
					pledgeJson.put("price", et_price.getText().toString());
					pledgeJson.put("name", et_name.getText().toString());
					pledgeJson.put("tel", et_tel.getText().toString());
					JSONArray array = getImgJson(imageItems);
					pledgeJson.put("img", array);
					pledgeJson.toString();
					String postData = Util.getPostData(pledgeJson);
					Message msg = handler.obtainMessage();
					msg.obj = postData;
					// On a JSONException no message is sent, so no request is made.
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}.start();
		
	}

	/**
	 * Returns one Base64 JPEG string per real photo, in list order. A null or empty list gives an
	 * empty array, and an item that throws an IOException is left out, so the array can be shorter
	 * than the list.
	 */
	private JSONArray getImgJson(List<ImageItem> imageItems) {
		JSONArray array = new JSONArray();
		if (imageItems == null || imageItems.size() <= 0) {
			return array;
		}
		for (int i = 0; i < imageItems.size(); i++) {
			ImageItem imageItem = imageItems.get(i);
			// The selected item is the placeholder, which has no image path.
			if (!imageItem.isSelected()) {
				Bitmap bitmap = null;
				try {
					bitmap = FileSizeUtil.compressBitmap(
							imageItem.getImagePath(), 640, 200);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					baos.flush();
					baos.close();
					byte[] uploadBuffer = baos.toByteArray();
					// Base64 output is ASCII, so building the String with the default charset
					// keeps it intact.
					String uploadBufferString = new String(
							Base64.encode(uploadBuffer));
					array.put(uploadBufferString);

					baos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return array;
	}

	private void registListenter() {
		bt_fabu.setOnClickListener(this);
		rl_jishou_back.setOnClickListener(this);
		
	}

	private void initView() {
		// The placeholder is added before the adapter is created, so the grid starts with just the
		// add cell.
		ImageItem mainItem = new ImageItem();
		mainItem.setSelected(true);
		imageItems.add(mainItem);
		gv_jishou = (PullableGridView) findViewById(R.id.gv_jishou);
		adapter = new AddImageAdapter(this, imageItems);
		gv_jishou.setAdapter(adapter);
		adapter.setSelectPhotoOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_jishou_back = (RelativeLayout) findViewById(R.id.rl_jishou_back);
		ii = (ImageView) findViewById(R.id.ii);
		
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		et_price = (EditText) findViewById(R.id.et_price);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		bt_fabu = (Button) findViewById(R.id.bt_fabu);
		
		sweetAlertDialog = new SweetAlertDialog(QiugouActivity.this,
				SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(
				getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(getString(R.string.loading));
		// The user can't cancel this dialog, so it is closed only by the request callbacks in
		// dohttprequest.
		sweetAlertDialog.setCancelable(false);
	}

	public void onClick(View v) {
		// Checks run in order, and only the first failing one shows its toast.
		switch (v.getId()) {
		case R.id.rl_jishou_back:
			onBackPressed();
			break;
		case  R.id.bt_fabu:
			if (et_title.getText().toString()==null||et_title.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写标题", Toast.LENGTH_SHORT).show();
			}else if (tv_type.getText().toString()==null||tv_type.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请选择类型", Toast.LENGTH_SHORT).show();
			}else if (et_content.getText().toString()==null||et_content.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写内容", Toast.LENGTH_SHORT).show();
			}else if (et_price.getText().toString()==null||et_price.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写价格", Toast.LENGTH_SHORT).show();
			}else if (et_name.getText().toString()==null||et_name.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写姓名", Toast.LENGTH_SHORT).show();
			}else if (et_tel.getText().toString()==null||et_tel.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请正确填写联系电话", Toast.LENGTH_SHORT).show();
			}else if (et_tel.getText().toString().length()!=11) {
				Toast.makeText(getApplicationContext(), "请正确填写联系电话", Toast.LENGTH_SHORT).show();
			}else if (imageItems.size()>1) {
				sweetAlertDialog.show();
				consignmentSale();
			}else {
				Toast.makeText(getApplicationContext(), "请上传图片", Toast.LENGTH_SHORT).show();
			}
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	public void seletPhoto() {
		// The size includes the placeholder. With 6 photos the size is 7 and picking is refused,
		// while with 5 photos the size is 6 and the selector opens.
		if (imageItems.size() > 6) {
			Toast.makeText(this, "最多只能添加六张照片", Toast.LENGTH_SHORT).show();
		} else {
			pickImage();
		}
	}

	/**
	 * position must be a photo index below mSelectPath.size(), because mSelectPath holds no
	 * placeholder entry.
	 */
	public void delete(int position) {
		imageItems.remove(position);
		mSelectPath.remove(position);
		adapter.notifyDataSetChanged();

	}

	public void DeleteFile(File file) {
		// Recurses depth-first, so a directory is emptied before it is deleted. The results of
		// delete are ignored.
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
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

	// 待保存的图片路径集合
	public static ArrayList<String> listfile = new ArrayList<String>();
	private ImageView ii;
	private Bitmap photo;
	private int duoxuan;

	@Override
	protected void onStart() {
		// Each path is decoded into photo, and savePic then writes a copy and adds it to the grid.
		if (listfile.size() > 0) {
			duoxuan = 0;
			while (duoxuan < listfile.size()) {
				// If decodeFile returns null, compress throws inside savePic, and its catch skips
				// adding the item.
				photo = BitmapFactory.decodeFile(listfile.get(duoxuan));

				savePic();

				duoxuan++;
			}
			if (duoxuan == listfile.size()) {

				// The clear is posted to the main looper, so it runs after this onStart returns.
				new Handler().postDelayed(new Runnable() {
					public void run() {

						listfile.clear();

					}
				}, 0);
			}
		}
		super.onStart();
	}

	// 保存图片
	private void savePic() {
		FileOutputStream fileOutputStream = null;
		try {

			// 确保外部存储目录存在
			String filepath = Environment.getExternalStorageDirectory() + "";
			File dirs = new File(filepath);
			if (!dirs.exists()) {
				dirs.mkdir(); // 创建磁盘路径
			}
			// 通过当前系统时间来动态创建图片文件名
			SimpleDateFormat dataformat = new SimpleDateFormat(
					"yyyyMMddhhmmssSSS", Locale.getDefault());
			String photoName = dataformat.format(new Date()) + ".jpg";
			File file = new File(filepath, photoName);
			fileOutputStream = new FileOutputStream(file);
			// 压缩并将图片写入文件中
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			String filestring = file.getPath();

			ImageItem imageItem = new ImageItem();
			imageItem.setImageName(photoName);
			imageItem.setSelected(false);
			imageItem.setImagePath(filestring);
			// Inserting at 0 puts the newest photo first and leaves the add cell at the end.
			imageItems.add(0, imageItem);
			mSelectPath.add(0, filestring);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The selector returns the whole selection, not just new picks, so the list is rebuilt
		// from scratch. Photos added by savePic stay only if their paths are in the result.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// 获取返回的图片列表
			mSelectPath = data
					.getStringArrayListExtra("select_result");
			imageItems.clear();
			for (String string : mSelectPath) {
				ImageItem imageItem = new ImageItem();
				imageItem.setSelected(false);
				imageItem.setImagePath(string);
				imageItems.add(imageItem);
			}
			// The placeholder is appended again because clear() removed it.
			ImageItem mainItem = new ImageItem();
			mainItem.setSelected(true);
			imageItems.add(mainItem);
			adapter.notifyDataSetChanged();
		}
	}

	// 图片选择
	private void pickImage() {
		// Allows up to 6 images with a camera option. Passing mSelectPath as origin reopens the
		// selector with the current photos already ticked.
		MultiImageSelector selector = MultiImageSelector.create(this);
		selector.showCamera(true);
		selector.count(6);
		selector.multi();
		selector.origin(mSelectPath);
		selector.start(this, REQUEST_IMAGE);
	}
	/**
	 * 数据提交
	 * 
	 * @param parasstr
	 */
	private StringEntity paras = null;
	private void dohttprequest(String parasstr) {
		if (http == null)
			http = new HttpUtils();

		RequestParams params = new RequestParams();
		// Requires a logged-in user, whose token goes in a request header.
		params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
		try {
			// The JSON text is sent as a UTF-8 body.
			paras = new StringEntity(parasstr,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.setBodyEntity(paras);
		http.send(HttpRequest.HttpMethod.POST,
				Constant.url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						sweetAlertDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> objectResponseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									objectResponseInfo.result);
							// Success needs resultstutas to equal "1". If that key is missing,
							// getString throws, and the catch below dismisses the dialog without a
							// toast.
							if (jsonObject.getString("resultstutas") != null
									&& jsonObject.getString("resultstutas")
											.equals("1")) {
								sweetAlertDialog.dismiss();
								Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
								// Closes the form once the server accepts the post.
								onBackPressed();
							}else {
								Toast.makeText(getApplicationContext(), jsonObject.getString("resultmessage"), Toast.LENGTH_SHORT).show();
								sweetAlertDialog.dismiss();
							}
						} catch (JSONException e) {
							sweetAlertDialog.dismiss();
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI looper. A request is made only when msg.obj carries a non-null post string.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				String parasstr = (String) msg.obj;
				dohttprequest(parasstr);
			}
		}
		
	};

}
