/*
 * Callback contract delivering a boolean state together with a BindInfo object after a download.
 */
package zalvotia.net.cn.arar.impl;

import zalvotia.net.cn.arar.entity.BindInfo;

public interface OnDownloadBindLinstener {
   void downLoadBindInfoState(boolean state,BindInfo bindInfo);
}
