// Stand-in for the wheel library's ArrayWheelAdapter: the items an AbstractWheel shows. The int
// the callers pass goes with the item layout they set: 1 with the horizontal one (the preview
// mode wheels), 2 with the vertical one (the option dialog); the wheel runs across for 1 and down
// for 2. The item layout's text view gives the text size and colour.
package com.lib.Wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
    static final int VERTICAL = 2;

    private final Context context;
    private final T[] items;
    private final int orientation;
    private final DataSetObservable observable = new DataSetObservable();
    private int itemResource;
    private int itemTextResource;

    public ArrayWheelAdapter(Context context, T[] items, int orientation) {
        this.context = context;
        this.items = items;
        this.orientation = orientation;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * Tells the wheels showing this adapter to draw the items again.
     */
    public void notifyData() {
        observable.notifyChanged();
    }

    int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    String getItemText(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }

    boolean isVertical() {
        return orientation == VERTICAL;
    }

    /**
     * The text view of the item layout, or null when no layout or no text view is set.
     */
    TextView getItemTextView() {
        if (itemResource == 0) {
            return null;
        }
        View item = LayoutInflater.from(context).inflate(itemResource, null);
        View text = itemTextResource == 0 ? item : item.findViewById(itemTextResource);
        return text instanceof TextView ? (TextView) text : null;
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
