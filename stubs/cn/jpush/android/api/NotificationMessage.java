// Stand-in for JPush's NotificationMessage, written from the app's caller (sfmixpush JPushMessageReceiver).
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationContent;
}
