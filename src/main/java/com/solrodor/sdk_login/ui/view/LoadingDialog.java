/*
 * Modal waiting dialog showing a spinning image and an optional message. Its views are looked up
 * in onCreate, which runs on first show, so setIcon and setMsg need the dialog to have been shown
 * before they can reach a view. Touches outside the dialog never close it; whether back closes it
 * is fixed by the constructor flag.
 */
package com.solrodor.sdk_login.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.solrodor.sdk_login.R;

public class LoadingDialog extends AppCompatDialog {
    public Context context;
    public ImageView circleImg;
    public TextView content;

    public Animation animation;

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.wait_dialog);
        this.context = context;
        setCancelable(cancelable);
    }

    private void showAnimation() {
        // The rotation is attached when the dialog is created, and dismiss clears it.
        animation = AnimationUtils.loadAnimation(context, R.anim.wait_rotate);
        circleImg.setAnimation(animation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // circleImg is assigned in onCreate, so it is null if the dialog was never created.
        if (circleImg != null) {
            circleImg.clearAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        circleImg = findViewById(R.id.circleImg);
        content = findViewById(R.id.content);
        // 点击空白处不关闭dialog
        setCanceledOnTouchOutside(false);
        showAnimation();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 更改圈圈
     *
     * @param res
     */
    public void setIcon(int res) {
        // Swaps the spinning image while the attached rotation keeps running.
        circleImg.setImageResource(res);
    }

    public void setMsg(String msg) {
        // A null message keeps whatever text is already shown.
        if (msg != null) {
            content.setText(msg);
        }
    }

}
