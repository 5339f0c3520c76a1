package zalvotia.net.cn.arar.impl;

public interface OnAntilostListener {
    void onConnectStateChanged(int state);
    /**
     * Receives the new signal strength reading as a bare int.
     */
    void onRssiChange(int i);
}
