/*
 * Callback pair reporting whether an Alipay payment succeeded or failed.
 */
package com.community.cpstream.community.listener;

public interface AlipayListener {
    void alipaySuccess();
    void alipayError();
}
