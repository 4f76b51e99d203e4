/*
 * Lists comments. Each row shows the commenter's head image, name, time and comment text, plus a
 * second image and text taken from the item's lunwen fields. Rows are recycled through a
 * ViewHolder kept in the view's tag. Because of that, every bind sets all six views again, so no
 * value from an earlier item is left behind.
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
import com.weltemex.cuizuanfang.model.CommentModel;

import java.util.List;

/**
 * 我的评论
 */
public class CommentAdapter extends BaseAdapter {
	private List<CommentModel> list;
	private Context context;

	public CommentAdapter(Context context, List<CommentModel> list) {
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
		CommentModel mItem = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the root's layout parameters from the XML; the
			// ListView gives the row its own parameters instead.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_pinglun = (TextView) convertView.findViewById(R.id.tv_pinglun);
			holder.iv_lunwen = (ImageView) convertView.findViewById(R.id.iv_lunwen);
			holder.tv_lunwencontent = (TextView) convertView.findViewById(R.id.tv_lunwencontent);
			// Storing the holder in the tag lets recycled rows skip the six findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both images load asynchronously through the shared ImageLoader, while the text fields
		// are filled at once.
		ImageLoader.getInstance().displayImage(mItem.getHead(), holder.iv_head);
		holder.tv_name.setText(mItem.getName());
		holder.tv_time.setText(mItem.getTime());
		holder.tv_pinglun.setText(mItem.getPingluncontent());
		ImageLoader.getInstance().displayImage(mItem.getLunwenimg(), holder.iv_lunwen);
		holder.tv_lunwencontent.setText(mItem.getLunwencontent());
		return convertView;
	}

	/**
	 * Holds the six child views of one inflated row so they are looked up only once per view.
	 */
	class ViewHolder {
		ImageView iv_head, iv_lunwen;
		TextView tv_name, tv_time, tv_pinglun, tv_lunwencontent;
	}
}
