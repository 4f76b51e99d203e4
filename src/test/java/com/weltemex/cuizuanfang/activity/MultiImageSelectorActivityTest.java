/*
 * Robolectric tests of MultiImageSelectorActivity, started from a plain caller through the
 * MultiImageSelector builder with its camera cell shown and the first of the given pictures
 * already picked. The grid shows the camera at position 0 and picture i at position i + 1, so
 * Pictures.put(3) gives four cells. The tests tap cells, commit, and read the "select_result" list
 * from the picker's result intent.
 */
package com.weltemex.cuizuanfang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.weltemex.cuizuanfang.Pictures;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.photoselect.MultiImageSelector;
import com.weltemex.cuizuanfang.photoselect.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {
    /** Opens the picker as the screens do, with these pictures on the device, the first one picked before. */
    private MultiImageSelectorActivity open(ArrayList<String> pictures, int count) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // count is the most pictures that may be picked. start only asks the caller to start an
        // intent, which is then taken from the caller's shadow and used to build the picker.
        MultiImageSelector.create(caller).showCamera(true).count(count).multi()
                .origin(new ArrayList<String>(pictures.subList(0, 1))).start(caller, 2);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        // Runs the work queued on the main looper, so the picked pictures and the grid are in
        // place before the tests tap.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static void tap(MultiImageSelectorActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void picksPhotos() throws Exception {
        ArrayList<String> pictures = Pictures.put(3);
        MultiImageSelectorActivity picker = open(pictures, 6);
        // Three pictures plus the camera cell.
        assertEquals(4, ((GridView) picker.findViewById(R.id.grid)).getCount());
        // Starting from {p0}: tap 3 adds p2, tap 1 removes p0, and tapping 2 twice adds and then
        // removes p1, leaving [p2].
        tap(picker, 3);
        tap(picker, 1);
        tap(picker, 2);
        tap(picker, 2);
        picker.findViewById(R.id.commit).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(pictures.get(2)),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void picksNoMoreThanTheCount() throws Exception {
        ArrayList<String> pictures = Pictures.put(3);
        MultiImageSelectorActivity picker = open(pictures, 2);
        // With count 2 and p0 picked, tap 2 adds p1. Tap 3 would be a third picture, so it is
        // refused with a toast and the result stays [p0, p1].
        tap(picker, 2);
        tap(picker, 3);
        assertEquals("已经达到最高选择数量", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.commit).performClick();

        assertEquals(pictures.subList(0, 2), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void takesOneWithTheCameraApp() throws Exception {
        MultiImageSelectorActivity picker = open(Pictures.put(1), 6);
        // Position 0 is the camera cell, which starts the capture intent.
        tap(picker, 0);
        Intent shoot = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        shadowOf(picker).receiveResult(shoot, Activity.RESULT_OK, null);

        assertTrue(picker.isFinishing());
        // The shot follows the picture that was already picked, at index 1, and it must be an
        // existing .jpg file.
        String photo = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result").get(1);
        assertTrue(photo.endsWith(".jpg") && new File(photo).isFile());
    }
}
