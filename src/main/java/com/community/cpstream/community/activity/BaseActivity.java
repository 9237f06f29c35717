/*
 * Base screen for the app's activities. It removes the window title, locks portrait orientation,
 * records display metrics and wraps each content layout beneath a shared title bar.
 * setContentView(int) inflates the title bar, appends the screen's layout, injects annotated
 * views, registers the activity with the application, creates the handler and calls addListener.
 * Subclasses must call it before using titleBarView, mHandler or injected views. Helpers check
 * server JSON replies by their status and msg fields, post toasts through the handler and manage
 * one reusable progress dialog. onDestroy dismisses that dialog before unregistering the activity.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.util.UpdateChecker;
import com.community.cpstream.community.view.TitleBarView;
import com.lidroid.xutils.ViewUtils;

public class BaseActivity extends FragmentActivity {
    public TitleBarView titleBarView ;

    protected int mWidth ;//宽
    protected int mHeight ;//长

    protected int mDensityDpi ;
    protected float mDensity ;

    public  Dialog progressDialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and before any layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        mDensityDpi = dm.densityDpi;

        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;//长
    }

    @Override
    public void setContentView(int id){
         LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout)layoutInflater.inflate(R.layout.title_bar_layout,null,true);
        titleBarView = (TitleBarView)linearLayout.findViewById(R.id.titleBar);
        setBackClick();
        // The screen layout is inflated without a parent, so addView gives it MATCH_PARENT in both
        // directions below the title bar.
        View view = layoutInflater.inflate(id,null);
        linearLayout.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(linearLayout);
        // Annotated fields are resolved inside the screen's own layout only, which is why the
        // title bar is looked up by id above.
        ViewUtils.inject(this,view);
        CommunityApplication.getInstance().addActivity(this);
        // toastMsg posts through mHandler, so the network check that may toast has to come after
        // the handler exists.
        mHandler = new BaseHandler();
        addListener();
        if (!UpdateChecker.isNetworkAvailable(this))toastMsg("请检查网络连接") ;
    }

    public  void addListener(){
    }

    public void setBackClick(){
        titleBarView.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    public void setRightClick(View.OnClickListener onClickListener){
        titleBarView.setRightOnClickListener(onClickListener);
    }

    public void setRightText(CharSequence charSequence){
        titleBarView.setRightText(charSequence);
    }

    public void setTitleText(CharSequence charSequence){
        titleBarView.setTitle(charSequence);
    }

    public void setRightImg(int resId){
        titleBarView.setRightImg(resId);
    }

    public void hideTitleBar(){
        titleBarView.setTitleHide();
    }

    public void hideRight(){
        titleBarView.setRightHide();
    }

    public void hideBack(){
        titleBarView.hideBack();
    }

    /**
     * Stays null until setContentView(int) runs. It is created there on the calling thread, and
     * posted work runs on that thread.
     */
    public Handler mHandler= null ;

    private class BaseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is forwarded to handMessage, which subclasses override to react.
            handMessage(msg);
        }
    }

    public void initData(){

    }

    public void handMessage(Message msg){

    }

    public void toastMsg(final String msg){
        // Posting lets callers on any thread, such as HTTP callbacks, show the toast on the
        // handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void logMsg(String tag,Object object){
        Log.i("log",tag+" = "+object);
    }

    public void startActivity(Context context, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The activity starts only if some activity resolves the intent. Otherwise the call does
        // nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public  void showDefaulProgress(Context context) {
        try {
            // The first call builds the dialog with the given context. Later calls reuse that same
            // dialog and ignore the context argument.
            if (this.progressDialog == null) {
                this.progressDialog = new Dialog(context, R.style.Transparent);
                View v = getLayoutInflater().inflate(R.layout.load_progress, null);
                this.progressDialog.addContentView(v, new RelativeLayout.LayoutParams(-1, -1));
                this.progressDialog.show();
                this.progressDialog.setCancelable(true);
                return;
            }
            this.progressDialog.show();
        } catch (Exception localException) {
        }

    }

    public  void dismissTheProgress() {
        try {
            if ((this.progressDialog != null)) {
                this.progressDialog.dismiss();
            }

        } catch (Exception localException) {

        }
    }

    public boolean isSuccess(String result){
        // Parses the whole reply and compares its status field with Config.HTTP_REQUEST_STATUS.
        return Config.HTTP_REQUEST_STATUS == JSON.parseObject(result).getInteger("status");
    }

    public void httpToast(String result){
        // Shows the server's msg field from the reply as a toast.
        toastMsg(JSON.parseObject(result).getString("msg"));
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity is torn down, so no dialog outlives
        // its window.
        dismissTheProgress();
        CommunityApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
