/*
 * A RelativeLayout holding a full-size ViewPager, with a row of indicator dots centred along its
 * bottom. setPages installs a CBPageAdapter, setPageIndicator supplies the two dot images, and
 * both calls and every page change redraw the dots. startTurning posts a repeating task that moves
 * one page forward each interval and wraps to the first, until the view is detached.
 */
package com.weltemex.cuizuanfang.view.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltemex.cuizuanfang.model.Banner;
import com.weltemex.cuizuanfang.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：一页一张图，底部的点指示当前页，可自动翻页
 */
public class ConvenientBanner extends RelativeLayout {
    /** 翻页特效 */
    public enum Transformer {
        DefaultTransformer
    }

    private ViewPager viewPager;
    private LinearLayout loPageTurningPoint;
    private List<Banner> datas = new ArrayList<Banner>();
    private int[] page_indicatorId;
    private long autoTurningTime;
    /**
     * Created without a looper argument, so tasks run on the thread that built this view.
     */
    private Handler handler = new Handler();
    private Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one page there is nothing to turn to, but the task still reschedules
            // itself.
            if (datas.size() > 1) {
                // Example: with 3 banners, page 2 moves to (2 + 1) % 3 = 0, the first page.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % datas.size());
            }
            // The task reposts itself, so the cycle continues until removeCallbacks stops it.
            handler.postDelayed(this, autoTurningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loPageTurningPoint = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        // The dots sit 8 dp above the bottom edge.
        params.bottomMargin = Util.dp2px(context, 8);
        addView(loPageTurningPoint, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator();
            }
        });
    }

    public void setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder> holderCreator, List<Banner> datas) {
        // The list is shared by reference with the adapter and with showIndicator, so both count
        // the same banners.
        this.datas = datas;
        viewPager.setAdapter(new CBPageAdapter(holderCreator, datas));
        showIndicator();
    }

    /**
     * 指示点的图片：未选中的、选中的
     */
    public void setPageIndicator(int[] page_indicatorId) {
        // Index 0 is the unselected image and index 1 the selected one, so the array needs at
        // least two entries.
        this.page_indicatorId = page_indicatorId;
        showIndicator();
    }

    public void setPageTransformer(Transformer transformer) {
        // DefaultTransformer：ViewPager 自带的滑动，不设置变换
        viewPager.setPageTransformer(true, null);
    }

    /**
     * 每 autoTurningTime 毫秒翻到下一页，最后一页之后回到第一页
     */
    public void startTurning(long autoTurningTime) {
        this.autoTurningTime = autoTurningTime;
        // Removing any pending run first stops repeated calls from starting several overlapping
        // cycles.
        handler.removeCallbacks(adSwitchTask);
        handler.postDelayed(adSwitchTask, autoTurningTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the cycle so no more page turns are posted for a view that is off
        // screen.
        handler.removeCallbacks(adSwitchTask);
        super.onDetachedFromWindow();
    }

    private void showIndicator() {
        loPageTurningPoint.removeAllViews();
        // No dots are drawn until page_indicatorId is set; since setPages and setPageIndicator
        // both redraw, they can be called in either order.
        for (int i = 0; page_indicatorId != null && i < datas.size(); i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(Util.dp2px(getContext(), 3), 0, Util.dp2px(getContext(), 3), 0);
            // The dot at the current page index gets the selected image.
            point.setImageResource(page_indicatorId[i == viewPager.getCurrentItem() ? 1 : 0]);
            loPageTurningPoint.addView(point);
        }
    }
}
