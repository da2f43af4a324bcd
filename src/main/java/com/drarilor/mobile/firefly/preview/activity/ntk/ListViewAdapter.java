/*
 * Backs a list whose items are maps, one per row. In each map, "image" holds a drawable resource
 * id as an Integer, and "title" and "info" hold Strings. getItem returns null and getItemId
 * returns 0, so callers must look up row data by position in their own list rather than through
 * the adapter.
 */
package com.drarilor.mobile.firefly.preview.activity.ntk;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;

import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;

	public final class ListItemView {
		public ImageView image;
		public TextView title;
		public TextView info;

	}

	public ListViewAdapter(Context context,
			List<Map<String, Object>> listItems) {
		mContext = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {

		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("method", "getView");

		ListItemView listItemView = null;
		// A new row is inflated only when there is no view to recycle; its three child views are
		// cached in the tag for reuse.
		if (convertView == null) {
			listItemView = new ListItemView();

			convertView = listContainer
					.inflate(R.layout.listitem, null);

			listItemView.image = (ImageView) convertView.findViewById(R.id.imageItem);
			listItemView.title = (TextView) convertView.findViewById(R.id.titleItem);
			listItemView.info = (TextView) convertView.findViewById(R.id.infoItem);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Each map must hold an Integer under "image", because a missing entry cannot be unboxed
		// and the cast fails on any other type.
		listItemView.image.setBackgroundResource((Integer) listItems.get(position)
				.get("image"));

		listItemView.title.setText((String) listItems.get(position).get("title"));

		listItemView.info.setText((String) listItems.get(position).get("info"));
		return convertView;
	}
}
