/*
 * Callback contract for starting and stopping tests by MAC address, opening history views with
 * their parameters, and page changes.
 */
package zalvotia.net.cn.arar.impl;

public interface OnDataChangedListener {
    void startTest(String mac);
    void stopTest(String mac);
    void toHistoryFrag(int dateType, int position, int skinCondition, int multi);
    void pageChanged(boolean isSkinTag,int pageIndex);



}
