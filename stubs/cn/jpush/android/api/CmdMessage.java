// Stand-in for JPush's CmdMessage, written from the app's caller (sfmixpush JPushMessageReceiver).
package cn.jpush.android.api;

public class CmdMessage {
}
