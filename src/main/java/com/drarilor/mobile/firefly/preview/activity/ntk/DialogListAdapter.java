/*
 * Backs a list of option keys, showing each row as its translated text and giving the current
 * value's row the select colour. The match uses one of two rules. For video resolution, the raw
 * key is compared with Util.showResolution(currentName). Otherwise, the translated key is compared
 * with currentName, so there the caller must pass currentName already in display form.
 */
package com.drarilor.mobile.firefly.preview.activity.ntk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.LanguageStringUtil;
import com.drarilor.mobile.firefly.util.MyResources;
import com.drarilor.mobile.firefly.util.Util;

import java.util.List;

public class DialogListAdapter extends BaseAdapter {
    private String currentName;
    private List<String> dataList;
    private LayoutInflater layoutInflater;
    private Context context;
    private boolean isVideoRes;

    /**
     * isVideoRes chooses which matching rule getView uses for the highlight.
     */
    public DialogListAdapter(Context context, List<String> dataList,
                             String currentName, boolean isVideoRes) {
        this.currentName = currentName;
        this.dataList = dataList;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.isVideoRes = isVideoRes;
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DialogListAdapter.ViewHolder holder = null;
        // Rows are inflated once and reused. The holder stored as the tag saves the findViewById
        // lookup when a row is recycled.
        if (convertView == null) {

            holder = new DialogListAdapter.ViewHolder();

            convertView = layoutInflater.inflate(
                    R.layout.dialog_textview_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.text1);

            convertView.setTag(holder);
        } else {
            holder = (DialogListAdapter.ViewHolder) convertView.getTag();
        }
        String listItemName = dataList.get(position);
        // Both branches set the colour on every call. A recycled row that was highlighted would
        // otherwise keep the select colour.
        if (isVideoRes) {
            if (listItemName.equals(Util.showResolution(currentName))) {
                holder.name.setTextColor(MyResources.getColor(context, AppConstant.TEXT_COLOR_SELECT));
            } else {
                holder.name.setTextColor(MyResources.getColor(context, AppConstant.TEXT_COLOR_DEFAULT));
            }
        } else {
            String name = LanguageStringUtil.getRString(context, listItemName);
            if (name.equals(currentName)){
                holder.name.setTextColor(MyResources.getColor(context, AppConstant.TEXT_COLOR_SELECT));
            } else {
                holder.name.setTextColor(MyResources.getColor(context, AppConstant.TEXT_COLOR_DEFAULT));
            }
        }

        holder.name.setText(LanguageStringUtil.getRString(context, listItemName));
        return convertView;
    }

    private class ViewHolder {
        TextView name;
    }
}
