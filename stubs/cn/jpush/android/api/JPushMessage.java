// Stand-in for JPush's JPushMessage, written from the app's caller (sfmixpush JPushMessageReceiver).
package cn.jpush.android.api;

public class JPushMessage {
}
