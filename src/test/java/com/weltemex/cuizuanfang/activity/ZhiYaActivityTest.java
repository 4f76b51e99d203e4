/*
 * Robolectric tests of ZhiYaActivity, the pledge form. setUp logs in a new user and fills in the
 * name, phone and goods fields, so each test starts with a valid form and changes only what it
 * checks. ZhiYaActivity.listfile is static, so photos put there outlive the activity; tearDown
 * clears it so they do not carry over into the next test.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.weltemex.cuizuanfang.Pictures;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZhiYaActivityTest {
    private ZhiYaActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.newUser("secret1");
        activity = Robolectric.buildActivity(ZhiYaActivity.class).setup().get();
        type(R.id.et_name, "张三");
        type(R.id.et_phone, "13912345678");
        type(R.id.et_huopin, "翡翠手镯");
    }

    @After
    public void tearDown() {
        // Without this, photos from one test would still be in the static list when the next
        // test's activity starts.
        ZhiYaActivity.listfile.clear();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void pledgesAndOpensTheLoanScreen() throws Exception {
        // Tapping rl_daikuan must start DaiKuanActivity; the form stays open, so the submit that
        // follows still runs on this activity.
        activity.findViewById(R.id.rl_daikuan).performClick();
        assertEquals(DaiKuanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Pictures.pick(activity, R.id.gv_zhiya, Pictures.put(2));
        activity.findViewById(R.id.bt_sure).performClick();
        // A successful submit finishes the activity and shows 发布成功.
        waitFor(() -> activity.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPhoneSendsNothing() {
        // This number has 12 digits, one more than the number typed in setUp. It must be refused
        // with a toast before anything is sent, so the activity keeps running.
        type(R.id.et_phone, "139123456789");
        activity.findViewById(R.id.bt_sure).performClick();

        assertEquals("请正确输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPhotoSavedOnStartStaysWhenMoreArePickedAndDeletesAlone() throws Exception {
        // The photo is put into the static list before a new activity is built, so that the
        // activity starts with it as an already saved photo.
        ZhiYaActivity.listfile.addAll(Pictures.put(1));
        activity = Robolectric.buildActivity(ZhiYaActivity.class).setup().get();
        Pictures.pickBesideASavedPhotoAndDeleteIt(activity, R.id.gv_zhiya);
    }
}
