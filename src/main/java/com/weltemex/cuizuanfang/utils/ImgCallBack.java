/*
 * Callback that receives a loaded bitmap together with its target ImageView.
 */
package com.weltemex.cuizuanfang.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	
	public void resultImgCall(ImageView img,Bitmap bitmap);
}
