/*
 * Sends account requests to a UserModelImpl, passing whichever view the presenter was built with.
 * Each constructor sets only one of the two view fields and leaves the other null. register, login
 * and sendCode pass loginView, while signIn and getAddressList pass homeView. Build it with a
 * LoginView for the login-side calls and with a HomeView for the home-side calls, or the model
 * receives a null view.
 */
package com.community.cpstream.community.mvp.presenter;

import com.community.cpstream.community.mvp.model.UserModel;
import com.community.cpstream.community.mvp.model.UserModelImpl;
import com.community.cpstream.community.mvp.view.HomeView;
import com.community.cpstream.community.mvp.view.LoginView;
import com.community.cpstream.community.util.CountDownUtil;

public class UserPresenterImpl implements UserPresenter {

    private UserModel userModel ;

    private LoginView loginView ;

    private HomeView  homeView ;

    /**
     * Leaves homeView null, so signIn and getAddressList would hand the model a null view.
     */
    public  UserPresenterImpl(LoginView loginView){
        this.loginView = loginView ;
        userModel=new UserModelImpl() ;
    }

    /**
     * Leaves loginView null, so register, login and sendCode would hand the model a null view.
     */
    public UserPresenterImpl(HomeView  homeView){
        this.homeView=homeView ;
        userModel=new UserModelImpl() ;
    }

    @Override
    public void register(String phone, String pwd, String code) {
        userModel.register(phone,pwd,code,loginView );
    }

    @Override
    public void login(String account, String pwd,String token) {
        userModel.login(account,pwd,token,loginView );
    }

    @Override
    public void sendCode(String  phone, CountDownUtil time) {
        // The countdown helper goes to the model unchanged; this presenter never starts or stops
        // it.
        userModel.getSerCode(phone,time,loginView );
    }

    @Override
    public void signIn(String userId) {
        userModel.signIn(userId,homeView );
    }

    @Override
    public void getAddressList(String userId) {
          userModel.getAddressList(userId,homeView );
    }

}
