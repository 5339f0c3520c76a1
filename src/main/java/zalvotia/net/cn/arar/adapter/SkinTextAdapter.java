/*
 * Feeds a wheel picker the strings of the user_sex array resource. Through setTextSize it restyles
 * the views the base class reports: the one matching a given text is made large and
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

public class SkinTextAdapter extends AbstractWheelTextAdapter
{
    /**
     * Dimension resource IDs, not pixel sizes; each is resolved with getDimension when applied.
     */
    private static int maxSize = R.dimen.skin_max_size;
    private static int minSize = R.dimen.skin_min_size;

    private  int currentColor = R.color.white_theme;
    private int color = R.color.light_grey;
    
	private String[] array ;
	
	public SkinTextAdapter(Context context , int currentItem , int currentColor, int color) {
		super(context, R.layout.item_birth_year, 0, currentItem, maxSize,
				minSize,currentColor,color);
		// Loaded once here, so getItemsCount and getItemText always read the same fixed array.
		array = context.getResources().getStringArray(R.array.user_sex);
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
		return array.length;
	}
	
	@Override
	public CharSequence getItemText(int index) {
		return array[index] + "";
	}
	
	/**
	 * currentText must not be null. Each view whose text equals it is highlighted, so equal
	 * entries all are; COMPLEX_UNIT_PX fits because getDimension returns pixels.
	 */
	public void setTextSize(String currentText) {
		ArrayList<View> arrayList = getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText2  = textvew.getText().toString();
			if (currentText.equals(currentText2)) {
				textvew.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(maxSize));
				textvew.setTextColor(context.getResources().getColor(currentColor));
			} else {
				textvew.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(minSize));
				textvew.setTextColor(context.getResources().getColor(color));
			}
		}
	}
}
