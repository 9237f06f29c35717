/*
 * Forwards home-screen requests to a HomeModelImpl that the constructor creates, passing the
 * HomeView along so the model can report results to the screen itself. The presenter keeps only
 * these two references and adds no logic of its own.
 */
package com.community.cpstream.community.mvp.presenter;

import com.community.cpstream.community.mvp.model.BaseModel;
import com.community.cpstream.community.mvp.model.HomeModel;
import com.community.cpstream.community.mvp.model.HomeModelImpl;
import com.community.cpstream.community.mvp.view.HomeView;

public class HomePresenterImpl extends BaseModel implements HomePresenter {
     HomeView   homeView;
     HomeModel  homeModel;

    /**
     * The view is stored first and the model is built right after, so both fields are set before
     * any request method can run.
     */
    public HomePresenterImpl(HomeView  homeView){
        this.homeView = homeView ;
        homeModel=new HomeModelImpl() ;
    }
    @Override
    public void getHomeInfo(String userId) {
        // The user id and view go to the model untouched; nothing is returned here.
        homeModel.getHomeInfo(userId,homeView);
    }

    @Override
    public void getSystemMsg() {

    }

    @Override
    public void getSystemMsgList(String msgId) {

    }



}
