/*
 * Banner page holder that creates one stretched ImageView and loads each banner's image URL into
 * it through the Universal Image Loader singleton. Taps are reported with the banner bound at that
 * moment. createView must run before UpdateUI, which uses the view it created.
 */
package com.weltemex.cuizuanfang.view.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.model.Banner;

public class NetworkImageHolderView implements CBPageAdapter.Holder{
    private ImageView imageView;
	private onItemClickListener listener;
    
    @Override
    public View createView(Context context) {
        imageView=new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, final Banner banner) {
    	ImageLoader.getInstance().displayImage(banner.getImgUrl(), imageView);
    	// Each update replaces the click listener, so a tap reports the most recently bound
    	// banner.
    	imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(listener!=null){
					listener.onItemClick(banner);
				}
			}

		});
    }

    /**
     * The listener is read at click time, so it may be set after UpdateUI; while it is null, taps
     * are ignored.
     */
    public void setListener(onItemClickListener listener) {
		this.listener = listener;
	}
    
public interface onItemClickListener {
		public void onItemClick(Banner banner);
	}
}
