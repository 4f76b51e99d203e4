/*
 * Collects a consignment or trade-in listing from a form, attaches up to six photos and posts it
 * as JSON to the server. Submission starts in onClick, which validates the fields in order and
 * then runs consignmentSale or redemption on a background thread. These build the JSON, with
 * photos compressed and Base64-encoded by getImgJson, and hand the post string to the main-thread
 * handler, which calls dohttprequest. imageItems and mSelectPath are kept as parallel lists that
 * the picker result, onStart/savePic and delete all edit. imageItems always ends with an "add
 * photo" placeholder whose selected flag is true.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.Context;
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

/**
 * 寄售
 */
public class JiShouActivity extends BaseActivity implements View.OnClickListener, AddImageAdapter.DiscoverSelectPhotoOnClickListener {
    private RelativeLayout rl_jishou_back, rl_baby_type;
    private TextView tv_title, tv_type;
    private PullableGridView gv_jishou;
    private AddImageAdapter adapter;
    /**
     * Grid data: real photos carry selected=false and the last entry is the selected=true
     * placeholder, so the count of real photos is size() - 1.
     */
    private List<ImageItem> imageItems = new ArrayList<ImageItem>();
    private OptionsPickerView<String> optionsPickerView;
    private ArrayList<String> mProvinceList = new ArrayList<String>();
    /**
     * "0" means consignment and "1" means trade-in when chosen from the picker; "2" is set only
     * when the intent asks for trade-in mode, and only "2" routes submission to redemption().
     */
    private String type = "0";
    private EditText et_title, et_content, et_price, et_name, et_tel;
    private Button bt_fabu;
    private String ConsignmentSale;
    private StringEntity paras = null;
    /**
     * Paths in the same order as the real photos in imageItems; delete(position) removes the same
     * index from both lists, so inserts must keep them aligned.
     */
    private ArrayList<String> mSelectPath = new ArrayList<String>();
    InputMethodManager imm;
    private Bitmap photo;
    private int duoxuan;
    /**
     * Static so other screens can leave image paths here; onStart turns each into a saved copy and
     * a grid entry, then empties the list.
     */
    public static ArrayList<String> listfile = new ArrayList<String>();
    private static final int REQUEST_IMAGE = 2;
    private ImageView ii;
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Sent only by redemption(); it stays null when the launching intent has no "productid" extra.
     */
    private String productid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jishou);
        ConsignmentSale = getIntent().getStringExtra("ConsignmentSale");
        productid = getIntent().getStringExtra("productid");
        // The picker options must exist and initView must have found the views before the mode
        // check below touches tv_title, tv_type, ii and rl_baby_type.
        initProvinceDatas();
        initView();
        rl_baby_type.setClickable(true);
        //如果是换购执行此段
        if (ConsignmentSale != null && !ConsignmentSale.equals("") && ConsignmentSale.equals("huangou")) {
            tv_title.setText("我要换购");
            tv_type.setText("换购");
            ii.setVisibility(View.GONE);
            type = "2";
            rl_baby_type.setClickable(false);
        } else {
            rl_baby_type.setOnClickListener(this);
        }
        registListenter();
    }

    /**
     * Created on the UI thread, so handleMessage runs there. It is the bridge that moves the post
     * string from the worker threads to dohttprequest; a message with a null obj sends nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                String postData = (String) msg.obj;
                dohttprequest(postData);
            }
        }
    };

    /**
     * 提交寄售
     */
    private void consignmentSale() {
        // The JSON is built off the UI thread because getImgJson decodes, compresses and encodes
        // every photo; the EditText values are read from this thread.
        new Thread() {
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("RequestType", "ConsignmentSale");
                    object.put("userid", CuiZuanFangApp.getLoginUser().getId());
                    // Sends whatever the picker left: "0" for consignment, or "1" if the user
                    // picked trade-in without entering trade-in mode.
                    object.put("type", type);
                    object.put("title", et_title.getText().toString());
                    object.put("content", et_content.getText().toString());
                    object.put("price", et_price.getText().toString());
                    object.put("name", et_name.getText().toString());
                    object.put("tel", et_tel.getText().toString());
                    //图片集合
                    JSONArray imgJson = getImgJson(imageItems);
                    object.put("img", imgJson);
                    object.toString();

                    // Util.getPostData wraps the JSON into the request body string; the Message
                    // carries it back to the UI thread, where the network call and the dialog are
                    // handled.
                    String postData = Util.getPostData(object);
                    Message msg = handler.obtainMessage();
                    msg.obj = postData;
                    handler.sendMessage(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 提交换购
     */
    private void redemption() {
        // Same payload as consignmentSale, but with request type "Redemption", a fixed type of "1"
        // and the productid taken from the intent.
        new Thread() {
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("RequestType", "Redemption");
                    object.put("userid", CuiZuanFangApp.getLoginUser().getId());
                    object.put("type", "1");
                    object.put("productid", productid);
                    object.put("title", et_title.getText().toString());
                    object.put("content", et_content.getText().toString());
                    object.put("price", et_price.getText().toString());
                    object.put("name", et_name.getText().toString());
                    object.put("tel", et_tel.getText().toString());

                    JSONArray imgJson = getImgJson(imageItems);
                    object.put("img", imgJson);
                    object.toString();

                    String postData = Util.getPostData(object);
                    Message msg = handler.obtainMessage();
                    msg.obj = postData;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 图片集合
     */
    private JSONArray getImgJson(List<ImageItem> imageItems) {
        // Returns an empty array for a null or empty list. Each real photo becomes one Base64
        // string of a recompressed JPEG, in grid order. A photo whose file cannot be read is
        // skipped with only a stack trace, so the array can hold fewer entries than there are
        // photos.
        JSONArray array = new JSONArray();
        if (imageItems != null && imageItems.size() > 0) {
            for (int i = 0; i < imageItems.size(); i++) {
                ImageItem imageItem = imageItems.get(i);
                // Skips the placeholder, which has no image path.
                if (!imageItem.isSelected()) {
                    try {
                        Bitmap bitmap = FileSizeUtil.compressBitmap(imageItem.getImagePath(), 640, 200);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        baos.flush();
                        baos.close();
                        // The quality-100 JPEG bytes of the downscaled bitmap are Base64-encoded
                        // into one JSON string per photo.
                        String s = new String(Base64.encode(baos.toByteArray()));
                        array.put(s);
                        baos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            return array;
        } else {
            return array;
        }


    }

    private void initProvinceDatas() {
        // Index 0 maps to type "0" and any other pick maps to type "1" in the picker listener.
        mProvinceList.add("寄售");
        mProvinceList.add("换购");
    }

    /***
     * 注册监听器
     */
    private void registListenter() {
        bt_fabu.setOnClickListener(this);
        rl_jishou_back.setOnClickListener(this);
    }

    /***
     * 查找控件ID
     */
    private void initView() {
        // Seeds the list with the placeholder before the adapter is created, so the grid always
        // shows an add tile, even with no photos.
        ImageItem addImage = new ImageItem();
        addImage.setSelected(true);
        imageItems.add(addImage);
        gv_jishou = (PullableGridView) findViewById(R.id.gv_jishou);
        adapter = new AddImageAdapter(this, imageItems);
        gv_jishou.setAdapter(adapter);
        //添加图片
        adapter.setSelectPhotoOnClickListener(this);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_jishou_back = (RelativeLayout) findViewById(R.id.rl_jishou_back);
        rl_baby_type = (RelativeLayout) findViewById(R.id.rl_baby_type);
        ii = (ImageView) findViewById(R.id.ii);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        et_price = (EditText) findViewById(R.id.et_price);
        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        bt_fabu = (Button) findViewById(R.id.bt_fabu);
        // Modal progress dialog, not cancelable: shown on submit and dismissed only by the HTTP
        // failure or success callbacks.
        sweetAlertDialog = new SweetAlertDialog(JiShouActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.theme_color));
        sweetAlertDialog.setTitleText(getString(R.string.loading));
        sweetAlertDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_jishou_back:
                onBackPressed();
                break;
            case R.id.rl_baby_type:
                //  隐藏输入法
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                optionsPickerView = new OptionsPickerView<String>(this);
                //设置数据源
                optionsPickerView.setPicker(mProvinceList);
                optionsPickerView.setCyclic(false);
                optionsPickerView.setCancelable(true);
                //监听事件
                optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // options1 indexes mProvinceList; the title and type follow the chosen
                        // label.
                        String s = mProvinceList.get(options1);
                        tv_type.setText(s);
                        if (s.equals("寄售")) {
                            type = "0";
                            tv_title.setText("我要寄售");
                        } else {
                            type = "1";
                            tv_title.setText("我要换购");
                        }
                    }
                });
                optionsPickerView.show();
                break;
            case R.id.bt_fabu:
                //标题
                if (et_title.getText().toString() != null && !et_title.getText().toString().equals("")) {
                    //方式
                    if (tv_type.getText().toString() != null && !tv_type.getText().toString().equals("")) {
                        //描述
                        if (et_content.getText().toString() != null && !et_content.getText().toString().equals("")) {
                            //价格
                            if (et_price.getText().toString() != null && !et_price.getText().toString().equals("")) {
                                //姓名
                                if (et_name.getText().toString() != null && !et_name.getText().toString().equals("")) {
                                    //电话
                                    if (et_tel.getText().toString() != null && !et_tel.getText().toString().equals("") && et_tel.getText().toString().length() == 11) {
                                        // Greater than 1 because of the placeholder: a size of 1
                                        // means no real photo has been added.
                                        if (imageItems.size() > 1) {
                                            sweetAlertDialog.show();
                                            // Only trade-in mode from the intent uses redemption;
                                            // a trade-in chosen in the picker still goes through
                                            // consignmentSale with type "1".
                                            if (type.equals("2")) {
                                                redemption();//换购
                                            } else {
                                                consignmentSale();//其他业务
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "请上传图片", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "请正确填写联系电话", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "请填写姓名", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "请填写价格", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "请填写内容", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请选择类型", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请填写标题", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void seletPhoto() {
        // With the placeholder counted, size 7 means six photos already, e.g. size 6 means five
        // photos, so picking is still allowed.
        if (imageItems.size() > 6) {
            Toast.makeText(this, "最多只能添加六张照片", Toast.LENGTH_SHORT).show();
        } else {
            pickImage();
        }
    }

    @Override
    public void delete(int position) {
        // The same index is removed from both lists, which assumes position points at a real photo
        // and that mSelectPath matches imageItems index for index.
        imageItems.remove(position);
        mSelectPath.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Recursive delete: a file is removed at once, a directory's children are deleted first and
     * then the directory itself, since a directory is only deleted once it is empty.
     */
    public void DeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (File childFile : childFiles) {
                DeleteFile(childFile);
            }
            file.delete();
        }
    }

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, so paths dropped into listfile by other code
        // are imported before the activity is shown.
        if (listfile.size() > 0) {
            duoxuan = 0;
            while (duoxuan < listfile.size()) {
                photo = BitmapFactory.decodeFile(listfile.get(duoxuan));
                savePic();
                duoxuan++;
            }
            // After the loop duoxuan equals the size, so the clear is posted to the main looper
            // and runs after this callback has finished.
            if (duoxuan == listfile.size()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listfile.clear();
                    }
                }, 0);
            }
        }
        super.onStart();
    }

    /***
     * 保存图片的方法
     */
    private void savePic() {
        FileOutputStream fos = null;
        try {
            // Copies go straight into the external storage root, and each file is named by the
            // current time down to milliseconds.
            String filePath = Environment
                    .getExternalStorageDirectory() + "";
            File fileDir = new File(filePath);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyyMMddhhmmssSSS", Locale.getDefault());
            String dateTime = dateFormat.format(new Date());
            String fileName = dateTime + ".jpg";
            File picFile = new File(filePath, fileName);
            fos = new FileOutputStream(picFile);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            String picPath = picFile.getPath();
            ImageItem imageItem = new ImageItem();
            imageItem.setImageName(fileName);
            imageItem.setSelected(false);
            imageItem.setImagePath(picPath);
            // New photos go to the front of both lists, which keeps the placeholder last and the
            // two lists in step.
            imageItems.add(0, imageItem);
            mSelectPath.add(0, picPath);
            adapter.notifyDataSetChanged();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The selector returns the full selection, because the current paths are passed in
                // as origin. The grid is rebuilt from that selection, which drops entries added by
                // savePic that are not among the returned paths.
                mSelectPath = data.getStringArrayListExtra("select_result");
                imageItems.clear();
                for (String str : mSelectPath) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setSelected(false);
                    imageItem.setImagePath(str);
                    imageItems.add(imageItem);
                }
                // The placeholder is added back last so the add tile stays at the end.
                ImageItem addImage = new ImageItem();
                addImage.setSelected(true);
                imageItems.add(addImage);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void pickImage() {
        //多选模式
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(true);
        // Caps one selection at six, matching the limit checked in seletPhoto.
        selector.count(6);
        selector.multi();
        // Passing the current paths makes the selector start with them already checked, and its
        // result replaces both lists.
        selector.origin(mSelectPath);
        selector.start(this, REQUEST_IMAGE);
    }

    /**
     * Static and created lazily, so one HttpUtils client is shared by every instance of this
     * screen.
     */
    public static HttpUtils http = null;

    private void dohttprequest(String postData) {
        if (http == null) {
            http = new HttpUtils();
        }
        RequestParams params = new RequestParams();
        // The login user's token goes in a header, while the body is the post string from
        // getPostData sent as a UTF-8 string entity.
        params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
        try {
            paras = new StringEntity(postData, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        params.setBodyEntity(paras);
        // Callbacks run on the UI thread, so they can show toasts and dismiss the dialog directly;
        // a network failure keeps the screen open so the user can retry.
        http.send(HttpRequest.HttpMethod.POST, Constant.url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                sweetAlertDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject object = new JSONObject(response.result);
                    // Only resultstutas equal to "1" counts as success, which closes the screen;
                    // any other value shows the server's resultmessage.
                    if (object.getString("resultstutas") != null && object.getString("resultstutas").equals("1")) {
                        sweetAlertDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("resultmessage"), Toast.LENGTH_SHORT).show();
                        sweetAlertDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // Also covers a response without resultstutas or resultmessage, since
                    // getString throws when the key is missing, so the dialog is always dismissed.
                    sweetAlertDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
}
