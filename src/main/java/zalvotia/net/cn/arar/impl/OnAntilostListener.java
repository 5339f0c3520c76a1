/*
 * Callback contract reporting connection-state integers and RSSI integers through separate
 * methods.
 */
package zalvotia.net.cn.arar.impl;

public interface OnAntilostListener {
    void onConnectStateChanged(int state);
    void onRssiChange(int rssi);
}
