// Stand-in for the wheel library's OnWheelScrollListener: told when a user's scroll or fling of an
// AbstractWheel starts and when it has settled on an item.
package com.lib.Wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
