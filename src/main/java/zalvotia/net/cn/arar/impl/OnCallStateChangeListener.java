/*
 * Callback contract passing a single integer state through its only method.
 */
package zalvotia.net.cn.arar.impl;

public interface OnCallStateChangeListener {
    void stopCallDevice(int state);
}
