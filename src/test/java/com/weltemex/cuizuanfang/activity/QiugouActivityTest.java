/*
 * Fills in the want-to-buy form on QiugouActivity, picks a photo and posts it, then checks the
 * success toast, and checks how a photo saved before start behaves. QiugouActivity.listfile is
 * static, so tearDown empties it after each test and the second test fills it before building the
 * screen.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.weltemex.cuizuanfang.Pictures;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QiugouActivityTest {
    @After
    public void tearDown() {
        // listfile outlives the activity, so without clearing it, photos from one test would
        // appear in the next.
        QiugouActivity.listfile.clear();
    }

    @Test
    public void postsAWantToBuy() throws Exception {
        TestServer.newUser("secret1");
        QiugouActivity activity = Robolectric.buildActivity(QiugouActivity.class).setup().get();
        int[] fields = {R.id.et_title, R.id.et_content, R.id.et_price, R.id.et_name, R.id.et_tel};
        String[] texts = {"求购和田玉手镯", "白度好，无裂", "8000", "李四", "13912345678"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(texts[i]);
        }
        // Picks one prepared photo into the gv_jishou grid, so the post includes a picture.
        Pictures.pick(activity, R.id.gv_jishou, Pictures.put(1));
        activity.findViewById(R.id.bt_fabu).performClick();
        // The screen finishes once the post succeeds, so waiting for isFinishing ensures the
        // answer arrived before the toast is read.
        waitFor(() -> activity.isFinishing());

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoSavedOnStartStaysWhenMoreArePickedAndDeletesAlone() throws Exception {
        // Added before the screen is built, so the photo counts as already saved when the screen
        // starts.
        QiugouActivity.listfile.addAll(Pictures.put(1));
        QiugouActivity activity = Robolectric.buildActivity(QiugouActivity.class).setup().get();
        Pictures.pickBesideASavedPhotoAndDeleteIt(activity, R.id.gv_jishou);
    }
}
