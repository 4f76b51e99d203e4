package com.weltemex.cuizuanfang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.weltemex.cuizuanfang.model.ImageItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pictures on the device: image files that a stand-in of the media provider lists as MediaStore does. */
public final class Pictures extends ContentProvider {
    private final ArrayList<String> paths = new ArrayList<String>();

    /** Puts this many new pictures on the device and returns their paths, as the provider lists them. */
    public static ArrayList<String> put(int count) throws Exception {
        Pictures provider = new Pictures();
        for (int i = 0; i < count; i++) {
            File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            provider.paths.add(file.getPath());
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        return new ArrayList<String>(provider.paths);
    }

    /**
     * Taps the add cell of a screen's photo grid and answers the picker it opens as the picker does when these
     * pictures are tapped: with the pictures it was opened with, then these.
     */
    public static void pick(Activity activity, int gridId, ArrayList<String> paths) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(gridId);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.txt).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> result = new ArrayList<String>(picker.getStringArrayListExtra("default_list"));
        result.addAll(paths);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the delete mark of this cell of a screen's photo grid. */
    private static void delete(Activity activity, int gridId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) activity.findViewById(gridId)).getChildAt(position).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photos that a screen's photo grid shows, without its add cell. */
    private static List<String> shown(Activity activity, int gridId) {
        ListAdapter cells = ((GridView) activity.findViewById(gridId)).getAdapter();
        List<String> photos = new ArrayList<String>();
        for (int i = 0; i < cells.getCount() - 1; i++) {
            photos.add(((ImageItem) cells.getItem(i)).getImagePath());
        }
        return photos;
    }

    /**
     * For a screen that has saved one photo when it started: a picture picked joins that photo, the photo deletes
     * alone, and a picture picked then joins the first one.
     */
    public static void pickBesideASavedPhotoAndDeleteIt(Activity activity, int gridId) throws Exception {
        ArrayList<String> first = put(1);
        pick(activity, gridId, first);
        assertEquals(2, shown(activity, gridId).size());
        assertEquals(first.get(0), shown(activity, gridId).get(1));

        delete(activity, gridId, 0);
        ArrayList<String> second = put(1);
        pick(activity, gridId, second);
        assertEquals(Arrays.asList(first.get(0), second.get(0)), shown(activity, gridId));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String path : paths) {
            cursor.addRow(new Object[] {path});
        }
        return cursor;
    }

    /** MediaStore.scanFile (as a camera's file address is handed on): the file joins the pictures. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        paths.add(0, arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + paths.size()));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
