/*
 * A vertical LinearLayout of five rows bound by a WheelViewAdapter, with the current item in the
 * middle row. setViewAdapter must come before setCurrentItem, which clamps the index, rebinds the
 * rows in place and then notifies each listener. Dragging turns distance into steps through
 * setCurrentItem.
 */
package zalvotia.net.cn.arar.wheel;

import zalvotia.net.cn.arar.wheel.adapter.WheelViewAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示当前项和上下各两项，上下拖动一项的高度切换一项
 */
public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 5;
    private WheelViewAdapter adapter;
    private int currentItem;
    private float lastY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            // Rows cover currentItem − 2 to currentItem + 2; out-of-range indexes are left to the
            // adapter.
            addView(adapter.getItem(currentItem - VISIBLE_ITEMS / 2 + i, null, this));
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With 12 items, 15 becomes 11; an empty adapter gives 0.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            adapter.getItem(currentItem - VISIBLE_ITEMS / 2 + i, getChildAt(i), this);
        }
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            // A 130 px upward drag over 50 px rows is 2 steps forward, and the leftover 30 px is
            // dropped when lastY resets. max(1, …) avoids dividing by zero before layout.
            int steps = (int) ((lastY - event.getY()) / Math.max(1, getChildAt(0).getHeight()));
            if (steps != 0) {
                lastY = event.getY();
                setCurrentItem(currentItem + steps);
            }
        }
        return true;
    }
}
