/*
 * Gives WheelView an item count and a row view per index, reusing convertView.
 */
package zalvotia.net.cn.arar.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
