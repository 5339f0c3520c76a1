package zalvotia.net.cn.arar.impl;

public interface OnToHistoryFragListener {
    /**
     * Parameters match OnDataChangedListener.toHistoryFrag, which allows forwarding between the
     * two.
     */
    void onToHistoryFrag(int dateType, int position, int skinCondition, int multi);
}
