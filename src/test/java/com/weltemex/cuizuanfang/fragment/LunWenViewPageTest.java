/*
 * Robolectric tests of the paged article list in LunWenViewPage, hosted in a bare
 * FragmentActivity. Pages hold 10 articles and the second page is the last, so one tap on
 * load-more reaches 20 rows and hides the button. The tests cover opening an article, retrying a
 * page that failed, and the toast when the user pulls past the last page. TestServer.failNext
 * makes the next Papers request fail.
 */
package com.weltemex.cuizuanfang.fragment;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.activity.LunWenDetailActivity;
import com.weltemex.cuizuanfang.model.LunWenViewpModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class LunWenViewPageTest {
    private FragmentActivity host;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // executePendingTransactions commits the fragment at once, so its views exist before
        // lv_lunwen is looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LunWenViewPage()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        list = host.findViewById(R.id.lv_lunwen);
        // The first page is 10 articles.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
    }

    /**
     * Load-more must be visible before the tap. The wait also needs it to become GONE, because the
     * 20 rows fill the last page.
     */
    private void nextPage() throws Exception {
        View more = host.findViewById(R.id.rl_loadmore);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> list.getAdapter().getCount() == 20 && more.getVisibility() == View.GONE);
    }

    @Test
    public void browsesPagesAndOpensAnArticle() throws Exception {
        nextPage();
        // Row 12 has id "13": ids run one above the position, as in the retry test, where row 10
        // has id "11".
        list.performItemClick(null, 12, 12);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LunWenDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13", intent.getStringExtra("lunwenid"));

        // The ImgArray answer is a header image URL that must point at the test server's own port
        // and be served as a PNG; it is sent without a token.
        JSONObject header = TestServer.post("{\"RequestType\":\"ImgArray\",\"imgtype\":\"2\"}", null);
        URL image = new URL(header.getString("result"));
        assertEquals(TestServer.get().port(), image.getPort());
        assertEquals("image/png", ((HttpURLConnection) image.openConnection()).getContentType());
    }

    @Test
    public void aPageThatFailsIsAskedForAgain() throws Exception {
        TestServer.get().failNext("Papers");
        host.findViewById(R.id.rl_loadmore).performClick();
        waitFor(() -> ((TextView) host.findViewById(R.id.tv_loadmore)).getText().toString().equals("加载失败"));
        // The failed page adds no rows, so the count stays at the first page's 10.
        assertEquals(10, list.getAdapter().getCount());
        nextPage();
        // Row 10 having id "11" shows that the retry asked for page two again rather than skipping
        // it.
        assertEquals("11", ((LunWenViewpModel) list.getAdapter().getItem(10)).getId());
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        nextPage();
        // Selecting the last row puts the list at its end, so that the drag below counts as a pull
        // past the bottom.
        list.setSelection(19);
        waitFor(() -> list.getLastVisiblePosition() == 19);
        View layout = host.findViewById(R.id.pulltorefresh);
        // All three events share one timestamp and use x 10. y goes from 400 to 100, an upward
        // drag on the pull-to-refresh layout.
        long now = SystemClock.uptimeMillis();
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_UP, 100}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 10, move[1], 0));
        }
        // At the last page no request is made: a toast is shown and the list keeps its 20 rows.
        assertEquals("已经到最后一页了~", ShadowToast.getTextOfLatestToast());
        waitFor(() -> host.findViewById(R.id.rl_loadmore).getVisibility() == View.GONE);
        assertEquals(20, list.getAdapter().getCount());
    }
}
