/*
 * Shows one image per row from each ImageItem's path, with no ViewHolder, so the ImageView is
 * looked up again on every bind. ProductDetailAdapter reuses it unchanged.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.ImageItem;

import java.util.List;

/**
 * 论文详情的图片
 */
public class LunWenImgAdapter extends BaseAdapter {
	private List<ImageItem> list;
	private Context context;

	public LunWenImgAdapter(Context context, List<ImageItem> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lunwenimg, null);
		}
		ImageLoader.getInstance().displayImage(list.get(position).getImagePath(),
				(ImageView) convertView.findViewById(R.id.iv));
		return convertView;
	}
}
