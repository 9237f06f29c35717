/*
 * Base class for the list fragments here. It records display density on creation and offers
 * helpers for toasts, info logging, a reusable progress dialog, guarded activity starts and
 * reading the server's JSON reply. isSuccess and httpToast each parse the raw response body and
 * read its "status" or "msg" field, so callers pass the body text unchanged. The dialog is built
 * once by showDefaulProgress and reused until the fragment is discarded.
 */
package com.community.cpstream.community.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.config.Config;

public class BaseFragment extends Fragment
{

    protected int mWidth;
    /**
     * Display density factor, e.g. 3.0 on a 480 dpi screen, where mDensityDpi would hold 480.
     */
    protected float mDensity;
    protected int mDensityDpi;
    /**
     * Built lazily by the first showDefaulProgress call; dismissTheProgress only hides it, so
     * later calls show the same dialog again.
     */
    public Dialog progressDialog;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 获取屏幕密度
        DisplayMetrics dm = new DisplayMetrics();
        // getActivity() can be used here because the fragment is already attached to its activity
        // when onCreate runs.
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        mDensity = dm.density;
        mDensityDpi = dm.densityDpi;
    }

    public void toastMsg(Context context, String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    
    public void logMsg(String key, Object value)
    {
        // Every message goes out at info level under the tag "result", formatted as "key = value".
        Log.i("result", key + " = " + value);
    }

    /**
     * 加载动画
     * 
     * @param act
     */
    public void showDefaulProgress(Context act)
    {

        try
        {
            // The context is used only when building the dialog; later calls reuse the first
            // dialog whatever context they pass.
            if (progressDialog == null)
            {
                progressDialog = new Dialog(act, R.style.Transparent);
                LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.load_progress, null);
                // The progress layout is added filling the whole dialog, which uses the
                // Transparent style.
                progressDialog.addContentView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                progressDialog.show();
                // Cancelable, so the back key can close the dialog without dismissTheProgress.
                progressDialog.setCancelable(true);
            }
            else
            {
                progressDialog.show();
            }

        }
        catch (Exception e)
        {

        }
    }
    
    public void dismissTheProgress()
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            
        }
    }

    /**
     * 启动activity
     * 
     * @param context
     * @param clazz
     * @param bundle
     */
    public void startActivity(Context context, Class<?> clazz, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }
        // resolveActivity checks that some activity handles the intent; when none does, the method
        // returns without starting anything rather than throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(intent);
        }
    }

    /**
     * 请求返回数据是否成功
     * 
     * @param data
     * @return
     */
    public boolean isSuccess(String data)
    {
        // Parses the full body and compares its integer "status" field with the configured success
        // code.
        return Config.HTTP_REQUEST_STATUS == JSON.parseObject(data)
                .getInteger("status");
    }
    
    public void httpToast(Context context, String result){
    	// Shows the server's "msg" field from the reply body as a short toast.
    	toastMsg(context, JSON.parseObject(result).getString("msg"));
    }

}
