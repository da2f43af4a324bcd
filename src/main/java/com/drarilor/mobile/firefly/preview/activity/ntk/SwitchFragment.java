/*
 * A single pager page that inflates the fragmet_mode layout; the position given to it does not
 * change what is inflated.
 */
package com.drarilor.mobile.firefly.preview.activity.ntk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarilor.mobile.firefly.R;

@SuppressLint("ValidFragment")
public final class SwitchFragment extends Fragment {

    private View view;
    private int pos;

    public SwitchFragment() {
    }

    /**
     * The platform recreates fragments through the no-argument constructor, so pos holds 0 after
     * recreation.
     */
    public SwitchFragment(int pos) {
        this.pos = pos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmet_mode, container, false);
        return view;
    }
}
