/*
 * Base for the list adapters: it holds the Activity, the backing list and a LayoutInflater. It
 * answers count, item and id from that list, so subclasses write only getView. It also offers a
 * progress dialog for network calls and helpers that read the status and msg fields of a JSON
 * reply with fastjson.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.config.Config;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    Activity context;
    List<T> mList;
    LayoutInflater inflater;
    public ProgressDialog progressDialog;

    public MyBaseAdapter(Activity context, List<T> mList) {
        this.context = context;
        this.mList = mList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current list but still refreshes; a non-null list is adopted by
     * reference.
     */
    public void updateData(List<T> list) {
        if (list != null) {
            this.mList = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list in place, so that list must be modifiable; for example, 10 items
     * plus 5 gives a count of 15.
     */
    public void addData(List<T> list) {
        if (list != null) {
            this.mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the view shows no rows instead of failing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int id) {
        // The id is simply the position passed in.
        return id;
    }

    public void showProgress(Context context) {
        // At most one dialog is shown at a time: a new one is made only when none exists or the
        // last one is no longer showing. Any exception from showing it is swallowed.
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

    /**
     * Compares the integer status of the reply with Config.HTTP_REQUEST_STATUS; str must parse as
     * a JSON object.
     */
    public boolean isSuccess(String str) {
        return Config.HTTP_REQUEST_STATUS == JSON.parseObject(str).getInteger("status");
    }

    /**
     * Toasts the reply's msg field in the adapter's Activity.
     */
    public void httpToast(String str) {
        Toast.makeText(context, JSON.parseObject(str).getString("msg"), Toast.LENGTH_SHORT).show();
    }
}
