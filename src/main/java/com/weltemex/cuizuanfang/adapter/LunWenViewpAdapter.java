/*
 * Binds each LunWenViewpModel to a row with an image, title, time and content text. Rows are
 * recycled through a ViewHolder stored in the view's tag. The image loads asynchronously through
 * the shared ImageLoader, and the three text fields are set directly on every bind.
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
import com.weltemex.cuizuanfang.model.LunWenViewpModel;

import java.util.List;

/**
 * 论文列表
 */
public class LunWenViewpAdapter extends BaseAdapter {
	private List<LunWenViewpModel> list;
	private Context context;

	public LunWenViewpAdapter(Context context, List<LunWenViewpModel> list) {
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
		LunWenViewpModel mItem = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the ListView sets the row's layout parameters.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lunwen_viewpage, null);
			holder = new ViewHolder();
			holder.iv_lunwen_viewp = (ImageView) convertView.findViewById(R.id.iv_lunwen_viewp);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			// The holder kept in the tag is what the else branch reads back when the ListView
			// hands over a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is overwritten on each bind, so a recycled row shows only the current item's
		// data.
		ImageLoader.getInstance().displayImage(mItem.getImg(), holder.iv_lunwen_viewp);
		holder.tv_title.setText(mItem.getTitle());
		holder.tv_time.setText(mItem.getTime());
		holder.tv_content.setText(mItem.getContent());
		return convertView;
	}

	/**
	 * Holds the image and three text views of one row.
	 */
	class ViewHolder {
		ImageView iv_lunwen_viewp;
		TextView tv_title, tv_time, tv_content;
	}
}
