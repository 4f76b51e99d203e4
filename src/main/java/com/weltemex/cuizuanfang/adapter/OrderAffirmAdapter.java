/*
 * Shows the same product rows as OrderProductAdapter, but countText returns the bare count, so "2"
 * is shown instead of "x2".
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;

import com.weltemex.cuizuanfang.model.OrderAffirmModel;

import java.util.List;

/**
 * 确认订单中的商品
 */
public class OrderAffirmAdapter extends OrderProductAdapter {

	public OrderAffirmAdapter(Context context, List<OrderAffirmModel> list) {
		super(context, list);
	}

	@Override
	protected String countText(String count) {
		return count;
	}
}
