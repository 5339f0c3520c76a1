/*
 * Callback contract delivering readings (type, ADC value, voltage list), results and RSSI keyed by
 * MAC address, plus a version string.
 */
package zalvotia.net.cn.arar.impl;

import java.util.List;

public interface OnIpreDataListener {
    void getIprettyData(int dataType, int adc, List<Integer> voltages, String macAddress);
    void getResult(String result, String macAddress);
    void getRssi(int rssi, String macAddress);
    void getVersion(String version);

}
