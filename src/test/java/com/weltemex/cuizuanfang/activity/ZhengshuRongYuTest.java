/*
 * Robolectric tests of the certificate screen and the honour-works screen, each waiting for the
 * server-fed list, then searching or refreshing, then opening one entry. A started activity is not
 * launched by itself, so each opening test builds the detail activity from the intent that the
 * click recorded. waitForRows polls until a list holds an exact number of rows; the same view is
 * then reused for the click.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZhengshuRongYuTest {
    @Before
    public void setUp() throws Exception {
        // The server is obtained before any activity is built, so it is there when a screen sends
        // its first request.
        TestServer.get();
    }

    /**
     * Waits until the adapter is set and holds exactly count rows. The null check is needed
     * because the adapter only appears after the first answer: here 3 rows after loading, then 1
     * row after the search.
     */
    private static AdapterView<?> waitForRows(Activity activity, int id, int count) throws Exception {
        AdapterView<?> list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void searchesCertificatesAndOpensOne() throws Exception {
        ZhengshuActivity activity = Robolectric.buildActivity(ZhengshuActivity.class).setup().get();
        // Three certificates are expected before the search; afterwards only one row matches 钻石.
        waitForRows(activity, R.id.lv, 3);
        ((EditText) activity.findViewById(R.id.et)).setText("钻石");
        activity.findViewById(R.id.tv_search).performClick();
        AdapterView<?> list = waitForRows(activity, R.id.lv, 1);
        list.performItemClick(null, 0, 0);
        // The recorded intent carries whatever the list click put in it, so the detail screen
        // shows the tapped certificate's number.
        ZhengshuPicActivity pic = Robolectric.buildActivity(ZhengshuPicActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("证书编号：ZS2026103", ((TextView) pic.findViewById(R.id.tv_des)).getText().toString());
    }

    @Test
    public void browsesHonourWorksAndOpensOne() throws Exception {
        RongYuZuoPinActivity activity = Robolectric.buildActivity(RongYuZuoPinActivity.class).setup().get();
        AdapterView<?> grid = waitForRows(activity, R.id.gv_tejia, 3);
        // Position 1 is the second honour work; its detail must show that work's name.
        grid.performItemClick(null, 1, 1);
        RongYuZuoPinPicActivity pic = Robolectric.buildActivity(RongYuZuoPinPicActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("和田玉观音", ((TextView) pic.findViewById(R.id.tv_des)).getText().toString());
    }

    @Test
    public void aRefreshOfHonourWorksThatFailsEnds() throws Exception {
        RongYuZuoPinActivity activity = Robolectric.buildActivity(RongYuZuoPinActivity.class).setup().get();
        AdapterView<?> grid = waitForRows(activity, R.id.gv_tejia, 3);
        // The next HonourProduct request is made to fail, so the pull-down refresh must end with
        // 刷新失败 and keep the 3 rows already shown.
        TestServer.get().failNext("HonourProduct");
        TestServer.pullDown(activity.findViewById(R.id.pulltorefresh));
        TextView state = activity.findViewById(R.id.state_tv);
        waitFor(() -> state.getText().toString().equals("刷新失败"));
        assertEquals(3, grid.getAdapter().getCount());
    }
}
