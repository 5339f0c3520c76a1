/*
 * Callback contract to start or stop tests and device calls by MAC address, switch anti-lost on or
 * off, and update a title icon.
 */
package zalvotia.net.cn.arar.impl;

public interface OnFragListener {
    void startTest(String mac);
    void stopTest(String mac);
    void startCallDevice(String mac);
    void stopCallDevice(String mac);
    void antiLostSwitch(boolean isChecked, String mac);
    void changTitleRightIcon(boolean isHistory, int position);

}
