package zalvotia.net.cn.arar.impl;

public interface OnCallStateChangeListener {
    /**
     * Takes an int state, unlike OnFragListener.stopCallDevice, which takes a MAC string.
     */
    void stopCallDevice(int state);
}
