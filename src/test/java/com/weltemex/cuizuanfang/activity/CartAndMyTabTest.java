/*
 * Robolectric tests of the main screen's cart and "my" tabs. In setUp a new user is registered and
 * passed to MainActivityTest.remember. Cart contents are set up by posting JoinCart straight to
 * the test server. The screen is then opened through MainActivityTest.launch, and each test waits
 * for the list or totals it checks. Deleting by swipe uses TestServer.swipeOpen, then raw touches
 * to reach the menu button.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.swipeOpen;
import static com.weltemex.cuizuanfang.TestServer.touch;
import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static com.weltemex.cuizuanfang.activity.MainActivityTest.launch;
import static com.weltemex.cuizuanfang.activity.MainActivityTest.remember;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cart tab and the "my" tab of the main screen, for a remembered login. */
@RunWith(RobolectricTestRunner.class)
public class CartAndMyTabTest {
    private String phone;

    @Before
    public void setUp() throws Exception {
        phone = TestServer.newUser("secret1");
        remember(phone, "secret1");
        CuiZuanFangApp.setDianji(1);
    }

    private static JSONObject post(String json) throws Exception {
        // Adds the logged-in user's id and sends the token, so the request is made as that user.
        JSONObject request = new JSONObject(json).put("userid", CuiZuanFangApp.getLoginUserId());
        return TestServer.post(request.toString(), CuiZuanFangApp.getLoginUser().getToken());
    }

    private static void joinCart(String productid, int count) throws Exception {
        post("{\"RequestType\":\"JoinCart\",\"id\":\"" + productid + "\",\"count\":\"" + count + "\"}");
    }

    /**
     * row is a child index, so it matches the list position only while the list is not scrolled.
     */
    private static String count(ListView cart, int row) {
        return ((TextView) cart.getChildAt(row).findViewById(R.id.tv_cartcount)).getText().toString();
    }

    @Test
    public void changesCountsAndChecksOutTheWholeCart() throws Exception {
        joinCart("1", 1);
        joinCart("2", 2);
        MainActivity activity = launch(new Intent().putExtra("addcart", "three"));
        ListView cart = activity.findViewById(R.id.lv_cart);
        TextView total = activity.findViewById(R.id.tv_allprice);
        // The two lines from the JoinCart calls, totalling ￥2000.00, must be shown before any tap.
        waitFor(() -> cart.getChildCount() == 2 && total.getText().toString().equals("￥2000.00"));

        cart.getChildAt(0).findViewById(R.id.ll_jia).performClick();
        // One more of the first line raises the total from 2000.00 to 3280.00, so that line's unit
        // price is 1280.00 and its count goes from 1 to 2.
        waitFor(() -> total.getText().toString().equals("￥3280.00") && count(cart, 0).equals("2"));
        cart.getChildAt(0).findViewById(R.id.ll_jian).performClick();
        waitFor(() -> total.getText().toString().equals("￥2000.00"));
        // Back at a count of 1, another minus is refused with a toast instead of a request.
        cart.getChildAt(0).findViewById(R.id.ll_jian).performClick();
        assertEquals("不能再减少了", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_jiesuan).performClick();
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        // Checkout of the whole cart starts the order screen with state "1", and that screen
        // prices the order at the same ￥2000.00.
        assertEquals("1", checkout.getStringExtra("state"));
        OrderAffirmActivity affirm = Robolectric.buildActivity(OrderAffirmActivity.class, checkout).setup().get();
        TextView price = affirm.findViewById(R.id.tv_orderprice);
        waitFor(() -> price.getText().toString().equals("￥2000.00"));
    }

    @Test
    public void deletesALineBySwipeAndShowsTheEmptyCart() throws Exception {
        joinCart("3", 1);
        MainActivity activity = launch(new Intent().putExtra("addcart", "three"));
        ListView cart = activity.findViewById(R.id.lv_cart);
        waitFor(() -> cart.getChildCount() == 1);
        View row = cart.getChildAt(0);
        // Opens the only row's menu; the tap below lands 10 px from the list's right edge, inside
        // the now visible menu.
        float y = swipeOpen(cart, row);
        // A down and an up at the same point make a click on the menu button under it; the emptied
        // cart then shows its empty view.
        touch(cart, MotionEvent.ACTION_DOWN, cart.getWidth() - 10, y);
        touch(cart, MotionEvent.ACTION_UP, cart.getWidth() - 10, y);
        View empty = activity.findViewById(R.id.ll_cart_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // With an empty cart, checkout is refused with a toast and starts no screen.
        activity.findViewById(R.id.rl_jiesuan).performClick();
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        empty.performClick();
        // Tapping the empty view is expected to leave the product tab label in the theme color.
        int green = activity.getResources().getColor(R.color.theme_color);
        assertEquals(green, ((TextView) activity.findViewById(R.id.tv_product)).getCurrentTextColor());
    }

    @Test
    public void myTabShowsTheUserAndOpensTheirScreens() throws Exception {
        MainActivity activity = launch(new Intent());
        activity.findViewById(R.id.ll_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(phone, ((TextView) activity.findViewById(R.id.rl_myinfo).findViewById(R.id.tv_name)).getText().toString());

        // Rows and screens are paired by index: each click must start the screen at the same
        // index.
        int[] rows = {R.id.daifu_linear, R.id.tuikuan_linear, R.id.rl_addressmanage, R.id.chengwei, R.id.rl_setting};
        Class<?>[] screens = {OrderMainActivity.class, TuiKuanActivity.class, ManageAddressActivity.class,
                ChengweiVIPActivity.class, SetingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aChangedNameShowsOnTheMyTabAtOnce() throws Exception {
        User remembered = CuiZuanFangApp.getLoginUser();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // Waits until the main screen has replaced the stored User object, so the rename below
        // changes the user the screen holds.
        waitFor(() -> CuiZuanFangApp.getLoginUser() != remembered);
        main.get().findViewById(R.id.ll_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View me = main.get().findViewById(R.id.rl_myinfo);
        me.performClick();
        // Tapping the user row starts the name screen, which is built from that started intent.
        ModifyNameActivity modify = Robolectric.buildActivity(ModifyNameActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((EditText) modify.findViewById(R.id.et_name)).setText("玉友");
        modify.findViewById(R.id.bt_modify).performClick();
        waitFor(() -> modify.isFinishing());
        // Only a pause and resume follow the rename, with no waiting, so the label must change as
        // the screen resumes.
        main.pause().resume();

        assertEquals("玉友", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void myTabAsksForALoginFirst() {
        // Clearing the "user" preferences removes the login saved in setUp before the main screen
        // starts.
        CuiZuanFangApp.getAppContext().getSharedPreferences("user", 0).edit().clear().commit();
        MainActivity activity = launch(new Intent());
        activity.findViewById(R.id.ll_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the red packet row, with no saved login, must lead to the login screen.
        activity.findViewById(R.id.rl_hongbao).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
