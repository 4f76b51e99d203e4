/*
 * Robolectric tests that start MainActivity through the package's own launch intent and check the
 * home page rows and links, the tab bar, the renewal of a saved login, the bound on the image disk
 * cache, the double-back exit and an offered update. The tests share static app state held in
 * CuiZuanFangApp and BDAutoUpdateSDK, so setUp and noUpdate reset it around each test. Each click
 * is checked by popping the next started intent from the activity's shadow and comparing its class
 * name with the expected screen.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.fragment.HomevViewPage;
import com.weltemex.cuizuanfang.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The start: the launcher's MainActivity with its tabs, the home page, the remembered login, the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Gets the shared TestServer first, then clears the logged-in user so each test starts
        // logged out. It also sets dianji to 1; only downloadsAndInstallsAnOfferedUpdate changes
        // it, to 0, before it launches.
        TestServer.get();
        CuiZuanFangApp.setUser(null);
        CuiZuanFangApp.setDianji(1);
    }

    @After
    public void noUpdate() {
        // Withdraws any update a test offered, so the next test's launch does not see it.
        BDAutoUpdateSDK.offerUpdate(null);
    }

    /** Starts the app as the launcher does. */
    static MainActivity launch(Intent extras) {
        // The intent comes from the package manager, not from naming MainActivity, so the
        // assertion below also fails if the manifest's launcher entry names another activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // The extras are merged into the launcher intent. setup() runs create, start and resume,
        // and visible() attaches the window so the views can be clicked.
        return Robolectric.buildActivity(MainActivity.class, launcher.putExtras(extras)).setup().visible().get();
    }

    /** What the login screen keeps of a login. */
    static void remember(String phone, String password) {
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("username", phone);
        user.put("password", password);
        // Saves the map under the key "user", the same key renewsTheRememberedLogin reads the
        // renewed token back from.
        new PreferenceUtils(RuntimeEnvironment.getApplication()).saveUser("user", user);
    }

    @Test
    public void showsTheHomePageAndOpensWhatItLinks() throws Exception {
        MainActivity activity = launch(new Intent());
        // Specials, boutique, honour works, consignments and articles in that order. rowScreens[i]
        // is the screen a click on the first item of rows[i] must start.
        AdapterView<?>[] rows = {activity.findViewById(R.id.gv_tejia), activity.findViewById(R.id.gv_jingpin),
                activity.findViewById(R.id.gv_rongyuzuopin), activity.findViewById(R.id.lv_jishou),
                activity.findViewById(R.id.lv_lunwen)};
        Class<?>[] rowScreens = {ProductDetailActivity.class, ProductDetailActivity.class,
                RongYuZuoPinPicActivity.class, ConsignmentDetailActivity.class, LunWenDetailActivity.class};
        // The rows fill from a server answer, so the test waits until specials and articles hold
        // four items each and consignments hold at least one before it clicks.
        waitFor(() -> rows[0].getAdapter() != null && rows[0].getAdapter().getCount() == 4
                && rows[4].getAdapter() != null && rows[4].getAdapter().getCount() == 4 && rows[3].getCount() > 0);
        for (int i = 0; i < rows.length; i++) {
            rows[i].performItemClick(null, 0, 0);
            // getNextStartedActivity removes the intent it returns, so each assertion sees only
            // what the click just above started.
            assertEquals(rowScreens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // The home page view is found as the parent of the specials grid, and the links below are
        // looked up inside it.
        View home = (View) rows[0].getParent();
        // links[i] pairs with screens[i]. For example, rl_zhiya must start MainActivity, and
        // rl_jishou must start LoginActivity while no user is logged in.
        int[] links = {R.id.rl_tejiaeveryday, R.id.iv_tejia, R.id.rl_zhengshu, R.id.rl_honour, R.id.rl_rongyuzuopin,
                R.id.rl_zhiya, R.id.rl_contactus, R.id.rl_jishou};
        Class<?>[] screens = {TeJiaEverydayActivity.class, TeJiaEverydayActivity.class, ZhengshuActivity.class,
                RongYuZuoPinActivity.class, RongYuZuoPinActivity.class, MainActivity.class, AboutUsActivity.class,
                LoginActivity.class};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.iv_sousuo).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // These links switch the ViewPager instead of starting a screen: pageLinks[i] must leave
        // the pager on pages[i], e.g. rl_meirilunwen on page 2. The first three links are in the
        // home page and rl_tv_home (i == 3) is in id_content.
        int[] pageLinks = {R.id.rl_jingpin, R.id.rl_jishouhuangou, R.id.rl_meirilunwen, R.id.rl_tv_home};
        int[] pages = {1, 3, 2, 0};
        ViewPager pager = activity.findViewById(R.id.vp);
        for (int i = 0; i < pageLinks.length; i++) {
            (i < 3 ? home : activity.findViewById(R.id.id_content)).findViewById(pageLinks[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
        }
        // The member icon must turn the tv_my title to the theme colour.
        activity.findViewById(R.id.iv_huiyuan).performClick();
        assertEquals(activity.getResources().getColor(R.color.theme_color),
                ((TextView) activity.findViewById(R.id.tv_my)).getCurrentTextColor());
    }

    @Test
    public void showsEveryHomeConsignmentAndArticleWhole() throws Exception {
        MainActivity activity = launch(new Intent());
        ListView consignments = activity.findViewById(R.id.lv_jishou);
        // With seven consignments on the server, all is 4; with two, it is 2.
        int all = Math.min(4, TestServer.get().consignments().length()); // the home page shows the first four
        // Beyond the item count, every row must be laid out and the last row's bottom must fit
        // inside the list's height, so no row is cut off.
        waitFor(() -> consignments.getCount() == all && consignments.getChildCount() == all
                && consignments.getChildAt(all - 1).getBottom() <= consignments.getHeight());
        ListView articles = activity.findViewById(R.id.lv_lunwen);
        waitFor(() -> articles.getCount() == 4 && articles.getChildCount() == 4
                && articles.getChildAt(3).getBottom() <= articles.getHeight());
    }

    @Test
    public void leavingTheHomePageBeforeItsAnswerIsSafe() throws Exception {
        // Hosts the fragment in a plain FragmentActivity, apart from MainActivity.
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        Fragment home = new HomevViewPage();
        // The server fails its next Homepage request, so the answer is a failure that reaches a
        // fragment already removed.
        TestServer.get().failNext("Homepage");
        fragments.beginTransaction().add(android.R.id.content, home).commit();
        // executePendingTransactions runs each commit at once, so the fragment is added and then
        // removed before any answer comes back.
        fragments.executePendingTransactions();
        fragments.beginTransaction().remove(home).commit();
        fragments.executePendingTransactions();
        // Lets the pending answer arrive after the removal. The test passes if nothing throws.
        TestServer.waitForAnswers();
    }

    @Test
    public void theAddcartExtraPicksTheTab() {
        // With "addcart" set to "vip", the tv_lunwen title must be in the theme colour and tv_home
        // must not.
        MainActivity activity = launch(new Intent().putExtra("addcart", "vip"));
        int green = activity.getResources().getColor(R.color.theme_color);
        assertEquals(green, ((TextView) activity.findViewById(R.id.tv_lunwen)).getCurrentTextColor());
        assertFalse(green == ((TextView) activity.findViewById(R.id.tv_home)).getCurrentTextColor());

        int[] tabs = {R.id.ll_home, R.id.ll_product, R.id.ll_lunwen, R.id.ll_cart, R.id.ll_my};
        int[] titles = {R.id.tv_home, R.id.tv_product, R.id.tv_lunwen, R.id.tv_cart, R.id.tv_my};
        // Clicking each of the five tab containers must colour its own title, e.g. ll_cart colours
        // tv_cart.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(green, ((TextView) activity.findViewById(titles[i])).getCurrentTextColor());
        }
    }

    @Test
    public void renewsTheRememberedLogin() throws Exception {
        // newUser registers an account with this password and returns its phone number. The login
        // is then kept only in preferences, and the user is cleared again, so the launch alone
        // must log in.
        String phone = TestServer.newUser("secret1");
        remember(phone, "secret1");
        CuiZuanFangApp.setUser(null);
        launch(new Intent());
        waitFor(() -> CuiZuanFangApp.checkUserLogin());

        assertEquals(phone, CuiZuanFangApp.getLoginUser().getUsername());
        // The renewed login's token must also be written back to the "user" preference.
        assertEquals(CuiZuanFangApp.getLoginUser().getToken(),
                new PreferenceUtils(RuntimeEnvironment.getApplication()).getUser("user").get("token"));
    }

    @Test
    public void startsAgainAfterALogout() throws Exception {
        String phone = TestServer.newUser("secret1");
        remember(phone, "secret1");
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        // The exit row asks for confirmation, and its positive button logs out.
        settings.findViewById(R.id.rl_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        MainActivity activity = launch(new Intent());
        AdapterView<?> specials = activity.findViewById(R.id.gv_tejia);
        // After the logout, the launch must still load the specials, must not finish the activity,
        // and must leave nobody logged in.
        waitFor(() -> specials.getAdapter() != null && specials.getAdapter().getCount() == 4);
        assertFalse(activity.isFinishing());
        assertFalse(CuiZuanFangApp.checkUserLogin());
    }

    @Test
    public void theImageCacheKeepsToFiftyMegabytes() throws Exception {
        launch(new Intent());
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        // Three saves of 20 MiB make 60 MiB, over the 50 MiB (52,428,800 bytes) the directory must
        // come down to.
        byte[] image = new byte[20 * 1024 * 1024];
        for (int i = 0; i < 3; i++) {
            cache.save("http://127.0.0.1/images/" + i + ".png", new ByteArrayInputStream(image), null);
        }
        // Trimming may happen after the saves return, so the test waits for the directory's file
        // sizes to add up to no more than 50 MiB.
        waitFor(() -> {
            long size = 0;
            for (File file : cache.getDirectory().listFiles()) {
                size += file.length();
            }
            return size <= 50 * 1024 * 1024;
        });
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity activity = launch(new Intent());
        // The first back press only shows the toast and starts nothing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press must start an intent with the home category.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void downloadsAndInstallsAnOfferedUpdate() throws Exception {
        // External storage is reported as mounted, and the "apk" URL points at an image the test
        // server serves, so the download has bytes to fetch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String apk = "http://127.0.0.1:" + TestServer.get().port() + "/images/product.png";
        BDAutoUpdateSDK.offerUpdate(new AppUpdateInfo(1000, "翠钻坊", "2.0", apk, "修复问题"));
        // Set to 0 for this test only, before the launch.
        CuiZuanFangApp.setDianji(0);
        MainActivity activity = launch(new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is the update's notes.
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The install is started from the application, not the activity. peek leaves the intent in
        // place for getNextStartedActivity on the next line.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must carry the Android package archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
