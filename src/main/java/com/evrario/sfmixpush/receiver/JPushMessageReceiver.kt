/*
 * Receives JPush SDK callbacks and turns two of them into app events: a custom message or an
 * opened notification is parsed from JSON into a Message and handed to SFMixPushManager.callback.
 * The other callbacks only log under the tag "Push", and some also defer to the superclass.
 * Registration also starts an alias binding. Both forwarding paths follow the same rule: blank
 * content is dropped, and content that fails to parse still reaches the callback as an empty
 * Message.
 */
package com.evrario.sfmixpush.receiver

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.api.TagAliasCallback

import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.sfmixpush.modle.Message

class JPushMessageReceiver : cn.jpush.android.service.JPushMessageReceiver() {

    companion object {
        val TAG = "Push"
    }

    /**
     * 接收自定义消息（应用内消息）
     */
    private fun processCustomMessage(context: Context, message: CustomMessage) {
        val mMessage = message.message
        Log.e(TAG, "processCustomMessage:$message")
        // Null or empty text stops here. Otherwise a payload that Message.fromJson cannot parse is
        // replaced by a blank Message, so onTextMessage still fires once for each non-empty
        // message.
        if(!TextUtils.isEmpty(mMessage)) {
            SFMixPushManager.callback.onTextMessage(Message.fromJson(mMessage)?: Message())
        }
    }

    /**
     * 接收通知点击事件
     */
    private fun processNotifyMessageOpened(context: Context, message: NotificationMessage) {
        val mMessage = message.notificationContent
        Log.e(TAG, "processNotifyMessageOpened:$message")
        if(!TextUtils.isEmpty(mMessage)) {
            // notificationContent is the JSON source here, and empty or unparseable content is
            // handled the same way as for custom messages.
            SFMixPushManager.callback.onNotificationClick(Message.fromJson(mMessage)?: Message())
        }
    }

    override fun onAliasOperatorResult(context: Context?, message: JPushMessage?) {
        Log.e(TAG, "onAliasOperatorResult:$message")
        super.onAliasOperatorResult(context, message)
    }

    override fun onCheckTagOperatorResult(context: Context?, message: JPushMessage?) {
        Log.e(TAG, "onCheckTagOperatorResult:$message")
        super.onCheckTagOperatorResult(context, message)
    }

    override fun onCommandResult(context: Context?, message: CmdMessage?) {
        Log.e(TAG, "[onCommandResult] ${message!!}")
    }

    /**
     * Only logs the connection state and does not call the superclass.
     */
    override fun onConnected(context: Context?, isConnected: Boolean) {
        Log.e(TAG, "[onConnected] $isConnected")
    }

    /**
     * 接收自定义消息
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        Log.e(TAG, "[onMessage] $customMessage")
        processCustomMessage(context, customMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context?, message: JPushMessage?) {
        Log.e(TAG, "onMobileNumberOperatorResult:$message")
        super.onMobileNumberOperatorResult(context, message)
    }

    override fun onMultiActionClicked(context: Context, intent: Intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮")
        // The intent must carry extras, since the !! throws otherwise; a missing action extra is
        // logged and then ignored.
        val nActionExtra = intent.extras!!.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")
        //开发者根据不同 Action 携带的 extras 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null")
            return
        }
        // Only three known extras are told apart, and each branch only logs, so no action is
        // dispatched.
        if (nActionExtra == "my_extra1") {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一")
        } else if (nActionExtra == "my_extra2") {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二")
        } else if (nActionExtra == "my_extra3") {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三")
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义")
        }
    }


    override fun onNotificationSettingsCheck(context: Context?, isOn: Boolean, source: Int) {
        // The superclass handler runs before the log line here, unlike the other callbacks.
        super.onNotificationSettingsCheck(context, isOn, source)
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:$isOn,source:$source")
    }

    /**
     * * 通知送达时会调用一次
     */
    override fun onNotifyMessageArrived(context: Context, notifyMessage: NotificationMessage) {
        // Arrival is only logged; nothing reaches the app callback until the user opens the
        // notification.
        Log.e(TAG, "[onNotifyMessageArrived] $notifyMessage")
    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {
        Log.e(TAG, "[onNotifyMessageDismiss] ${message!!}")
    }

    /**
     * 接收通知点击事件
     */
    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        Log.e(TAG, "[onNotifyMessageOpened] $message")
        processNotifyMessageOpened(context, message)
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        // registrationId must be non-null, because the !! throws otherwise.
        Log.e(TAG, "[onRegister] ${registrationId!!}")
        //注册JPushId之后尝试绑定用户别名
        JPushInterface.setAlias(context, "ghostphone", object : TagAliasCallback{
            override fun gotResult(code: Int, alias: String?, tags: MutableSet<String>?) {
                Log.e(TAG, "getResult: i:$code" + "s: $alias")
            }
        })
    }

    override fun onTagOperatorResult(context: Context?, message: JPushMessage?) {
        Log.e(TAG, "onTagOperatorResult:$message")
        super.onTagOperatorResult(context, message)
    }

}
