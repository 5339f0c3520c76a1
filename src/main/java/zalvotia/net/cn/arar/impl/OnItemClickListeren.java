/*
 * Callback contract passing a clicked item's rich-text string to its implementer.
 */
package zalvotia.net.cn.arar.impl;

public interface OnItemClickListeren {
    void onItemClick(String richText);
}
