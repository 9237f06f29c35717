/*
 * List adapter for delivery addresses with per-row actions: mark as default, edit, and delete
 * after a confirmation dialog. Default and delete post the user id and address id to the server;
 * on an accepted response the server's data array replaces mList and the list is redrawn, so what
 * is shown, including the default flags, follows the server. Editing opens NewAddress with the
 * edit flag and the row's AddressInfo. Both requests show a progress indicator and close it on
 * success or failure.
 */
package com.community.cpstream.community.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.NewAddress;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AddressInfo;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/**
 * 收货地址适配器
 */
public class AddressAdapter extends MyBaseAdapter<AddressInfo> {
    /**
     * Holds the latest confirmation dialog so a successful delete can close it; each delete tap
     * overwrites it.
     */
    private Dialog deleDialog = null;

    public AddressAdapter(Activity context, List<AddressInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Info info = null;
        if(null == convertView){
            convertView = inflater.inflate(R.layout.item_address, null);
            info = new Info();
            info.name = (TextView) convertView.findViewById(R.id.addrName);
            info.phone = (TextView) convertView.findViewById(R.id.addrPhone);
            info.address = (TextView) convertView.findViewById(R.id.address);
            info.defaul = (Button) convertView.findViewById(R.id.addrDefault);
            info.edit = (ImageButton) convertView.findViewById(R.id.addrEdit);
            info.dele = (ImageButton) convertView.findViewById(R.id.addrDele);

            convertView.setTag(info);
        }

        info = (Info) convertView.getTag();
        AddressInfo addressInfo = mList.get(position);
        info.name.setText(addressInfo.getConsignee());
        info.phone.setText(addressInfo.getPhone());
        info.address.setText(addressInfo.getArea() + addressInfo.getAddress());
        // A default of 1 shows the red dot, any other value the white dot.
        if(addressInfo.getDefaul() == 1){
            Drawable drawable= context.getResources().getDrawable(R.mipmap.dot_red);
            // setCompoundDrawables does not size the drawable itself, so bounds are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            info.defaul.setCompoundDrawables(drawable, null, null, null);
        }else{
            Drawable drawable= context.getResources().getDrawable(R.mipmap.dot_white);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            info.defaul.setCompoundDrawables(drawable, null, null, null);
        }

        // Listeners are set again on every bind so a recycled row acts on its current position;
        // they read mList at click time, so after a list replacement they use the new list's entry
        // at that position.
        info.defaul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultAddr(mList.get(position).getAddressId());
            }
        });

        info.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewAddress.class);
                Bundle bundle = new Bundle();
                // The edit flag tells NewAddress to edit rather than create; the whole AddressInfo
                // goes along as a serializable extra.
                bundle.putInt("flag", Config.ADDR_EDIT_FLAG);       //2为修改地址信息
                bundle.putSerializable("addressInfo", mList.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        info.dele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is sent only from the dialog's confirm listener, not from the
                // row button itself.
                deleDialog = RemindDialog.showRemindDialog(context, "确定要删除该条地址?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleAddr(mList.get(position).getAddressId());
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * 设置默认地址
     */
    private void setDefaultAddr(String addressId){
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userId",
                CommunityApplication.getInstance().getUserInfo().getUserId());
        requestParams.addQueryStringParameter("addressId", addressId);
        showProgress(context);
        HttpUtil.getInstance(context).post("http://server.example:8080/community/app/DefaulAddress",
                requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("设置默认收货地址", responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);

                    // The whole list is replaced by the server's array rather than patched
                    // locally.
                    mList = JSON.parseArray(jsonObject.getJSONArray("data").toString(), AddressInfo.class);
                    notifyDataSetChanged();
                }
                // The server's message is toasted whether or not the response was accepted.
                httpToast(responseInfo.result);
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                // On a network failure the list is left unchanged.
                Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 删除地址
     */
    private void deleAddr(String addressId){
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userId",
                CommunityApplication.getInstance().getUserInfo().getUserId());
        requestParams.addQueryStringParameter("addressId", addressId);
        showProgress(context);
        HttpUtil.getInstance(context).post("http://server.example:8080/community/app/DeleAddress",
                requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("删除收货地址", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    // As with the default action, the server's returned array becomes the new
                    // list.
                    mList = JSON.parseArray(jsonObject.getJSONArray("data").toString(),
                            AddressInfo.class);
                    // The confirmation dialog is closed only here, after an accepted delete; on a
                    // rejected response or a network failure it stays open.
                    if(deleDialog != null){
                        deleDialog.dismiss();
                    }
                    notifyDataSetChanged();
                }
                httpToast(responseInfo.result);
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    class Info{
        TextView name;
        TextView phone;
        TextView address;
        Button defaul;
        ImageButton edit;
        ImageButton dele;
    }
}
