/*
 * Displays a horizontal row of items, each an icon with a title, taken from two parallel lists
 * indexed by position. The item count follows the icon list only, so binding checks each list's
 * bounds before reading it. Title text is looked up through StringNtkUtil when the "checkUpdate"
 * preference "type" equals "NTK", otherwise through LanguageStringUtil. Taps and long presses are
 * passed to an optional listener as the bound position.
 */
package com.drarilor.mobile.firefly.preview.activity.a12;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.util.LanguageStringUtil;
import com.drarilor.mobile.firefly.util.StringNtkUtil;

import java.util.ArrayList;
import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private OnItemClickListener mOnItemClickListener;
    /**
     * These initial lists are replaced by the constructor's arguments, which are kept by reference
     * rather than copied here.
     */
    private List<Integer> mIconIDs=new ArrayList<Integer>();
    private List<String> mTitles=new ArrayList<String>();
    private Context mContext;

    public MyRecyclerAdapter(Context context, List<String> titles, List<Integer> iconIDs) {
        mContext = context;
        this.mIconIDs=iconIDs;
        this.mTitles=titles;
        this.inflater = LayoutInflater.from(mContext);
    }

    public interface OnItemClickListener {
        void onClick(int position);
        void onLongClick(int position);
    }

    /**
     * Handlers are attached only during binding, so items already bound before a listener is set
     * get no click handling until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener OnItemClickListener) {
        this.mOnItemClickListener = OnItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A titles list shorter than the icon list leaves the extra items without text rather than
        // failing.
        return mIconIDs.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mTitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.img_list_item);
            mTitle = (TextView) itemView.findViewById(R.id.text_list_item);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The preference is read again on every bind, so a change to "type" shows up as items are
        // rebound.
        SharedPreferences checkUpdate = mContext.getSharedPreferences("checkUpdate", Context.MODE_PRIVATE);

        // NTK devices use their own string table for the titles
        if(position < mTitles.size()) {
            // A missing "type" key yields the default, which does not match "NTK", so the
            // LanguageStringUtil lookup is used.
            if (checkUpdate.getString("type", "").equals("NTK")) {
                holder.mTitle.setText(StringNtkUtil.getRString(mContext, mTitles.get(position)));
            }else{
                holder.mTitle.setText(LanguageStringUtil.getRString(mContext,mTitles.get(position)));
            }
        }
        if(position< mIconIDs.size())
            holder.mImage.setImageDrawable(mContext.getResources().getDrawable(mIconIDs.get(position)));
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports the position given at bind time; if items move without being
                    // rebound, this value can be stale.
                    mOnItemClickListener.onClick(position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(position);
                    // Returning false leaves the long press unconsumed, so the click listener may
                    // also fire when the press is released.
                    return false;
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies layout parameters.
        View v = inflater.inflate(R.layout.horizontal_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    /**
     * Setters do not notify the adapter; the caller must trigger a refresh for the change to
     * appear.
     */
    public void setIcon(List<Integer> iconIDs){
        mIconIDs=iconIDs;
    }

    public List<Integer> getIcon(){
        return mIconIDs;
    }

    public void setTitles(List<String> titles){
        mTitles=titles;
    }

}
