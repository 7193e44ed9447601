/*
 * Static factories for the app's common dialogs. One builds a non-cancellable square loading
 * dialog whose progress view animates only while the dialog is showing. The others are thin
 * wrappers that fill AlertDialog2 and ConfirmDialog builders from their arguments and call
 * create(). None of the returned dialogs is shown; callers call show().
 */
package com.solrodor.commonui.dialog;

import com.solrodor.commonui.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.evrario.extmse.driver.util.DensityUtils;
import com.solrodor.commonui.widget.LoadingProgressView;

public class DialogUtils {
	
	
	/**
	 * 加载态Dialog
	 */
	public static Dialog createLoadingDialog(Context context){
		// A null context yields null rather than a dialog, so callers must check the result.
		if (context == null){
			return null;
		}
		try {
			View dialogView = View.inflate(context, R.layout.dialog_loading_small, null);
			final LinearLayout layout=dialogView.findViewById(R.id.dialog_view);
			final LoadingProgressView loadingView = dialogView.findViewById(R.id.loading_view);		

			// 创建自定义样式dialog
			final Dialog loadingDialog = new Dialog(context, R.style.LoadingDialog);
			loadingDialog.setCancelable(false);// 不可用“返回键”取消
			loadingDialog.setCanceledOnTouchOutside(false);//阻止dialog的外部点击消失
			// Starting the loading view on show and stopping it on dismiss ties its animation to
			// the dialog's visibility.
			loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					if (loadingView != null) {
						loadingView.setShow(true);
					}
				}
			});
			
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (loadingView != null) {
						loadingView.setShow(false);
					}
				}
			});
			
			
			// The content is fixed at 140 dp by 140 dp, converted to pixels for this context.
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 140), DensityUtils.dp2px(context, 140)));
			return loadingDialog;
		} catch (OutOfMemoryError e) {
			System.gc();
			return createLoadingDialog(context);
		}
	}
	
	/**
	 * alert对话框
	 */
	public static Dialog createAlertDialog(Context context, String contentText, String okText, int okTextColor,
			DialogInterface.OnClickListener okListener) {
		// The context must be an Activity, because the builder casts it; an okTextColor of 0 gives
		// the default color, and any other value must be a color resource id.
		AlertDialog2.Builder builder = new AlertDialog2.Builder(context);
		builder.setContentText(contentText);
		builder.setOkText(okText);
		builder.setOkTextColor(okTextColor);
		builder.setOkListener(okListener);
		return builder.create();
	}

	/**
	 * confirm对话框
	 */
	public static Dialog createConfirmDialog(Context context, String contentText, String okText, int okTextColor,
			String cancelText, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		// As with the alert form, the context must be an Activity; the cancel label always uses
		// the default color because no cancel color is passed.
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
		builder.setContentText(contentText);
		builder.setOkText(okText);
		builder.setOkTextColor(okTextColor);
		builder.setCancelText(cancelText);
		builder.setOkListener(okListener);
		builder.setCancelListener(cancelListener);
		return builder.create();
	}
}
