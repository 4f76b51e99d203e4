/*
 * Checks the daily specials screen against the TestServer. Its grid first loads four specials, and
 * tapping image2 shows a category holding one. When the server fails a pull-down refresh, the
 * status text goes from refreshing to failed and the four rows stay.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.model.TeJiaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeJiaEverydayActivityTest {

    @Test
    public void showsTheDailySpecialsOfACategory() throws Exception {
        TestServer.get();
        TeJiaEverydayActivity activity = Robolectric.buildActivity(TeJiaEverydayActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_tejia);
        // The adapter is null until the first answer, so it is checked before its count.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);

        activity.findViewById(R.id.image2).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);

        assertEquals("冰种翡翠平安扣", ((TeJiaModel) grid.getAdapter().getItem(0)).getDescribe());
    }

    @Test
    public void aRefreshThatFailsEnds() throws Exception {
        TestServer.get();
        TeJiaEverydayActivity activity = Robolectric.buildActivity(TeJiaEverydayActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_tejia);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);

        // Makes the server fail the next DailySpecialPrice request, which is the one the pull-down
        // sends.
        TestServer.get().failNext("DailySpecialPrice");
        TestServer.pullDown(activity.findViewById(R.id.pulltorefresh));
        TextView state = activity.findViewById(R.id.state_tv);
        // The refreshing text is set as soon as the pull is released, before any answer returns.
        assertEquals("正在刷新…", state.getText().toString());
        waitFor(() -> state.getText().toString().equals("刷新失败"));
        // A failed refresh keeps the rows from the first load instead of emptying the grid.
        assertEquals(4, grid.getAdapter().getCount());
    }
}
