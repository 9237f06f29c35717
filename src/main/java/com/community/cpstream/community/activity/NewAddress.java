/*
 * Form screen for adding or editing a delivery address; the int "flag" extra picks the mode, and
 * Config.ADDR_EDIT_FLAG means edit. The area is picked on AreaActivity, which is started for a
 * result. Its reply supplies both the display text and the area id kept in CHOICED_AREA_ID. post
 * checks the fields in order, then calls newAddr or editAddr, which send the form to the server
 * and close the screen when the response reports success.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AddressInfo;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.personal.AreaActivity;
import com.community.cpstream.community.util.CommonUtil;
import com.community.cpstream.community.view.DrawerDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 添加收货地址页面
 */
public class NewAddress extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.newAddName)
    private EditText newAddName;
    @ViewInject(R.id.newAddPhone)
    private EditText newAddPhone;
    @ViewInject(R.id.newAddArea)
    private TextView newAddArea;
    @ViewInject(R.id.newAddDetails)
    private EditText newAddDetails;
    @ViewInject(R.id.newAddBtn)
    private Button newAddBtn;

    @ViewInject(R.id.newAddFrame)
    private FrameLayout newAddFrame;
    @ViewInject(R.id.choiceAddrArea)
    private RadioGroup area;

    private FragmentManager fm;
    private Dialog addrDialog = null;

    private AddressInfo addressInfo = null;

    private int flag = Config.ADDR_NEW_FLAG;//1添加收货地址，2编辑收货地址
    private int ADDR_REQUEST_CODE = 70;

    /**
     * Starts empty. post rejects the form until this is set, either by the edit-mode prefill or by
     * an AreaActivity result.
     */
    private String CHOICED_AREA_ID = "";//区、县的ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        initData();
        initAddrDialog();
    }

    @Override
    public void initData() {
        fm = getSupportFragmentManager();
        // The extras bundle is required here and overwrites the field's initial value. Any value
        // other than the edit flag is treated as a new address.
        flag = getIntent().getExtras().getInt("flag");
        if(flag==Config.ADDR_EDIT_FLAG){
            addressInfo = (AddressInfo) getIntent().getSerializableExtra("addressInfo");
            newAddName.setText(addressInfo.getConsignee());
            newAddPhone.setText(addressInfo.getPhone());
            newAddArea.setText(addressInfo.getArea());
            newAddDetails.setText(addressInfo.getAddress());
            // Keeping the stored area id lets an edit be submitted without picking the area again.
            CHOICED_AREA_ID = addressInfo.getAreaId();
            setTitleText("修改地址");
        }else{
            setTitleText("添加地址");
        }

    }

    @OnClick({R.id.newAddBtn,R.id.newAddArea})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.newAddArea:
                Intent intent = new Intent(this,AreaActivity.class);
                // Passes null options. The reply is handled in onActivityResult under
                // ADDR_REQUEST_CODE.
                startActivityForResult(intent,ADDR_REQUEST_CODE,null);
                break;
            case R.id.newAddBtn:
                post();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    private void initAddrDialog(){
        // 初始化Dialog
        View contentView = getLayoutInflater().inflate(R.layout.dialog_choice_address, null);
        // The inflated view has no parent, and DrawerDialog.getDialog receives the current
        // addrDialog, which is still null at this point.
        addrDialog = DrawerDialog.getDialog(this, contentView, addrDialog);
    }

    // 提交
    private void post(){
        String name = newAddName.getText().toString();
        String phone = newAddPhone.getText().toString();
        String area = newAddArea.getText().toString();
        String details = newAddDetails.getText().toString();
        // Checks run in this order and only the first one that fails is reported; for example, an
        // empty name hides a bad phone number. The area check tests the id, not the text shown.
        if (TextUtils.isEmpty(name)){
            toastMsg("收货人姓名不能为空");
        }else if(TextUtils.isEmpty(phone)){
            toastMsg("手机号不能为空");
        }else if(!CommonUtil.isMobileNumber(phone)){
            toastMsg("请输入正确的电话号码");
        }else if(TextUtils.isEmpty(CHOICED_AREA_ID)){
            toastMsg("请选择收货地区");
        }else if(TextUtils.isEmpty(details)){
            toastMsg("详细地址不能为空");
        }else{
            if(flag==Config.ADDR_EDIT_FLAG)
                editAddr(name, phone, area, details);
            else
                newAddr(name, phone, area, details);
        }
    }

    // 新增收货地址
    private void newAddr(String name,String phone,String area,String details){
        RequestParams params = new RequestParams();
        // A new address is tied to the current user id, whereas editAddr names the record by
        // addressId instead.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("consignee",name);
        params.addQueryStringParameter("phone",phone);
        params.addQueryStringParameter("areaId",CHOICED_AREA_ID);
        params.addQueryStringParameter("address", details);
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/AddedAddress", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("新增收货地址",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    // Success closes the form. The server message is shown as a toast in either
                    // case, and then the progress dialog is dismissed.
                    finish();
                }
                httpToast(responseInfo.result);
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure only hides the progress dialog, leaving the form open with
                // no message.
                dismissTheProgress();
            }
        });
    }

    // 编辑地址
    private void editAddr(String name,String phone,String area,String details){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("addressId", addressInfo.getAddressId());
        params.addQueryStringParameter("consignee",name);
        params.addQueryStringParameter("phone",phone);
        params.addQueryStringParameter("areaId",CHOICED_AREA_ID);
        params.addQueryStringParameter("address", details);
        showDefaulProgress(this);
        // Same flow as newAddr, but posts to the edit endpoint.
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/EditAddress", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("编辑收货地址",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    finish();
                }
                httpToast(responseInfo.result);
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
            }
        });
    }

    // 显示Fragment
    public void turnToNextFragment(Fragment fragment, FrameLayout frameLayout){
        // A fragment that is already added is simply shown again. Otherwise it replaces the
        // contents of newAddFrame and goes on the back stack, so Back undoes it.
        if (fragment.isAdded()){
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
        }else{
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.newAddFrame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result Intent must carry "addr" and "aid". The regex \\s* strips all whitespace,
        // then every "请选择" placeholder is removed; for example, "A省 B市 请选择" becomes "A省B市".
        if(resultCode==RESULT_OK && requestCode==ADDR_REQUEST_CODE){
            Bundle bundle = data.getExtras();
            String addr = bundle.getString("addr").replaceAll("\\s*","");
            CHOICED_AREA_ID = bundle.getString("aid");
            newAddArea.setText(addr.replace("请选择",""));
        }
    }
}
