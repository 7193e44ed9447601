package com.solrodor.sdk_login.ui.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.solrodor.sdk_login.service.impl.linstener.CasLoginUIListener;

/**
 * Caps the field at maxLength characters. When input would overflow, it reports the buffered text
 * and the limit to the listener chosen by type.
 */
public class MyInputFilter implements InputFilter {
    public static final String TYPE_USER_NAME ="USERNAME";
    public static final String TYPE_PASSWORD ="PASSWORD";
    public static final String TYPE_VERIFY_CODE ="VERIFY_CODE";
    public final int maxLength;
    public final StringBuilder stringBuilder;
    public CasLoginUIListener casLoginUIListener;
    public final String type;
    public final static String TAG = "MyInputFilter";

    public MyInputFilter(String type, int maxLength) {
        this.maxLength = maxLength;
        this.type = type;
        stringBuilder = new StringBuilder();
    }


    public MyInputFilter(String type, int maxLength,CasLoginUIListener casLoginUIListener) {
        this.maxLength = maxLength;
        this.casLoginUIListener = casLoginUIListener;
        this.type = type;
        stringBuilder = new StringBuilder();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Counts the characters that stay after the replaced span is removed. For example, with
        // maxLength 11 and 11 characters present, remaining is 0, so any typed character is dropped and
        // the callback fires.
        int destLength = dest.length();
        //获取已经拥有的字符数量
        int curTextLength = destLength - (dend - dstart);
        //根据光标位置 和当前字符数量计算剩余适合新增的字符数量

        int remaining = maxLength - curTextLength;
        //新增字符数量
        int added = end - start;

        if(remaining < added ){
            handleCallback();
        }else{
            stringBuilder.setLength(0);
            stringBuilder.append(dest, 0, dstart).append(source, start, end).append(dest, dend, destLength);
        }
        // An empty source is a deletion, so the whole replaced span is removed from the buffer.
        if (TextUtils.isEmpty(source) && stringBuilder.length() > 0) {
            stringBuilder.setLength(0);
            stringBuilder.append(dest, 0, dstart).append(dest, dend, destLength);
        }
        //如果剩余字符数量不小于当前新增字符数量 ，返回 null 代表原样输出
        //如果剩余字符数量小于当前新增字符数量 则进行截取字符
        if (remaining <= 0) {
            return "";
        }
        // Returning null keeps the input as typed. Otherwise only the first remaining characters are kept,
        // e.g. remaining = 2 with "abcd" keeps "ab".
        return (remaining >= added) ? null : source.subSequence(start, start + remaining);
    }

    private void handleCallback(){
        // A null listener, or a type other than the three constants, means no callback.
        if(null!=casLoginUIListener){
            if(TextUtils.equals(type,TYPE_USER_NAME)){
                casLoginUIListener.onUserNameTooLong(stringBuilder.toString(), maxLength);
            }else if(TextUtils.equals(type,TYPE_PASSWORD)){
                casLoginUIListener.onPasswordTooLong(stringBuilder.toString(),maxLength);
            }else  if(TextUtils.equals(type,TYPE_VERIFY_CODE)){
                casLoginUIListener.onVerifyCodeTooLong(stringBuilder.toString(),maxLength);
            }

        }

    }



}
