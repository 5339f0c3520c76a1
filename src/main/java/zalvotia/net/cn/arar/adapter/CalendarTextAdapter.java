/*
 * Feeds a wheel picker text items from a caller-supplied string list. Through setTextSize it
 * restyles the views the base class reports: the one matching a given text is made large and
 * highlight-coloured, and the rest small and plain.
 */
package zalvotia.net.cn.arar.adapter;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.wheel.adapter.AbstractWheelTextAdapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class CalendarTextAdapter extends AbstractWheelTextAdapter
{
	ArrayList<String> list;
    /**
     * Dimension resource ID, not a pixel size; setTextSize resolves it with getDimension.
     */
    private static int maxTextSize = R.dimen.skin_max_size;
    private static int minTextSize = R.dimen.skin_min_size;

	private int currentColor = R.color.white_theme;
	private int color = R.color.light_grey;

	public CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem , int currentColor, int color) {
		super(context, R.layout.item_birth_year, 0, currentItem, maxTextSize,
				minTextSize,currentColor,color);
		this.list = list;
		this.currentColor = currentColor;
		this.color = color;
		setItemTextResource(R.id.tempValue);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		return view;
	}
	
	@Override
	public int getItemsCount() {
		return list.size();
	}
	
	@Override
	public CharSequence getItemText(int index) {
		// Appending "" yields a String; a null element shows as "null".
		return list.get(index) + "";
	}
	
	/**
	 * currentText must not be null. Every view whose text equals it is highlighted, so duplicates
	 * all are; sizes use COMPLEX_UNIT_PX because getDimension already returns pixels.
	 */
	public void setTextSize(String currentText) {
		ArrayList<View> arrayList = getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText2  = textvew.getText().toString();
			if (currentText.equals(currentText2)) {
				textvew.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(maxTextSize));
				textvew.setTextColor(context.getResources().getColor(currentColor));
			} else {
				textvew.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(minTextSize));
				textvew.setTextColor(context.getResources().getColor(color));
			}
		}
	}
}
