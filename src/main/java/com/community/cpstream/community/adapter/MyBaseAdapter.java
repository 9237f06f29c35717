/*
 * Base for the list adapters: holds the activity, the data list and an inflater, answers count and
 * item lookups from that list, and offers replace, append and clear operations that each ask the
 * list view to redraw. It also carries a progress dialog and helpers that parse a JSON response
 * string to test its status field or to toast its msg field.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.config.Config;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    Activity context;
    /**
     * Stored by reference, so addData and clearData change the caller's list.
     */
    List<T> mList;
    LayoutInflater inflater;
    public ProgressDialog progressDialog;

    public MyBaseAdapter(Activity context, List<T> mList) {
        this.context = context;
        this.mList = mList;
        inflater = LayoutInflater.from(context);
    }

    public void updateData(List<T> mList) {
        // A null argument keeps the current list but still triggers a redraw.
        if(mList!= null)
            this.mList = mList;
        notifyDataSetChanged();
    }

    public void addData(List<T> mList){
        if(mList!= null)
            this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    public void clearData(){
        if(mList != null){
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void showProgress(Context context) {
        // A dialog is created only when none is showing, so repeated calls do not stack dialogs;
        // exceptions while showing are swallowed.
        if (progressDialog == null || !progressDialog.isShowing()) {
            try {
                progressDialog = ProgressDialog.show(context, null, "加载中，请稍候...");
                progressDialog.setCancelable(true);
            } catch (Exception e) {
            }
        }
    }

    public void dismissTheProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public boolean isSuccess(String result){
        boolean isSuccess = false;
        JSONObject object = JSON.parseObject(result);
        // Returns true only when the response's status equals Config.HTTP_REQUEST_STATUS.
        if(Config.HTTP_REQUEST_STATUS == object.getInteger("status"))
            isSuccess = true;
        return isSuccess;
    }

    public void httpToast(String result){
        JSONObject object = JSON.parseObject(result);
        Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
    }
}
