/*
 * Turns the system screen-off and screen-on broadcasts into PollingMessage events of type
 * SCREEN_OFF or SCREEN_ON on the default EventBus, ignoring any other action.
 */
package com.solrodor.polling.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solrodor.polling.PollingMessage
import org.greenrobot.eventbus.EventBus

class ScreenOffReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_SCREEN_OFF == intent.action) {
            EventBus.getDefault().post(PollingMessage(PollingMessage.Type.SCREEN_OFF))
        } else if (Intent.ACTION_SCREEN_ON == intent.action) {
            EventBus.getDefault().post(PollingMessage(PollingMessage.Type.SCREEN_ON))
        }
    }
}
