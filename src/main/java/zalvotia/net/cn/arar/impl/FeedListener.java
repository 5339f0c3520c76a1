package zalvotia.net.cn.arar.impl;

/**
 * No data is passed; implementers learn only success or failure.
 */
public interface FeedListener {
	   void success();
	   void fail();
        }
