/*
 * Reuses TeJiaAdapter's cell binding and adds a click handler that opens VIPProductDetailActivity
 * for the tapped product, passing its id as the "productid" extra.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.weltemex.cuizuanfang.activity.VIPProductDetailActivity;
import com.weltemex.cuizuanfang.model.TeJiaModel;

import java.util.List;

/**
 * VIP 专区的商品行：点击打开 VIP 商品详情
 */
public class VipAdapter extends TeJiaAdapter {

	public VipAdapter(Context context, List<TeJiaModel> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The listener is set on every bind because a recycled view still carries the listener for
		// its previous position; replacing it keeps the click tied to the current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VIPProductDetailActivity.class);
				intent.putExtra("productid", ((TeJiaModel) getItem(position)).getId());
				context.startActivity(intent);
			}
		});
		return view;
	}
}
