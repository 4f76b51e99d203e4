/*
 * Drives OrderAffirmActivity under Robolectric against TestServer and follows an order from the
 * confirmation screen to the order the server records. setUp logs in a new user, and post adds
 * that user's id and token to every direct server request. buyNow opens the screen, waits for the
 * price and red-packet balance to load, then returns an address the way the picker would;
 * submitWith ticks a payment and submits; onlyOrder reads back the user's single order. After each
 * test the Alipay and WeChat answers are reset to unpaid and not installed.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Checkout: the order confirmation screen and the payment chains, against the server and the billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * Set by buyNow or by tests that build the screen themselves; submitWith and the waits read
     * it.
     */
    private OrderAffirmActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a new user, so it has no orders and a fresh red-packet balance;
        // onlyOrder's check for exactly one order depends on this.
        TestServer.newUser("secret1");
    }

    @After
    public void answerAsUnpaid() {
        // Puts back the not-installed and unpaid answers, so a paid or installed answer set by one
        // test does not carry into the next; tests that set no answer expect these.
        WXAPIFactory.answerAsInstalled(null);
        PayTask.answerNextPayWith("6001");
    }

    private static JSONObject post(String json) throws Exception {
        // put replaces any userid already in the JSON with the logged-in user's id.
        JSONObject request = new JSONObject(json).put("userid", CuiZuanFangApp.getLoginUserId());
        return TestServer.post(request.toString(), CuiZuanFangApp.getLoginUser().getToken());
    }

    /** Buy now, as the product screen starts it, with an address picked on the address screen. */
    private void buyNow(String productid, int count, String price) throws Exception {
        // The fresh user has only this address, so index 0 of ReceiveAddress below is its id.
        post("{\"RequestType\":\"AddNewAddress\",\"receiver\":\"李四\",\"tel\":\"13912345678\","
                + "\"district\":\"北京市\",\"address\":\"长安街1号\"}");
        String addressid = post("{\"RequestType\":\"ReceiveAddress\"}").getJSONArray("result").getJSONObject(0).getString("id");
        // The same extras the product screen sends for buy now; count is the quantity, so product
        // 1 with count 2 shows ￥2560.00 in paysWithAlipay.
        Intent intent = new Intent().putExtra("state", "0").putExtra("count", count)
                .putExtra("productid", productid).putExtra("protype", "0");
        activity = Robolectric.buildActivity(OrderAffirmActivity.class, intent).setup().get();
        TextView total = activity.findViewById(R.id.tv_orderprice);
        // Both values load from the server after setup, so the test waits for both; the new user's
        // red packets show as 70.0元.
        waitFor(() -> total.getText().toString().equals("￥" + price)
                && ((TextView) activity.findViewById(R.id.hongbaocount)).getText().toString().equals("70.0元"));
        // The address row opens the picker with jump "OrderAffirm"; the result built below carries
        // the id and text that the picker would return.
        activity.findViewById(R.id.rl_addressadd).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("OrderAffirm", picker.getStringExtra("jump"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("addressid", addressid)
                .putExtra("provincecity", "北京市").putExtra("address", "长安街1号"));
    }

    /**
     * The payment box is ticked directly, not clicked, and then the submit row is pressed.
     */
    private void submitWith(int payment) {
        ((CheckBox) activity.findViewById(payment)).setChecked(true);
        activity.findViewById(R.id.rl_submit).performClick();
    }

    private static JSONObject onlyOrder() throws Exception {
        // Type -1 asks for orders of every type, first page of five.
        JSONArray orders = post("{\"RequestType\":\"MyOrder\",\"type\":\"-1\",\"currentpage\":\"1\",\"pagesize\":\"5\"}")
                .getJSONObject("result").getJSONArray("orders");
        assertEquals(1, orders.length());
        return orders.getJSONObject(0);
    }

    @Test
    public void paysWithAlipay() throws Exception {
        buyNow("1", 2, "2560.00");
        // The answer must be queued before submitting, because the pay call runs during
        // submission; after 9000 the order is expected to become paid.
        PayTask.answerNextPayWith("9000");
        submitWith(R.id.iv_zhifubao);
        // The screen finishes before the server may show the order as paid (type "1"), so the
        // second wait polls the order.
        waitFor(() -> activity.isFinishing());
        waitFor(() -> onlyOrder().getString("type").equals("1"));

        assertEquals("2560.00", onlyOrder().getString("allprice"));
    }

    @Test
    public void cancelledPaymentLeavesTheOrderUnpaid() throws Exception {
        buyNow("1", 1, "1280.00");
        // No answer is queued, so the reset answer applies: the screen shows the cancellation
        // toast, starts an activity with intent "daifu", and the order stays at type "0".
        submitWith(R.id.iv_zhifubao);
        waitFor(() -> activity.isFinishing());

        assertEquals("支付被取消", ShadowToast.getTextOfLatestToast());
        assertEquals("daifu", shadowOf(activity).getNextStartedActivity().getStringExtra("intent"));
        assertEquals("0", onlyOrder().getString("type"));
    }

    @Test
    public void paysWithWeChat() throws Exception {
        // With 0 WeChat counts as installed; the activity the screen then starts is fed to
        // WXPayEntryActivity, which passes the result back so that the order screen finishes.
        WXAPIFactory.answerAsInstalled(0);
        buyNow("1", 1, "1280.00");
        submitWith(R.id.iv_weixin);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        waitFor(() -> activity.isFinishing());

        assertEquals("1", onlyOrder().getString("type"));
    }

    @Test
    public void withoutWeChatTheOrderStaysUnpaid() throws Exception {
        // Nothing marks WeChat as installed, so the screen shows the not-installed dialog and pays
        // nothing.
        buyNow("1", 1, "1280.00");
        submitWith(R.id.iv_weixin);
        TestServer.waitForDialogSaying("尚未安装微信");

        assertEquals("0", onlyOrder().getString("type"));
    }

    @Test
    public void paysWhollyWithRedPackets() throws Exception {
        // Product 6 costs 60.00, which is less than the 70 in red packets, so red packets alone
        // pay it: 70 − 60 leaves the 10.00 checked below.
        buyNow("6", 1, "60.00");
        submitWith(R.id.iv_hongbao);
        waitFor(() -> activity.isFinishing());

        assertEquals("1", onlyOrder().getString("type"));
        assertEquals("10.00", post("{\"RequestType\":\"RedbagList\"}").getJSONObject("result").getString("totalredprice"));
    }

    @Test
    public void redPacketsKeptByAnUnpaidOrderServeNoOtherUntilItIsCancelled() throws Exception {
        // Red packets are ticked together with Alipay, and the pay call gets the reset unpaid
        // answer, so the order stays unpaid but holds 70.00 of red packets.
        buyNow("1", 1, "1280.00");
        ((CheckBox) activity.findViewById(R.id.iv_hongbao)).setChecked(true);
        submitWith(R.id.iv_zhifubao);
        waitFor(() -> activity.isFinishing());
        assertEquals("70.00", onlyOrder().getString("redbagprice"));

        // A second screen, for product 2, sees 0.0元 because the unpaid order still holds the whole
        // balance.
        activity = Robolectric.buildActivity(OrderAffirmActivity.class, new Intent().putExtra("state", "0")
                .putExtra("count", 1).putExtra("productid", "2").putExtra("protype", "0")).setup().get();
        TextView redPackets = activity.findViewById(R.id.hongbaocount);
        waitFor(() -> redPackets.getText().toString().equals("0.0元"));
        // Cancelling the unpaid order gives its 70.00 back to the balance.
        post("{\"RequestType\":\"CancelOrder\",\"orderid\":\"" + onlyOrder().getString("orderid") + "\"}");
        assertEquals("70.00", post("{\"RequestType\":\"RedbagList\"}").getJSONObject("result").getString("totalredprice"));
    }

    @Test
    public void aVipPaysTheVipPriceOfTheVipZone() throws Exception {
        // Places the fee order (protype 3, product 111), and ProcessOrder with status 1 marks it
        // paid, which makes the user a VIP for the prices that follow.
        String fee = post("{\"RequestType\":\"SubmitOrder\",\"state\":\"0\",\"redbagprice\":\"0\",\"type\":\"0\","
                + "\"protype\":\"3\",\"poductid\":\"111\",\"count\":\"1\"}").getString("newId");
        post("{\"RequestType\":\"ProcessOrder\",\"orderid\":\"" + fee + "\",\"orderstatus\":\"1\"}");
        buyNow("7", 1, "1380.00");
        submitWith(R.id.iv_zhifubao);
        waitFor(() -> activity.isFinishing());
        // Type 0 lists unpaid orders; the first one is the Alipay order just left unpaid, at the
        // VIP price of 1380.00.
        assertEquals("1380.00", post("{\"RequestType\":\"MyOrder\",\"type\":\"0\"}").getJSONObject("result")
                .getJSONArray("orders").getJSONObject(0).getString("allprice"));

        // The cart prices product 7 at the same VIP price.
        post("{\"RequestType\":\"JoinCart\",\"id\":\"7\",\"count\":\"1\"}");
        assertEquals("1380.00", post("{\"RequestType\":\"Cart\"}").getJSONObject("result").getString("allprice"));
    }

    @Test
    public void theTotalTakesOffOnlyTheRedPacketsInUse() throws Exception {
        // Nothing waits for the server here: the balance was already loaded by buyNow, and
        // tv_allprice updates as the boxes change.
        buyNow("1", 1, "1280.00");
        TextView total = activity.findViewById(R.id.tv_allprice);
        ((CheckBox) activity.findViewById(R.id.iv_zhifubao)).setChecked(true);
        assertEquals("￥1280.0", total.getText().toString());
        ((CheckBox) activity.findViewById(R.id.iv_hongbao)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.iv_weixin)).setChecked(true);
        // 1280.0 − 70 = 1210.0; ticking WeChat after red packets leaves the deduction in place, so
        // the total follows the red-packet box, not the payment box.
        assertEquals("￥1210.0", total.getText().toString());
    }

    @Test
    public void theAddressGivenByTheIntentIsTheOneOrdered() throws Exception {
        post("{\"RequestType\":\"AddNewAddress\",\"receiver\":\"张三\",\"tel\":\"13912345678\","
                + "\"district\":\"北京市\",\"address\":\"长安街1号\"}");
        String home = post("{\"RequestType\":\"ReceiveAddress\"}").getJSONArray("result").getJSONObject(0).getString("id");
        // Making the first address the default lets the test show that the address in the intent
        // overrides the default.
        post("{\"RequestType\":\"ModifyAddress\",\"addressid\":\"" + home + "\",\"receiver\":\"张三\","
                + "\"tel\":\"13912345678\",\"district\":\"北京市\",\"address\":\"长安街1号\",\"isdefault\":1}");
        post("{\"RequestType\":\"AddNewAddress\",\"receiver\":\"李四\",\"tel\":\"13912345678\","
                + "\"district\":\"上海市\",\"address\":\"南京路2号\"}");
        // Index 1 is taken as the address added second.
        String chosen = post("{\"RequestType\":\"ReceiveAddress\"}").getJSONArray("result").getJSONObject(1).getString("id");
        // The address comes in with the intent, so no picker is opened.
        activity = Robolectric.buildActivity(OrderAffirmActivity.class, new Intent().putExtra("state", "0")
                .putExtra("count", 1).putExtra("productid", "1").putExtra("protype", "0").putExtra("addressid", chosen)
                .putExtra("provincecity", "上海市").putExtra("address", "南京路2号")).setup().get();
        TextView total = activity.findViewById(R.id.tv_orderprice);
        waitFor(() -> total.getText().toString().equals("￥1280.00"));
        assertEquals("上海市南京路2号", ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
        submitWith(R.id.iv_zhifubao);
        waitFor(() -> activity.isFinishing());

        // The order goes to the receiver of the address in the intent, not to 张三 at the default
        // address.
        assertEquals("李四", onlyOrder().getString("receiver"));
    }

    @Test
    public void needsAnAddressAndAPayment() throws Exception {
        // No address extras are given, and the test waits only until the address field shows some
        // text before submitting.
        activity = Robolectric.buildActivity(OrderAffirmActivity.class, new Intent().putExtra("state", "0")
                .putExtra("count", 1).putExtra("productid", "1").putExtra("protype", "0")).setup().get();
        TextView address = activity.findViewById(R.id.tv_address);
        waitFor(() -> address.getText().length() > 0);
        activity.findViewById(R.id.rl_submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_addressadd).performClick();
        // Any returned address id passes the address check even with empty text, so the next
        // refusal is the missing payment choice.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("addressid", "9").putExtra("provincecity", "").putExtra("address", ""));
        activity.findViewById(R.id.rl_submit).performClick();
        assertEquals("请选择一种付款方式", ShadowToast.getTextOfLatestToast());
    }
}
