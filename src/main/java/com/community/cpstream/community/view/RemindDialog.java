/*
 * Factory methods that inflate a layout, wire its buttons and show a cancelable Dialog in the
 * remind_dialog style, sized to the screen width divided by 1.2. showRemindDialog and
 * showRemindDialog2 render an HTML message with a confirm button bound to the caller's listener
 * and a cancel button that dismisses the dialog. The second variant also shrinks the text and
 * relabels confirm. showEditDialog keeps its input box in a static field, so getEditText and
 * getEditView can read it later, for example from the confirm listener.
 */
package com.community.cpstream.community.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;

/**
 * 通知对话框，传入一个内容，带确定和取消按钮。
 */
public class RemindDialog {

	/**
	 * 显示对话框 传入内容和确认按钮的监听
	 */
	public static Dialog showRemindDialog(Activity context, String msg,
										  View.OnClickListener onClickListener) {
		View view = context.getLayoutInflater().inflate(R.layout.dialog_remind,
				null);
		// 内容文本
		TextView remindMsg = (TextView) view.findViewById(R.id.remindMsg);
		// 确认按钮
		Button remindOk = (Button) view.findViewById(R.id.remindOk);
		// 取消按钮
		Button remindCancel = (Button) view.findViewById(R.id.remindCancel);
		// Html.fromHtml parses msg as markup, so tags in it are rendered, and a literal < has to
		// be escaped.
		remindMsg.setText(Html.fromHtml(msg));
		// 确认接口
		remindOk.setOnClickListener(onClickListener);
		final Dialog dialog = new Dialog(context, R.style.remind_dialog);
		remindCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final dialog is captured by this listener, and the isShowing check turns
				// repeated taps into no-ops.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		// The width is the screen width divided by 1.2, so 1080 / 1.2 = 900 px, truncated by the
		// int cast. The height follows the content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (w / 1.2), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(view, params);
		dialog.show();
		return dialog;
	}

	/// 输入Dialog
	public static EditText editText = null;
	/**
	 * 编辑Dialog
	 */
	public static Dialog showEditDialog(Activity context, String title, int length,
										View.OnClickListener onClickListener) {
		View view = context.getLayoutInflater().inflate(R.layout.dialog_input,
				null);
		// 标题
		TextView dialog_input_title = (TextView) view.findViewById(R.id.dialog_input_title);
		// 输入框
		editText = (EditText) view.findViewById(R.id.dialog_input_ed);
		// 确认
		Button dialog_input_ok = (Button) view.findViewById(R.id.dialog_input_ok);
		// 取消
		Button dialog_input_cancel = (Button) view.findViewById(R.id.dialog_input_cancel);
		// 头部标题
		dialog_input_title.setText(title);
		// 输入框 限制输入长度
		InputFilter lengthfilter = new InputFilter.LengthFilter(length);
		// This filter caps the typed text at length characters.
		editText.setFilters(new InputFilter[] {lengthfilter});
		// 确认和取消共用一个监听
		dialog_input_ok.setOnClickListener(onClickListener);
		// Both buttons reach the same listener, which has to tell them apart by view id. Nothing
		// here dismisses this dialog, so the listener has to dismiss the returned Dialog.
		dialog_input_cancel.setOnClickListener(onClickListener);
		//set a custom dialog
		final Dialog dialog = new Dialog(context, R.style.remind_dialog);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (w / 1.2), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(view, params);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示对话框,内容字号调整，确认按钮改为去支付
	 */
	public static Dialog showRemindDialog2(Activity context, String msg,
										   View.OnClickListener onClickListener) {
		View view = context.getLayoutInflater().inflate(R.layout.dialog_remind,
				null);
		// 内容文本
		TextView remindMsg = (TextView) view.findViewById(R.id.remindMsg);
		// 确认按钮
		Button remindOk = (Button) view.findViewById(R.id.remindOk);
		// 取消按钮
		Button remindCancel = (Button) view.findViewById(R.id.remindCancel);
		remindMsg.setText(Html.fromHtml(msg));
		// 改变字体样式
		remindMsg.setTextSize(15);
		remindOk.setText("去支付");
		// 确认接口
		remindOk.setOnClickListener(onClickListener);
		final Dialog dialog = new Dialog(context, R.style.remind_dialog);
		remindCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (w / 1.2), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(view, params);
		dialog.show();
		return dialog;
	}

	/**
	 * 获取编辑框文本
	 * @return
	 */
	public static String getEditText(){
    	// Throws NullPointerException if showEditDialog has never been called, because editText
    	// starts as null.
    	return editText.getText().toString();
    }

	/**
	 * 获取输入框
	 * @return
	 */
	public static EditText getEditView(){
		return editText;
	}


}
