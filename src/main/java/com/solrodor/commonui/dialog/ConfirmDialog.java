/*
 * Builds a two-button confirm dialog from the same common layout as the one-button variant. The
 * Builder gathers content text, ok and cancel labels, an ok color resource and one listener per
 * button. create() inflates the layout, sets the window width from the display, fills in each view
 * and returns a new ConfirmDialog. Nothing is hidden up front; each button is configured only when
 * its label is non-empty. Setters take effect only if called before create().
 */
package com.solrodor.commonui.dialog;

import com.solrodor.commonui.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrario.uatu2.tracking.UatuViewTrackingManager;

public class ConfirmDialog extends Dialog {

	private TextView okButton;
	private Context context;
	private String okText;
	private int okTextColor;

	/**
	 * Private; instances come from Builder.create() only.
	 */
	private ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private Activity activity;
		private String titleText;
		private String contentText;
		private OnClickListener okListener;
		private OnClickListener cancelListener;
		private String okText;
		private int okTextColor;
		private String cancelText;
		private int cancelTextColor;
		private TextView okButton;
		private TextView cancelButton;
		private TextView titleView;
		private TextView contentView;
		/**
		 * Assigned at the end of create(); both click handlers read it when clicked, so listeners
		 * receive the built dialog.
		 */
		private Dialog dialog;
		private int layoutId = R.layout.dialog_common;
		/**
		 * Window width as a share of the display width; a 720 px display gives (int)(720 * 0.76) =
		 * 547 px.
		 */
		private double widthRatio = 0.76;

		public Builder(Context context) {
			this.context = context;
			// The cast needs an Activity context, whose window manager create() uses; other
			// Context types fail here with ClassCastException.
			this.activity = (Activity) context;
		}

		/**
		 * Expects a color resource id that create() resolves through getResources().getColor(); 0
		 * selects color_333333.
		 */
		public Builder setOkTextColor(int okTextColor) {
			this.okTextColor = okTextColor;

			return this;
		}

		public Builder setCancelListener(OnClickListener cancelListener) {
			this.cancelListener = cancelListener;

			return this;
		}

		public Builder setCancelText(String cancelText) {
			this.cancelText = cancelText;

			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public ConfirmDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ConfirmDialog dialog = new ConfirmDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(layoutId, null);
			dialog.setContentView(layout);
			Window mWindow = dialog.getWindow();
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams params = mWindow.getAttributes();
			// display.getWidth() is in pixels, and the int cast drops the fractional part.
			params.width = (int) (display.getWidth() * widthRatio);
			mWindow.setAttributes(params);
			dialog.setCanceledOnTouchOutside(false);

			titleView = dialog.findViewById(R.id.title);
			okButton = dialog.findViewById(R.id.ok);
			cancelButton = dialog.findViewById(R.id.cancel);
			contentView = dialog.findViewById(R.id.content);
			if ((titleView != null) && (!TextUtils.isEmpty(titleText))) {
				titleView.setText(Html.fromHtml(titleText));
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}

			// The content is rendered from HTML; a null or empty string hides the view.
			if ((contentView != null) && (!TextUtils.isEmpty(contentText))) {
				contentView.setText(Html.fromHtml(contentText));
				contentView.setVisibility(View.VISIBLE);
			} else {
				contentView.setVisibility(View.GONE);
			}

			if ((okButton != null) && (!TextUtils.isEmpty(okText))) {
				if (okListener != null) {
					// The handler reports which = 0 and then logs the click to the tracking
					// manager; it does not dismiss the dialog, so the listener must.
					okButton.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							okListener
									.onClick(Builder.this.dialog, 0);
							UatuViewTrackingManager.INSTANCE
									.trackViewOnClick(v);
						}
					});
				}
				okButton.setText(okText);
				if (okTextColor == 0) {
					okTextColor = R.color.color_333333;
				}
				okButton.setTextColor(context.getResources().getColor(
						okTextColor));
			}

			// The cancel button follows the same rules as ok: without a label it gets no text,
			// color or listener here, and its color falls back to color_333333 when 0.
			if ((cancelButton != null) && (!TextUtils.isEmpty(cancelText))) {
				if (cancelListener != null) {
					cancelButton
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelListener.onClick(Builder.this.dialog,
											0);
									UatuViewTrackingManager.INSTANCE
											.trackViewOnClick(v);
								}
							});
				}
				cancelButton.setText(cancelText);
				if (cancelTextColor == 0) {
					cancelTextColor = R.color.color_333333;
				}
				cancelButton.setTextColor(context.getResources().getColor(
						cancelTextColor));
			}

			// Only the ok button's view and settings are stored on the dialog; cancel state stays
			// in the Builder.
			dialog.okButton = okButton;
			dialog.context = context;
			dialog.okText = okText;
			dialog.okTextColor = okTextColor;
			this.dialog = dialog;
			return dialog;
		}

		public Builder setOkListener(OnClickListener listener) {
			this.okListener = listener;

			return this;
		}

		public Builder setContentText(String contentText) {
			this.contentText = contentText;

			return this;
		}

		public Builder setOkText(String okText) {
			this.okText = okText;

			return this;
		}
	}
}
