/*
 * Base Activity that registers each instance with ActivityManager on creation and gives subclasses
 * a loading dialog, a press-back-twice-to-exit rule and confirm or notice dialog helpers. Each
 * activity owns at most one lazily built loading Dialog: the show methods build or reuse it, and
 * stopProgressBar and onDestroy dismiss it. Back presses share the mBackKeyPressedTimes flag with
 * a short-lived background thread that clears it.
 */
package com.jalrevik.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.seltatix.xiaobai.xc.R;
import com.jalrevik.components.Dialog.LTAlertDialog;
import com.jalrevik.utils.ActivityManager;
import com.jalrevik.utils.Common;
import com.jalrevik.utils.LTResourceUtils;
import com.jalrevik.utils.T;

import org.xutils.x;

public class BaseActivity extends Activity {

	/**
	 * 加载Dialog
	 */
	private Dialog pDialog;
	/**
	 * 0 means the next back press only warns; 1 means a second press inside the 3000 ms window
	 * exits the app.
	 */
	private int mBackKeyPressedTimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		//将当前Activity推入堆栈
		ActivityManager.getInstance().pushActivity(this);
	}

	/**
	 * Builds the dialog only on first use, not cancelable and with a transparent window
	 * background, but resets the message to the default loading string on every call, so any
	 * custom text has to be set after this runs.
	 */
	private void initProgressBar() {
		//初始化进度显示框
		if (pDialog == null) {
			pDialog = new Dialog(this, R.style.progress_dialog);
			pDialog.setContentView(R.layout.dialog);
			pDialog.setCancelable(false);
			pDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		TextView msg = (TextView) pDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(LTResourceUtils.getString(this, R.string.loading));
	}

	/**
	 * 显示请稍候加载框
	 */
	public void showProgressBar() {
		//初始化进度显示框
		if (pDialog == null || !pDialog.isShowing()) {
			initProgressBar();
			pDialog.show();
		}
	}

	/**
	 * 显示加载框
	 * @param msg
	 */
	public void showProgressBar(String msg) {
		//初始化进度显示框
		if (pDialog == null || !pDialog.isShowing()) {
			// The custom text is written after initProgressBar because that call puts the default
			// loading text back; a call made while the dialog is already showing is ignored and
			// keeps the old text.
			initProgressBar();
			TextView tvMsg = (TextView) pDialog.findViewById(R.id.id_tv_loadingmsg);
			tvMsg.setText(msg);
			pDialog.show();
		}
	}

	/**
	 * 取消且请稍候加载框
	 */
	public void stopProgressBar() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//当前Activity销毁,取消加载进度的Dialog
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * 销毁当前Activity
	 */
	public void finishActivity() {
		ActivityManager.getInstance().popActivity(this);
	}

	/**
	 * 退出应用程序
	 */
	public void exitApp() {
		ActivityManager.getInstance().popAllAndExitApp(null);
	}

	/**
	 * 下次执行返回操作的处理
	 */
	@Override
	public void onBackPressed() {
		// First press warns, sets the flag and starts a thread that clears it after 3000 ms.
		// Example: presses at 0 s and 2 s exit; presses at 0 s and 4 s only warn twice.
		if (this.mBackKeyPressedTimes == 0) {
			T.show(this, "再按一次退出程序", Toast.LENGTH_LONG);
			mBackKeyPressedTimes = 1;
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					}catch (InterruptedException e) {
						e.printStackTrace();
					}finally {
						//无论如何，设置的标志为 0
						mBackKeyPressedTimes = 0;
					}
				}

			}.start();
		}else {
			// Runs the ActivityManager exit path before the default back handling.
			exitApp();
			super.onBackPressed();
		}
	}

	/**
	 * 显示对话信息框
	 * @param context
	 * @param title 标题
	 * @param message 内容信息
	 * @param callback 对话结果回调
	 */
	public void ShowConfirmDialogWithTitle(Context context, String title, String message,
										   final Common.IDialogButtonClickCallback callback) {
		// A null or empty title falls back to the fixed default title.
		String mTitle = "提示";
		if(!StringUtils.isEmpty(title)) {
			mTitle = title;
		}

		// The dialog is not cancelable, so the user has to pick a button; with a null callback
		// neither button reports anything.
		new LTAlertDialog(context).builder()
				.setTitle(mTitle)
				.setMsg(message)
				.setCancelable(false)
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(callback != null)
							callback.onConfirm();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(callback != null)
					callback.onCancel();
			}
		}).show();
	}

	/**
	 * 显示对话确认信息框
	 * @param context
	 * @param message 显示内容
	 * @param callback 对话结果回调
	 */
	public void ShowConfirmDialog(Context context,String message, final Common.IDialogButtonClickCallback callback) {
		ShowConfirmDialogWithTitle(context,null, message, callback);
	}

	/**
	 * Like the confirm dialog but with a single button, registered through setNegativeButton yet
	 * reporting onConfirm, and without the setCancelable(false) call.
	 */
	public void ShowNormalDialogWithTitle(Context context, String title, String message,
										  final Common.IDialogButtonClickCallback callback) {
		String mTitle = "提示";
		if(!StringUtils.isEmpty(title)) {
			mTitle = title;
		}

		new LTAlertDialog(context).builder()
				.setTitle(mTitle)
				.setMsg(message)
				.setNegativeButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(callback != null)
							callback.onConfirm();
					}
				}).show();
	}

	/**
	 * Passes a null title, so the default title is used.
	 */
	public void ShowNormalDialog(Context context,String message, final Common.IDialogButtonClickCallback callback) {
		ShowNormalDialogWithTitle(context,null,message,callback);
	}
}
