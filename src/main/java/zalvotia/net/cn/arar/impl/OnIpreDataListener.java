package zalvotia.net.cn.arar.impl;

import java.util.List;

public interface OnIpreDataListener {
    void getIprettyData(int hour, int minute, List<Integer> wetSocre, String socurePhoto);
    void getResult(String macAddress, String result);
    /**
     * Argument order is rssi then address, the reverse of getResult's address-first order.
     */
    void getRssi(int rssi, String macAddress);
    void getVersion(String version);

}
