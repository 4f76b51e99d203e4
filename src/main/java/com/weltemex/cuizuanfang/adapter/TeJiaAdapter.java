/*
 * Binds a list of TeJiaModel items to grid cells that show an image, a description and a price.
 * The wildcard list type also accepts subclasses such as JingPinModel. getView inflates item_tejia
 * only when no recycled view is offered, caches the three child views in a ViewHolder stored as
 * the view's tag, then rebinds every field on each call. Images load asynchronously through the
 * shared ImageLoader instance.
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
import com.weltemex.cuizuanfang.model.TeJiaModel;

import java.util.List;

/**
 * 商品格子：图片、名称、价格
 */
public class TeJiaAdapter extends BaseAdapter {
	private List<? extends TeJiaModel> list;
	/**
	 * Protected so subclasses such as VipAdapter can start activities from it.
	 */
	protected Context context;

	public TeJiaAdapter(Context context, List<? extends TeJiaModel> list) {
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
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeJiaModel mItem = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tejia, null);
			holder = new ViewHolder();
			holder.iv_tejia = (ImageView) convertView.findViewById(R.id.iv_tejia);
			holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(mItem.getImg(), holder.iv_tejia);
		holder.tv_describe.setText(mItem.getDescribe());
		// The price is a string from the model; e.g. "128" is shown as "￥128".
		holder.tv_price.setText("￥" + mItem.getPrice());
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated cell, so recycled cells skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_tejia;
		TextView tv_describe;
		TextView tv_price;
	}
}
