// Stand-in for JPush's TagAliasCallback, written from the app's caller (sfmixpush JPushMessageReceiver).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
