/*
 * Builds a one-button dialog. The Builder collects content text, button text, a button color
 * resource and a click listener. create() inflates the shared common dialog layout, sizes the
 * window against the display, fills the views and returns a new AlertDialog2. The cancel button
 * and divider from that layout are hidden so only the ok button remains, drawn with a
 * bottom-button background. Setters only matter if called before create(), which reads the Builder
 * fields once.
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

public class AlertDialog2 extends Dialog{
	private TextView okButton;
	private String okText;
	private int okTextColor;
	private Context context;

 	/**
 	 * Private, so instances come only from Builder.create(), which applies the Dialog style.
 	 */
 	private AlertDialog2(Context context, int theme) {
        super(context, theme);
    }
    
    public static class Builder {
    	private Context context;
    	private Activity activity;
        private String titleText;
        private String contentText;
        private OnClickListener okListener;
        private String okText;
        private int okTextColor;
        private TextView okButton;
        private TextView cancelButton;
        private TextView titleView;
        private TextView contentView;
        private View dialogLine;
        /**
         * Set at the end of create() and read by the ok click handler, so the listener receives
         * the dialog that was built.
         */
        private Dialog dialog;
		private int layoutId = R.layout.dialog_common;
		/**
		 * Fraction of the default display width given to the dialog window; a 1080 px wide display
		 * gives a window of (int)(1080 * 0.76) = 820 px.
		 */
		private double widthRatio = 0.76;

        /**
         * The context is cast to Activity to reach its window manager, so passing any other
         * Context, such as an Application, throws ClassCastException here.
         */
        public Builder(Context context) {
        	this.context=context;
        	this.activity=(Activity) context;
        }
        
        /**
         * Takes a color resource id, not a color value: create() resolves it through
         * getResources().getColor(), and 0 means the default color_333333.
         */
        public Builder setOkTextColor(int okTextColor) {
        	this.okTextColor = okTextColor;

        	return this;
        }

        /**
         * Create the custom dialog
         */
        public AlertDialog2 create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final AlertDialog2 dialog = new AlertDialog2(context, R.style.Dialog);
            View layout = inflater.inflate(layoutId, null);
            dialog.setContentView(layout);
            Window mWindow= dialog.getWindow();
            WindowManager windowManager = activity.getWindowManager();
        	Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.width = (int) (display.getWidth() * widthRatio);
            mWindow.setAttributes(params);
            dialog.setCanceledOnTouchOutside(false);
            
    		titleView = dialog.findViewById(R.id.title);
            okButton = dialog.findViewById(R.id.ok);
            cancelButton = dialog.findViewById(R.id.cancel);
            contentView = dialog.findViewById(R.id.content);
            dialogLine= dialog.findViewById(R.id.dialog_line);
            
            // 单按钮样式：隐藏取消按钮和分隔线
            cancelButton.setVisibility(View.GONE);
            dialogLine.setVisibility(View.GONE);
            okButton.setBackgroundResource(R.drawable.common_dialog_bottom_btn);
            if ((titleView != null) && (!TextUtils.isEmpty(titleText))) {
    			titleView.setText(Html.fromHtml(titleText));
        		titleView.setVisibility(View.VISIBLE);
    		} else {
    			titleView.setVisibility(View.GONE);
    		}

            // Content is parsed as HTML, so markup in the string renders and literal angle
            // brackets need escaping; a null or empty string hides the view instead.
            if ((contentView != null) && (!TextUtils.isEmpty(contentText))) {
            	contentView.setText(Html.fromHtml(contentText));
            	contentView.setVisibility(View.VISIBLE);
            } else {
            	contentView.setVisibility(View.GONE);
            }
            
            // With null or empty okText the button is left as the layout defines it, with no
            // listener, text or color set here.
            if ((okButton != null) && (!TextUtils.isEmpty(okText))) {
            	// The click handler passes which = 0 and never dismisses the dialog itself; the
            	// listener has to call dismiss() if the dialog should close.
            	if (okListener != null) {
            		okButton.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							okListener.onClick(Builder.this.dialog, 0);
							UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
						}
					});
            	}
            	okButton.setText(okText);
            	if(okTextColor==0) {
            		okTextColor= R.color.color_333333;
            	}
            	okButton.setTextColor(context.getResources().getColor(okTextColor));
            }   
            

            // Hands the resolved button, text and color to the dialog instance, after any
            // 0-to-default color substitution.
            dialog.okButton = okButton;
            dialog.okText = okText;
            dialog.context = context;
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
