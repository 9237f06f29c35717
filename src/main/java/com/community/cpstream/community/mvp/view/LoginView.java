/*
 * Minimal screen contract: open another activity, show or hide progress, and display a message.
 */
package com.community.cpstream.community.mvp.view;

public interface LoginView {
    public  void startActivity(Class activity);
    public void showProgress();
    public void dismissProgress();
    public  void  showMsg(String msg);
}
