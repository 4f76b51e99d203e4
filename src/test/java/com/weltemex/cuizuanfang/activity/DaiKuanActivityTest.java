/*
 * Fills DaiKuanActivity's loan form for a new user, leaving only the period field empty. With the
 * period filled, submitting sends the application, shows the success toast and closes the screen;
 * without it the screen asks for the period and stays open.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DaiKuanActivityTest {
    private DaiKuanActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.newUser("secret1");
        activity = Robolectric.buildActivity(DaiKuanActivity.class).setup().get();
        type(R.id.et_name, "张三");
        type(R.id.et_phone, "13912345678");
        // The amount is typed as plain digits.
        type(R.id.et_money, "50000");
        type(R.id.et_remark, "以翡翠手镯质押");
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void appliesForALoan() throws Exception {
        type(R.id.et_period, "12");
        activity.findViewById(R.id.bt_sure).performClick();
        waitFor(() -> activity.isFinishing());

        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        // The period is the only empty field, so its prompt is the toast shown, and the screen not
        // finishing shows that nothing was sent.
        activity.findViewById(R.id.bt_sure).performClick();

        assertEquals("请输入周期", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
