/*
 * Tests LoginActivity against TestServer, starting logged out. A correct login closes the screen
 * and stores the username and token in the "user" preferences; a wrong password shows the server's
 * message and leaves the user logged out; the login button stays disabled until both fields hold
 * text.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // get() only makes sure the server is running, without creating a user; setUser(null)
        // makes the screen start logged out.
        TestServer.get();
        CuiZuanFangApp.setUser(null);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void fill(String username, String password) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_pass)).setText(password);
    }

    @Test
    public void logsInAndKeepsTheLogin() throws Exception {
        // The server accepts 13800000000 with password 123456, as logsInAndKeepsTheLogin shows.
        fill("13800000000", "123456");
        activity.findViewById(R.id.bt_login).performClick();
        waitFor(() -> activity.isFinishing());

        assertTrue(CuiZuanFangApp.checkUserLogin());
        // The saved token must match the in-memory one and must not be empty, so a later start can
        // reuse the login.
        SharedPreferences saved = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("13800000000", saved.getString("username", null));
        assertEquals(CuiZuanFangApp.getLoginUser().getToken(), saved.getString("token", null));
        assertFalse(saved.getString("token", "").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        fill("13800000000", "1234567");
        activity.findViewById(R.id.bt_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast shows the server's own message text.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(CuiZuanFangApp.checkUserLogin());
    }

    @Test
    public void emptyFieldKeepsLoginDisabled() {
        // The button starts disabled and stays so while either field is empty.
        Button login = activity.findViewById(R.id.bt_login);
        assertFalse(login.isEnabled());
        fill("13800000000", "");
        assertFalse(login.isEnabled());
        fill("", "123456");
        assertFalse(login.isEnabled());
    }
}
