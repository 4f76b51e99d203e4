/*
 * Shows each comment with its head image, name, floor number, time, text, like icon and like
 * count. Each comment's replies are inflated into a nested layout. Like taps and reply taps are
 * not handled here: they are passed to two optional listeners that the host sets, together with
 * the row position. The like callback also receives the row's icon and count views. This lets the
 * host update them directly without calling notifyDataSetChanged.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.PingLunModel;
import com.weltemex.cuizuanfang.model.Reply;

import java.util.List;

/**
 * 论文的评论及其回复；点赞和回复交给详情页
 */
public class PingLunAdapter extends BaseAdapter {
	private List<PingLunModel> list;
	private Context context;
	/**
	 * Optional; while it is null, taps on the like icon do nothing.
	 */
	private ZanClickListenter zanClickListenter;
	/**
	 * Optional; while it is null, taps on the reply text do nothing.
	 */
	private ReplyListenter replyListenter;

	public interface ZanClickListenter {
		/**
		 * Receives the row's own icon and count views along with the position, so the host can
		 * change them in place.
		 */
		void zan(ImageView iv, TextView tvzan, int position);
	}

	public interface ReplyListenter {
		void reply(int position);
	}

	public PingLunAdapter(Context context, List<PingLunModel> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void setZanClickListenter(ZanClickListenter zanClickListenter) {
		this.zanClickListenter = zanClickListenter;
	}

	public void setReplyListenter(ReplyListenter replyListenter) {
		this.replyListenter = replyListenter;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PingLunModel mItem = list.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pinglun, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_plcontent = (TextView) convertView.findViewById(R.id.tv_plcontent);
			holder.iv_pinglunzan = (ImageView) convertView.findViewById(R.id.iv_pinglunzan);
			holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			holder.tv_pinglun = (TextView) convertView.findViewById(R.id.tv_pinglun);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(mItem.getHead(), holder.iv_head);
		holder.tv_name.setText(mItem.getName());
		// The floor label is the count joined to a suffix: 3 shows as "3楼".
		holder.tv_count.setText(mItem.getCount() + "楼");
		holder.tv_time.setText(mItem.getTime());
		holder.tv_plcontent.setText(mItem.getContent());
		// The icon is picked from isZan on every bind, so a recycled row never keeps the previous
		// item's like state.
		holder.iv_pinglunzan.setImageResource(mItem.isZan() ? R.drawable.xiaozan : R.drawable.xiaozan1);
		holder.tv_zan.setText(mItem.getZan());
		// The holder's layout is reused across items, so its old reply rows must be removed.
		// Otherwise a row that showed 3 replies and is then bound to an item with 1 reply would
		// show 4.
		holder.ll.removeAllViews();
		// A null reply list leaves the nested layout empty, the same as an empty list.
		if (mItem.getReplays() != null) {
			for (Reply reply : mItem.getReplays()) {
				// Inflating against holder.ll without attaching keeps the reply layout's
				// parameters, and addView attaches it below. Each reply reads as "name：content".
				View item = LayoutInflater.from(context).inflate(R.layout.layout_replay_item, holder.ll, false);
				((TextView) item.findViewById(R.id.tv_name)).setText(reply.getUserName() + "：");
				((TextView) item.findViewById(R.id.tv_content)).setText(reply.getContent());
				holder.ll.addView(item);
			}
		}
		// Both listeners are set again on every bind, so the captured position and holder always
		// match the item this view currently shows.
		holder.iv_pinglunzan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zanClickListenter != null) {
					zanClickListenter.zan(holder.iv_pinglunzan, holder.tv_zan, position);
				}
			}
		});
		holder.tv_pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (replyListenter != null) {
					replyListenter.reply(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_head, iv_pinglunzan;
		TextView tv_name, tv_count, tv_time, tv_plcontent, tv_zan, tv_pinglun;
		LinearLayout ll;
	}
}
