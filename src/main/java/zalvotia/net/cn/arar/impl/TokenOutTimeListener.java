/*
 * Callback contract with one method, taking no arguments, that every implementer must provide.
 */
package zalvotia.net.cn.arar.impl;

/**
 * Description:携带token的请求已经失效
 */
public interface TokenOutTimeListener {
    void tokenOut();
}
