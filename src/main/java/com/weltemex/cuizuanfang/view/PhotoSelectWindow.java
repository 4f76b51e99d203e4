/*
 * Bottom-anchored popup offering take-photo, pick-photo and cancel buttons. The constructor
 * inflates the layout and configures the PopupWindow once. showWindow anchors it to the activity's
 * decor view, so the context passed in must be an Activity. Each button dismisses the popup first,
 * and so does a tap on the root view. The two photo buttons then forward to the registered
 * SelectPhotoOnClickListener, if one is set.
 */
package com.weltemex.cuizuanfang.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.weltemex.cuizuanfang.R;

public class PhotoSelectWindow {
	private PopupWindow photoSelectWindow;
	private Button cancle;
	private Button take_photo;
	private Button select_photo;
	private SelectPhotoOnClickListener selectPhotoOnClickListener;
	private Context mContext;
	
	public PhotoSelectWindow(Context context) {
		mContext=context;
		initWindow();
	}
	
	public void showWindow(){
		// The cast throws ClassCastException for a non-Activity context; Gravity.BOTTOM with zero
		// offsets pins the popup to the bottom edge.
		photoSelectWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	private void hideWindow(){
		// The guard makes repeated dismiss calls harmless.
		if(photoSelectWindow!=null&&photoSelectWindow.isShowing())
			photoSelectWindow.dismiss();
	}
	
	private void initWindow(){
		View view=LayoutInflater.from(mContext).inflate(R.layout.layout_photoselect, null);
		cancle=(Button) view.findViewById(R.id.cancle);
		take_photo=(Button) view.findViewById(R.id.take_photo);
		select_photo=(Button) view.findViewById(R.id.select_photo);
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideWindow();
			}
		});
		take_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideWindow();
				if(selectPhotoOnClickListener!=null)
					selectPhotoOnClickListener.takephoto();
			}
		});
		select_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideWindow();
				
				if(selectPhotoOnClickListener!=null)
					selectPhotoOnClickListener.selectPhoto();
			}
		});
		// A tap on the popup's root view, outside the buttons, also closes it.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideWindow();
			}
		});
		// Full screen width, height wrapped to the inflated layout.
		photoSelectWindow=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		photoSelectWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );  
		// Focusable with outside touches enabled lets a tap outside the popup dismiss it.
		photoSelectWindow.setFocusable(true);    
		photoSelectWindow.setOutsideTouchable(true);
		//设置动画
		photoSelectWindow.setAnimationStyle(R.style.PopupAnimation);
		
	}
	
	/**
	 * 选择照片的点击事件
	 * @param selectPhotoOnClickListener
	 */
	public void setSelectPhotoOnClickListener(
			SelectPhotoOnClickListener selectPhotoOnClickListener) {
		// May be set any time after construction; while it is null, the photo buttons only close
		// the popup.
		this.selectPhotoOnClickListener = selectPhotoOnClickListener;
	}
	public interface SelectPhotoOnClickListener{
		public void takephoto();
		public void selectPhoto();
	}

}
