/*
 * Supplies bar views for a Gallery, one per DataInfo, where each bar's height is that entry's
 * water percentage of a fixed pixel height given at construction. getView recycles rows through a
 * view holder and always recomputes the bar's layout params, so a reused row takes the new entry's
 * height.
 */
package zalvotia.net.cn.arar.adapter;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.utils.L;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;

public class HistoryItemDataAdapter extends BaseAdapter {
    private Context context;
    private int height;
    private List<DataInfo> dataList;

    public HistoryItemDataAdapter(Context context, int height, List<DataInfo> dataList) {
        this.context = context;
        this.height = height;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,
                        View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // Set explicitly because inflating with a null parent drops the layout root's own size
            // attributes; the row wraps its width and fills the Gallery's height.
            Gallery.LayoutParams params =
                    new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view = LayoutInflater.from(context).inflate(R.layout.gl_history_data_item, null);
            view.setLayoutParams(params);
            viewHolder = new ViewHolder();
            viewHolder.tv_history_data = (TextView) view.findViewById(R.id.tv_history_data);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        setValues(position, viewHolder);

        return view;
    }

    private void setValues(int position, ViewHolder viewHolder) {
        int per = dataList.get(position).getWaterPercent();
        // Float division keeps fractions until the final cast: height 250 and percent 35 give 2.5
        // × 35 = 87.5, truncated to 87 px. Percentages above 100 make the bar taller than height.
        int ch = (int) ((float) height / 100 * per);
        L.e("HistoryItemAdapter", "height = " + height);
        L.e("HistoryItemAdapter", "itemHeight = " + ch);
        FrameLayout.LayoutParams params
                = new FrameLayout.LayoutParams(60, ch);
        params.gravity = Gravity.BOTTOM;
        viewHolder.tv_history_data.setLayoutParams(params);
    }

    private class ViewHolder {
        private TextView tv_history_data;
    }
}
