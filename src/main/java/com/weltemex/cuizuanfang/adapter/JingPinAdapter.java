/*
 * Adds no behavior to TeJiaAdapter; it only accepts a JingPinModel list and passes it to the
 * parent constructor.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;

import com.weltemex.cuizuanfang.model.JingPinModel;

import java.util.List;

/**
 * 精品格子，与特价的格子相同
 */
public class JingPinAdapter extends TeJiaAdapter {

	public JingPinAdapter(Context context, List<JingPinModel> list) {
		super(context, list);
	}
}
