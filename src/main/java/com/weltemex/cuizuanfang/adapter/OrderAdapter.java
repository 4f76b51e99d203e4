/*
 * Binds each order in a list to one row that shows its item count, its total price, a nested list
 * of its products and up to two action buttons. The button labels and actions depend on the
 * order's trade-type code, from "-1" to "7". getView picks the button set, and listen attaches
 * click handlers that open another activity, pass payment to a PayClickListenter, or ask for
 * confirmation in a dialog. A confirmed action writes choose, item and orderid into fields and
 * then calls order(), which reads those fields to build and POST one request. When the server
 * reports success, the row at item is removed from the list and the list view is refreshed.
 */
package com.weltemex.cuizuanfang.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.activity.OrderDetailActivity;
import com.weltemex.cuizuanfang.activity.PingjiaActivity;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.OrderModel;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.MyListView;
import com.weltemex.cuizuanfang.view.sweetalert.SweetAlertDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppressed lint warnings match getView inflating rows with a null parent.
 */
@SuppressLint({ "ViewHolder", "InflateParams" })
public class OrderAdapter extends BaseAdapter {

	private Context context;
	// The constructor replaces this with the caller's list reference, so the removals in onSuccess
	// also change the caller's list.
	private List<OrderModel> list = new ArrayList<OrderModel>();
	// Set in getView for each row's trade type, so it holds the label of whichever row was bound
	// most recently.
	private String state;
	// Position of the row being acted on; a dialog's confirm handler sets it, and onSuccess uses
	// it to pick the row to remove.
	private int item = 0; // 位置
	// 0取消订单 1申请退款 2确认收货 3删除订单
	private int choose = 0;
	// tradetype is read from the clicked row in each button handler; orderid is copied from the
	// row just before order() runs.
	private String orderid, tradetype;
	// Static, so all adapter instances share one client; order() creates it on first use.
	public static HttpUtils http = null;
	// Request body for the latest call; order() replaces it when choose is 0 to 3.
	private StringEntity paras = null;
	// One progress dialog per adapter, shown before each request and dismissed in each callback
	// branch.
	SweetAlertDialog sweetAlertDialog;
	
	// Optional; if it is null, the pay button for trade type "0" does nothing.
	private PayClickListenter payClickListenter;

	public void setPayClickListenter(PayClickListenter payClickListenter) {
		this.payClickListenter = payClickListenter;
	}

	// The context must be non-null, because its resources and strings are read here to style the
	// progress dialog.
	public OrderAdapter(Context context, List<OrderModel> list) {
		this.context = context;
		this.list = list;
		sweetAlertDialog = new SweetAlertDialog(context,
				SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.getProgressHelper().setBarColor(
				context.getResources().getColor(R.color.theme_color));
		sweetAlertDialog.setTitleText(context.getString(R.string.loading));
		sweetAlertDialog.setCancelable(false);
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		OrderModel model = list.get(position);
		// On first use, the row is inflated and its child views are cached in a ViewHolder through
		// setTag; recycled rows reuse that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myorder, null);
			holder = new ViewHolder();
			holder.order_number = (TextView) convertView
					.findViewById(R.id.order_number);
			holder.all_price = (TextView) convertView
					.findViewById(R.id.all_price);
			holder.lefButton = (Button) convertView
					.findViewById(R.id.left_btn);
			holder.rightButton = (Button) convertView
					.findViewById(R.id.right_btn);
			holder.lv_order = (MyListView) convertView
					.findViewById(R.id.lv_order);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each branch sets the visibility of both buttons, because a recycled row keeps the button
		// state of the order it showed before. For example, "2" shows left "申请退款" and right
		// "确认收货".
		if (model.getTradetype().equals("0")) {
			state = "待付款";
			holder.lefButton.setVisibility(View.VISIBLE);
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.lefButton.setText("取消订单");
			holder.rightButton.setText("付款");
			holder.rightButton.setBackgroundResource(R.drawable.btn_orange);
			holder.rightButton.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (model.getTradetype().equals("1")) {
			state = "待发货";
			holder.lefButton.setVisibility(View.GONE);
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.rightButton.setText("申请退款");
			holder.rightButton.setBackgroundResource(R.drawable.btn_orange);
			holder.rightButton.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (model.getTradetype().equals("2")) {
			state = "待收货";
			holder.lefButton.setVisibility(View.VISIBLE);
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.lefButton.setText("申请退款");
			holder.rightButton.setText("确认收货");
			holder.rightButton.setBackgroundResource(R.drawable.btn_orange);
			holder.rightButton.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (model.getTradetype().equals("3")) {
			state = "待评价";
			holder.lefButton.setVisibility(View.GONE);
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.rightButton.setText("去评价");
			holder.rightButton.setBackgroundResource(R.drawable.btn_orange);
			holder.rightButton.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (model.getTradetype().equals("4")) {
			state = "已完成";
			holder.lefButton.setVisibility(View.GONE);
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.rightButton.setText("删除订单");
			holder.rightButton.setBackgroundResource(R.drawable.btn_orange);
			holder.rightButton.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (model.getTradetype().equals("5")) {
			state = "退款申请中";
			holder.lefButton.setVisibility(View.GONE);
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.rightButton.setText("查看详情");
			holder.rightButton.setBackgroundResource(R.drawable.btn_orange);
			holder.rightButton.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (model.getTradetype().equals("6")) {
			state = "退款成功";
			holder.lefButton.setVisibility(View.VISIBLE);
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.lefButton.setText("删除订单");
			holder.rightButton.setText("已退款");
			// Types "6", "7" and "-1" use the gray-light background to mark orders that have no
			// further right-button action.
			holder.rightButton.setTextColor(Color.parseColor("#FFFFFF"));
			holder.rightButton.setBackgroundResource(R.drawable.btn_graylight);
		} else if (model.getTradetype().equals("7")) {
			state = "退款失败";
			holder.lefButton.setVisibility(View.VISIBLE);
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.lefButton.setText("删除订单");
			holder.rightButton.setText("退款失败");
			holder.rightButton.setTextColor(Color.parseColor("#FFFFFF"));
			holder.rightButton.setBackgroundResource(R.drawable.btn_graylight);
		} else if (model.getTradetype().equals("-1")) {
			state = "取消订单";
			holder.lefButton.setVisibility(View.VISIBLE);
			holder.rightButton.setVisibility(View.VISIBLE);
			holder.lefButton.setText("删除订单");
			holder.rightButton.setText("订单取消");
			holder.rightButton.setTextColor(Color.parseColor("#FFFFFF"));
			holder.rightButton.setBackgroundResource(R.drawable.btn_graylight);
		}
		holder.all_price.setText("合计:￥" + model.getPrice());
		holder.order_number.setText("共"+model.getCount()+"件商品");

		// A new product adapter is built on every bind, so the nested list always shows this
		// order's products.
		OrderProductAdapter adapter = new OrderProductAdapter(context,
				model.getProductlsit());
		holder.lv_order.setAdapter(adapter);
		// Listeners are attached again on every bind so that they capture this row's position and
		// replace the ones left from a recycled row.
		listen(holder, position);
		return convertView;
	}

	private void listen(ViewHolder holder, final int position) {
		// Tapping any product opens the detail page for the whole order; the tapped product's pos
		// is not used.
		holder.lv_order.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent i = new Intent(context, OrderDetailActivity.class);
				i.putExtra("orderid", list.get(position).getOrderid());
				i.putExtra("tradetype", list.get(position).getTradetype());
				context.startActivity(i);

			}
		});
		// 左边按钮监听
		holder.lefButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type is read from the list at click time, not at bind time.
				tradetype = list.get(position).getTradetype();
				// 点击取消订单
				if (tradetype.equals("0")) {
					new AlertDialog.Builder(context).setTitle("提示").setMessage("您确定要取消订单？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// All three fields must be set before order() runs, because
									// order() reads them instead of taking parameters.
									choose = 0;
									item = position;
									orderid = list.get(position).getOrderid();
									sweetAlertDialog.show();
									order();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The standard AlertDialog closes itself on a button press, so
									// cancelling leaves all state unchanged.
									return;
								}
							}).show();
					
					
				} else if (tradetype.equals("3") || tradetype.equals("2")) {
					new AlertDialog.Builder(context).setTitle("提示").setMessage("您确定要申请退款？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
									@Override
									public void onClick(DialogInterface dialog, int which) {
										choose = 1;
										item = position;
										sweetAlertDialog.show();
										orderid = list.get(position).getOrderid();
										order();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
									@Override
									public void onClick(DialogInterface dialog, int which) {
										return;
									}
								}).show();
					
					
				} else if (tradetype.equals("-1") || tradetype.equals("6") || tradetype.equals("7")) {
					new AlertDialog.Builder(context).setTitle("提示").setMessage("您确定要删除订单？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choose = 3;
							item = position;
							sweetAlertDialog.show();
							orderid = list.get(position).getOrderid();
							order();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					}).show();
					
				}

			}
		});
		// 右边按钮监听
		holder.rightButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				tradetype = list.get(position).getTradetype();
				// 点击付款
				if (tradetype.equals("0")) {
					// Payment is passed to the listener with the row position; the adapter changes
					// neither the row nor the list.
					if(payClickListenter!=null){
						payClickListenter.pay(position);
					}
					
					// 点击申请退款
				} else if (tradetype.equals("1")) {
					// A refund for type "1" sends the same Refund request as the left button does
					// for types "2" and "3".
					new AlertDialog.Builder(context).setTitle("提示").setMessage("您确定要申请退款？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									choose = 1;
									item = position;
									sweetAlertDialog.show();
									orderid = list.get(position).getOrderid();
									order();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							}).show();
					
					
					// 点击确认收货
				} else if (tradetype.equals("2")) {
					// Confirming receipt uses choose 2, which is the only action that also sends a
					// broadcast on success.
					new AlertDialog.Builder(context).setTitle("提示").setMessage("是否确认收货？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									choose = 2;
									item = position;
									sweetAlertDialog.show();
									orderid = list.get(position).getOrderid();
									order();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							}).show();
					
				
					// 点击发表评价
				} else if (tradetype.equals("3")) {
					// The product list is cast to Serializable for the extra; the cast throws at
					// runtime if the list implementation is not Serializable.
					Intent intent = new Intent(context, PingjiaActivity.class);
					intent.putExtra("orderid", list.get(position).getOrderid());
					intent.putExtra("productlist",
							(Serializable) list.get(position).getProductlsit());
					context.startActivity(intent);
					// 删除订单
				} else if (tradetype.equals("4")) {
					new AlertDialog.Builder(context).setTitle("提示").setMessage("您确定要删除订单？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choose = 3;
							item = position;
							sweetAlertDialog.show();
							orderid = list.get(position).getOrderid();
							order();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					}).show();
					
					// 点击查看详情
				} else if (tradetype.equals("5")) {
					// Opens the same detail page as tapping a product in this row.
					Intent i = new Intent(context, OrderDetailActivity.class);
					i.putExtra("orderid", list.get(position).getOrderid());
					i.putExtra("tradetype", list.get(position).getTradetype());
					context.startActivity(i);
				} 
			}
		});

	}

	/**
	 * 操作: 0 取消订单 1 申请退款 2 确认收货 3 删除订单
	 */
	private void order() {
		// All four request bodies are built on every call, each with the same userid and orderid,
		// and choose then picks one. For example, choose 2 sends the ConfirmReceiveOrder body.
		try {
			JSONObject js = new JSONObject();
			js.put("RequestType", "CancelOrder"); // 0
			// A logged-in user must exist, because its id goes into each body and its token goes
			// into the header below.
			js.put("userid", CuiZuanFangApp.getLoginUser().getId());
			js.put("orderid", orderid);
			String Burst_js = js.toString();
			// The string returned by Util.getPostData, not the raw JSON, becomes the posted body.
			String modifysex = Util.getPostData(js);

			JSONObject js1 = new JSONObject();
			js1.put("RequestType", "Refund"); // 1
			js1.put("userid", CuiZuanFangApp.getLoginUser().getId());
			js1.put("orderid", orderid);
			String Burst_js1 = js1.toString();
			String refund = Util.getPostData(js1);

			JSONObject js2 = new JSONObject();
			js2.put("RequestType", "ConfirmReceiveOrder"); // 2
			js2.put("userid", CuiZuanFangApp.getLoginUser().getId());
			js2.put("orderid", orderid);
			String Burst_js2 = js2.toString();
			String confirm = Util.getPostData(js2);

			JSONObject js3 = new JSONObject();
			js3.put("RequestType", "DeleteOrder"); // 3
			js3.put("userid", CuiZuanFangApp.getLoginUser().getId());
			js3.put("orderid", orderid);
			String Burst_js3 = js3.toString();
			String delete =Util.getPostData(js3);

			if (http == null) {
				http = new HttpUtils();
			}

			RequestParams params = new RequestParams();// 请求参数
			// The session token goes in a header, separate from the JSON body.
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken()); // token
			if (choose == 0) {
				paras = new StringEntity(modifysex, "utf-8");
			} else if (choose == 1) {
				paras = new StringEntity(refund, "utf-8");
			} else if (choose == 2) {
				paras = new StringEntity(confirm, "utf-8");
			} else if (choose == 3) {
				paras = new StringEntity(delete, "utf-8");
			}
			params.setBodyEntity(paras);

			// Sent asynchronously, and the result arrives in one of the callbacks below.
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// On a network failure the dialog is dismissed, a toast is shown and
							// the list is left unchanged.
							sweetAlertDialog.dismiss();
							Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
							return;

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// For example, "1,abc" splits to a first part "1" and counts as
								// success, while "0" shows resultmessage. A missing key throws
								// JSONException.
								JSONObject json = new JSONObject(responseInfo.result);
								// resultstutas 首项为 1 表示操作成功，否则显示 resultmessage
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas")
												.split(",")[0].equals("1")) {
									
									sweetAlertDialog.dismiss();
									// Removes by index, so the row removed is whatever sits at
									// item when the response arrives.
									list.remove(item); // 从当前list除去当前data
									// The broadcast carries only the action Constant.ORDER_RECEIVE
									// and no extras.
									if(choose==2){
										Intent intent = new Intent(
												Constant.ORDER_RECEIVE);
										context.sendBroadcast(intent);
									}
									// Re-binds the remaining rows, so their positions shift down
									// after the removal.
									notifyDataSetChanged();
									Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											json.getString("resultmessage"), Toast.LENGTH_SHORT)
											.show();
									sweetAlertDialog.dismiss();
								}

							} catch (JSONException e) {
								// Unparsable JSON or a missing key dismisses the dialog without a
								// toast and leaves the list unchanged.
								sweetAlertDialog.dismiss();
								e.printStackTrace();
							}

						}
					});

		} catch (JSONException e) {
			// A failure while building the JSON or the StringEntity is only printed, and no
			// request is sent.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// Implemented by the host to start payment for the order at the given position.
	public interface PayClickListenter {
		void pay(int position);
	}

	// Caches a row's child views so that recycled rows skip the findViewById lookups.
	class ViewHolder {
		TextView all_price, order_number;
		MyListView lv_order;
		Button lefButton, rightButton;
	}
}
