/*
 * Binds consignment items to list rows showing name, price, publish time and image. Each row shows
 * a buy button, an exchange button or neither, chosen from the item's type, protype and searchtype
 * values. Both buttons first check CuiZuanFangApp's logged-in user id. When the id is non-null and
 * non-empty, exchange opens JiShouActivity and buy opens OrderAffirmActivity, each passing the
 * row's product id. Otherwise both open LoginActivity. Every launch casts the context to Activity
 * to set the slide animation, so the adapter must be built with an Activity.
 */
package com.weltemex.cuizuanfang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.activity.JiShouActivity;
import com.weltemex.cuizuanfang.activity.LoginActivity;
import com.weltemex.cuizuanfang.activity.OrderAffirmActivity;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.JiShouModel;

import java.util.ArrayList;
import java.util.List;

public class JiShouAdapter extends BaseAdapter {
	/**
	 * The constructor stores the caller's list itself, so rows reflect later changes to that list.
	 */
	private List<JiShouModel> list = new ArrayList<>();
	private Context context;
	private ConsignmentSaleListenter listenter;


	public JiShouAdapter(Context context, List<JiShouModel> list){
		this.context = context;
		this.list = list;
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JiShouModel mItem = list.get(position);
		ViewHolder holder;
		// Inflates item_jishou and caches its views only when there is no recycled row, and reuses
		// the tagged holder otherwise.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_jishou, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_jishou = (ImageView) convertView.findViewById(R.id.iv_jishou);
			holder.iv_huangou = (ImageView) convertView.findViewById(R.id.iv_huangou);
			holder.iv_buy = (ImageView) convertView.findViewById(R.id.iv_buy);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_name.setText(mItem.getName());
		holder.tv_price.setText("￥"+mItem.getPrice());
		holder.tv_time.setText("发布时间："+mItem.getTime());
		// Visibility is reset on each bind because the protype branches below may hide the time,
		// and a recycled row keeps that state.
		holder.tv_time.setVisibility(View.VISIBLE);
		
		ImageLoader.getInstance().displayImage(mItem.getImg(),holder.iv_jishou);
		// Type "0" shows buy, and any other value shows exchange. Calling equals on the value
		// means getType must not return null.
		if(list.get(position).getType().equals("0")){//购买
			holder.iv_buy.setVisibility(View.VISIBLE);
			holder.iv_huangou.setVisibility(View.GONE);
		}else{//换购
			holder.iv_huangou.setVisibility(View.VISIBLE);
			holder.iv_buy.setVisibility(View.GONE);
		}
		
		// This runs after the type check and overrides it. Protype "0" hides both buttons and the
		// time. Protype "1" picks the button from searchtype. Any other combination keeps the
		// choice made by type and shows the time.
		if(mItem.getProtype().equals("0")){
			holder.iv_buy.setVisibility(View.GONE);
			holder.iv_huangou.setVisibility(View.GONE);
			holder.tv_time.setVisibility(View.GONE);
		}else if(mItem.getProtype().equals("1")&&mItem.getSearchtype().equals("0")){
			holder.iv_buy.setVisibility(View.VISIBLE);
			holder.iv_huangou.setVisibility(View.GONE);
			holder.tv_time.setVisibility(View.GONE);
		}else if(mItem.getProtype().equals("1")&&mItem.getSearchtype().equals("1")){
			holder.iv_buy.setVisibility(View.GONE);
			holder.iv_huangou.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.GONE);
		}
		
		// The item is fetched from the list at click time using the captured final position.
		holder.iv_huangou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty user id counts as logged out. The login screen opens without any
				// product id, so the user returns to the list afterwards.
				if(CuiZuanFangApp.getLoginUserId()!=null&&!CuiZuanFangApp.getLoginUserId().equals("")){
					// The cast to Activity for the transition throws if the context is not an
					// Activity.
					Intent intent = new Intent(context, JiShouActivity.class);
					intent.putExtra("ConsignmentSale", "huangou");
					intent.putExtra("productid", list.get(position).getId());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
				}else{
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
				}
			}
		});
		holder.iv_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CuiZuanFangApp.getLoginUserId()!=null&&!CuiZuanFangApp.getLoginUserId().equals("")){
					// Buy always sends state "0", a count of 1 and protype "1", whatever the
					// item's own protype is.
					Intent intent = new Intent(context, OrderAffirmActivity.class);
					intent.putExtra("productid", list.get(position).getId());
					intent.putExtra("state", "0");
					intent.putExtra("count", 1);
					intent.putExtra("protype", "1");
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
				}else{
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
				}
			}
		});
		return convertView;
	}

	public void setConsignmentSaleListenter(ConsignmentSaleListenter listenter){
		this.listenter = listenter;
	}
	/**
	 * Caches the row's views so that findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		TextView tv_price, tv_name;
		ImageView iv_jishou;
		ImageView iv_huangou, iv_buy;
		TextView tv_time;
	}

	public interface ConsignmentSaleListenter {
		void huangou();
		void buy(int position);
	}
}
