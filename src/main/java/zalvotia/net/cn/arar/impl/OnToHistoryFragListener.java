package zalvotia.net.cn.arar.impl;

public interface OnToHistoryFragListener {
    /**
     * Parameters match OnDataChangedListener.toHistoryFrag, which allows forwarding between the
     * two.
     */
    void onToHistoryFrag(int year, int month, int day, int index);
}
