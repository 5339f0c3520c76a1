/*
 * Callback contract for FAQ data: two success callbacks carry FAQNetData.Data lists for list and
 * detail results, and one signals failure.
 */
package zalvotia.net.cn.arar.impl;

import zalvotia.net.cn.arar.NetData.FAQNetData;

import java.util.List;

public interface FAQlistener {
         void onSuccess(List<FAQNetData.Data> faqNetDataList);
         void onSuccessDeatil(List<FAQNetData.Data> faqNetDataList);
	    void onfail();
	
         }
