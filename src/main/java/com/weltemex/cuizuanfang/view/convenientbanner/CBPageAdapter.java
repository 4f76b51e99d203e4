/*
 * Pager adapter for a banner. Each instantiateItem asks holderCreator for a new Holder, has it
 * create the page view, fills that view with the banner at that position and adds it to the
 * container. The view itself is returned as the page key, so isViewFromObject compares by identity
 * and destroyItem removes that same view.
 */
package com.weltemex.cuizuanfang.view.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.weltemex.cuizuanfang.model.Banner;

import java.util.List;

/**
 * 轮播图的页：每页由 holderCreator 新建的 Holder 画出
 */
public class CBPageAdapter extends PagerAdapter {
    private CBViewHolderCreator<? extends Holder> holderCreator;
    private List<Banner> datas;

    public CBPageAdapter(CBViewHolderCreator<? extends Holder> holderCreator, List<Banner> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // The count reads the list kept by reference, so changing that list needs
        // notifyDataSetChanged before the pager reflects it.
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Holder holder = holderCreator.createHolder();
        View view = holder.createView(container.getContext());
        // UpdateUI always follows createView on the same holder, so a holder can find its child
        // views in createView and fill them here.
        holder.UpdateUI(container.getContext(), position, datas.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 一页：先建视图，再放上这一页的数据
     */
    public interface Holder {
        /**
         * Called once for each page instance, before UpdateUI.
         */
        View createView(Context context);

        void UpdateUI(Context context, int position, Banner data);
    }
}
