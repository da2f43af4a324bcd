/*
 * A Toast that shows an inflated custom layout holding one image; set the icon with setAdasIcon,
 * then call show.
 */
package com.drarilor.mobile.firefly.preview.activity.mstar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.R;

public class AdasToastView extends Toast {
    View adasView;

    public AdasToastView(Context context) {
        super(context);
        adasView=LayoutInflater.from(context).inflate(R.layout.adas_view,null);
        setView(adasView);
    }

    public void setAdasIcon(int icon){
        ((ImageView)adasView.findViewById(R.id.adasimage)).setImageResource(icon);
    }

}
