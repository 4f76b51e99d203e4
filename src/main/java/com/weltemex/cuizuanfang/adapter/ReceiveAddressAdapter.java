/*
 * Lists delivery addresses, each showing the receiver, phone, the full address and a marker for
 * whether it is the default. Rows are recycled through a ViewHolder in the view's tag. Tapping the
 * default area does not change any data here. It passes the row position to
 * OnDefaultAddressListener, so the host has to update the models and call notifyDataSetChanged for
 * the marker to move.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.AddressModel;

import java.util.List;

/**
 * 收货地址列表；点“默认地址”回调 OnDefaultAddressListener
 */
public class ReceiveAddressAdapter extends BaseAdapter {
	private Context context;
	private List<AddressModel> list;
	/**
	 * Optional; while it is null, taps on the default area do nothing.
	 */
	private OnDefaultAddressListener onDefaultAddressListener;

	public ReceiveAddressAdapter(Context context, List<AddressModel> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnDefaultAddressListener(OnDefaultAddressListener onDefaultAddressListener) {
		this.onDefaultAddressListener = onDefaultAddressListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddressModel mItem = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the ListView supplies the row's layout parameters.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_receiveaddress, null);
			holder = new ViewHolder();
			holder.tv_receiver = (TextView) convertView.findViewById(R.id.tv_receiver);
			holder.tv_receiver_tel = (TextView) convertView.findViewById(R.id.tv_receiver_tel);
			holder.tv_receiver_ads = (TextView) convertView.findViewById(R.id.tv_receiver_ads);
			holder.rl_moren = (RelativeLayout) convertView.findViewById(R.id.rl_moren);
			holder.iv_moren = (ImageView) convertView.findViewById(R.id.iv_moren);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_receiver.setText(mItem.getReceiver());
		holder.tv_receiver_tel.setText(mItem.getTel());
		// The two parts are joined with no separator: province/city "A" and address "B" display as
		// "AB".
		holder.tv_receiver_ads.setText(mItem.getProvincecity() + mItem.getAddress());
		// The marker is chosen from isDefaultaddress on every bind, so recycled rows never keep
		// the previous item's state.
		holder.iv_moren.setImageResource(mItem.isDefaultaddress() ? R.drawable.xuanze
				: R.drawable.weixuanze);
		// The listener is set again on each bind so the captured position matches the address this
		// view currently shows.
		holder.rl_moren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDefaultAddressListener != null) {
					onDefaultAddressListener.defaultaddressclick(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_receiver;
		TextView tv_receiver_tel;
		TextView tv_receiver_ads;
		RelativeLayout rl_moren;
		ImageView iv_moren;
	}

	/**
	 * Receives the list index of the address whose default area was tapped.
	 */
	public interface OnDefaultAddressListener {
		void defaultaddressclick(int position);
	}
}
