/*
 * Exercises the consignment list in three hosts: the JiaoyizhongxinActivity screen, a
 * JishouViewPage fragment placed in a bare FragmentActivity, and SearchActivity. Every helper
 * reads the shared host and list fields, so a test must set them before calling a helper. consign
 * and fillTheLastPage post consignments through the server. pageToTheEnd loads pages of ten with
 * the load-more bar, then pulls up past the last page. The tests also cover row buttons, login
 * redirects, an empty search, failed loads and answers arriving after the fragment is gone; the
 * last test builds JiShouAdapter directly.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.adapter.JiShouAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.fragment.JishouViewPage;
import com.weltemex.cuizuanfang.model.JiShouModel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The trading centre (screen and home tab), its consignment rows and the search. */
@RunWith(RobolectricTestRunner.class)
public class TradeCentreTest {
    /**
     * The activity under test; started reads its launched intents, and search builds a new
     * SearchActivity only while this is null.
     */
    private Activity host;
    /**
     * The ListView of the current host; it must be reassigned whenever host changes.
     */
    private ListView list;

    /** Posts consignments of these types as the consign screen does; returns the catalogue's ids, oldest first. */
    private static JSONArray consign(String... types) throws Exception {
        // Each call logs in a fresh user, whose token signs every post in the loop.
        TestServer.newUser("secret1");
        for (String type : types) {
            // Each post is the JSON a consign form sends, differing only in type; the list then
            // shows the last one posted at the top.
            TestServer.post("{\"RequestType\":\"ConsignmentSale\",\"type\":\"" + type + "\",\"title\":\"寄售玉件\","
                    + "\"content\":\"c\",\"price\":\"100\",\"name\":\"n\",\"tel\":\"13912345678\",\"img\":[\"/9j/\"]}",
                    CuiZuanFangApp.getLoginUser().getToken());
        }
        // Returns the whole catalogue, including consignments posted by earlier tests, not only
        // the ones added here.
        return TestServer.get().consignments();
    }

    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private View row(int position) throws Exception {
        // The ListView lays out later, so the helper waits until the position is on screen. It
        // then converts to a child index, since children are counted from the first visible row.
        list.setSelection(position);
        waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** The picture a row's button shows over its colour: the image of its word. */
    private static int word(View row, int id) {
        // The drawable's shadow reports the resource it was loaded from, which the tests compare
        // with R.drawable.buy or R.drawable.huangou.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String name(int position) {
        return ((JiShouModel) list.getAdapter().getItem(position)).getName();
    }

    /** Taps the load-more bar until the list holds all, then pulls up once more past the last page. */
    private void pageToTheEnd(int all) throws Exception {
        View more = host.findViewById(R.id.rl_loadmore);
        // The first page holds at most ten rows; with all = 11 it starts at 10.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == Math.min(10, all));
        while (list.getAdapter().getCount() < all) {
            // Each tap adds up to ten; for all = 25 the count goes 10, 20, then 25.
            int next = Math.min(all, list.getAdapter().getCount() + 10);
            assertEquals(View.VISIBLE, more.getVisibility());
            int first = list.getFirstVisiblePosition();
            more.performClick();
            // Besides the new count, it waits for the bar to hide on the last page and for layout
            // to settle, so the first visible position read next is stable.
            waitFor(() -> list.getAdapter().getCount() == next && (next < all || more.getVisibility() == View.GONE)
                    && !list.isLayoutRequested());
            assertEquals(first, list.getFirstVisiblePosition()); // the rows shown stay in place
        }
        // Scrolls to the last row so the pull-up gesture starts at the bottom of the list.
        list.setSelection(all - 1);
        waitFor(() -> list.getLastVisiblePosition() == all - 1);
        View layout = (View) list.getParent();
        long now = SystemClock.uptimeMillis();
        // A down at y 400 and a move and up at y 100 drag upward by 300 on the list's parent, the
        // gesture that asks for another page. With none left, it must show the last-page toast.
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_UP, 100}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 10, move[1], 0));
        }
        assertEquals("已经到最后一页了~", ShadowToast.getTextOfLatestToast());
        // The bar hides and the count stays at all, so the pull-up fetched nothing more.
        waitFor(() -> more.getVisibility() == View.GONE);
        assertEquals(all, list.getAdapter().getCount());
    }

    /** Pages a full last page of consignments to the end, opens the oldest, the header and the four tiles. */
    private void browseTheConsignments() throws Exception {
        list = host.findViewById(R.id.lv_jishou);
        ImageView header = host.findViewById(R.id.titleimage);
        // The header starts as nopic; waiting for any other resource means the header picture has
        // loaded before paging begins.
        waitFor(() -> shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.nopic);
        // Pages through every consignment on the server, whose count fillTheLastPage made a
        // multiple of ten.
        pageToTheEnd(TestServer.get().consignments().length());
        // The last row holds the oldest consignment, whose id is 101.
        list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
        assertEquals("101", started(ConsignmentDetailActivity.class).getStringExtra("productid"));

        int[] tiles = {R.id.qiugou, R.id.jishou, R.id.zhiya, R.id.daikuan};
        Class<?>[] screens = {QiugouActivity.class, JiShouActivity.class, ZhiYaActivity.class, DaiKuanActivity.class};
        // Tiles and screens pair by index, and each tap must open its own screen because
        // fillTheLastPage left a user logged in.
        for (int i = 0; i < tiles.length; i++) {
            host.findViewById(tiles[i]).performClick();
            started(screens[i]);
        }
    }

    private static void fillTheLastPage() throws Exception {
        TestServer.newUser("secret1");
        // Posts until there are at least 20 and a multiple of ten, e.g. 13 existing gives 7 more
        // to reach 20, so the last page is full and the end shows only through the pull-up.
        for (int all = TestServer.get().consignments().length(); all < 20 || all % 10 != 0; all++) {
            consign("0");
        }
    }

    @Test
    public void tradingCentrePagesToTheLastPageAndOpensItsScreens() throws Exception {
        fillTheLastPage();
        host = Robolectric.buildActivity(JiaoyizhongxinActivity.class).setup().get();
        browseTheConsignments();
    }

    private void openTheConsignmentTab() {
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // JishouViewPage goes into the content view of a bare FragmentActivity; executing the
        // pending transaction creates its views before any findViewById.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new JishouViewPage()).commit();
        tab.getSupportFragmentManager().executePendingTransactions();
        host = tab;
    }

    @Test
    public void consignmentTabPagesToTheLastPageAndOpensItsScreens() throws Exception {
        fillTheLastPage();
        openTheConsignmentTab();
        browseTheConsignments();
    }

    @Test
    public void consignmentTabAsksForALoginFirst() throws Exception {
        TestServer.get();
        // Logged out, so each of the four tiles must open login instead of its screen.
        CuiZuanFangApp.setUser(null);
        openTheConsignmentTab();
        for (int tile : new int[] {R.id.qiugou, R.id.jishou, R.id.zhiya, R.id.daikuan}) {
            host.findViewById(tile).performClick();
            started(LoginActivity.class);
        }
    }

    @Test
    public void aConsignmentBuysAndAnExchangeExchanges() throws Exception {
        // Type "1" is posted before type "0", so the catalogue's last entry is the type "0" sale
        // and the one before it is the type "1" exchange.
        JSONArray catalogue = consign("1", "0");
        String sale = catalogue.getJSONObject(catalogue.length() - 1).getString("id");
        String exchange = catalogue.getJSONObject(catalogue.length() - 2).getString("id");
        host = Robolectric.buildActivity(JiaoyizhongxinActivity.class).setup().get();
        list = host.findViewById(R.id.lv_jishou);
        // At least two rows, because the catalogue may also hold consignments from earlier tests
        // below the two new ones.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);

        // Row 0 is the newest post, type "0", which shows a buy button and no exchange button.
        assertEquals(View.GONE, shown(row(0), R.id.iv_huangou));
        assertEquals(R.drawable.buy, word(row(0), R.id.iv_buy));
        row(0).findViewById(R.id.iv_buy).performClick();
        Intent buy = started(OrderAffirmActivity.class);
        assertEquals(sale, buy.getStringExtra("productid"));
        assertEquals("0", buy.getStringExtra("state"));
        assertEquals(1, buy.getIntExtra("count", 0));
        assertEquals("1", buy.getStringExtra("protype"));

        // Row 1 is the type "1" post, which shows only the exchange button.
        assertEquals(View.GONE, shown(row(1), R.id.iv_buy));
        assertEquals(R.drawable.huangou, word(row(1), R.id.iv_huangou));
        row(1).findViewById(R.id.iv_huangou).performClick();
        Intent intent = started(JiShouActivity.class);
        // Exchanging opens the consign screen with the "huangou" extra and the exchanged row's id.
        assertEquals("huangou", intent.getStringExtra("ConsignmentSale"));
        assertEquals(exchange, intent.getStringExtra("productid"));
    }

    private void search(String key) throws Exception {
        // Only the first call builds the search screen; later calls reuse it, so a second search
        // updates the same list.
        if (host == null) {
            TestServer.get();
            host = Robolectric.buildActivity(SearchActivity.class).setup().get();
            list = host.findViewById(R.id.lv_search);
        }
        ((EditText) host.findViewById(R.id.et_search)).setText(key);
        host.findViewById(R.id.bt_search).performClick();
    }

    @Test
    public void searchPagesTheProductsNamedByTheKeyAndOpensOne() throws Exception {
        search("和田");
        pageToTheEnd(11); // the shop's products named 和田 in the data file, and none of the consignments
        for (int i = 0; i < 11; i++) {
            assertTrue(name(i), name(i).contains("和田"));
        }
        assertEquals("和田玉手镯", name(0));
        // Search rows are shop products, so neither the buy nor the exchange button is shown.
        assertEquals(View.GONE, shown(row(0), R.id.iv_buy));
        assertEquals(View.GONE, shown(row(0), R.id.iv_huangou));

        list.performItemClick(null, 0, 0);
        assertEquals("1", started(ProductDetailActivity.class).getStringExtra("productid"));
    }

    @Test
    public void buyAndExchangeWithoutLoginOpenTheLoginScreen() throws Exception {
        consign("1", "0");
        // The consignments are posted while logged in, then the user is cleared before the screen
        // opens.
        CuiZuanFangApp.setUser(null);
        host = Robolectric.buildActivity(JiaoyizhongxinActivity.class).setup().get();
        list = host.findViewById(R.id.lv_jishou);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        row(0).findViewById(R.id.iv_buy).performClick();
        started(LoginActivity.class);
        row(1).findViewById(R.id.iv_huangou).performClick();
        started(LoginActivity.class);
    }

    @Test
    public void aSearchWithNoMatchShowsNone() throws Exception {
        search("翡翠");
        // The first search must show rows, so the next check proves that a search with no match
        // clears them.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        search("没有这个名字");
        waitFor(() -> "暂无该商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
    }

    /** Scrolls to the first page's last row, fails a load-more on the network, then pages to the end. */
    private void failALoadMoreThenPageToTheEnd(String requestType, int all) throws Exception {
        // Starts from a full first page of ten rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        list.setSelection(9);
        // Scrolls far enough that the first row is off screen, so pageToTheEnd's check that rows
        // stay in place means something.
        waitFor(() -> list.getLastVisiblePosition() == 9 && list.getFirstVisiblePosition() > 0);
        TestServer.get().failNext(requestType);
        host.findViewById(R.id.rl_loadmore).performClick();
        // After the failure the list still holds ten rows, so pageToTheEnd must ask for the failed
        // page again.
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        pageToTheEnd(all);
    }

    @Test
    public void aLoadMoreKeepsTheRowsInPlaceAndOneThatFailsIsAskedForAgain() throws Exception {
        fillTheLastPage();
        int all = TestServer.get().consignments().length();
        host = Robolectric.buildActivity(JiaoyizhongxinActivity.class).setup().get();
        list = host.findViewById(R.id.lv_jishou);
        failALoadMoreThenPageToTheEnd("Consignment", all);
        // Runs the same check on the tab, then on search; setting host to null makes search build
        // a new search screen.
        openTheConsignmentTab();
        list = host.findViewById(R.id.lv_jishou);
        failALoadMoreThenPageToTheEnd("Consignment", all);
        host = null;
        search("和田");
        failALoadMoreThenPageToTheEnd("SearchProduct", 11);
    }

    @Test
    public void theConsignmentTabLeftBeforeItsAnswersComeIgnoresThem() throws Exception {
        // Both requests the tab sends when it opens will fail.
        TestServer.get().failNext("Consignment");
        TestServer.get().failNext("ImgArray");
        openTheConsignmentTab();
        FragmentManager fragments = ((FragmentActivity) host).getSupportFragmentManager();
        // The fragment is removed before its answers arrive. The test has no assertion; it fails
        // only if handling those late answers throws.
        fragments.beginTransaction().remove(fragments.findFragmentById(android.R.id.content)).commit();
        fragments.executePendingTransactions();
        TestServer.waitForAnswers();
    }

    @Test
    public void aRowOfAConsignmentShowsItsTimeAfterAProductsRow() {
        JiShouModel product = new JiShouModel();
        // A product row with protype "0" is built first. Its view is then passed back as the
        // recycled view for the consignment row, which must still show its time.
        product.setProtype("0");
        JiShouModel consignment = new JiShouModel();
        consignment.setType("0");
        consignment.setTime("2026-01-02");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        JiShouAdapter adapter = new JiShouAdapter(host, Arrays.asList(product, consignment));
        ListView parent = new ListView(host);
        assertEquals(View.VISIBLE, shown(adapter.getView(1, adapter.getView(0, null, parent), parent), R.id.tv_time));
    }
}
