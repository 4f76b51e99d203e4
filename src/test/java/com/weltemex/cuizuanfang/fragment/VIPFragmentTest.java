/*
 * Robolectric tests of VIPFragment hosted in a bare FragmentActivity. The tests cover the VIP
 * product list, an answer that arrives after the fragment is gone, and the rules tab's
 * become-a-VIP button, which sends a logged-out user to LoginActivity and a logged-in one to
 * ChengweiVIPActivity. nextStarted takes the next recorded intent's class name, so each call uses
 * up one started activity.
 */
package com.weltemex.cuizuanfang.fragment;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.activity.ChengweiVIPActivity;
import com.weltemex.cuizuanfang.activity.LoginActivity;
import com.weltemex.cuizuanfang.activity.VIPProductDetailActivity;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VIPFragmentTest {
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Committed and executed at once, so the fragment's views exist before the tests look them
        // up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VIPFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
    }

    private String nextStarted() {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsTheVipProductsAndOpensOne() throws Exception {
        ListView list = host.findViewById(R.id.lv_lunwen);
        // Only one VIP product is expected in the list.
        waitFor(() -> list.getAdapter().getCount() == 1);

        // The click goes to a row view built by the adapter itself, not through performItemClick,
        // so it checks the row's own click listener; that listener must pass productid 7.
        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VIPProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("productid"));
    }

    @Test
    public void anAnswerAfterLeavingIsLeftAlone() throws Exception {
        ListView list = host.findViewById(R.id.lv_lunwen);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The refresh's request fails and the fragment is removed before the answer comes back.
        // waitForAnswers lets that answer land, and the test passes if nothing throws.
        TestServer.get().failNext("Products");
        TestServer.pullDown(host.findViewById(R.id.pulltorefresh));
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(android.R.id.content)).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        TestServer.waitForAnswers();
    }

    @Test
    public void becomingAVipFromTheRulesTabNeedsALogin() throws Exception {
        // The rules tab shows the scroll view and hides the product area.
        host.findViewById(R.id.vipzhidu).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.zhuanqulinear).getVisibility());

        // With no user set, the button must open the login screen. After newUser, the same button
        // opens the become-VIP screen.
        CuiZuanFangApp.setUser(null);
        host.findViewById(R.id.cehnwgeivip2).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        TestServer.newUser("secret1");
        host.findViewById(R.id.cehnwgeivip2).performClick();
        assertEquals(ChengweiVIPActivity.class.getName(), nextStarted());
    }
}
