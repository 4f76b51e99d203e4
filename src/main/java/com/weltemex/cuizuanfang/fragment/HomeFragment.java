/*
 * Builds a home screen with four text tabs over a ViewPager that holds four child page fragments
 * in a fixed order. A tap on a tab label moves the pager to that index, and the page-change
 * listener then restyles the tabs: resetBtn turns every label black and hides every indicator
 * view, then the selected page's label gets the theme colour and its indicator is shown. In
 * onCreateView, initView must run before the click listeners are attached and before inval,
 * because both use the views it looks up. The member icon asks the host MainActivity to switch its
 * tab, and the search icon opens SearchActivity with a slide animation.
 */
package com.weltemex.cuizuanfang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.activity.MainActivity;
import com.weltemex.cuizuanfang.activity.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root of the inflated layout; initView looks up every view from it, so it must be assigned
	 * first.
	 */
	private View contextView;
	/**
	 * viewpage
	 */
	public static ViewPager mViewPager;
	/**
	 * 首页
	 */
	private TextView rl_tv_home;
	/**
	 * 精品推荐
	 */
	private TextView rl_tv_topproduct;
	/**
	 * 无瑕翠精选文章
	 */
	private TextView rl_tv_lunwen;
	/**
	 * 寄售大厅
	 */
	private TextView rl_tv_jishou;
	/**
	 * 首页展示view
	 */
	private View v_home;
	/**
	 * Indicator views: after any page selection at most one of the four is VISIBLE and the rest
	 * are GONE.
	 */
	private View v_topproduct;
	private View v_lunwen;
	private View v_jishou;
	private HomevViewPage homevViewPage;
	private TopProductViewPage topProductViewPage;
	private LunWenViewPage lunWenViewPage;
	private JishouViewPage jishouViewPage;
	/**
	 * The member icon, handled in onClick by asking MainActivity to change its tab.
	 */
	private ImageView iv_huiyuan;
	
	/**
	 * 搜索
	 */
	private ImageView iv_sousuo;
	
	private FragmentPagerAdapter mAdapter;
	/**
	 * The order of this list fixes the page indices: 0 home, 1 top product, 2 lunwen, 3 jishou.
	 * The indices in onClick and the cases in onPageSelected must match it.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_home, container,
				false);
		mViewPager = (ViewPager) contextView.findViewById(R.id.vp);
		// Must come before the setOnClickListener calls and inval, which dereference the views
		// found here.
		initView();
		homevViewPage = new HomevViewPage();
		topProductViewPage = new TopProductViewPage();
		lunWenViewPage = new LunWenViewPage();
		jishouViewPage = new JishouViewPage();
		mFragments.add(homevViewPage);
		mFragments.add(topProductViewPage);
		mFragments.add(lunWenViewPage);
		mFragments.add(jishouViewPage);
		rl_tv_home.setOnClickListener(this);
		rl_tv_topproduct.setOnClickListener(this);
		rl_tv_lunwen.setOnClickListener(this);
		rl_tv_jishou.setOnClickListener(this);
		iv_huiyuan.setOnClickListener(this);
		iv_sousuo.setOnClickListener(this);
		inval();
		return contextView;
	}

	private void inval() {
		// Pages are served straight from mFragments: getCount is the list size and getItem(i)
		// returns entry i.
		mAdapter = new FragmentPagerAdapter(getFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragments.get(arg0);
			}

		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Clearing all highlights first leaves only the selected tab marked; a position
				// outside 0 to 3 would leave every tab cleared.
				resetBtn();
				switch (position) {
				case 0:
					rl_tv_home.setTextColor(getResources().getColor(
							R.color.theme_color));
					v_home.setVisibility(View.VISIBLE);
					break;
				case 1:
					rl_tv_topproduct.setTextColor(getResources().getColor(
							R.color.theme_color));
					v_topproduct.setVisibility(View.VISIBLE);
					break;
				case 2:
					rl_tv_lunwen.setTextColor(getResources().getColor(
							R.color.theme_color));
					v_lunwen.setVisibility(View.VISIBLE);
					break;
				case 3:
					rl_tv_jishou.setTextColor(getResources().getColor(
							R.color.theme_color));
					v_jishou.setVisibility(View.VISIBLE);
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void resetBtn() {
		v_home.setVisibility(View.GONE);
		v_lunwen.setVisibility(View.GONE);
		v_jishou.setVisibility(View.GONE);
		v_topproduct.setVisibility(View.GONE);
		// Black text is the unselected state; R.color.theme_color marks the selected one.
		rl_tv_home.setTextColor(Color.parseColor("#000000"));
		rl_tv_topproduct.setTextColor(Color.parseColor("#000000"));
		rl_tv_lunwen.setTextColor(Color.parseColor("#000000"));
		rl_tv_jishou.setTextColor(Color.parseColor("#000000"));
	}

	private void initView() {
		rl_tv_home = (TextView) contextView.findViewById(R.id.rl_tv_home);
		rl_tv_topproduct = (TextView) contextView
				.findViewById(R.id.rl_tv_topproduct);
		rl_tv_lunwen = (TextView) contextView.findViewById(R.id.rl_tv_lunwen);
		rl_tv_jishou = (TextView) contextView.findViewById(R.id.rl_tv_jishou);
		v_home = contextView.findViewById(R.id.v_home);
		v_lunwen = contextView.findViewById(R.id.v_lunwen);
		v_jishou = contextView.findViewById(R.id.v_jishou);
		v_topproduct = contextView.findViewById(R.id.v_topproduct);
		iv_sousuo = (ImageView) contextView.findViewById(R.id.iv_sousuo);
		iv_huiyuan = (ImageView) contextView.findViewById(R.id.iv_huiyuan);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_huiyuan:
			 // The cast assumes the host activity is MainActivity; any other host throws
			 // ClassCastException here.
			 MainActivity activity = (MainActivity) getActivity();
	         activity.setTabSelection(4);
	         break;
		case R.id.iv_sousuo:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			break;
		case R.id.rl_tv_home:
			// Changing the page here fires onPageSelected, which updates the tab highlight; a tap
			// on the tab that is already current changes nothing.
			mViewPager.setCurrentItem(0,true);
			break;
		case R.id.rl_tv_topproduct:
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.rl_tv_lunwen:
			mViewPager.setCurrentItem(2, true);
			break;
		case R.id.rl_tv_jishou:
			mViewPager.setCurrentItem(3, true);
			break;
		default:
			break;
		}
	}
}
