/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager.
 */
package zalvotia.net.cn.arar.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入法工具类
 */
public class KeyBoardUtils {
    /**
     * 打开输入法键盘
     * @param mEditText
     * @param context
     */
    public static void openKeybord(EditText mEditText, Context context) {

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the keyboard for this EditText, then calls toggleSoftInput with show flag
        // SHOW_FORCED and hide flag HIDE_IMPLICIT_ONLY.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 关闭键盘
     * @param mEditText
     * @param context
     */
    public static void closeKeybord(EditText mEditText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard attached to the EditText's window token; flags 0 set no extra hide
        // conditions.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
