/*
 * Backs a list of Message entries with two row layouts, picked by each Message's getType(). Type 0
 * uses listitem_aboutt and type 1 uses listitem_about. Either way the Message's getValue() goes
 * into the row's titleItem text.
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

public class ListViewVesionAdapter extends BaseAdapter {

	private List<Message> myList;
	private LayoutInflater mInflater;

	public ListViewVesionAdapter(Context context, List<Message> myList) {

		this.myList = myList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override

	public int getCount() {

		return this.myList.size();

	}

	@Override

	public Object getItem(int position) {

		return this.myList.get(position);

	}

	@Override

	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message entity = myList.get(position);
		// The framework recycles only views of the same type, so the tag cast in the else branch
		// matches the holder class made for that type. Types must be 0 or 1, because
		// getViewTypeCount reports 2.
		int type = getItemViewType(position);
		ViewHolderTime holderTime = null;
		ViewHolderRightText holderRight = null;
		if (convertView == null) {
			switch (type) {
			case VALUE_TIME_TIP:
				holderTime = new ViewHolderTime();
				convertView = mInflater
						.inflate(R.layout.listitem_aboutt, null);
				holderTime.tvTimeTip = (TextView) convertView
						.findViewById(R.id.titleItem);
				holderTime.tvTimeTip.setText(entity.getValue());
				convertView.setTag(holderTime);
				break;
			case VALUE_LEFT_TEXT://左侧消息
				holderRight = new ViewHolderRightText();
				convertView = mInflater.inflate(R.layout.listitem_about, null);
				holderRight.tvTimeT = (TextView) convertView
						.findViewById(R.id.titleItem);
				holderRight.tvTimeT.setText(entity.getValue());
				convertView.setTag(holderRight);
				break;
			}
		} else {
			// Reused row: the holder from the tag is updated with this entry's value, and no view
			// is inflated.
			Log.d("baseAdapter", "Adapter_:" + (convertView == null));
			switch (type) {
			case VALUE_TIME_TIP:
				holderTime = (ViewHolderTime) convertView
						.getTag();
				holderTime.tvTimeTip.setText(entity.getValue());
				break;
			case VALUE_LEFT_TEXT:
				holderRight = (ViewHolderRightText) convertView
						.getTag();
				holderRight.tvTimeT.setText(entity.getValue());
				break;
			}
		}

		return convertView;
	}


	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, which are
		// VALUE_TIME_TIP and VALUE_LEFT_TEXT.
		return 2;
	}
	public static final int VALUE_TIME_TIP = 0;
	public static final int VALUE_LEFT_TEXT = 1;
	@Override
	public int getItemViewType(int position) {
		int type = myList.get(position).getType();
		Log.e("TYPE:", type+"");
		return type;
	}


	/**
	 * Holder for VALUE_TIME_TIP rows; only tvTimeTip is filled in.
	 */
	class ViewHolderTime {
		private TextView tvTimeTip;
		private TextView tvTimeio;

	}

	/**
	 * Holder for VALUE_LEFT_TEXT rows; only tvTimeT is filled in.
	 */
	class ViewHolderRightText {

		private ImageView tvTimey;
		private TextView tvTimeT;
	}


}
