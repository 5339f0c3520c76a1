/*
 * Parsed form of the FAQ list and detail replies; ConnectServer.getFAQ builds it from the whole
 * JSON body and hands getData() to the FAQ listener for both calls.
 */
package zalvotia.net.cn.arar.NetData;

import java.util.List;

/**
 * FAQ 列表、FAQ 详情的返回数据
 */
public class FAQNetData {
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data {
        private int id;
        private String faqTitle;
        private String faqContent;

        public int getId() { return id; }
        public String getFaqTitle() { return faqTitle; }
        public String getFaqContent() { return faqContent; }
    }
}
