/*
 * Callback contract forwarding a single boolean hidden flag to its implementer.
 */
package zalvotia.net.cn.arar.impl;

public interface OnSkinTestHiddenChangeListener {
    void onHiddenChange(boolean hidden);
}
