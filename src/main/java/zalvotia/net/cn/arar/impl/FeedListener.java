/*
 * Callback contract with a success signal and a failure signal, neither taking arguments.
 */
package zalvotia.net.cn.arar.impl;

public interface FeedListener {
	   void success();
	   void fail();
        }
