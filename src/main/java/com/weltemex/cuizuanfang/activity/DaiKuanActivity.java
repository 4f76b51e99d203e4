/*
 * Collects a loan application from five text fields and posts it to the server. The confirm button
 * checks the fields in a fixed order, name, phone, amount, period, remark, and toasts a prompt for
 * the first empty one. Only when all five are filled does loan() send a "Loan" JSON request
 * carrying the logged-in user's id and token. A "resultstutas" of "1" shows a success toast and
 * closes the screen, and every other outcome keeps the form open with its text intact.
 */
package com.weltemex.cuizuanfang.activity;

import android.os.Bundle;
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
import com.weltemex.cuizuanfang.utils.Util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款
 */
public class DaiKuanActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_daikuan_back;
    private EditText et_name, et_phone, et_money, et_period, et_remark;
    private Button bt_sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_daikuan);
        initView();
        registListenter();
    }

    private StringEntity paras = null;
    /**
     * Static and created on first use, so one HttpUtils instance is shared by every instance of
     * this activity.
     */
    public static HttpUtils http = null;

    /**
     * 提交贷款申请
     */
    private void loan() {
        // Needs a logged-in user: the user's id goes into the body and their token into a "token"
        // header, both read from CuiZuanFangApp at send time.
        try {
            JSONObject pledgeJson = new JSONObject();
            pledgeJson.put("RequestType", "Loan");//post请求命令也就是类型
            pledgeJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
            pledgeJson.put("name", et_name.getText().toString());
            pledgeJson.put("tel", et_phone.getText().toString());
            // Amount and period are sent as the raw field text, with no number parsing here.
            pledgeJson.put("money", et_money.getText().toString());
            pledgeJson.put("period", et_period.getText().toString());
            pledgeJson.put("remark", et_remark.getText().toString());
            pledgeJson.toString();
            // The JSON passes through Util.getPostData before becoming the UTF-8 body.
            String modifysex = Util.getPostData(pledgeJson);
            if (http == null) {
                http = new HttpUtils();
            }
            RequestParams params = new RequestParams();
            params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
            paras = new StringEntity(modifysex, "utf-8");
            params.setBodyEntity(paras);
            http.send(HttpRequest.HttpMethod.POST, Constant.url,
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // Failure only toasts; the fields keep their text, so pressing confirm
                            // again resends the same data.
                            Toast.makeText(DaiKuanActivity.this,
                                    "网络异常", Toast.LENGTH_SHORT)
                                    .show();

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                // Any status other than "1" gives no feedback and leaves the form
                                // open; a parse error is only printed.
                                if (jsonObject.getString("resultstutas") != null && jsonObject.getString("resultstutas").equals("1")) {
                                    Toast.makeText(DaiKuanActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
                                    // Leaves through onBackPressed, so the screen closes with the
                                    // same reverse slide as the back button.
                                    DaiKuanActivity.this.onBackPressed();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void registListenter() {
        rl_daikuan_back.setOnClickListener(this);
        bt_sure.setOnClickListener(this);
    }

    private void initView() {
        rl_daikuan_back = (RelativeLayout) findViewById(R.id.rl_daikuan_back);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_money = (EditText) findViewById(R.id.et_money);
        et_period = (EditText) findViewById(R.id.et_period);
        et_remark = (EditText) findViewById(R.id.et_remark);
        bt_sure = (Button) findViewById(R.id.bt_sure);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                // Only an empty string fails each check, so a field holding just spaces counts as
                // filled; for example, a name of " " passes.
                if (et_name.getText().toString() != null && !et_name.getText().toString().equals("")) {
                    if (et_phone.getText().toString() != null && !et_phone.getText().toString().equals("")) {
                        if (et_money.getText().toString() != null && !et_money.getText().toString().equals("")) {
                            if (et_period.getText().toString() != null && !et_period.getText().toString().equals("")) {
                                // The remark is required like every other field, and loan() is
                                // reached only when all five checks pass.
                                if (et_remark.getText().toString() != null && !et_remark.getText().toString().equals("")) {
                                    //提交
                                    loan();
                                } else {
                                    Toast.makeText(getApplicationContext(), "请输入备注", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "请输入周期", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "请输入贷款金额", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_daikuan_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the slide reversed from the forward transitions.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }
}
