/*
 * Callbacks reporting a wxpay result as success, error or cancel.
 */
package com.community.cpstream.community.listener;

public interface WxPayListener {
    void wxpaySuccess();
    void wxpayError();
    void wxpayCancle();
}
