/*
 * Wraps a content view in a Dialog styled DrawerDialog. The dialog is positioned using the screen
 * size from getDeviceWH. getPhotoDialog inflates the photo menu layout, shows it through getDialog
 * and then attaches listeners to its three buttons.
 */
package com.community.cpstream.community.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;

public class DrawerDialog {
	/**
	 * 创建底部菜单对话框，已在显示时直接返回传入的对话框
	 */
	public static Dialog getDialog(Context context, View contentView,
			Dialog dialog) {
		// A dialog that is already showing is returned untouched, so a caller passing its last
		// instance never stacks a second copy. A null or hidden one is replaced by a new Dialog.
		if (dialog == null || !dialog.isShowing()) {
			/**
			 * 设置弹出之后Activity的颜色
			 */
			dialog = new Dialog(context, R.style.DrawerDialog);
			/**
			 * Window,只要setX,y,就可以控制dialog的位置
			 */
			Window window = dialog.getWindow();
			WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
			int[] wh = getDeviceWH(context);
			windowParams.x = 0;
			// y is the full display height in pixels, so it is 1920 on a 1080x1920 screen, with x
			// at 0.
			windowParams.y = wh[1];

			window.setAttributes(windowParams);

			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(contentView);
			// This must come after setContentView. The window then spans the full width and is
			// only as tall as its content.
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return dialog;
	}
	
	public static int[] getDeviceWH(Context context) {
		int [] wh = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	wm.getDefaultDisplay().getMetrics(dm);      
    	int w = dm.widthPixels;
    	int h = dm.heightPixels;    	
    	
    	// Index 0 holds the width and index 1 the height, both in pixels of the default display.
    	wh[0] = w ;
    	wh[1] = h;
		return wh;
	}

	public static void getPhotoDialog(final Activity context) {
		// This is always null, so every call builds and shows a fresh dialog.
		Dialog dialog = null;
		View contentView = context.getLayoutInflater().inflate(R.layout.dialog_drawer, null);
		// 拍照、本地相册、取消按钮
		TextView photograph = (TextView) contentView .findViewById(R.id.photograph);
		TextView localPhoto = (TextView) contentView.findViewById(R.id.localPhoto);
		TextView photoCancel = (TextView) contentView .findViewById(R.id.photoCancel);
		getDialog(context,contentView, dialog).show();
		
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		localPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		photoCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
}
