/*
 * Robolectric tests of the account screens against the local test server: password reset by code,
 * password and name change, cache clearing, settings links, logout and the red packet list. setUp
 * registers a fresh user through TestServer.newUser, which also stores that login in
 * CuiZuanFangApp for the screens to read. Server-side effects are checked by logging in again
 * through TestServer.login. waitFor keeps running the main looper until the app's background
 * answers have been handled.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.login;
import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private String phone;

    @Before
    public void setUp() throws Exception {
        // A new phone for each test, so a password changed in one test cannot affect another.
        phone = TestServer.newUser("secret1");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean loggedIn(String phone, String password) throws Exception {
        // In the server's reply, resultstutas "1" marks a successful login; this is how the tests
        // learn which password the server now accepts.
        return login(phone, password).getString("resultstutas").equals("1");
    }

    private FindPasswActivity askForResetCode() throws Exception {
        // Fills the reset screen except the code field, so each test can type a right or wrong
        // code.
        FindPasswActivity activity = Robolectric.buildActivity(FindPasswActivity.class).setup().get();
        type(activity, R.id.et_phonenum, phone);
        activity.findViewById(R.id.bt_code).performClick();
        // the screen has the answer too (its countdown runs): a late answer would be read as the reset's
        waitFor(() -> TestServer.get().codeFor(phone, "1") != null && !activity.findViewById(R.id.bt_code).isEnabled());
        type(activity, R.id.et_newpassw, "secret2");
        type(activity, R.id.et_surepassw, "secret2");
        return activity;
    }

    @Test
    public void resetsThePassword() throws Exception {
        FindPasswActivity activity = askForResetCode();
        // codeFor with type "1" reads the reset code the server issued, the same type
        // askForResetCode waited for.
        type(activity, R.id.et_code, TestServer.get().codeFor(phone, "1"));
        activity.findViewById(R.id.bt_modify).performClick();
        // Finishing is the screen's success signal; the checks below then ask the server directly.
        waitFor(() -> activity.isFinishing());

        assertTrue(loggedIn(phone, "secret2"));
        assertFalse(loggedIn(phone, "secret1"));
    }

    @Test
    public void wrongResetCodeIsRefused() throws Exception {
        FindPasswActivity activity = askForResetCode();
        String code = TestServer.get().codeFor(phone, "1");
        // Always types a code different from the issued one: "000000", unless that is the real
        // code, then "111111".
        type(activity, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.bt_modify).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After a refused reset, the old password must still work.
        assertTrue(loggedIn(phone, "secret1"));
    }

    private ModifyPasswActivity changePassword(String oldPassword) throws Exception {
        ModifyPasswActivity activity = Robolectric.buildActivity(ModifyPasswActivity.class).setup().get();
        type(activity, R.id.et_oldpass, oldPassword);
        type(activity, R.id.et_newpass, "secret3");
        type(activity, R.id.et_againpass, "secret3");
        activity.findViewById(R.id.bt_suremodify).performClick();
        // Waits for either outcome, the screen finishing on success or a toast on refusal, so both
        // password tests can use this helper.
        waitFor(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void changesThePassword() throws Exception {
        ModifyPasswActivity activity = changePassword("secret1");

        assertTrue(activity.isFinishing());
        // A successful password change also starts the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loggedIn(phone, "secret3"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        assertFalse(changePassword("wrong1").isFinishing());
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(loggedIn(phone, "secret1"));
    }

    @Test
    public void emptyFieldSendsNothing() {
        // With the confirm field empty the submit button stays disabled; the name screen's button
        // starts disabled while no name is typed.
        ModifyPasswActivity password = Robolectric.buildActivity(ModifyPasswActivity.class).setup().get();
        type(password, R.id.et_oldpass, "secret1");
        type(password, R.id.et_newpass, "secret3");
        assertFalse(password.findViewById(R.id.bt_suremodify).isEnabled());

        ModifyNameActivity name = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
        assertFalse(name.findViewById(R.id.bt_modify).isEnabled());
    }

    @Test
    public void changesTheNameAndKeepsTheRest() throws Exception {
        // Switches to the stored account 13800000000, whose gender is checked afterwards to be
        // unchanged by the rename.
        TestServer.logIn("13800000000", "123456");
        ModifyNameActivity activity = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
        // The name contains quotes, to check they come back unchanged through the JSON request and
        // the login reply.
        type(activity, R.id.et_name, "翡翠\"迷\"");
        activity.findViewById(R.id.bt_modify).performClick();
        waitFor(() -> activity.isFinishing());

        org.json.JSONObject user = login("13800000000", "123456").getJSONObject("result");
        assertEquals("翡翠\"迷\"", user.getString("name"));
        assertEquals("女", user.getString("gender"));
    }

    @Test
    public void clearsTheImageCache() throws Exception {
        // The image loader's own cache directory; a 1024 × 1024 byte file is put in it so the
        // screen shows "1.0M".
        File cache = StorageUtils.getOwnCacheDirectory(CuiZuanFangApp.getAppContext(), "CuiZuanFang/Cache");
        try (RandomAccessFile file = new RandomAccessFile(new File(cache, "image"), "rw")) {
            file.setLength(1024 * 1024);
        }
        SetingActivity activity = Robolectric.buildActivity(SetingActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.tv_cache);
        assertEquals("1.0M", size.getText().toString());

        activity.findViewById(R.id.rl_clearcache).performClick();
        // The toast marks the clear as finished; then the label and the directory contents are
        // checked.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("0.0M", size.getText().toString());
        assertEquals(0, cache.listFiles().length);
    }

    @Test
    public void opensPasswordAndAboutUs() {
        SetingActivity activity = Robolectric.buildActivity(SetingActivity.class).setup().get();
        activity.findViewById(R.id.rl_modifypass).performClick();
        assertEquals(ModifyPasswActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.rl_baoutus).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is fed to the about screen, which must load exactly the url it
        // carries.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) about.findViewById(R.id.myweb)).getLastLoadedUrl());
    }

    @Test
    public void logsOutAndKeepsTheUsername() {
        // Saves the login the way the app keeps it in preferences, so the logout can be seen to
        // blank the password and id while keeping the username.
        Map<String, Object> saved = new HashMap<String, Object>();
        saved.put("username", phone);
        saved.put("password", "secret1");
        saved.put("id", CuiZuanFangApp.getLoginUserId());
        PreferenceUtils preferences = new PreferenceUtils(CuiZuanFangApp.getAppContext());
        preferences.saveUser("user", saved);
        SetingActivity activity = Robolectric.buildActivity(SetingActivity.class).setup().get();
        activity.findViewById(R.id.rl_exit).performClick();
        // The exit row opens a confirm dialog, and its positive button performs the logout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();

        assertNull(CuiZuanFangApp.getLoginUser().getId());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Map<String, ?> user = preferences.getUser("user");
        assertEquals(phone, user.get("username"));
        assertEquals("", user.get("password"));
        assertEquals("", user.get("id"));
    }

    @Test
    public void listsTheRedPackets() throws Exception {
        HongbaoListActivity activity = Robolectric.buildActivity(HongbaoListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_hongbao);
        // Waits until the two packets the server data gives are listed; allprice is then expected
        // to read 70.00.
        waitFor(() -> list.getAdapter().getCount() == 2);

        assertEquals("70.00", ((TextView) activity.findViewById(R.id.allprice)).getText().toString());
    }
}
