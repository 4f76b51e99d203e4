/*
 * Shows one honor work per row, with an image loaded through the shared ImageLoader and a
 * description text. Rows are recycled through a ViewHolder kept in the view's tag. Both views are
 * rewritten on every bind, so a reused row never keeps another work's image or text.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.RongYuZuoPinModel;

import java.util.List;

/**
 * 荣誉作品
 */
public class RongYuZuoPinAdapter extends BaseAdapter {
	private List<RongYuZuoPinModel> list;
	private Context context;

	public RongYuZuoPinAdapter(Context context, List<RongYuZuoPinModel> list) {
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
		RongYuZuoPinModel mItem = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// A null parent lets the ListView, not the XML root, set the row's layout parameters.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_rongyuzuopin, null);
			holder = new ViewHolder();
			holder.iv_rongyuzuopin = (ImageView) convertView.findViewById(R.id.iv_rongyuzuopin);
			holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			// The tag holds the holder that the else branch reads back for recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image loads asynchronously, while the description is set at once.
		ImageLoader.getInstance().displayImage(mItem.getImg(), holder.iv_rongyuzuopin);
		holder.tv_describe.setText(mItem.getDescribe());
		return convertView;
	}

	/**
	 * Holds the image and text view of one row.
	 */
	class ViewHolder {
		ImageView iv_rongyuzuopin;
		TextView tv_describe;
	}
}
