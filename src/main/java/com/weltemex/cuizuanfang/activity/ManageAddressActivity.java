/*
 * Shows the logged-in user's receiving addresses in a swipe list and lets the user delete one,
 * make one the default, open one for editing, or add a new one. Every server call builds a JSON
 * object with a RequestType and the user id, passes it through Util.getPostData, and POSTs it to
 * Constant.url with the user's token header through the shared static HttpUtils. manageAddress
 * reloads the list on every onStart and after each successful delete or default change. The click
 * handlers and the delete callback all index addressModels by row position. When the activity is
 * opened with jump "OrderAffirm", tapping a row returns that address to the caller instead of
 * opening the edit screen.
 */
package com.weltemex.cuizuanfang.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.adapter.ReceiveAddressAdapter;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.AddressModel;
import com.weltemex.cuizuanfang.utils.Util;
import com.weltemex.cuizuanfang.view.CustomDialog;
import com.weltemex.cuizuanfang.view.swipemenulistview.SwipeMenu;
import com.weltemex.cuizuanfang.view.swipemenulistview.SwipeMenuCreator;
import com.weltemex.cuizuanfang.view.swipemenulistview.SwipeMenuItem;
import com.weltemex.cuizuanfang.view.swipemenulistview.SwipeMenuListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAddressActivity extends BaseActivity implements
		View.OnClickListener ,ReceiveAddressAdapter.OnDefaultAddressListener{
	/**
	 * Shared by all instances of this activity; each request method creates it on first use and
	 * reuses it afterwards.
	 */
	public static HttpUtils http = null;
	private RelativeLayout rl_addressmanage_back;
	/**
	 * Intent extra read in onCreate; only the value "OrderAffirm" changes what a row tap does.
	 */
	private String jump;
	private RelativeLayout rl_add;
	private SwipeMenuListView lv_receiveaddress;
	/**
	 * Backing list for the adapter; positions from the list view, the swipe menu and the
	 * default-address callback all index into it, so its order must match what the adapter shows.
	 */
	private List<AddressModel> addressModels = new ArrayList<AddressModel>();
	private ReceiveAddressAdapter adapter;
	private StringEntity paras = null;
	/**
	 * receiver, tel, district, address, addressid and Flag are filled by defaultaddressclick and
	 * read by modifyAddress, because the request carries the whole address and not just its id.
	 */
	private String receiver;
	private String tel;
	private String district;
	private String address;
	private String addressid;
	private String id;
	private int Flag;
	/**
	 * Position of the row being deleted, saved on confirmation so the asynchronous success
	 * callback knows which entry to remove.
	 */
	private int deleteitem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manageaddress);
		jump = getIntent().getStringExtra("jump");
		initView();
		registListenter();

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Builds one red delete item, 90 dp wide, for every row; as the only item it has index
			// 0, which is the index onMenuItemClick handles.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						ManageAddressActivity.this);
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(229, 28, 35)));
				// set item width
				openItem.setWidth(Util.dp2px(getApplicationContext(), 90));
				// set a icon
				openItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		lv_receiveaddress.setMenuCreator(creator);

		// step 2. listener item click event
		lv_receiveaddress
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position, SwipeMenu menu,
							int index) {
						// Only index 0 can occur, since the creator adds a single item.
						switch (index) {
						case 0:
							// delete, after confirmation
							CustomDialog.Builder builder = new CustomDialog.Builder(ManageAddressActivity.this);
							builder.setMessage("确定删除该地址？");
							builder.setTitle("提示");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Both values go into fields because deleteAddress
											// takes no arguments and its success callback runs
											// later.
											deleteitem = position;
											id = addressModels.get(position)
													.getId();
											deleteAddress();
											dialog.dismiss();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
							break;
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the list whenever the activity becomes visible, so changes made on the add or
		// edit screens show up on return.
		manageAddress();
	}
	/**
	 * Sends a DeleteAddress request for the id chosen in the swipe menu. On status "1" it removes
	 * the row at deleteitem at once, then reloads from the server; any other status shows the
	 * server's resultmessage. A JSON or encoding error is only printed, and no request is sent.
	 */
	private void deleteAddress() {
		try {
			JSONObject deleteAddressJson = new JSONObject();
			deleteAddressJson.put("RequestType", "DeleteAddress");
			deleteAddressJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			deleteAddressJson.put("addressid", id);
			deleteAddressJson.toString();
			String postData = Util.getPostData(deleteAddressJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(postData, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject json = new JSONObject(arg0.result);
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas").equals(
												"1")) {
									// The local removal gives immediate feedback; manageAddress
									// below then replaces the list with the server's copy.
									addressModels.remove(deleteitem);
									adapter.notifyDataSetChanged();
									Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT)
											.show();
									manageAddress();
								} else {
									Toast.makeText(getApplicationContext(),
											json.getString("resultmessage"), Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a ReceiveAddress request and rebuilds addressModels from the "result" array, reading
	 * district, address, id, receiver, tel and isdefault from each entry. A non-"1" status leaves
	 * the list as it is, and a network failure does the same apart from a toast.
	 */
	private void manageAddress() {
		try {
			JSONObject manageAddressJson = new JSONObject();
			manageAddressJson.put("RequestType", "ReceiveAddress");
			manageAddressJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			manageAddressJson.toString();
			String postData = Util.getPostData(manageAddressJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(postData, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(ManageAddressActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject json = new JSONObject(arg0.result);
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas").equals(
												"1")) {
									// Cleared before parsing so entries are not duplicated across
									// reloads; the null check covers the first load, before any
									// adapter exists.
									addressModels.clear();
									if (adapter != null) adapter.notifyDataSetChanged();
									JSONArray jsonarray = json.getJSONArray("result");
									// A new adapter is set only when at least one address came
									// back. With an empty result, an existing adapter shows the
									// now-cleared list, and on the first load the view stays
									// without an adapter.
									if (jsonarray.length() > 0) {
										for (int i = 0; i < jsonarray.length(); i++) {
											AddressModel addressModel = new AddressModel();
											addressModel.setProvincecity(jsonarray
													.getJSONObject(i).getString(
															"district"));
											addressModel.setAddress(jsonarray
													.getJSONObject(i).getString(
															"address"));
											addressModel.setId(jsonarray
													.getJSONObject(i).getString("id"));
											addressModel.setReceiver(jsonarray
													.getJSONObject(i).getString(
															"receiver"));
											addressModel.setTel(jsonarray
													.getJSONObject(i).getString("tel"));
											// getBoolean throws JSONException when isdefault is
											// missing or cannot be read as a boolean; the rest of
											// the parse is then abandoned and the list stays
											// partly filled.
											addressModel.setDefaultaddress(jsonarray.getJSONObject(i)
													.getBoolean("isdefault"));
											addressModels.add(addressModel);
										}
										adapter = new ReceiveAddressAdapter(ManageAddressActivity.this, addressModels);
										lv_receiveaddress.setAdapter(adapter);
										// The adapter reports default-address taps to this
										// activity through defaultaddressclick.
										adapter.setOnDefaultAddressListener(ManageAddressActivity.this);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void registListenter() {
		rl_addressmanage_back.setOnClickListener(this);
		rl_add.setOnClickListener(this);
		lv_receiveaddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In OrderAffirm mode the chosen address is handed back as the result, using the
				// same extras the edit screen reads. addressModels is non-empty here, so
				// onBackPressed does not replace this result.
				if (jump != null && jump.equals("OrderAffirm")) {
					Intent intent = new Intent();
					AddressModel addressmodel = addressModels.get(position);
					intent.putExtra("receiver", addressmodel.getReceiver());
					intent.putExtra("addressid", addressmodel.getId());
					intent.putExtra("tel", addressmodel.getTel());
					intent.putExtra("provincecity",
							addressmodel.getProvincecity());
					intent.putExtra("address", addressmodel.getAddress());
					intent.putExtra("isdefault",
							addressmodel.isDefaultaddress());
					setResult(RESULT_OK, intent);
					onBackPressed();
				} else {
					// Otherwise opens the edit screen with the row's fields; onStart refreshes the
					// list when the user comes back.
					Intent intent = new Intent(ManageAddressActivity.this, ModifyAddressActivity.class);
					AddressModel addressmodel = addressModels.get(position);
					intent.putExtra("receiver", addressmodel.getReceiver());
					intent.putExtra("addressid", addressmodel.getId());
					intent.putExtra("tel", addressmodel.getTel());
					intent.putExtra("provincecity",
							addressmodel.getProvincecity());
					intent.putExtra("address", addressmodel.getAddress());
					intent.putExtra("isdefault",
							addressmodel.isDefaultaddress());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}
		});
	}

	private void initView() {
		lv_receiveaddress = (SwipeMenuListView) findViewById(R.id.lv_receiveaddress);
		rl_addressmanage_back = (RelativeLayout) findViewById(R.id.rl_addressmanage_back);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_addressmanage_back:
			onBackPressed();
			break;
		case R.id.rl_add:
			Intent intent = new Intent(ManageAddressActivity.this,AddReceiveAddressActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// An empty list is reported as RESULT_OK with no data, so the caller can tell that no
		// address remains; when addresses are left, no result is set here.
		if (addressModels.size() == 0) {
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
	/**
	 * Resends the address chosen in defaultaddressclick as a ModifyAddress request with isdefault
	 * 1. On status "1" it reloads the list so the new default shows; other statuses give no
	 * message.
	 */
	private void modifyAddress() {
		try {
			JSONObject modifyAddressJson = new JSONObject();
			modifyAddressJson.put("RequestType", "ModifyAddress");
			modifyAddressJson.put("userid", CuiZuanFangApp.getLoginUser().getId());
			modifyAddressJson.put("addressid", addressid);
			modifyAddressJson.put("receiver",receiver);
			modifyAddressJson.put("tel",tel);
			modifyAddressJson.put("district", district);
			modifyAddressJson.put("address", address);
			modifyAddressJson.put("isdefault", Flag);
			modifyAddressJson.toString();
			String postData = Util.getPostData(modifyAddressJson);
			if (http == null) {
				http = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", CuiZuanFangApp.getLoginUser().getToken());
			paras = new StringEntity(postData, "utf-8");
			params.setBodyEntity(paras);
			http.send(HttpRequest.HttpMethod.POST, Constant.url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject json = new JSONObject(arg0.result);
								if (json.getString("resultstutas") != null
										&& json.getString("resultstutas").equals(
												"1")) {
									Toast.makeText(getApplicationContext(), "修改成功",
											Toast.LENGTH_SHORT).show();
									manageAddress();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void defaultaddressclick(int position) {
		addressid = addressModels.get(position).getId();
		receiver = addressModels.get(position).getReceiver();
		tel = addressModels.get(position).getTel();
		district = addressModels.get(position).getProvincecity();
		address = addressModels.get(position).getAddress();
		Flag = 1;
		modifyAddress();
	}
}
