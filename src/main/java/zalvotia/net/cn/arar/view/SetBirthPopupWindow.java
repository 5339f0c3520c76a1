/*
 * Three wheels for year, month and day share one listener. A change to year or month rebuilds the
 * day wheel to that month's length, and every change passes the new item's text to that wheel's
 * adapter. The OK button formats the three current indexes as a date, reports it and dismisses the
 * popup, whose sheet setup comes from SetSkinPopupWindow.setSheet.
 */
package zalvotia.net.cn.arar.view;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.adapter.CalendarTextAdapter;
import zalvotia.net.cn.arar.wheel.OnWheelChangedListener;
import zalvotia.net.cn.arar.wheel.WheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择生日的年、月、日滚轮弹窗，确定后回调 yyyy-MM-dd
 */
public class SetBirthPopupWindow extends PopupWindow implements OnWheelChangedListener {
    /**
     * Year index 0 is 1930, so the default 1990 is index 60.
     */
    private static final int FIRST_YEAR = 1930;
    private static final int DEFAULT_YEAR = 1990;
    private final Context context;
    private final WheelView yearWheel, monthWheel, dayWheel;
    /**
     * Kept so onChanged can reach the adapter of the wheel that moved; dayAdapter is replaced on
     * each rebuild.
     */
    private CalendarTextAdapter yearAdapter, monthAdapter, dayAdapter;

    public interface OnBirthChangeListener {
        void onBirthChanged(String birthdayStr);
    }

    public SetBirthPopupWindow(Context context, AttributeSet attrs, final OnBirthChangeListener listener) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_birth, null);
        yearWheel = (WheelView) view.findViewById(R.id.wv_year);
        monthWheel = (WheelView) view.findViewById(R.id.wv_month);
        dayWheel = (WheelView) view.findViewById(R.id.wv_day);
        int lastYear = Calendar.getInstance().get(Calendar.YEAR);
        yearAdapter = adapter(yearWheel, FIRST_YEAR, lastYear, DEFAULT_YEAR - FIRST_YEAR);
        monthAdapter = adapter(monthWheel, 1, 12, 0);
        dayAdapter = adapter(dayWheel, 1, 31, 0);
        // Listeners are added after the first setCurrentItem calls, so moving to the initial year
        // index 60 does not trigger onChanged.
        yearWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);
        dayWheel.addChangingListener(this);
        view.findViewById(R.id.btn_popup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes 60, 3 and 4 give "1990-04-05".
                listener.onBirthChanged(String.format(Locale.US, "%04d-%02d-%02d", FIRST_YEAR + yearWheel.getCurrentItem(),
                        monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1));
                dismiss();
            }
        });
        SetSkinPopupWindow.setSheet(this, view);
    }

    private CalendarTextAdapter adapter(WheelView wheel, int from, int to, int current) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        CalendarTextAdapter adapter = new CalendarTextAdapter(context, list, current, R.color.app_theme, R.color.light_grey);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(current);
        return adapter;
    }

    /** 年、月变化时日的个数跟着变 */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel != dayWheel) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based, matching the month index; day 1 keeps set from rolling
            // into the next month.
            calendar.set(FIRST_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
            int day = dayWheel.getCurrentItem();
            // Rebuilding resets the day to 0, then the saved index is restored and clamped by
            // setCurrentItem: day 31 (index 30) moved to February 1991 becomes index 27, the 28th.
            dayAdapter = adapter(dayWheel, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 0);
            dayWheel.setCurrentItem(day);
        }
        CalendarTextAdapter adapter = wheel == yearWheel ? yearAdapter : wheel == monthWheel ? monthAdapter : dayAdapter;
        adapter.setTextSize(adapter.getItemText(newValue).toString());
    }
}
