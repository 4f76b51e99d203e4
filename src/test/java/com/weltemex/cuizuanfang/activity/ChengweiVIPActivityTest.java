/*
 * Tests the VIP fee screen ChengweiVIPActivity. setUp logs in a new user and waits for the 365.00元
 * fee to load. payWith presses submit and picks an item in the payment dialog: 0 for Alipay, 1 for
 * WeChat. userType logs in again to read the server's record, while getLoginUser gives the app's
 * own copy. After each test the pay answers are reset to unpaid and not installed.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChengweiVIPActivityTest {
    /**
     * Returned by newUser and kept so that userType can log in as the same user.
     */
    private String phone;
    private ChengweiVIPActivity activity;

    @Before
    public void setUp() throws Exception {
        phone = TestServer.newUser("secret1");
        activity = Robolectric.buildActivity(ChengweiVIPActivity.class).setup().get();
        TextView fee = activity.findViewById(R.id.nianfei);
        // Waits until the fee has loaded, so submit is never pressed before the screen has it.
        waitFor(() -> fee.getText().toString().equals("365.00元"));
    }

    @After
    public void answerAsUnpaid() {
        WXAPIFactory.answerAsInstalled(null);
        PayTask.answerNextPayWith("6001");
    }

    private void payWith(int item) {
        activity.findViewById(R.id.bt_submit).performClick();
        // Clicks in the latest alert dialog, which submit opens with the payment choices.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private String userType() throws Exception {
        // A new login reads userType from the server, not from the app's copy.
        return TestServer.login(phone, "secret1").getJSONObject("result").getString("userType");
    }

    @Test
    public void alipayPaymentMakesTheUserVip() throws Exception {
        PayTask.answerNextPayWith("9000");
        payWith(0);
        waitFor(() -> activity.isFinishing());

        // A paid fee changes the app's copy of the user type as well as the server's.
        assertEquals("1", CuiZuanFangApp.getLoginUser().getUserType());
        assertEquals("1", userType());
    }

    @Test
    public void cancelledAlipayPaymentChangesNothing() throws Exception {
        payWith(0);
        // The toast appears only after the pay call returns, so the test waits for any toast and
        // then checks its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("支付被取消，请重新支付", ShadowToast.getTextOfLatestToast());
        assertEquals("0", userType());
    }

    @Test
    public void weChatAnswersThroughItsEntryActivity() throws Exception {
        WXAPIFactory.answerAsInstalled(0);
        payWith(1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent answer = shadowOf(activity).getNextStartedActivity();
        // The entry activity passes the answer back and finishes itself during setup, and the VIP
        // screen then finishes too.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        waitFor(() -> activity.isFinishing());

        assertEquals("1", userType());
    }

    @Test
    public void withoutWeChatItWarns() throws Exception {
        payWith(1);
        TestServer.waitForDialogSaying("尚未安装微信");

        assertEquals("0", userType());
    }

    @Test
    public void aVipIsNotChargedAgain() throws Exception {
        // Only the app's copy is set to "1"; submit checks it before opening the payment dialog
        // and refuses with a toast.
        CuiZuanFangApp.getLoginUser().setUserType("1");
        activity.findViewById(R.id.bt_submit).performClick();
        assertEquals("亲,您已经是会员了", ShadowToast.getTextOfLatestToast());
    }
}
