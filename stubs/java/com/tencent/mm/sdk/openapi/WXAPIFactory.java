/*
 * Plain stand-in for the WeChat SDK's WXAPIFactory: WeChat and its billing are not rebuilt here. The API it hands
 * out behaves as on a phone without WeChat, unless a test's own call to answerAsInstalled says WeChat is there:
 * then sendReq answers as WeChat does, by starting the app's wxapi.WXPayEntryActivity with the answer's code,
 * which handleIntent hands to the activity's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final String ERR_CODE = "errCode";
    /** the code WeChat answers with, or null while WeChat is not installed */
    private static Integer answer;

    /** For tests only: WeChat is installed and answers each payment with this code; null uninstalls it. */
    public static synchronized void answerAsInstalled(Integer errCode) {
        answer = errCode;
    }

    private static synchronized Integer answer() {
        return answer;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return answer() != null;
            }

            @Override
            public int getWXAppSupportAPI() {
                return answer() == null ? 0 : Build.PAY_SUPPORTED_SDK_INT;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Integer code = answer();
                if (code == null) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(ERR_CODE, code);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
