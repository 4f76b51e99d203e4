/*
 * Shows order product rows: an image, name, a price with a ￥ prefix and a count text. Rows are
 * recycled through a ViewHolder in the view's tag. The count text goes through the countText hook,
 * which subclasses override. The list type is a wildcard, so lists of OrderProductModel subclasses
 * can be shown; the adapter only reads from the list.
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
import com.weltemex.cuizuanfang.model.OrderProductModel;

import java.util.List;

/**
 * 订单中的商品
 */
public class OrderProductAdapter extends BaseAdapter {
	/**
	 * The wildcard lets OrderAffirmAdapter pass its own model list. The adapter only reads this
	 * list and never adds to it.
	 */
	private List<? extends OrderProductModel> list;
	private Context context;

	public OrderProductAdapter(Context context, List<? extends OrderProductModel> list) {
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
		OrderProductModel mItem = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_orderproduct, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(mItem.getImg(), holder.iv);
		holder.tv_name.setText(mItem.getName());
		// The price is joined unchanged: "59.9" shows as ￥59.9.
		holder.tv_price.setText("￥" + mItem.getPrice());
		// This goes through the hook, so a subclass changes only this text. In this class, "3"
		// becomes "x3".
		holder.tv_count.setText(countText(mItem.getCount()));
		return convertView;
	}

	/**
	 * Override point for the count label; the default adds an x prefix.
	 */
	protected String countText(String count) {
		return "x" + count;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv_name, tv_price, tv_count;
	}
}
