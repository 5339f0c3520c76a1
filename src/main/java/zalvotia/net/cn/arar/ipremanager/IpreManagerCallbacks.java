/*
 * Callbacks that receive parsed device results, ADC readings with buffered voltages, RSSI values
 * and the version string, which is empty on timeout.
 */
package zalvotia.net.cn.arar.ipremanager;

import zalvotia.net.cn.arar.bleprofile.BleManagerCallbacks;

import java.util.List;

public interface IpreManagerCallbacks extends BleManagerCallbacks {
    void setResult(String result,String macAddr);
    void setDatas(int dataType, int adc, List<Integer> voltages,String macAddr);
    void setRssi(int Rssi,String macAddr);
    void getVersion(String version);
}
