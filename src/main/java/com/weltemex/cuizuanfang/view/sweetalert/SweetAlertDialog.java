/*
 * A titleless dialog built in code as a white vertical panel holding a spinner, a title, an
 * optional content line and a row with cancel and ok buttons. The type passed in decides only what
 * shows: PROGRESS_TYPE shows the spinner and hides the buttons, while any other value hides the
 * spinner and shows the buttons. The setters return the dialog so calls can be chained.
 */
package com.weltemex.cuizuanfang.view.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;

/**
 * 提示框：加载中（进度）与警告（内容与取消按钮）两种
 */
public class SweetAlertDialog extends Dialog {
	/**
	 * Only PROGRESS_TYPE is checked in this class, so WARNING_TYPE behaves like any other
	 * non-progress value.
	 */
	public static final int WARNING_TYPE = 3;
	public static final int PROGRESS_TYPE = 5;

	private final ProgressHelper progressHelper;
	private final TextView titleText;
	private final TextView contentText;
	private final Button cancelButton;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp converted to pixels and truncated; at density 2.0 it is 32.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(context.getResources().getColor(R.color.white));
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		layout.addView(progressBar);
		progressHelper = new ProgressHelper(progressBar);
		titleText = new TextView(context);
		titleText.setTextSize(18);
		titleText.setTextColor(context.getResources().getColor(R.color.black));
		layout.addView(titleText);
		contentText = new TextView(context);
		contentText.setTextColor(context.getResources().getColor(R.color.hint_gray));
		// The content line stays hidden until setContentText gives it text.
		contentText.setVisibility(View.GONE);
		layout.addView(contentText);
		LinearLayout buttons = new LinearLayout(context);
		// Progress dialogs show no buttons, so closing them is left to the caller or to a back
		// press.
		buttons.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
		cancelButton = addButton(buttons, R.string.cancle);
		// Cancel starts hidden and appears only through showCancelButton(true).
		cancelButton.setVisibility(View.GONE);
		addButton(buttons, R.string.ok);
		layout.addView(buttons);
		setContentView(layout);
	}

	private Button addButton(LinearLayout buttons, int text) {
		Button button = new Button(getContext());
		button.setText(text);
		// Both buttons do nothing but dismiss the dialog; this class gives callers no click
		// listener for them.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(button);
		return button;
	}

	public ProgressHelper getProgressHelper() {
		return progressHelper;
	}

	public SweetAlertDialog setTitleText(String text) {
		titleText.setText(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentText.setText(text);
		contentText.setVisibility(View.VISIBLE);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}
}
