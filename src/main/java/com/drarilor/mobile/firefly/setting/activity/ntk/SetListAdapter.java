/*
 * Feeds a list of SettingEntity rows to a list view, inflating item_setting only when no recycled
 * row is offered and caching its child views in a ViewHolder kept as the view tag. Each getView
 * call translates the entry's name and result through LanguageStringUtil, then styles the row as a
 * section header or a normal setting. Because rows are recycled, each branch sets the visibility,
 * style and background that the other branch changes.
 */
package com.drarilor.mobile.firefly.setting.activity.ntk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.util.LanguageStringUtil;
import com.drarilor.mobile.firefly.util.MyResources;

import java.util.List;

/**
 * 适配器
 */

public class SetListAdapter extends BaseAdapter {
	private LayoutInflater	layoutInflater;
	private List<SettingEntity>	dataList;
	private SettingNtkActivity	context;

	/**
	 * The context must be a SettingNtkActivity or the cast throws ClassCastException; the list is
	 * held by reference, not copied.
	 */
	public SetListAdapter(List<SettingEntity> list, Context context) {
		this.dataList = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = (SettingNtkActivity) context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id follows the slot, not the entity, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_setting, null);

			holder.setting_name = (TextView) convertView.findViewById(R.id.setting_name);
			holder.setting_result = (TextView) convertView.findViewById(R.id.setting_result);
			holder.setting_toggle = (ToggleButton) convertView.findViewById(R.id.setting_toggle);
			holder.setting_res_rl = (RelativeLayout) convertView.findViewById(R.id.setting_res_rl);
			holder.setting_bg = (LinearLayout) convertView.findViewById(R.id.setting_bg);
			holder.setting_arrow = (ImageView) convertView.findViewById(R.id.setting_arrow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SettingEntity entity = dataList.get(position);
		String name = entity.getName();
		
		// An empty lookup result means no translated string was found for the name, so the raw
		// name is shown instead.
		String  rstring = LanguageStringUtil.getRString(context, name);
		if(rstring.equals("")){
			holder.setting_name.setText(name);
		}else{
			holder.setting_name.setText(rstring);
		}

		// 标题样式
		if (name.equals(MyResources.getString(context, R.string.set_tab_video)) 
				|| name.equals(MyResources.getString(context, R.string.set_tab_photo))
						|| name.equals(MyResources.getString(context, R.string.set_tab_public))) {
			// A name equal to one of the three tab titles marks a section header: title style,
			// transparent background, and no toggle, result area or arrow.
			holder.setting_name.setTextAppearance(context, R.style.style_setting_title);
			holder.setting_toggle.setVisibility(View.GONE);
			holder.setting_res_rl.setVisibility(View.GONE);
			holder.setting_arrow.setVisibility(View.GONE);
			holder.setting_bg.setBackgroundResource(R.color.transparent);
		} else {
			// Normal rows restore the item style, white background and arrow, undoing header
			// settings left on a recycled view.
			holder.setting_name.setTextAppearance(context, R.style.style_setting_tv);
			holder.setting_bg.setBackgroundResource(R.color.white);
			holder.setting_arrow.setVisibility(View.VISIBLE);
		}

		// toggle button
		if (entity.isBtn()) {
			holder.setting_toggle.setVisibility(View.VISIBLE);
			holder.setting_res_rl.setVisibility(View.GONE);
		} else {
			holder.setting_toggle.setVisibility(View.GONE);
			// GONE on a header row, as set above, VISIBLE on the others
			holder.setting_res_rl.setVisibility(holder.setting_arrow.getVisibility());
			// The result goes through the same translation fallback; a null result clears the text
			// so a recycled row does not keep the previous entry's value.
			if (entity.getResult() != null) {
		        String  rstring1 = LanguageStringUtil.getRString(context, entity.getResult());
		        if(rstring1.equals(""))
		        	holder.setting_result.setText(entity.getResult());
		        else
		        	holder.setting_result.setText(rstring1);
			} else {
				holder.setting_result.setText("");
			}
		}
		
		return convertView;
	}

	/**
	 * Holds the child views found once at inflation, so later getView calls skip findViewById.
	 */
	private class ViewHolder {
		TextView setting_name;
		TextView setting_result;
		ToggleButton setting_toggle;
		RelativeLayout setting_res_rl;
		LinearLayout setting_bg;
		ImageView setting_arrow;
	}
}
