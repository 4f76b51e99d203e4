/*
 * Binds each LunWenModel to a row showing title, time and comment count. Rows are recycled through
 * a ViewHolder stored in the view's tag, and all three fields are rewritten on every bind so a
 * reused view never shows the previous item's text.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.LunWenModel;

import java.util.List;

/**
 * 首页的每日论文：标题、时间、评论数
 */
public class LunWenAdapter extends BaseAdapter {
	private List<LunWenModel> list;
	private Context context;

	public LunWenAdapter(Context context, List<LunWenModel> list) {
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
		LunWenModel mItem = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// A null parent means the ListView, not the XML root, decides the row's layout
			// parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lunwen, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_commentcount = (TextView) convertView.findViewById(R.id.tv_commentcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(mItem.getTitle());
		holder.tv_time.setText(mItem.getTime());
		// The count is joined to a fixed suffix: a count of 5 shows as "5评论". The concatenation
		// also makes a numeric count valid for setText.
		holder.tv_commentcount.setText(mItem.getCount() + "评论");
		return convertView;
	}

	/**
	 * Caches the row's three text views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_title, tv_time, tv_commentcount;
	}
}
