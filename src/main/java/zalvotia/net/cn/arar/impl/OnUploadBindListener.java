/*
 * Callback contract reporting whether a bind-info upload succeeded, as one boolean.
 */
package zalvotia.net.cn.arar.impl;

public interface OnUploadBindListener {
    void uploadBindInfo(boolean success);
}
