/*
 * Robolectric tests of the address list, the add form and the modify screen against TestServer,
 * each test as a newly registered and logged-in user. seed creates addresses straight through the
 * server API, and open builds the list screen, keeping its controller and ListView in fields.
 * Tests stop the list through the controller while another screen works, then restart and resume
 * it and wait for the reloaded rows. text and shownDefault read a row's labels and its default
 * mark.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.swipeOpen;
import static com.weltemex.cuizuanfang.TestServer.touch;
import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



/** The address screens, each test as a freshly registered user of its own. */
@RunWith(RobolectricTestRunner.class)
public class ManageAddressActivityTest {
    /**
     * Kept so a test can pause and stop the list while another screen runs, then restart and
     * resume it to make it reload. Set by open.
     */
    private ActivityController<ManageAddressActivity> controller;
    /**
     * Set by open, and read by text, shownDefault and the wait conditions.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The tests then use CuiZuanFangApp.getLoginUser() as this new user, e.g. for the token
        // post sends.
        TestServer.newUser("secret1");
    }

    private static JSONObject request(String type) throws Exception {
        return new JSONObject().put("RequestType", type);
    }

    /** Sends a request straight to the server with the logged-in user's token. */
    private static JSONObject post(JSONObject request) throws Exception {
        // Bypasses the screens, so seeding and checking do not depend on the UI under test.
        return TestServer.post(request.toString(), CuiZuanFangApp.getLoginUser().getToken());
    }

    /**
     * One JSONObject serves both requests. Putting RequestType again replaces the earlier value,
     * so the modify request carries the same receiver, phone and address.
     */
    private void seed(String receiver, int isdefault) throws Exception {
        JSONObject address = new JSONObject().put("receiver", receiver).put("tel", "13912345678")
                .put("district", "北京市").put("address", "长安街1号");
        post(address.put("RequestType", "AddNewAddress"));
        // The new address's id is taken from the last entry of the server's list. ModifyAddress
        // then sets isdefault, so seed("张三", 1) leaves 张三 as the default.
        JSONArray all = post(request("ReceiveAddress")).getJSONArray("result");
        String id = all.getJSONObject(all.length() - 1).getString("id");
        post(address.put("RequestType", "ModifyAddress").put("addressid", id).put("isdefault", isdefault));
    }

    private ManageAddressActivity open(String jump, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageAddressActivity.class);
        // jump is null for plain management, or "OrderAffirm" when the list is opened to pick an
        // address for an order.
        controller = Robolectric.buildActivity(ManageAddressActivity.class, intent.putExtra("jump", jump));
        ManageAddressActivity activity = controller.setup().visible().get();
        list = activity.findViewById(R.id.lv_receiveaddress);
        // Waits for laid-out child rows, not adapter items, because the helpers read views through
        // getChildAt.
        waitFor(() -> list.getChildCount() == rows);
        return activity;
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private boolean shownDefault(int row) {
        ImageView moren = list.getChildAt(row).findViewById(R.id.iv_moren);
        // A row shows as default when its iv_moren drawable was made from R.drawable.xuanze.
        return shadowOf(moren.getDrawable()).getCreatedFromResId() == R.drawable.xuanze;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The add form filled in and its district picked with the picker's first choices. */
    private AddReceiveAddressActivity fillAddForm(Intent intent, String name) {
        AddReceiveAddressActivity add = Robolectric.buildActivity(AddReceiveAddressActivity.class, intent).setup().get();
        // Opens the district picker dialog, and btnSubmit accepts its first choices. addsAnAddress
        // expects these to read "广东省广州市".
        add.findViewById(R.id.rl_addressadd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        type(add, R.id.et_name, name);
        type(add, R.id.et_address, "天河路1号");
        type(add, R.id.et_tel, "13912345678");
        return add;
    }

    @Test
    public void addsAnAddress() throws Exception {
        ManageAddressActivity manage = open(null, 0);
        manage.findViewById(R.id.rl_add).performClick();
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertEquals(AddReceiveAddressActivity.class.getName(), next.getComponent().getClassName());
        // Stops the list as if the add screen covered it.
        controller.pause().stop();

        AddReceiveAddressActivity add = fillAddForm(next, "张三");
        add.findViewById(R.id.bt_save).performClick();
        waitFor(add::isFinishing);
        // Bringing the list back must reload it from the server.
        controller.restart().resume();
        waitFor(() -> list.getChildCount() == 1);

        assertEquals("张三", text(0, R.id.tv_receiver));
        // The address line joins the picked district and the street: "广东省广州市" + "天河路1号".
        assertEquals("广东省广州市天河路1号", text(0, R.id.tv_receiver_ads));
    }

    @Test
    public void editsAnAddress() throws Exception {
        seed("张三", 0);
        ManageAddressActivity manage = open(null, 1);
        // Without "jump", tapping a row starts the modify screen with that address.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(manage).getNextStartedActivity();
        controller.pause().stop();

        ModifyAddressActivity modify = Robolectric.buildActivity(ModifyAddressActivity.class, next).setup().get();
        // The modify screen shows the seeded district.
        assertEquals("北京市", ((TextView) modify.findViewById(R.id.chooseaddress)).getText().toString());
        type(modify, R.id.edtname, "李四");
        modify.findViewById(R.id.rl_save).performClick();
        waitFor(modify::isFinishing);
        controller.restart().resume();
        waitFor(() -> text(0, R.id.tv_receiver).equals("李四"));

        // Only the name changed; the district and street are kept.
        assertEquals("北京市长安街1号", text(0, R.id.tv_receiver_ads));
    }

    @Test
    public void secondDefaultReplacesTheFirst() throws Exception {
        // 张三 is seeded as the default and 李四 is not.
        seed("张三", 1);
        seed("李四", 0);
        open(null, 2);
        assertTrue(shownDefault(0));

        // Tapping the second row's default control must move the mark: row 1 gains it and row 0
        // loses it.
        list.getChildAt(1).findViewById(R.id.rl_moren).performClick();
        waitFor(() -> shownDefault(1));
        assertFalse(shownDefault(0));
    }

    @Test
    public void deletesAnAddressBySwipe() throws Exception {
        seed("张三", 0);
        open(null, 1);
        View row = list.getChildAt(0);
        // swipeOpen drags the row sideways and returns the y of the touch. The row is scrolled
        // horizontally after the swipe.
        float y = swipeOpen(list, row);
        assertTrue(row.getScrollX() > 0);

        // A tap 10 pixels from the list's right edge lands in the area the swipe exposed and must
        // open the delete confirmation.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, list.getChildCount());
        // The row must be gone both from the list and from the server.
        assertEquals(0, post(request("ReceiveAddress")).getJSONArray("result").length());
    }

    @Test
    public void anAddressDeletedElsewhereLeavesTheListOnReturn() throws Exception {
        seed("张三", 0);
        open(null, 1);
        controller.pause().stop();
        String id = post(request("ReceiveAddress")).getJSONArray("result").getJSONObject(0).getString("id");
        // Deletes the address on the server while the list is stopped, so only the reload on
        // resume can notice it.
        post(request("DeleteAddress").put("addressid", id));
        controller.restart().resume();

        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void picksAnAddressForTheOrder() throws Exception {
        seed("张三", 0);
        // With "OrderAffirm", tapping a row must return the address to the caller instead of
        // opening the modify screen.
        ManageAddressActivity manage = open("OrderAffirm", 1);
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertTrue(manage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        Intent result = shadowOf(manage).getResultIntent();
        assertEquals("张三", result.getStringExtra("receiver"));
        // The district comes back as "provincecity" and the street as "address".
        assertEquals("北京市", result.getStringExtra("provincecity"));
        assertEquals("长安街1号", result.getStringExtra("address"));
    }

    @Test
    public void wrongTokenIsRefused() throws Exception {
        String token = CuiZuanFangApp.getLoginUser().getToken();
        // The app now sends a token the server does not know.
        CuiZuanFangApp.getLoginUser().setToken("wrong");
        AddReceiveAddressActivity add = fillAddForm(new Intent(), "张三");
        add.findViewById(R.id.bt_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The refused save must leave the form open.
        assertFalse(add.isFinishing());
        // The real token is restored so the check below is accepted, and it must find no address
        // saved.
        CuiZuanFangApp.getLoginUser().setToken(token);
        assertEquals(0, post(request("ReceiveAddress")).getJSONArray("result").length());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        // Cleared first, so a non-null value after the save would show that a request was made.
        AddReceiveAddressActivity.http = null;
        AddReceiveAddressActivity add = fillAddForm(new Intent(), "");
        add.findViewById(R.id.bt_save).performClick();

        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        // The empty name is caught before any request: http stays null and the form stays open.
        assertNull(AddReceiveAddressActivity.http);
        assertFalse(add.isFinishing());
    }
}
