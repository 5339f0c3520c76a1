package zalvotia.net.cn.arar.impl;

public interface OnDeleteDeviceListener {
    /**
     * Only a success flag is passed, and no failure reason reaches implementers.
     */
    void delete(boolean success);
}
