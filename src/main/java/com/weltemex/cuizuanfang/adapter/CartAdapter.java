/*
 * Binds a list of cart items to list rows, each showing payer count, price, name, quantity and an
 * image loaded through Universal Image Loader. Rows are recycled through a ViewHolder kept in each
 * row's tag, so every getView call rewrites all visible fields. Plus and minus taps are not
 * handled here. They are passed on, together with the row's quantity TextView and position, to
 * listeners installed through the two setters, and a tap does nothing while its listener is null.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.CartModel;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's own list rather than a copy, so
	 * the row count and contents follow whatever that list holds.
	 */
	private List<CartModel> list = new ArrayList<>();
	private Context context;
	private AddClickListenter addClickListenter;
	private MinusClickListenter minusClickListenter;

	
	
	public CartAdapter(Context context, List<CartModel> list) {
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
		// The id is just the index, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartModel mItem = list.get(position);
		ViewHolder holder;
		// A null convertView means no recycled row is available, so item_cart is inflated and its
		// views are looked up once and cached in the tag. A recycled row still shows an earlier
		// item until the setText calls below overwrite it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_cart, null);
			holder = new ViewHolder();
			holder.tv_countfukuan = (TextView) convertView.findViewById(R.id.tv_countfukuan);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_cartcount = (TextView) convertView.findViewById(R.id.tv_cartcount);
			holder.iv_cart = (ImageView) convertView.findViewById(R.id.iv_cart);
			holder.ll_jia = (LinearLayout) convertView.findViewById(R.id.ll_jia);
			holder.ll_jian = (LinearLayout) convertView.findViewById(R.id.ll_jian);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_countfukuan.setText(mItem.getFukuancount()+"人付款");
		holder.tv_price.setText("￥"+mItem.getPrice());
		holder.tv_name.setText(mItem.getName());
		holder.tv_cartcount.setText(mItem.getCount());
		
		ImageLoader.getInstance().displayImage(mItem.getImg(), holder.iv_cart);
		// A final copy lets the anonymous click listeners capture the holder.
		final ViewHolder h = holder;
		// Listeners are attached again on every bind so that a recycled row reports its current
		// position, not the one it was first built for.
		holder.ll_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the rows were bound is
				// still called.
				if(addClickListenter != null) {
					addClickListenter.add(h.tv_cartcount, position);
				}
			}
		});
		
		holder.ll_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(minusClickListenter != null) {
					minusClickListenter.minus(h.tv_cartcount, position);
				}
			}
		});
		return convertView;
	}
	
	public void setAddClickListenter(AddClickListenter addClickListenter) {
		this.addClickListenter = addClickListenter;
	}

	public void setMinusClickListenter(MinusClickListenter minusClickListenter) {
		this.minusClickListenter = minusClickListenter;
	}

	class ViewHolder {
		TextView tv_countfukuan;
		TextView tv_price;
		TextView tv_name;
		TextView tv_cartcount;
		ImageView iv_cart;
		LinearLayout ll_jia;
		LinearLayout ll_jian;
		
	}

	/**
	 * The receiver gets the quantity TextView so it can update the displayed count itself.
	 */
	public interface AddClickListenter{
		void add(TextView tx,int position);
	}
	public interface MinusClickListenter{
		void minus(TextView tx,int position);
	}
}
