/*
 * Callback contract delivering skin-test readings and results keyed by MAC address, plus
 * connection-state integers.
 */
package zalvotia.net.cn.arar.impl;

import java.util.List;

public interface OnSkinTestListener {
    void onDataChanged(int dataType, int adc, List<Integer> voltages, String macAddress);
    void onResultChanged(String result, String macAddress);
    void onConnectStateChanged(int state);

}
