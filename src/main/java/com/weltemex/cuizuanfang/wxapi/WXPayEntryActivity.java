/*
 * Receives the pay result the WeChat SDK delivers to this activity, rebroadcasts its errCode as
 * the "code" extra under the action Constant.WEIXINZHIFU_RESEIVER, and closes. The API handle is
 * created in onCreate before the first intent is handled, and onNewIntent reuses it when the
 * running instance is launched again.
 */
package com.weltemex.cuizuanfang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weltemex.cuizuanfang.data.Constant;

/**
 * 微信支付结果：以广播 com.weltemex.cuizuanfang.weixinzhifu 转交 code（0 成功，-1 失败，-2 取消）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constant.WXPAY_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest launch.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every response, success or not, sends exactly one broadcast and then ends the activity.
		Intent intent = new Intent(Constant.WEIXINZHIFU_RESEIVER);
		intent.putExtra("code", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
