/*
 * Base for text wheels: subclasses supply the count and the text. getItem inflates or reuses a
 * row, finds its TextView, fills it and styles it. Each TextView it touches is kept in the list
 * that getTestViews returns.
 */
package zalvotia.net.cn.arar.wheel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 文字滚轮的数据。maxsize/minsize 为 dimen 资源，currentColor/color 为 color 资源，
 * currentIndex 项用大字号和 currentColor 显示
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * Fixed at construction, so the highlighted item is this index, not the wheel's current item.
     */
    private final int currentIndex;
    private final int maxsize;
    private final int minsize;
    private final int currentColor;
    private final int color;
    private final ArrayList<View> textViews = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentIndex,
                                       int maxsize, int minsize, int currentColor, int color) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxsize = maxsize;
        this.minsize = minsize;
        this.currentColor = currentColor;
        this.color = color;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** 已经创建的文字控件 */
    public ArrayList<View> getTestViews() {
        return textViews;
    }

    protected abstract CharSequence getItemText(int index);

    /** index 超出范围时显示空白 */
    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        // A text resource id of 0 means the row's root view is itself the TextView.
        TextView textView = itemTextResourceId == 0 ? (TextView) convertView
                : (TextView) convertView.findViewById(itemTextResourceId);
        // contains keeps each reused TextView listed once; the list only grows.
        if (!textViews.contains(textView)) {
            textViews.add(textView);
        }
        // For a five-row wheel this blanks the two rows above item 0 and the two below the last
        // item.
        boolean inRange = index >= 0 && index < getItemsCount();
        textView.setText(inRange ? getItemText(index) : "");
        boolean current = index == currentIndex;
        // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling
        // twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(current ? maxsize : minsize));
        textView.setTextColor(context.getResources().getColor(current ? currentColor : color));
        return convertView;
    }
}
