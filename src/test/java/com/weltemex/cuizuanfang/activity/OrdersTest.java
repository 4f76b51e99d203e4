/*
 * Robolectric tests of OrderMainActivity's tabs and row buttons, the review screen and the order
 * detail, all against TestServer. setUp registers a user and gives it one address, which every
 * order uses. order creates orders through SubmitOrder and moves them to a state with CancelOrder,
 * ProcessOrder, a server-side shipment and ConfirmReceiveOrder. stateOf reads an order's state
 * back through MyOrder. Row buttons are reached through the current pager fragment's ListView.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.data.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders: the tabs, the row actions, the review and the order detail, against the server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The id of the one address setUp creates, sent as "adressid" with every order.
     */
    private String addressid;

    @Before
    public void setUp() throws Exception {
        TestServer.newUser("secret1");
        post("{\"RequestType\":\"AddNewAddress\",\"receiver\":\"李四\",\"tel\":\"13912345678\","
                + "\"district\":\"北京市东城区\",\"address\":\"长安街1号\"}");
        // The user has only this address, so the first entry of the list is it.
        addressid = post("{\"RequestType\":\"ReceiveAddress\"}").getJSONArray("result").getJSONObject(0).getString("id");
    }

    @After
    public void answerAsUnpaid() {
        // After each test, the next pay answer is set back to "6001", so a code one test chose
        // does not carry over.
        PayTask.answerNextPayWith("6001");
    }

    private static JSONObject post(String json) throws Exception {
        // Every request carries the user's id in the body and the token beside it.
        JSONObject request = new JSONObject(json).put("userid", CuiZuanFangApp.getLoginUserId());
        return TestServer.post(request.toString(), CuiZuanFangApp.getLoginUser().getToken());
    }

    /** An order of two products "1", brought to the state the shop and the buyer give it. */
    private String order(String state) throws Exception {
        // Two units of product 1, with "state" "0" and the "poductid" spelling the request uses.
        return order(state, "\"state\":\"0\",\"poductid\":\"1\",\"count\":\"2\"");
    }

    /** An order of what these SubmitOrder fields name, brought to the state the shop and the buyer give it. */
    private String order(String state, String products) throws Exception {
        String id = post("{\"RequestType\":\"SubmitOrder\",\"adressid\":\"" + addressid + "\"," + products + ","
                + "\"redbagprice\":\"0\",\"type\":\"0\",\"protype\":\"0\"}").getString("newId");
        // "-1" cancels the order and "0" leaves it as submitted. Any other state is first
        // processed with orderstatus 1, e.g. order("2") runs SubmitOrder, ProcessOrder and then
        // the shipment.
        if (state.equals("-1")) {
            post("{\"RequestType\":\"CancelOrder\",\"orderid\":\"" + id + "\"}");
        } else if (!state.equals("0")) {
            post("{\"RequestType\":\"ProcessOrder\",\"orderid\":\"" + id + "\",\"orderstatus\":\"1\"}");
        }
        if (state.equals("2") || state.equals("3")) {
            TestServer.get().ship(id);
        }
        if (state.equals("3")) {
            post("{\"RequestType\":\"ConfirmReceiveOrder\",\"orderid\":\"" + id + "\"}");
        }
        return id;
    }

    /**
     * Asks for page 1 with 50 orders of type "-1" and returns the "type" of the matching order. It
     * returns null when the id is absent, which deletesACancelledOrder relies on.
     */
    private static String stateOf(String orderid) throws Exception {
        JSONArray orders = post("{\"RequestType\":\"MyOrder\",\"type\":\"-1\",\"currentpage\":\"1\",\"pagesize\":\"50\"}")
                .getJSONObject("result").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("orderid").equals(orderid)) {
                return orders.getJSONObject(i).getString("type");
            }
        }
        return null;
    }

    /** Opens my orders on the tab this "intent" extra picks and waits for its rows. */
    private OrderMainActivity open(String tab, int rows) throws Exception {
        // The extra picks the first tab, e.g. "daifa" opens page 2.
        Intent intent = new Intent().putExtra("intent", tab);
        OrderMainActivity activity = Robolectric.buildActivity(OrderMainActivity.class, intent).setup().visible().get();
        waitFor(() -> rows(activity) != null && rows(activity).getAdapter().getCount() == rows);
        return activity;
    }

    /** The view of the tab on show. */
    private static View page(OrderMainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vp);
        // Returns null until the pager has an adapter, so the wait in open can poll before the
        // tabs exist.
        return pager.getAdapter() == null ? null
                : ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static ListView rows(OrderMainActivity activity) {
        View page = page(activity);
        return page == null ? null : (ListView) page.findViewById(R.id.form_listview);
    }

    private static View button(OrderMainActivity activity, int row, int id) {
        ListView list = rows(activity);
        // Measuring and laying out the list at 1080 by 5000 pixels makes it create its rows, so
        // getChildAt finds the row's button.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(row).findViewById(id);
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepts the latest AlertDialog, the confirmation a row action shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void eachTabListsItsOrders() throws Exception {
        // One order each unpaid, paid and shipped. The "daifa" tab lists only the paid one, and
        // all_form lists all three.
        order("0");
        order("1");
        order("2");
        OrderMainActivity activity = open("daifa", 1);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp)).getCurrentItem());

        activity.findViewById(R.id.all_form).performClick();
        waitFor(() -> rows(activity) != null && rows(activity).getAdapter().getCount() == 3);
    }

    @Test
    public void cancelsAnUnpaidOrder() throws Exception {
        String id = order("0");
        OrderMainActivity activity = open("daifu", 1);
        // The left button of an unpaid row cancels the order once confirmed, so it leaves the tab
        // and its state becomes "-1".
        button(activity, 0, R.id.left_btn).performClick();
        confirm();
        waitFor(() -> rows(activity).getAdapter().getCount() == 0);

        assertEquals("-1", stateOf(id));
    }

    @Test
    public void asksForARefundAndConfirmsReceipt() throws Exception {
        String paid = order("1");
        String shipped = order("2");
        OrderMainActivity activity = open("daifa", 1);
        // On the to-ship tab, the right button asks for a refund, which moves the paid order to
        // "5".
        button(activity, 0, R.id.right_btn).performClick();
        confirm();
        waitFor(() -> "5".equals(stateOf(paid)));

        OrderMainActivity receive = open("daishou", 1);
        // On the to-receive tab, the right button confirms receipt, which sets "3" and moves the
        // pager to page 4.
        button(receive, 0, R.id.right_btn).performClick();
        confirm();
        waitFor(() -> "3".equals(stateOf(shipped)));
        waitFor(() -> ((ViewPager) receive.findViewById(R.id.vp)).getCurrentItem() == 4);
    }

    @Test
    public void deletesACancelledOrder() throws Exception {
        String id = order("-1");
        OrderMainActivity activity = open("tui", 1);
        // A cancelled order is listed under "tui". Its left button deletes it, so stateOf then
        // finds nothing.
        button(activity, 0, R.id.left_btn).performClick();
        confirm();
        waitFor(() -> rows(activity).getAdapter().getCount() == 0);

        assertEquals(null, stateOf(id));
    }

    @Test
    public void reviewsEveryProductBeforeSending() throws Exception {
        post("{\"RequestType\":\"JoinCart\",\"id\":\"1\",\"count\":\"1\"}");
        post("{\"RequestType\":\"JoinCart\",\"id\":\"2\",\"count\":\"1\"}");
        // With "state" "1" and no product id, the order takes the two products just added to the
        // cart, and the review screen shows two boxes.
        String id = order("3", "\"state\":\"1\"");
        OrderMainActivity activity = open("daipj", 1);
        button(activity, 0, R.id.right_btn).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        PingjiaActivity pingjia = Robolectric.buildActivity(PingjiaActivity.class, review).setup().visible().get();
        pingjia.findViewById(R.id.ll_submit).performClick();
        // Sending with any box empty is refused, and the screen stays open.
        assertEquals("请先对所有商品进行评论", ShadowToast.getTextOfLatestToast());

        ListView boxes = pingjia.findViewById(R.id.listview);
        ((EditText) boxes.getChildAt(0).findViewById(R.id.et_pingjia)).setText("种水很好");
        ((EditText) boxes.getChildAt(1).findViewById(R.id.et_pingjia)).setText("颜色正");
        pingjia.findViewById(R.id.ll_submit).performClick();
        waitFor(() -> pingjia.isFinishing());
        assertEquals("4", stateOf(id));
        // Once sent, the order is in state "4", and its comments are the box texts joined by a
        // newline in row order.
        assertEquals("种水很好\n颜色正", post("{\"RequestType\":\"OrderDetail\",\"orderid\":\"" + id + "\"}")
                .getJSONObject("result").getString("commentinfo"));
    }

    @Test
    public void opensTheOrderDetail() throws Exception {
        String id = order("1");
        OrderMainActivity activity = open("daifa", 1);
        // lv_order is the product list inside the order row. Tapping its first product starts the
        // order detail.
        ListView products = (ListView) button(activity, 0, R.id.lv_order);
        products.performItemClick(products.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        TextView number = screen.findViewById(R.id.tv_jiaoyihao);
        // The detail loads from the server, so the test waits for the order number to appear.
        waitFor(() -> number.getText().toString().equals(id));

        assertEquals("待发货", ((TextView) screen.findViewById(R.id.state_txt)).getText().toString());
        assertEquals("李四", ((TextView) screen.findViewById(R.id.tv_receiver)).getText().toString());
        // The total for two units of product 1.
        assertEquals("￥2560.00", ((TextView) screen.findViewById(R.id.tv_allprice)).getText().toString());
    }

    @Test
    public void paysAnUnpaidOrderFromItsTab() throws Exception {
        String id = order("0");
        OrderMainActivity activity = open("daifu", 1);
        // The next payment succeeds with "9000". The right button then offers pay methods, and
        // item 0 is chosen.
        PayTask.answerNextPayWith("9000");
        button(activity, 0, R.id.right_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ViewPager pager = activity.findViewById(R.id.vp);
        // the paid order's broadcast opens the "to ship" tab
        waitFor(() -> pager.getCurrentItem() == 2);
        // The paid order must also be in state "1" on the server.
        assertEquals("1", stateOf(id));
    }

    @Test
    public void anActionTheStateNoLongerAllowsIsRefused() throws Exception {
        String id = order("0");
        OrderMainActivity activity = open("daifu", 1);
        // The order is paid on the server after the tab loaded, so the row still offers to cancel
        // an unpaid order.
        post("{\"RequestType\":\"ProcessOrder\",\"orderid\":\"" + id + "\",\"orderstatus\":\"1\"}");
        button(activity, 0, R.id.left_btn).performClick();
        confirm();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("订单状态已变化，请刷新", ShadowToast.getTextOfLatestToast());
        // The server refuses the cancel, the app shows the refusal, and the order stays paid.
        assertEquals("1", stateOf(id));
    }

    @Test
    public void pagingTheAllTabStopsAtAFullLastPage() throws Exception {
        // Ten unpaid orders fill two pages of five.
        for (int i = 0; i < 10; i++) {
            order("0");
        }
        OrderMainActivity activity = open("tui", 5); // the 全部 tab, five orders a page
        View more = page(activity).findViewById(R.id.rl_loadmore);
        // The second page brings the list to ten. Since that page came back full, load-more must
        // still hide, because no more orders exist.
        more.performClick();
        waitFor(() -> rows(activity).getAdapter().getCount() == 10 && more.getVisibility() == View.GONE);
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        for (int i = 0; i < 10; i++) {
            order("0");
        }
        OrderMainActivity activity = open("tui", 5);
        // Waits for the first page to be answered, so the failure below hits the load-more request
        // and not the first load.
        TestServer.waitForAnswers();
        View more = page(activity).findViewById(R.id.rl_loadmore);
        TextView state = more.findViewById(R.id.tv_loadmore);
        TestServer.get().failNext("MyOrder");
        more.performClick();
        // The failed page shows load_fail in the footer.
        waitFor(() -> state.getText().toString().equals(activity.getString(R.string.load_fail)));

        // A second tap must ask for the same page again and reach ten rows.
        more.performClick();
        waitFor(() -> rows(activity).getAdapter().getCount() == 10);
    }

    @Test
    public void leavingMyOrdersWhileTheyLoadIsQuiet() throws Exception {
        // The failure is set up and the screen is created and destroyed while holding the
        // TestServer's monitor. The test passes if the answers that come after the destroy raise
        // nothing.
        synchronized (TestServer.get()) {
            TestServer.get().failNext("MyOrder");
            Robolectric.buildActivity(OrderMainActivity.class, new Intent().putExtra("intent", "daifa"))
                    .setup().pause().stop().destroy();
        }
        TestServer.waitForAnswers();
    }

    @Test
    public void aWeChatAnswerIsToldOnceAfterTheUnpaidTabCameBack() throws Exception {
        OrderMainActivity activity = open("daifu", 0);
        ViewPager pager = activity.findViewById(R.id.vp);
        // what the pager's adapter does to a tab that is paged away from and back to
        Fragment unpaid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        activity.getSupportFragmentManager().beginTransaction().detach(unpaid).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().beginTransaction().attach(unpaid).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        TestServer.waitForAnswers();
        int toasts = ShadowToast.shownToastCount();
        // Code -2 is sent on the WeChat pay broadcast after the tab came back.
        activity.sendBroadcast(new Intent(Constant.WEIXINZHIFU_RESEIVER).putExtra("code", -2));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one more toast must appear, not one for each time the tab was attached.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

}
