// Stand-in for JPush's CustomMessage, written from the app's caller (sfmixpush JPushMessageReceiver).
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
