/*
 * Grid picker over the device's image files, with optional camera capture. onCreate reads the
 * limit and preselected paths from the Intent, loads every image path from MediaStore into images,
 * and binds the grid. The grid's first cell is the camera entry, and the image cells follow,
 * shifted by one. Taps toggle paths in resultList, and done returns resultList under EXTRA_RESULT
 * with RESULT_OK. The back button finishes without setting a result, so the caller sees
 * RESULT_CANCELED. A photo taken from the camera cell is added and returned at once.
 */
package com.weltemex.cuizuanfang.photoselect;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 选图：手机相册里的图片（最新的在前），第一格可拍照；最多选 count 张
 */
public class MultiImageSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_DEFAULT_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	private static final int REQUEST_CAMERA = 100;

	/**
	 * File paths from the MediaStore DATA column, in query order; grid position p maps to
	 * images.get(p - 1).
	 */
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Chosen paths in tap order; this exact list is returned, and contains decides each checkmark.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	private int count;
	/**
	 * Target file of the current camera capture, kept so onActivityResult knows which path to add.
	 */
	private File photo;
	private Button commit;
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// One extra cell for the camera entry at position 0; with 20 images the grid has 21
			// cells.
			return images.size() + 1;
		}

		/** 拍照格为 null */
		@Override
		public String getItem(int position) {
			return position == 0 ? null : images.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MultiImageSelectorActivity.this)
						.inflate(R.layout.mis_list_item_image, parent, false);
			}
			String path = getItem(position);
			ImageLoader.getInstance().displayImage(path == null ? null : "file://" + path,
					(ImageView) convertView.findViewById(R.id.image));
			// The camera cell shows the txt view and hides the checkmark; image cells do the
			// reverse.
			convertView.findViewById(R.id.txt).setVisibility(path == null ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.checkmark).setVisibility(path == null ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.checkmark).setSelected(resultList.contains(path));
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mis_activity_default);
		// Defaults to 9 when the extra is absent, matching MultiImageSelector's default.
		count = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		if (getIntent().getStringArrayListExtra(EXTRA_DEFAULT_LIST) != null) {
			resultList.addAll(getIntent().getStringArrayListExtra(EXTRA_DEFAULT_LIST));
		}
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid with only the camera cell.
		while (cursor != null && cursor.moveToNext()) {
			images.add(cursor.getString(0));
		}
		if (cursor != null) {
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showCount();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = (String) parent.getItemAtPosition(position);
		// Deselecting is checked first, so a selected image can be removed even when the limit is
		// reached.
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() >= count) {
			Toast.makeText(this, R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
		} else if (path != null) {
			resultList.add(path);
		} else {
			// Reached only for the camera cell below the limit, so the photo added later keeps the
			// size at most count.
			takePhoto();
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void takePhoto() {
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		photo = new File(dir, System.currentTimeMillis() + ".jpg");
		// The camera writes the full-size picture to this file rather than returning it in the
		// result Intent.
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(camera, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture changes nothing, and the picker stays open.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			resultList.add(photo.getPath());
			done();
		}
	}

	private void showCount() {
		// E.g. two chosen with a limit of nine appends "(2/9)" to the done label.
		commit.setText(getString(R.string.mis_action_done) + "(" + resultList.size() + "/" + count + ")");
	}

	private void done() {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, resultList));
		finish();
	}
}
