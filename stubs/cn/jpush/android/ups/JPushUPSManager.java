// Stand-in for JPush's JPushUPSManager, written from the app's caller (sfmixpush SFMixPushManager): registration hands a token derived from the device and app key to the callback.
package cn.jpush.android.ups;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * No server is contacted, and appSecret and appId are ignored; an empty appKey gives return code 1
 * with a null token, and any other key gives code 0.
 */
public class JPushUPSManager {
    public interface Callback {
        void onResult(TokenResult result);
    }

    public static class TokenResult {
        private final int returnCode;
        private final String token;

        TokenResult(int returnCode, String token) {
            this.returnCode = returnCode;
            this.token = token;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getToken() {
            return token;
        }
    }

    public static void registerToken(Context context, String appKey, String appSecret, String appId, Callback callback) {
        TokenResult result;
        if (TextUtils.isEmpty(appKey)) {
            result = new TokenResult(1, null);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = appKey + "/" + androidId + "/" + context.getPackageName();
            result = new TokenResult(0, UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
