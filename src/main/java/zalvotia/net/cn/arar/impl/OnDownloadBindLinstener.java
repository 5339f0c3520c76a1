package zalvotia.net.cn.arar.impl;

import zalvotia.net.cn.arar.entity.BindInfo;

public interface OnDownloadBindLinstener {
   /**
    * Delivers the download state flag together with the bind info in one call.
    */
   void downLoadBindInfoState(boolean state,BindInfo bindInfo);
}
