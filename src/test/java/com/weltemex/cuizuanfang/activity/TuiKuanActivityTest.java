/*
 * Robolectric tests of TuiKuanActivity that set up their own data through JSON requests to the
 * test server. post wraps a RequestType and extra fields into one JSON object and sends it with
 * the login user's token. paidOrder chains SubmitOrder and ProcessOrder to make a paid order. Each
 * test calls TestServer.newUser first, because post and the token change both read
 * CuiZuanFangApp's login user.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.OrderModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TuiKuanActivityTest {

    /**
     * Builds {"RequestType":"<type>",<fields>}. When fields is empty the comma is left out, so
     * post("ReceiveAddress", "") sends {"RequestType":"ReceiveAddress"}. Nothing is escaped, so
     * fields must already be comma-joined JSON members.
     */
    private static JSONObject post(String type, String fields) throws Exception {
        return TestServer.post("{\"RequestType\":\"" + type + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}",
                CuiZuanFangApp.getLoginUser().getToken());
    }

    /** Orders and pays a product as the order screens do; returns the order's id. */
    private static String paidOrder(String addressid) throws Exception {
        // The newId that SubmitOrder answers with is the order id that ProcessOrder and Refund
        // later take.
        String orderid = post("SubmitOrder", "\"state\":\"0\",\"protype\":\"0\",\"poductid\":\"1\",\"count\":\"1\","
                + "\"adressid\":\"" + addressid + "\",\"type\":\"0\",\"redbagprice\":\"0\"").getString("newId");
        post("ProcessOrder", "\"orderid\":\"" + orderid + "\",\"orderstatus\":\"1\"");
        return orderid;
    }

    @Test
    public void listsOnlyTheOrdersARefundWasAskedFor() throws Exception {
        TestServer.newUser("secret1");
        // This activity is built before any address or order exists, so the test waits for the
        // empty-state layout ll_myorder to be shown.
        TuiKuanActivity empty = Robolectric.buildActivity(TuiKuanActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.ll_myorder).getVisibility() == View.VISIBLE);

        post("AddNewAddress", "\"receiver\":\"张三\",\"tel\":\"13912345678\",\"district\":\"北京市\",\"address\":\"长安街1号\"");
        // The user is new, so the address just added is the first entry of the result array.
        String addressid = post("ReceiveAddress", "").getJSONArray("result").getJSONObject(0).getString("id");
        paidOrder(addressid);
        // Of two paid orders only the second is refunded, so the refund list must hold exactly
        // that one.
        String refunded = paidOrder(addressid);
        post("Refund", "\"orderid\":\"" + refunded + "\"");

        // A fresh activity is built so that its load runs after the refund; the first one loaded
        // before any order existed.
        TuiKuanActivity activity = Robolectric.buildActivity(TuiKuanActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.form_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_myorder).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(refunded, ((OrderModel) list.getAdapter().getItem(0)).getOrderid());
    }

    @Test
    public void anExpiredLoginIsToldAndFreesTheScreen() throws Exception {
        TestServer.newUser("secret1");
        // The token is replaced after login, so the screen's request is expected to come back as
        // an expired login.
        CuiZuanFangApp.getLoginUser().setToken("wrong");
        Robolectric.buildActivity(TuiKuanActivity.class).setup();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        // The latest dialog must not be showing once the error toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
