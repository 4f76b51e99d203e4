/*
 * Builds one review row per product, with the product image and an input box. Every edit is
 * written straight back into that product's PingjiaModel. The model list therefore holds the
 * entered text, and the host can read the reviews from the list rather than from the views. A new
 * view is inflated for every position instead of reusing convertView.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.PingjiaModel;

import java.util.List;

/**
 * 订单评价：每件商品一个评论框，输入写回该商品的 PingjiaModel
 */
public class PingjiaAdapter extends BaseAdapter {
	private List<PingjiaModel> list;
	private Context context;

	public PingjiaAdapter(Context context, List<PingjiaModel> list) {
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
		// Final so the watcher below writes to the model of this row's position and no other.
		final PingjiaModel mItem = list.get(position);
		// 每行各有自己的输入框，不复用，以免输入写到别的商品上
		convertView = LayoutInflater.from(context).inflate(R.layout.item_pingjia, null);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		EditText et_pingjia = (EditText) convertView.findViewById(R.id.et_pingjia);
		ImageLoader.getInstance().displayImage(mItem.getImageurl(), iv);
		// The saved text is set before the watcher is attached, so restoring it does not trigger a
		// write-back.
		et_pingjia.setText(mItem.getContent());
		et_pingjia.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stores the whole current text on every change, so the model always matches the
				// box, even after the row scrolls off.
				mItem.setContent(s.toString());
			}
		});
		return convertView;
	}
}
