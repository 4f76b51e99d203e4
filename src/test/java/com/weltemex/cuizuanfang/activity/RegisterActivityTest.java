/*
 * Drives RegisterActivity against the TestServer. setUp logs out and builds a fresh screen, and
 * each test gets a new phone number. askForCode types a phone and taps the code button, then reads
 * the code the server issued for that phone with type "0". It returns null when the server refused
 * and showed a toast instead. register fills a code and matching passwords, then taps register.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private ShopServer server;
    private RegisterActivity activity;
    /**
     * JUnit makes a new instance per test, so every test gets its own unregistered number.
     */
    private final String phone = TestServer.newPhone();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // Starting logged out means the login state checked later can only come from registering.
        CuiZuanFangApp.setUser(null);
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String askForCode(String tel) throws Exception {
        type(R.id.et_phone, tel);
        activity.findViewById(R.id.bt_code).performClick();
        // Waits for either outcome, a code stored on the server or a refusal toast, so a refused
        // number does not hang the wait.
        waitFor(() -> server.codeFor(tel, "0") != null || ShadowToast.getTextOfLatestToast() != null);
        return server.codeFor(tel, "0");
    }

    private void register(String code) {
        type(R.id.et_code, code);
        type(R.id.et_settingpassw, "secret1");
        type(R.id.et_surepassw, "secret1");
        // Confirms the button became enabled; emptyCodeKeepsRegisterDisabled shows it stays
        // disabled without a code.
        assertTrue(activity.findViewById(R.id.bt_regist).isEnabled());
        activity.findViewById(R.id.bt_regist).performClick();
    }

    @Test
    public void registersAndComesBackLoggedIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_regist).performClick();
        // Login starts register for a result. The two activities are built separately, so the test
        // hands register's result back to login itself.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());

        register(askForCode(phone));
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(() -> login.isFinishing());

        assertTrue(CuiZuanFangApp.checkUserLogin());
        assertEquals(phone, CuiZuanFangApp.getLoginUser().getUsername());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String code = askForCode(phone);
        // Uses a six-digit code that differs from the issued one, whatever the server sent.
        register(code.equals("000000") ? "111111" : "000000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCodeAnsweredAfterARefusedRegisterOnlyStartsTheCountdown() throws Exception {
        type(R.id.et_phone, phone);
        activity.findViewById(R.id.bt_code).performClick();
        type(R.id.et_code, "123456");
        type(R.id.et_settingpassw, "secret1");
        type(R.id.et_surepassw, "secret2");
        // The passwords differ, so register is refused on the screen itself before the code answer
        // comes back.
        activity.findViewById(R.id.bt_regist).performClick();
        assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // Waits for the code answer to disable the code button for its countdown; the refused
        // register must not make that answer finish the screen.
        waitFor(() -> !activity.findViewById(R.id.bt_code).isEnabled() || activity.isFinishing());

        assertFalse(activity.isFinishing());
    }

    @Test
    public void registeredPhoneGetsNoCode() throws Exception {
        // This number is already registered on the server, so no code is issued and only the toast
        // appears.
        assertNull(askForCode("13800000000"));
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCodeKeepsRegisterDisabled() {
        type(R.id.et_phone, phone);
        type(R.id.et_settingpassw, "secret1");
        type(R.id.et_surepassw, "secret1");
        // Phone and both passwords are filled and match, so the empty code alone keeps the button
        // disabled.
        assertFalse(activity.findViewById(R.id.bt_regist).isEnabled());
    }
}
