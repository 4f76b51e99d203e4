/*
 * Drives the product, VIP product and consignment detail screens under Robolectric against the
 * TestServer, checking what each screen shows and which screen or cart row each tap produces. The
 * open helper builds a screen with a productid extra. When given a name, it waits until that name
 * is shown, because the detail arrives asynchronously. tap clicks views in the given order, and
 * nextStarted checks the next activity the screen launched. cartLine reads the logged-in user's
 * cart straight from the server, so it needs a user from TestServer.newUser first.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The product, VIP product and consignment detail screens, and the picture viewer they open. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {
    /**
     * The screen built by the last open call; text, tap and nextStarted all read it, so open must
     * run before them.
     */
    private Activity activity;

    private void open(Class<? extends Activity> screen, String productid, String name) throws Exception {
        // Gets the test server before the screen is built, so it is there when the screen sends
        // its first request.
        TestServer.get();
        activity = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("productid", productid)).setup().get();
        // A null name skips the wait, for tests that only tap or read counts and do not need the
        // loaded detail.
        if (name != null) {
            waitFor(() -> text(R.id.tv_name).equals(name));
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * Each call consumes one started intent from the shadow, so repeated calls check successive
     * launches in order.
     */
    private Intent nextStarted(Class<? extends Activity> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Asks the server for the cart with the user's token instead of going through the UI; row 0 is
     * read because the fresh user's cart holds only the line just added.
     */
    private static JSONObject cartLine() throws Exception {
        return TestServer.post("{\"RequestType\":\"Cart\"}", CuiZuanFangApp.getLoginUser().getToken())
                .getJSONObject("result").getJSONArray("cartlist").getJSONObject(0);
    }

    @Test
    public void opensAProductAndAddsItToTheCart() throws Exception {
        TestServer.newUser("secret1");
        open(ProductDetailActivity.class, "1", "和田玉手镯");
        assertEquals("￥1280.00", text(R.id.tv_price));
        assertEquals("新疆和田青白玉，圈口56。", text(R.id.tv_info));
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_productimg)).getAdapter().getCount());

        // The quantity starts at 1, so two plus taps make it 3 before adding, which is why the
        // cart row's count is "3".
        tap(R.id.ll_jia, R.id.ll_jia, R.id.rl_addcart);
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("1", cartLine().getString("productid"));
        assertEquals("3", cartLine().getString("count"));
    }

    @Test
    public void buyNowOpensTheOrderConfirmation() throws Exception {
        TestServer.newUser("secret1");
        open(ProductDetailActivity.class, "2", null);
        // One plus from the starting 1 gives the count 2 that the order screen receives.
        tap(R.id.ll_jia, R.id.rl_buy);

        Intent intent = nextStarted(OrderAffirmActivity.class);
        // A shop product bought now carries protype "0", against "1" for the consignment in the
        // last test.
        assertEquals("0", intent.getStringExtra("state"));
        assertEquals(2, intent.getIntExtra("count", 0));
        assertEquals("2", intent.getStringExtra("productid"));
        assertEquals("0", intent.getStringExtra("protype"));
    }

    @Test
    public void theQuantityNeverGoesBelowOne() throws Exception {
        open(ProductDetailActivity.class, "1", null);
        tap(R.id.ll_jian);
        assertEquals("1", text(R.id.tv_count));
        // Up to 2, down to 1, then the second minus is ignored at 1.
        tap(R.id.ll_jia, R.id.ll_jian, R.id.ll_jian);
        assertEquals("1", text(R.id.tv_count));
    }

    @Test
    public void addingToTheCartWithoutLoginOpensTheLoginScreen() throws Exception {
        // With no user set, the add-to-cart tap must open login instead of sending a request.
        CuiZuanFangApp.setUser(null);
        open(ProductDetailActivity.class, "1", null);
        tap(R.id.rl_addcart);
        nextStarted(LoginActivity.class);
    }

    @Test
    public void aTappedDetailImageOpensInThePictureViewer() throws Exception {
        open(ProductDetailActivity.class, "1", "和田玉手镯");
        ((ListView) activity.findViewById(R.id.lv_productimg)).performItemClick(null, 1, 1);
        // Position 1 is the second of the product's two detail images, so the viewer should open
        // on index 1 of two pages.
        Intent intent = nextStarted(PhotosActivity.class);

        // The viewer is built from the very intent the detail screen started, so its page count
        // and start page come only from that intent's extras.
        ViewPager pager = Robolectric.buildActivity(PhotosActivity.class, intent).setup().get()
                .findViewById(R.id.pager_photos);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void vipProductShowsTheStruckPriceAndTheVipPrice() throws Exception {
        TestServer.newUser("secret1");
        open(VIPProductDetailActivity.class, "7", "VIP专享翡翠耳坠");
        TextView price = activity.findViewById(R.id.tv_price);
        assertEquals("￥1680.00", price.getText().toString());
        // The regular price is struck through and the VIP price is shown beside it.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("￥1380.00", text(R.id.tv_vipprice));

        tap(R.id.rl_addcart);
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", cartLine().getString("productid"));
        // Buy now with no quantity taps still passes the VIP product's id to the order screen.
        tap(R.id.rl_buy);
        assertEquals("7", nextStarted(OrderAffirmActivity.class).getStringExtra("productid"));
    }

    @Test
    public void consignmentDetailShowsTheListingAndBuysIt() throws Exception {
        TestServer.newUser("secret1");
        open(ConsignmentDetailActivity.class, "101", "寄售：满绿翡翠蛋面");
        assertEquals("￥5800.00", text(R.id.tv_price));
        assertEquals("个人寄售，附证书。", text(R.id.tv_info));
        ViewGroup banner = activity.findViewById(R.id.convenientbanner);
        // The banner is checked through its first child, a ViewPager, which must hold two pages.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        ((ListView) activity.findViewById(R.id.lv_productimg)).performItemClick(null, 0, 0);
        // The default of -1 tells a missing currentpage extra apart from page 0.
        assertEquals(0, nextStarted(PhotosActivity.class).getIntExtra("currentpage", -1));

        tap(R.id.rl_buy);
        Intent intent = nextStarted(OrderAffirmActivity.class);
        assertEquals("101", intent.getStringExtra("productid"));
        // A consignment is bought one at a time with protype "1", without any quantity taps.
        assertEquals(1, intent.getIntExtra("count", 0));
        assertEquals("1", intent.getStringExtra("protype"));
    }
}
