package com.oplus.onet.external;

/**
 * 连接请求的回调
 */
public interface RequestCallback {
}
