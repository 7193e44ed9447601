/*
 * Shows short toasts with a custom layout through one shared instance, using the Application
 * stored by init(). Each show() cancels the previous toast so messages replace one another rather
 * than queue.
 */
package com.solrodor.commonui.toast;

import com.solrodor.commonui.R;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;


public class ToastUtil {

	private Toast toast;
	/**
	 * 全局变量需要存放
	 */
	private static Application application;
	public ToastUtil(){
		Handler mainHandler = new Handler(Looper.getMainLooper());
	}
	
	private static class SingletonHolder {
        /**
         * Created on the first getInstance() call, when the JVM loads this holder class.
         */
        private static final ToastUtil instance = new ToastUtil();
    }
    
    public static ToastUtil getInstance() {
        return SingletonHolder.instance;
    }

	/**
	 * The app calls this once at start; show() makes its toasts with this application.
	 */
	public static void init(Application app) {
		application = app;
	}
    
	/**
	 * 显示自定义样式的Toast，先取消上一个
	 */
	public void show(final String message){
		if(toast!=null){
			toast.cancel();
		}
		// The default toast serves only as a carrier; its view is replaced below by the
		// common_toast layout holding the message.
		toast = Toast.makeText(application, message, Toast.LENGTH_SHORT);    
		View v=LayoutInflater.from(application).inflate(R.layout.common_toast, null);
		final TextView textView = v.findViewById(R.id.tv_toast_msg);
		textView.setText(message);
		toast.setView(v);    
		toast.show();    
	}
}
