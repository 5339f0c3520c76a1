package zalvotia.net.cn.arar.impl;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface ThirdLoginListener {
}
