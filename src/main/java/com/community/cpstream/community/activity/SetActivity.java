/*
 * Settings screen offering password change, a manual update check, cache clearing, an about page
 * and logout. onCreate shows the current cache size. The clear-cache action measures and shows it
 * again after a confirmed clear. Logout empties the stored credentials, opens the login screen,
 * signs out of the JMessage client and then calls the application's exit2.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.util.DataCleanManager;
import com.community.cpstream.community.util.SharepreferenceUtil;
import com.community.cpstream.community.util.UpdateChecker;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** 
 * @ClassName: SetActivity 
 * @Description: 设置
 */
public class SetActivity extends BaseActivity {
	/**
	 * Kept as a field so the confirm button's listener can dismiss the dialog it belongs to. It is
	 * assigned when the dialog is shown, before any click can reach the listener.
	 */
	private Dialog dialog = null;
	@ViewInject(R.id.caching)
	private TextView caching;
	@ViewInject(R.id.clearCache)
	private LinearLayout clearCache;
	private SharepreferenceUtil sharepreferenceUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		setTitleText("设置");
		// If measuring the cache fails, the error is only logged and the label keeps its layout
		// text.
		try {
			String cache = DataCleanManager.getTotalCacheSize(this);
			caching.setText(cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sharepreferenceUtil = SharepreferenceUtil.newInstance(this);
	}
	@OnClick({R.id.editPwd,R.id.updateVersion,R.id.clearCache,R.id.aboutUs,R.id.logout})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.editPwd:
			Bundle bundle = new Bundle();
			// The password screen is reused for editing, chosen by this flag.
			bundle.putInt("flag", Config.EDIT_PASSWORD_FLAG);
			startActivity(this, ForgetPassword.class, bundle);
			break;
		case R.id.clearCache:
			/*
			 * 清理本地缓存
			 */
			dialog = RemindDialog.showRemindDialog(this, "确定要清理本地缓存?", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The size label and the success toast update only when clearing returns true.
					// Otherwise the dialog just closes.
					boolean cleared = DataCleanManager.clearAllCache(SetActivity.this);
					if (cleared) {
						try {
							caching.setText(DataCleanManager.getTotalCacheSize(SetActivity.this));
						} catch (Exception e) {
							e.printStackTrace();
						}
						toastMsg("清理成功");
					}
				}
			});
			break;
		case R.id.updateVersion:
			UpdateChecker.checkForDialog(this, UpdateChecker.FLAG_MANUAL);
			break;
		case R.id.aboutUs:
			startActivity(this, AboutUs.class, null);
			break;
		case R.id.logout:
			// Overwrites the saved account and password with empty strings before moving to the
			// login screen.
			sharepreferenceUtil.saveAccount("");
			sharepreferenceUtil.saveUserPsw("");
			startActivity(this, LoginActivity.class, null);
			// 退出登陆
			JMessageClient.logout();
			CommunityApplication.getInstance().exit2();
			break;
		default:
			break;
		}
	}
}
