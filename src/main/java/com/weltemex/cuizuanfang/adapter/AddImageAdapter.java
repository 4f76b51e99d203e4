/*
 * Adapter for a grid of picked photos. Each ImageItem is either a local image with a delete
 * button, or, when its isSelected flag is true, the "add" tile with a text button. Taps are not
 * handled here; they are passed to the DiscoverSelectPhotoOnClickListener that the host sets. The
 * host owns the list, so after adding or removing items it has to call notifyDataSetChanged for
 * the grid to redraw.
 */
package com.weltemex.cuizuanfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.model.ImageItem;

import java.util.List;

/**
 * 上传的照片：每张可删除，isSelected 的一格是"添加"
 */
public class AddImageAdapter extends BaseAdapter {
	private List<ImageItem> list;
	private Context context;
	/**
	 * Both click handlers use this field without checking it first, so it must be set before any
	 * tile can be tapped.
	 */
	private DiscoverSelectPhotoOnClickListener listener;

	public AddImageAdapter(Context context, List<ImageItem> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void setSelectPhotoOnClickListener(DiscoverSelectPhotoOnClickListener listener) {
		this.listener = listener;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
		}
		boolean add = list.get(position).isSelected();
		// "添加"格不显示照片
		ImageLoader.getInstance().displayImage(add ? null : "file://" + list.get(position).getImagePath(),
				(ImageView) convertView.findViewById(R.id.image));
		// The text button and the delete button are shown in opposite states, so each tile offers
		// exactly one of the two actions.
		convertView.findViewById(R.id.txt).setVisibility(add ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.delete).setVisibility(add ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.seletPhoto();
			}
		});
		convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured when the row is bound, so it reports the list index of the
				// item this view shows at that moment.
				listener.delete(position);
			}
		});
		return convertView;
	}

	/**
	 * seletPhoto is sent from the add tile. delete is sent with the list index of the photo
	 * tapped.
	 */
	public interface DiscoverSelectPhotoOnClickListener {
		void seletPhoto();

		void delete(int position);
	}
}
