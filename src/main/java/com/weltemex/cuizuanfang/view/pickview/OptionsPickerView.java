/*
 * A bottom-anchored dialog with two NumberPickers whose labels are String.valueOf of each item.
 * The two-level setPicker fills the first picker and loads child list 0 into the second; with
 * linkage on, each change of the first picker swaps in the matching child list. Submit reports
 * both selected indexes, with the third always 0, and dismisses; cancel only dismisses.
 */
package com.weltemex.cuizuanfang.view.pickview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.weltemex.cuizuanfang.R;

import java.util.ArrayList;

/**
 * 底部弹出的两级选择器（如省、市）：联动时第二级随第一级的选中项换成它的子列表，
 * 点确定回调选中的下标
 */
public class OptionsPickerView<T> extends Dialog implements View.OnClickListener {
	private NumberPicker options1;
	private NumberPicker options2;
	private ArrayList<ArrayList<T>> options2Items;
	private boolean linkage;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPickerView(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pickerview_options);
		// The window is pinned to the bottom of the screen at full width.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		options1 = (NumberPicker) findViewById(R.id.options1);
		options2 = (NumberPicker) findViewById(R.id.options2);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		options1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					// options2Items needs one child list for every first-level index, since newVal
					// indexes it directly.
					setItems(options2, options2Items.get(newVal));
				}
			}
		});
	}

	public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
		this.options2Items = options2Items;
		this.linkage = linkage;
		setItems(options1, options1Items);
		// The second picker starts with child list 0, matching setItems resetting the first picker
		// to index 0.
		setItems(options2, options2Items.get(0));
	}

	/** 只有一级：第二级不显示 */
	public void setPicker(ArrayList<T> optionsItems) {
		setItems(options1, optionsItems);
		// With one level, options2 is hidden, yet submit still passes its current value as the
		// second index.
		options2.setVisibility(View.GONE);
	}

	private void setItems(NumberPicker picker, ArrayList<T> items) {
		String[] values = new String[items.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(items.get(i));
		}
		// Clearing the old labels first keeps a larger max value from being checked against the
		// shorter old label array; the new labels are set once the range matches.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		// Every refill returns the selection to the first item.
		picker.setValue(0);
	}

	public void setCyclic(boolean cyclic) {
		options1.setWrapSelectorWheel(cyclic);
		options2.setWrapSelectorWheel(cyclic);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit && optionsSelectListener != null) {
			// Values are indexes into the lists given to setPicker, not the items themselves.
			optionsSelectListener.onOptionsSelect(options1.getValue(), options2.getValue(), 0);
		}
		dismiss();
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}
}
