package com.weltemex.cuizuanfang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.model.User;
import com.weltemex.cuizuanfang.utils.AES;
import com.weltemex.cuizuanfang.utils.MD5;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** Starts the shop server replacement once on a free port and points the app at it. */
public final class TestServer {
    private static ShopServer server;
    private static int phones;

    public static synchronized ShopServer get() throws Exception {
        if (server == null) {
            server = ShopServer.start(0, new File("stubs/server/data.json"));
            System.setProperty("cuizuanfang.url", "http://127.0.0.1:" + server.port() + "/jadite.ashx");
        }
        return server;
    }

    /** A phone number that nobody has registered yet. */
    public static synchronized String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
    }

    /** Runs the main looper, its clock going on, until the condition holds: the app's answers come from other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until every request the app sent is answered and the answer handled, as when the user has left the screen. */
    public static void waitForAnswers() throws Exception {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HttpUtils")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog that says this text: a warning, not the progress dialog that a request shows first. */
    public static void waitForDialogSaying(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText().contains(text));
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Pulls a pull-to-refresh screen down far enough to refresh it. */
    public static void pullDown(View layout) {
        touch(layout, MotionEvent.ACTION_DOWN, 10, 100);
        touch(layout, MotionEvent.ACTION_MOVE, 10, 500);
        touch(layout, MotionEvent.ACTION_UP, 10, 500);
    }

    /** Swipes a row of a swipe-menu list to the left, so its menu shows; returns the row's middle height. */
    public static float swipeOpen(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        for (int x = list.getWidth() - 40; x > 0; x -= 30) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, 0, y);
        return y;
    }

    /** Posts a request as the app does and returns the answer. */
    public static JSONObject post(String json, String token) throws Exception {
        get();
        HttpURLConnection connection = (HttpURLConnection) new URL(Constant.url).openConnection();
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(AES.encrypt(json).getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    public static JSONObject login(String phone, String password) throws Exception {
        return post(String.format("{\"RequestType\":\"Login\",\"username\":\"%s\",\"password\":\"%s\"}",
                phone, MD5.MD5(password)), null);
    }

    /** Registers a new user, logs in as it and returns its phone number. */
    public static String newUser(String password) throws Exception {
        String phone = newPhone();
        post("{\"RequestType\":\"Verificationcode\",\"tel\":\"" + phone + "\",\"type\":\"0\"}", null);
        post(String.format("{\"RequestType\":\"Register\",\"username\":\"%s\",\"password\":\"%s\",\"code\":\"%s\"}",
                phone, MD5.MD5(password), get().codeFor(phone, "0")), null);
        logIn(phone, password);
        return phone;
    }

    /** Logs in as the app's login screen does, keeping the user in CuiZuanFangApp. */
    public static void logIn(String phone, String password) throws Exception {
        JSONObject result = login(phone, password).getJSONObject("result");
        User user = new User();
        user.setId(result.getString("userid"));
        user.setToken(result.getString("token"));
        user.setUsername(phone);
        user.setPawd(password);
        user.setUserType(result.getString("userType"));
        CuiZuanFangApp.setUser(user);
    }
}
