/*
 * Hosts five order-list fragments in a ViewPager under a row of five tab labels and five indicator
 * images that follow the current page. The launching intent's "intent" extra picks the opening
 * page. Three broadcast receivers jump to page 0, 2 or 4 and ask that page's fragment to refresh;
 * they are registered in onCreate and unregistered in onDestroy. inites creates the fragments once
 * and keeps them in fields so the receivers can reach their views. inval must run after inites,
 * because its adapter reads the filled mFragments list.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.fragment.Order1Activity;
import com.weltemex.cuizuanfang.fragment.Order2Activity;
import com.weltemex.cuizuanfang.fragment.Order3Activity;
import com.weltemex.cuizuanfang.fragment.Order4Activity;
import com.weltemex.cuizuanfang.fragment.Order5Activity;

import java.util.ArrayList;
import java.util.List;

public class OrderMainActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * The order of this list fixes the page positions that tabs, the extra and the receivers use:
	 * order1 is page 0 through order5 at page 4.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private TextView all_form,unpayment,paymentsend,daishouhuo,pingjia;
	private ImageView image1,image2,image3,image4,image5;
	private LinearLayout ll_myinfo_back;
	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	/**
	 * Kept as fields so the receivers can reach each fragment's pullRefreshLayout and ll_myorder
	 * directly.
	 */
	Order1Activity order1;Order2Activity order2;Order3Activity order3;Order4Activity order4;Order5Activity order5;
	String values;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		 IntentFilter filter = new IntentFilter();  
	        filter.addAction(Constant.ORDER_RECEIVE); // 只有持有相同的action的接受者才能接收此广播  
	        registerReceiver(receiver, filter);
		 IntentFilter filter2 = new IntentFilter();  
	        filter2.addAction(Constant.ORDER_ALL); // 只有持有相同的action的接受者才能接收此广播  
	     	registerReceiver(receiver2, filter2);
	     	//待发货
	     	IntentFilter filter3 = new IntentFilter();  
	        filter3.addAction(Constant.ORDER_SEND); // 只有持有相同的action的接受者才能接收此广播  
	     	registerReceiver(receiver3, filter3);
	        // Read before the views and adapter are built; it is acted on only after inval has
	        // attached the adapter.
	        values = getIntent().getStringExtra("intent");
		inites();
		inval();
		// Mapping: "daifu" goes to page 1, "daifa" to 2, "daishou" to 3, "daipj" to 4 and "tui" to
		// 0. A missing, empty or unknown value leaves the pager on its first page.
		if (values!=null&&!values.equals("")) {
			if (values.equals("daifu")) {
				mViewPager.setCurrentItem(1, true);
			} else if (values.equals("daifa")) {
				mViewPager.setCurrentItem(2, true);
			} else if (values.equals("daishou")) {
				mViewPager.setCurrentItem(3, true);
			} else if (values.equals("daipj")) {
				mViewPager.setCurrentItem(4, true);
			} else if (values.equals("tui")) {
				mViewPager.setCurrentItem(0, true);
			}
		}
	}
	/**
	 * Handles ORDER_RECEIVE: switches to page 4 and refreshes order5. If the refresh layout is not
	 * available, it hides ll_myorder instead when that view exists.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mViewPager.setCurrentItem(4);
			if (order5!=null) {
				if (order5.pullRefreshLayout!=null) {
					order5.pullRefreshLayout.autoRefresh();
				} else {
					if (order5.ll_myorder!=null) {
						order5.ll_myorder.setVisibility(View.GONE);
					}
				}
			}
			
		}
	};
	/**
	 * Handles ORDER_ALL the same way for page 0 and order1.
	 */
	BroadcastReceiver receiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mViewPager.setCurrentItem(0);
			if (order1!=null) {
				if (order1.pullRefreshLayout!=null) {
					order1.pullRefreshLayout.autoRefresh();
				} else {
					if (order1.ll_myorder!=null) {
						order1.ll_myorder.setVisibility(View.GONE);
					}
				}
			}
			
		}
	};
	/**
	 * Handles ORDER_SEND the same way for page 2 and order3.
	 */
	BroadcastReceiver receiver3 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mViewPager.setCurrentItem(2);
			if (order3!=null) {
				if (order3.pullRefreshLayout!=null) {
					order3.pullRefreshLayout.autoRefresh();
				} else {
					if (order3.ll_myorder!=null) {
						order3.ll_myorder.setVisibility(View.GONE);
					}
				}
			}
			
		}
	};
	private void inites() {
		ll_myinfo_back = (LinearLayout) findViewById(R.id.ll_myinfo_back);
		ll_myinfo_back.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		all_form = (TextView) findViewById(R.id.all_form);
		unpayment = (TextView) findViewById(R.id.unpayment);
		paymentsend = (TextView) findViewById(R.id.paymentsend);
		daishouhuo = (TextView) findViewById(R.id.daishouhuo);
		pingjia = (TextView) findViewById(R.id.pingjia);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		order1 = new Order1Activity();
		order2 = new Order2Activity();
		order3 = new Order3Activity();
		order4 = new Order4Activity();
		order5= new Order5Activity();
		mFragments.add(order1);
		mFragments.add(order2);
		mFragments.add(order3);
		mFragments.add(order4);
		mFragments.add(order5);
		// Keeps one page on each side of the current one; the receivers' null checks cover
		// fragments whose views are not available.
		mViewPager.setOffscreenPageLimit(1);
		all_form.setOnClickListener(this);
		unpayment.setOnClickListener(this);
		paymentsend.setOnClickListener(this);
		daishouhuo.setOnClickListener(this);
		pingjia.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_myinfo_back:
			onBackPressed();
			break;
		case R.id.all_form:
			// Each tab maps to the same index as its fragment in mFragments; the page listener
			// then recolours the tabs.
			mViewPager.setCurrentItem(0,true);
			break;
		case R.id.unpayment:
			mViewPager.setCurrentItem(1,true);
			break;
		case R.id.paymentsend:
			mViewPager.setCurrentItem(2,true);
			break;
		case R.id.daishouhuo:
			mViewPager.setCurrentItem(3,true);
			break;
		case R.id.pingjia:
			mViewPager.setCurrentItem(4,true);
			break;
		default:
			break;
		}
	}


	private void inval() {
		// Serves the instances already built in mFragments, so getCount is 5 and position n
		// returns the (n+1)th order fragment.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// All tabs are reset first so only one stays highlighted. Example: position 2
				// colours paymentsend and image3 with theme_color and leaves the other four black
				// and white.
				resetTabBtn();
				switch (position) {
				case 0:
					all_form.setTextColor(getResources().getColor(R.color.theme_color));
					image1.setImageResource(R.color.theme_color);
					break;
				case 1:
					unpayment.setTextColor(  getResources().getColor(R.color.theme_color));
					image2.setImageResource(R.color.theme_color);
					break;
				case 2:
					paymentsend.setTextColor(  getResources().getColor(R.color.theme_color));
					image3.setImageResource(R.color.theme_color);
					break;
				case 3:
					daishouhuo.setTextColor(  getResources().getColor(R.color.theme_color));
					image4.setImageResource(R.color.theme_color);
					break;
				case 4:
					pingjia.setTextColor(  getResources().getColor(R.color.theme_color));
					image5.setImageResource(R.color.theme_color);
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
	/**
	 * 重置颜色
	 */
	private void resetTabBtn() {
		// Every tab label goes back to black and every indicator image to white.
		all_form.setTextColor(Color.parseColor("#000000"));;
		unpayment.setTextColor(Color.parseColor("#000000"));;
		paymentsend.setTextColor(Color.parseColor("#000000"));;
		daishouhuo.setTextColor(Color.parseColor("#000000"));;
		pingjia.setTextColor(Color.parseColor("#000000"));;
		image1.setImageResource(R.color.white);
		image2.setImageResource(R.color.white);
		image3.setImageResource(R.color.white);
		image4.setImageResource(R.color.white);
		image5.setImageResource(R.color.white);
	}

	@Override
	protected void onDestroy() {
		// Each of the three receivers registered in onCreate is removed before super.onDestroy.
		// This list must match those registrations, because unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		unregisterReceiver(receiver2);
		unregisterReceiver(receiver3);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Closes the screen with the left-to-right slide used by the back control.
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
