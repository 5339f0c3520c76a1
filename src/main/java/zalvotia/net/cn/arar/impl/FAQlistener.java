package zalvotia.net.cn.arar.impl;

import zalvotia.net.cn.arar.NetData.FAQNetData;

import java.util.List;

public interface FAQlistener {
         void onSuccess(List<FAQNetData.Data> faqNetDataList);
         /**
          * Same list type as onSuccess, so which callback fires is the only distinction.
          */
         void onSuccessDeatil(List<FAQNetData.Data> faqNetDataList);
	    void onfail();
	
         }
