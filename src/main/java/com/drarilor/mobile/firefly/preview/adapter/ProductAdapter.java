/*
 * Supplies product rows to an Android list view, each showing a ProductItem's image resource, name
 * and detail text. getView inflates item_list_product only when the list view hands it no recycled
 * row. It caches the three child views in a ViewHolder stored as that row's tag, and on every call
 * refills them from the item at the given position. The list is kept by reference, so count and
 * items follow whatever it holds when the list view asks.
 */
package com.drarilor.mobile.firefly.preview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.entity.ProductItem;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
	private Context mContext = null;
	// 视图容器
	private LayoutInflater listContainer;
	private List<ProductItem> listItems;// ListItem

	public class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView info;
	}

	/**
	 * 实例化Adapter
	 */
	public ProductAdapter(Context mContext, List<ProductItem> listItems) {
		this.mContext = mContext;
		this.listContainer = LayoutInflater.from(mContext);
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	public long getItemId(int arg0) {
		// The position doubles as the id, so an id names a product only while the list order stays
		// unchanged.
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ViewHolder listItemView = null;
		if (convertView == null) {
			listItemView = new ViewHolder();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.item_list_product,
					null);// 部分控件可以通过convertView获取

			// 获取控件对象
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.imageItem);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.titleItem);
			listItemView.info = (TextView) convertView
					.findViewById(R.id.infoItem);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {

			listItemView = (ViewHolder) convertView.getTag();

		}
		// 设置control值
		ProductItem item = listItems.get(position);
		listItemView.image.setImageResource(item.getImgeID());
		listItemView.title.setText(item.getGoodsName());
		listItemView.info.setText(item.getGoodsDetail());

		return convertView;
	}

}
