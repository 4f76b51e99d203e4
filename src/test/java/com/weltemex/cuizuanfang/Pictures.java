package com.weltemex.cuizuanfang;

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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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

    /** Taps the add cell of a screen's photo grid and answers the picker it opens with these pictures. */
    public static void pick(Activity activity, int gridId, ArrayList<String> paths) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(gridId);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.txt).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        shadowOf(Looper.getMainLooper()).idle();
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
