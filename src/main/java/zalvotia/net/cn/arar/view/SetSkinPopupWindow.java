/*
 * A one-wheel picker inflated from popup_sex. Moving the wheel passes the new item's text to the
 * adapter's setTextSize, and OK reports the wheel's index and dismisses. The static setSheet gives
 * this popup and SetBirthPopupWindow the same sheet setup.
 */
package zalvotia.net.cn.arar.view;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.adapter.SkinTextAdapter;
import zalvotia.net.cn.arar.wheel.OnWheelChangedListener;
import zalvotia.net.cn.arar.wheel.WheelView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 选择性别的滚轮弹窗，确定后回调所选下标(R.array.user_sex)
 */
public class SetSkinPopupWindow extends PopupWindow {

    public interface OnSkinChangedListener {
        void onSkinChanged(int skinIndex);
    }

    public SetSkinPopupWindow(Context context, AttributeSet attrs, final OnSkinChangedListener listener) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_sex, null);
        // final so the two anonymous listeners can read it.
        final WheelView wheel = (WheelView) view.findViewById(R.id.wv_sex);
        final SkinTextAdapter adapter = new SkinTextAdapter(context, 0, R.color.app_theme, R.color.light_grey);
        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                adapter.setTextSize(adapter.getItemText(newValue).toString());
            }
        });
        view.findViewById(R.id.btn_popup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index is passed on; mapping it to a value is left to the listener.
                listener.onSkinChanged(wheel.getCurrentItem());
                dismiss();
            }
        });
        setSheet(this, view);
    }

    /** 从底部弹出的白色面板：全宽、按内容高度、可获取焦点 */
    static void setSheet(PopupWindow popup, View view) {
        // Sets the content and size but does not show the window, so callers still call a show
        // method; being focusable lets the popup take key input such as back.
        popup.setContentView(view);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }
}
