/*
 * Tests JiShouActivity, the screen that posts a consignment or an exchange. open logs in a new
 * user, builds the screen from the given intent and fills every text field. The Pictures helpers
 * write image files and pick them into the gv_jishou grid. Tests then check the validation toasts,
 * the six-photo limit, and the entry TestServer's catalogue holds after posting. listfile is
 * static on the activity and outlives each screen, so tearDown empties it.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.weltemex.cuizuanfang.Pictures;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class JiShouActivityTest {
    private JiShouActivity activity;

    private void open(Intent intent) throws Exception {
        TestServer.newUser("secret1");
        activity = Robolectric.buildActivity(JiShouActivity.class, intent).setup().get();
        type(R.id.et_title, "满绿翡翠手镯");
        type(R.id.et_content, "冰种满绿，附证书");
        type(R.id.et_price, "12800");
        type(R.id.et_name, "张三");
        type(R.id.et_tel, "13912345678");
    }

    @After
    public void tearDown() {
        // listfile is static, so photos picked in one test would otherwise still be there in the
        // next.
        JiShouActivity.listfile.clear();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void postsAConsignmentThatJoinsTheCatalogue() throws Exception {
        open(new Intent());
        // Opens the item-type dialog and confirms whatever it has selected.
        activity.findViewById(R.id.rl_baby_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // Two pictures, so the posted entry below should list two image URLs.
        Pictures.pick(activity, R.id.gv_jishou, Pictures.put(2));
        activity.findViewById(R.id.bt_fabu).performClick();
        waitFor(() -> activity.isFinishing());

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONArray catalogue = TestServer.get().consignments();
        // The entry just posted is taken to be the last one in the catalogue.
        JSONObject posted = catalogue.getJSONObject(catalogue.length() - 1);
        assertEquals("满绿翡翠手镯", posted.getString("name"));
        assertEquals("0", posted.getString("type"));
        // imgurls is comma-separated, one URL per uploaded photo.
        assertEquals(2, posted.getString("imgurls").split(",").length);
        // Fetches the stored image from the test server; 0xFF 0xD8 are the first two bytes of a
        // JPEG file, so the upload was stored as a JPEG.
        try (InputStream image = new URL("http://127.0.0.1:" + TestServer.get().port() + posted.getString("imgurl")).openStream()) {
            byte[] head = new byte[2];
            assertEquals(2, image.read(head));
            assertEquals((byte) 0xFF, head[0]);
            assertEquals((byte) 0xD8, head[1]);
        }
    }

    @Test
    public void postsAnExchangeForAProduct() throws Exception {
        // An exchange (huangou) for product 102; this test picks one photo and never opens the
        // type dialog before posting.
        open(new Intent().putExtra("ConsignmentSale", "huangou").putExtra("productid", "102"));
        Pictures.pick(activity, R.id.gv_jishou, Pictures.put(1));
        activity.findViewById(R.id.bt_fabu).performClick();
        waitFor(() -> activity.isFinishing());

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldWrongPhoneOrNoPhotoSendsNothing() throws Exception {
        open(new Intent().putExtra("ConsignmentSale", "huangou").putExtra("productid", "102"));
        // The checks run in order: first price, then phone, then photos. Each step corrects the
        // field just refused so that the next check is reached.
        type(R.id.et_price, "");
        activity.findViewById(R.id.bt_fabu).performClick();
        assertEquals("请填写价格", ShadowToast.getTextOfLatestToast());

        type(R.id.et_price, "12800");
        // Ten digits, one short of the eleven in the valid number, is refused.
        type(R.id.et_tel, "1391234567");
        activity.findViewById(R.id.bt_fabu).performClick();
        assertEquals("请正确填写联系电话", ShadowToast.getTextOfLatestToast());

        type(R.id.et_tel, "13912345678");
        activity.findViewById(R.id.bt_fabu).performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void takesNoMoreThanSixPhotos() throws Exception {
        open(new Intent());
        Pictures.pick(activity, R.id.gv_jishou, Pictures.put(6));
        GridView grid = activity.findViewById(R.id.gv_jishou);
        // The six photos plus one more cell for adding, which is the seventh child.
        assertEquals(7, grid.getChildCount());
        // At six photos the add cell is refused with a toast and starts no picker.
        grid.getChildAt(6).findViewById(R.id.txt).performClick();

        assertEquals("最多只能添加六张照片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPhotoSavedOnStartStaysWhenMoreArePickedAndDeletesAlone() throws Exception {
        // A photo already in listfile before the screen opens acts as one saved earlier; the
        // helper picks more beside it and then checks that deleting it removes only that photo.
        JiShouActivity.listfile.addAll(Pictures.put(1));
        open(new Intent());
        Pictures.pickBesideASavedPhotoAndDeleteIt(activity, R.id.gv_jishou);
    }
}
