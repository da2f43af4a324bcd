/*
 * Pager adapter whose page titles come from the static CONTENT array. setContent must run before
 * any instance is built, because the mCount initializer reads CONTENT.length. The page count
 * starts at the number of titles and can be changed to 1–10 with setCount. Each page is a new
 * SwitchFragment.
 */
package com.drarilor.mobile.firefly.preview.activity.ntk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SwitchFragmentAdapter extends FragmentPagerAdapter {
    protected static  String[] CONTENT;
    private int mCount = CONTENT.length;
    private Fragment fragment;

    public SwitchFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies the given titles element by element, so later changes to the caller's array do not
     * affect the titles.
     */
    public static void setContent(String [] content){
        CONTENT = new String[content.length];
        for (int i = 0;i < content.length;i++){
            CONTENT[i] = content[i];
        }
    }

    @Override
    public Fragment getItem(int position) {
        fragment = new SwitchFragment(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Taking the position modulo the title count wraps when the count exceeds the titles. For
        // example, with 3 titles and a count of 5, position 4 gets CONTENT[1].
        return CONTENT[position % CONTENT.length];
    }

    public void setCount(int count) {
        // Values outside 1–10 are ignored, and the pager is not notified of them.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
