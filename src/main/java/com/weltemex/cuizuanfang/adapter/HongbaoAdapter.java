/*
 * Lists red packets. Each row shows the amount with a ￥ prefix, a description, a type and a
 * validity range. Rows are reused through a ViewHolder kept in the view's tag, and all four text
 * views are rewritten on every bind.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.HongbaoModel;

import java.util.List;

/**
 * 红包列表
 */
public class HongbaoAdapter extends BaseAdapter {
	private List<HongbaoModel> list;
	private Context context;

	public HongbaoAdapter(Context context, List<HongbaoModel> list) {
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
		HongbaoModel mItem = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row takes its layout parameters from the
			// ListView rather than from the XML root.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hongbao, null);
			holder = new ViewHolder();
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are joined as given, with no formatting. A total of "10" shows as ￥10, and start
		// and end values A and B show as "A - B".
		holder.tv_price.setText("￥" + mItem.getTotalprice());
		holder.tv_des.setText(mItem.getRegbagdesc());
		holder.tv_type.setText(mItem.getRedbagtype());
		holder.tv_time.setText(mItem.getValidtimes() + " - " + mItem.getValidendtimes());
		return convertView;
	}

	/**
	 * Holds the four text views of one row, cached in its tag.
	 */
	class ViewHolder {
		TextView tv_price, tv_des, tv_type, tv_time;
	}
}
