package zalvotia.net.cn.arar.impl;

import java.util.List;

public interface OnSkinTestListener {
    void onDataChanged(int year, int month, List<Integer> data, String macName);
    void onResultChanged(String result, String macAddress);
    /**
     * Same signature as OnAntilostListener.onConnectStateChanged, so one object can implement
     * both.
     */
    void onConnectStateChanged(int state);

}
