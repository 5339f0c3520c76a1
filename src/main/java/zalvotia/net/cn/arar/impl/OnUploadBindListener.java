package zalvotia.net.cn.arar.impl;

public interface OnUploadBindListener {
    /**
     * Only a boolean result is passed, with no error detail for the implementer.
     */
    void uploadBindInfo(boolean success);
}
