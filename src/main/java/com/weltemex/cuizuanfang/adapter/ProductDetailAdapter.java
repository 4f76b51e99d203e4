/*
 * Adds nothing to LunWenImgAdapter; product images use the same ImageItem rows and the same
 * one-image layout.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;

import com.weltemex.cuizuanfang.model.ImageItem;

import java.util.List;

/**
 * 商品详情的图片，与论文详情的图片相同
 */
public class ProductDetailAdapter extends LunWenImgAdapter {

	public ProductDetailAdapter(Context context, List<ImageItem> list) {
		super(context, list);
	}
}
