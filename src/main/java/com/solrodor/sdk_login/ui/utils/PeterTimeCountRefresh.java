/*
 * Runs a countdown on a verify-code button, locking the TextView with a muted style and showing
 * the seconds left on each tick, then re-enabling it with the resend text when time runs out. The
 * optional listener, set through setCountDownTimerListener, is told only after the button is
 * restored.
 */
package com.solrodor.sdk_login.ui.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrodor.sdk_login.R;

public class PeterTimeCountRefresh<T extends TextView> extends CountDownTimer {

    public T textView;
    public long secondsShow;
    public long millisUntilFinished;
    public CountDownTimerListener listener;
    public Context context;

    public PeterTimeCountRefresh(long millis, long countDownInterval, T textView) {
        super(millis, countDownInterval);
        this.textView = textView;
        context = textView.getContext();
        // One extra second is added because onTick decrements before displaying, so for 60000 ms
        // the first tick shows "60s", then "59s", and so on.
        secondsShow = (millis / 1000) + 1;
    }


    @Override
    public void onFinish() {
        textView.setText(textView.getContext().getString(R.string.resend_verify));
        textView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_get_erifycode_enable));
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_blue));
        textView.setEnabled(true);
        textView.setClickable(true);
        if (null != listener) listener.onCountDownFinish();


    }


    @Override
    public void onTick(long millisUntilFinished) {
        this.millisUntilFinished = millisUntilFinished;
        secondsShow -= 1;
        // Style and lock are reapplied on every tick, so the button stays disabled for the whole
        // countdown.
        textView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_get_erifycode_unfocus));
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_text_unfocus));
        textView.setClickable(false);
        textView.setEnabled(false);
        textView.setText((secondsShow) + "s");
    }



    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    public interface CountDownTimerListener {
        void onCountDownFinish();
    }
}
