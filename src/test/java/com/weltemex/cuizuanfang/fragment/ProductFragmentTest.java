/*
 * Robolectric tests of ProductFragment's category grid and TopProductViewPage's boutique grid.
 * show hosts a fragment in a bare FragmentActivity and returns its grid. name reads a row's
 * description. open taps a row and returns the productid that the started ProductDetailActivity
 * intent carries. Switching categories keeps 10 rows, so the waits also check the name at row 1 to
 * tell the old page from the new one.
 */
package com.weltemex.cuizuanfang.fragment;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.activity.ProductDetailActivity;
import com.weltemex.cuizuanfang.model.TeJiaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The product tab and the boutique page of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {
    /**
     * Set by show; open and the view lookups depend on it, so show must run first in each test.
     */
    private FragmentActivity host;

    /**
     * executePendingTransactions runs before the lookup, so the fragment's grid exists when
     * findViewById is called.
     */
    private GridView show(Fragment fragment, int grid) throws Exception {
        TestServer.get();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return host.findViewById(grid);
    }

    /**
     * Expects the adapter's rows to be TeJiaModel; any other item type fails the cast.
     */
    static String name(GridView grid, int position) {
        return ((TeJiaModel) grid.getAdapter().getItem(position)).getDescribe();
    }

    /** Taps the grid's item and returns the product id the detail screen is opened with. */
    static String open(FragmentActivity activity, GridView grid, int position) {
        // The view passed is null and the id equals the position; the click handler is expected to
        // use only the position.
        grid.performItemClick(null, position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("productid");
    }

    @Test
    public void browsesACategoryPageByPage() throws Exception {
        GridView grid = show(new ProductFragment(), R.id.gv_tejia);
        waitFor(() -> grid.getAdapter().getCount() == 10 && name(grid, 1).equals("冰种翡翠平安扣"));

        // image1 switches to the 和田玉 category. The count stays 10, so only the name at row 1 shows
        // that the new page arrived, and the tab's text takes that category's colour.
        host.findViewById(R.id.image1).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 10 && name(grid, 1).equals("和田玉平安扣"));
        assertEquals(host.getResources().getColor(R.color.hetianyucolor),
                ((TextView) host.findViewById(R.id.txt1)).getCurrentTextColor());
        // Load-more adds one row (10 to 11), the rest of this category; row 10 then opens product
        // 17.
        host.findViewById(R.id.rl_loadmore).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 11);

        assertEquals("和田玉印章", name(grid, 10));
        assertEquals("17", open(host, grid, 10));
    }

    @Test
    public void aPageThatFailsIsAskedForAgainAndTheGridStaysWhereItWas() throws Exception {
        GridView grid = show(new ProductFragment(), R.id.gv_tejia);
        waitFor(() -> grid.getAdapter().getCount() == 10 && name(grid, 1).equals("冰种翡翠平安扣"));
        View more = host.findViewById(R.id.rl_loadmore);
        // The failed page leaves the footer reading 加载失败 and the grid still at 10 rows.
        TestServer.get().failNext("Products");
        more.performClick();
        waitFor(() -> ((TextView) host.findViewById(R.id.tv_loadmore)).getText().toString().equals("加载失败"));
        // The grid is scrolled first, so the test can check that the retry keeps the scroll
        // position.
        grid.setSelection(8);
        waitFor(() -> grid.getFirstVisiblePosition() > 0);
        int shown = grid.getFirstVisiblePosition();

        more.performClick();
        // The retried page brings 6 more rows (10 to 16), starting with 和田玉手串 at row 10, and the
        // first visible row must not move.
        waitFor(() -> grid.getAdapter().getCount() == 16);
        assertEquals("和田玉手串", name(grid, 10));
        assertEquals(shown, grid.getFirstVisiblePosition());
    }

    @Test
    public void boutiquePageShowsTheBoutiquesOfACategory() throws Exception {
        GridView grid = show(new TopProductViewPage(), R.id.gv_jingpin);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        // image3 narrows the boutiques from 3 to 1; that one row opens product 3.
        host.findViewById(R.id.image3).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);

        assertEquals("钻石吊坠", name(grid, 0));
        assertEquals("3", open(host, grid, 0));
    }

    @Test
    public void anAnswerAfterLeavingTheBoutiquesIsLeftAlone() throws Exception {
        Fragment page = new TopProductViewPage();
        GridView grid = show(page, R.id.gv_jingpin);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The request sent by the image3 tap fails, and the fragment is removed before its answer
        // comes back. The test passes if handling that late answer throws nothing.
        TestServer.get().failNext("Boutiques");
        host.findViewById(R.id.image3).performClick();
        host.getSupportFragmentManager().beginTransaction().remove(page).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        TestServer.waitForAnswers();
    }
}
