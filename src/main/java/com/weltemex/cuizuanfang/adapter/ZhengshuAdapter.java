/*
 * Lists certificate lookup results, each row showing the certificate number behind a fixed label,
 * followed by the name. It follows the same recycling pattern as the product adapters. It inflates
 * item_zhengshu only when convertView is null, keeps the two TextViews in a ViewHolder tag, and
 * rebinds both texts on every call.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.ZhengshuModel;

import java.util.List;

/**
 * 证书查询结果
 */
public class ZhengshuAdapter extends BaseAdapter {
	private List<ZhengshuModel> list;
	private Context context;

	public ZhengshuAdapter(Context context, List<ZhengshuModel> list) {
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
		// The position is returned as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZhengshuModel mItem = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_zhengshu, null);
			holder = new ViewHolder();
			holder.tv_bianhao = (TextView) convertView.findViewById(R.id.tv_bianhao);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// String concatenation turns a null number into the literal text null after the label.
		holder.tv_bianhao.setText("证书编号：" + mItem.getBianhao());
		holder.tv_name.setText(mItem.getName());
		return convertView;
	}

	class ViewHolder {
		TextView tv_bianhao, tv_name;
	}
}
