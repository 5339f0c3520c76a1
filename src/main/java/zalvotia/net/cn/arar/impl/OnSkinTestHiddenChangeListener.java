package zalvotia.net.cn.arar.impl;

public interface OnSkinTestHiddenChangeListener {
    /**
     * Receives the new hidden flag as a single boolean.
     */
    void onHiddenChange(boolean hidden);
}
