/*
 * Callback contract reporting whether a delete succeeded, as a single boolean.
 */
package zalvotia.net.cn.arar.impl;

public interface OnDeleteDeviceListener {
    void delete(boolean success);
}
