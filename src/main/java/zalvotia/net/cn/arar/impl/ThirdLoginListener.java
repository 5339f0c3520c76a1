/*
 * Marker interface that declares no methods, so implementing it requires no code.
 */
package zalvotia.net.cn.arar.impl;

public interface ThirdLoginListener {
}
