/*
 * Full-screen image pager. It reads the "imageurls" array from the intent and creates one zoomable
 * PhotoView per page only when the ViewPager asks for it. Each page loads its image through the
 * shared ImageLoader. The pager opens at the index given by "currentpage", or at the first page if
 * that extra is absent.
 */
package com.weltemex.cuizuanfang.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图浏览：imageurls 的图片一页一张，从第 currentpage 页开始，可双指缩放
 */
public class PhotosActivity extends BaseActivity {
	private ViewPager pager_photos;
	private String[] imageurls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		imageurls = getIntent().getStringArrayExtra("imageurls");
		pager_photos = (ViewPager) findViewById(R.id.pager_photos);
		pager_photos.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The page count is simply the array length, so an empty array gives a pager with
				// no pages.
				return imageurls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the PhotoView itself as the page key, so comparing the
				// two objects directly is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView photoView = new PhotoView(container.getContext());
				ImageLoader.getInstance().displayImage(imageurls[position], photoView);
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return photoView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// This pairs with the addView in instantiateItem, so pages that ViewPager drops
				// from its offscreen range are detached.
				container.removeView((View) object);
			}
		});
		// This runs after the adapter is set so the index can be applied. For example, currentpage
		// 2 with three URLs opens on the third image.
		pager_photos.setCurrentItem(getIntent().getIntExtra("currentpage", 0));
	}
}
