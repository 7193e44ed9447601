// Stand-in for JPush's JPushInterface, written from the app's caller (sfmixpush JPushMessageReceiver): the alias is accepted and the callback told so.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, null));
    }
}
