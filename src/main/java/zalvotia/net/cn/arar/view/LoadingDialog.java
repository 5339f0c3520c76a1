/*
 * Builds a non-cancelable dialog in code: a spinner next to a white text line on a dark
 * translucent panel.
 */
package zalvotia.net.cn.arar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和一行提示
 */
public class LoadingDialog extends Dialog {
    private final TextView textView;

    /**
     * textRes is a string resource id; the padding values are raw pixels.
     */
    public LoadingDialog(Context context, int theme, int textRes) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setPadding(24, 0, 0, 0);
        textView.setText(textRes);
        layout.addView(textView);
        setContentView(layout);
        // A back press does not close it, so the caller must call dismiss.
        setCancelable(false);
    }

    public void setText(int textRes) {
        textView.setText(textRes);
    }
}
