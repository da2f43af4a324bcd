/*
 * Builds the rows of a settings list from SettingEntity objects. Names and results are passed
 * through LanguageStringUtil.getRString and shown as stored when it returns an empty string. A row
 * whose stored name equals the set_tab_video, set_tab_photo or set_tab_public string is styled as
 * a section header with no arrow and a transparent background, and isBtn then picks between a
 * toggle and a result area. Views are recycled through a ViewHolder tag, so every call resets each
 * child view's style, visibility and text.
 */
package com.drarilor.mobile.firefly.setting.activity.a12;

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
import com.drarilor.mobile.firefly.setting.activity.ntk.SettingEntity;
import com.drarilor.mobile.firefly.util.LanguageStringUtil;
import com.drarilor.mobile.firefly.util.MyResources;

import java.util.List;

public class SetListAdapter extends BaseAdapter {

	// 列表的数据
	private List<SettingEntity> dataList;
	private LayoutInflater layoutInflater;
	private Context context;

	public SetListAdapter(List<SettingEntity> dataList, Context context) {
		this.dataList = dataList;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_setting, null);

			holder.setting_name = (TextView) convertView
					.findViewById(R.id.setting_name);
			holder.setting_result = (TextView) convertView
					.findViewById(R.id.setting_result);
			holder.setting_toggle = (ToggleButton) convertView
					.findViewById(R.id.setting_toggle);
			holder.setting_res_rl = (RelativeLayout) convertView
					.findViewById(R.id.setting_res_rl);
			holder.setting_bg = (LinearLayout) convertView
					.findViewById(R.id.setting_bg);
			holder.setting_arrow = (ImageView) convertView
					.findViewById(R.id.setting_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SettingEntity setEntity = dataList.get(position);
		String tvDesc = setEntity.getName();
		String descStr = LanguageStringUtil.getRString(context, tvDesc);
		if (descStr.equals("")) {
			holder.setting_name.setText(tvDesc);
		} else {
			holder.setting_name.setText(descStr);
		}

		// The check uses the raw stored name, not the translated text, so an entity must hold
		// exactly the string MyResources returns for one of these ids to be treated as a header.
		if (tvDesc.equals(MyResources.getString(context, R.string.set_tab_video))
				|| tvDesc.equals(MyResources.getString(context,
						R.string.set_tab_photo))
				|| tvDesc.equals(MyResources.getString(context,
						R.string.set_tab_public))) {
			// Both branches set text appearance, background and arrow visibility, so a recycled
			// view never keeps the look of the other kind of row.
			holder.setting_name.setTextAppearance(context,
					R.style.style_setting_title);
			holder.setting_toggle.setVisibility(View.GONE);
			holder.setting_res_rl.setVisibility(View.GONE);
			holder.setting_arrow.setVisibility(View.GONE);
			holder.setting_bg.setBackgroundResource(R.color.transparent);
		} else {
			holder.setting_name.setTextAppearance(context,
					R.style.style_setting_tv);
			holder.setting_bg.setBackgroundResource(R.color.white);
			holder.setting_arrow.setVisibility(View.VISIBLE);
		}

		// This runs after the header branch, so it decides toggle and result visibility for every
		// row; a header keeps its result area hidden.
		if (setEntity.isBtn()) {
			holder.setting_toggle.setVisibility(View.VISIBLE);
			holder.setting_res_rl.setVisibility(View.GONE);

		} else {
			holder.setting_toggle.setVisibility(View.GONE);
			// Arrow visibility was just set to VISIBLE for ordinary rows and GONE for headers, so
			// copying it shows the result area only on ordinary rows without a toggle.
			holder.setting_res_rl.setVisibility(holder.setting_arrow.getVisibility());
			// A null result clears the text the recycled row last had.
			if (setEntity.getResult() != null) {
				String resStr = LanguageStringUtil.getRString(context,
						setEntity.getResult());
				// As with the name, an empty translation falls back to the stored result text.
				if (resStr.equals("")) {
					holder.setting_result.setText(setEntity.getResult());
				} else {
					holder.setting_result.setText(resStr);
				}
			} else {
				holder.setting_result.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Holds the six child views found once when a row is inflated.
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
