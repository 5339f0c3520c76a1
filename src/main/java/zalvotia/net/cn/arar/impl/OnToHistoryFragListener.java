/*
 * Callback contract passing date type, position, skin condition and multi values to open a history
 * view.
 */
package zalvotia.net.cn.arar.impl;

public interface OnToHistoryFragListener {
    void onToHistoryFrag(int dateType, int position, int skinCondition, int multi);
}
