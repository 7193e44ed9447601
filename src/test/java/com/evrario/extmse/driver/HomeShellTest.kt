/*
 * Robolectric tests of Home's shell against BackendServer. They cover message polling into events
 * and notifications, notifications that open Home on a matching screen, the tab order for a
 * courier, the push device bind, and the upgrade prompt on resume. message() builds the records
 * that tests add to the store's "messages" list. HomeStart.open starts Home, and waitFor waits for
 * results that arrive on other threads. The test object itself subscribes to EventBean through
 * EventPoster and collects what it receives in events; stop() unregisters it before stopping the
 * server.
 */
package com.evrario.extmse.driver

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.widget.TextView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurrentTaskFragment
import com.evrario.extmse.driver.home.tasklist.scan.ToScanTaskFragment
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.collectsendtask.collection.detail.CollectionTaskDetailFragment
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryTaskDetailControlFragment
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.evrario.extmse.driver.collectsendtask.signback.DeliverySignBackFragment
import com.evrario.extmse.driver.push.NewMessagePusher
import com.evrario.extmse.driver.push.NewMessageService
import com.evrario.extmse.driver.usercenter.message.MessageListFragment
import com.evrario.upgrade.cache.UpgradeResponseStore
import com.evrario.upgrade.ui.dialog.UpgradeActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Home's shell: the pushed messages (polling, notifications, the screens they open), the push device bind, the tabs and the upgrade check. */
@RunWith(RobolectricTestRunner::class)
// a fresh copy of the message pusher: it keeps what an earlier test's app received
@Config(instrumentedPackages = ["com.evrario.extmse.driver.push"])
class HomeShellTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = BackendServer.store()
    /**
     * JUnit makes a new instance per test, so every test starts with an empty list.
     */
    private val events = ArrayList<EventBean>()

    /**
     * EventPoster calls this for each EventBean posted while this object is registered; only the
     * polling test registers it.
     */
    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        events.add(event)
    }

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        // The session objects outlive each application, so every test starts signed out with no
        // cached user info.
        LoginCache.clear()
        CacheManager.userInfo = null
    }

    @After
    fun stop() {
        EventPoster.unregister(this)
        BackendServer.stop()
    }

    /**
     * Builds one message record as the store keeps it. The code decides the kind, and message_info
     * holds the waybill or task id and its status.
     */
    private fun message(id: String, code: String, content: String, waybill: String, status: String): JsonObject = JsonParser.parseString(
        """{"id":"$id","phone":"13800000001","title":"t","content":"$content","code":"$code","type":"1","is_read":"0","create_time":"1717200000",
           "message_info":{"message_id":"$waybill","status":"$status","type":"1"}}""").asJsonObject

    /**
     * Every notification posted so far, read through the NotificationManager shadow.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun theMessageServicePollsNewMessagesIntoNotificationsAndEvents() {
        HomeStart.open()
        // Home's own request on resume has taken the driver's messages so far
        waitFor { NewMessagePusher.getPendingMessages().any { it.ext?.mid == "M2" } }
        // Registered only now, so events from Home's first fetch are not collected.
        EventPoster.register(this)
        store.list("messages").add(message("M8", "1002", "Waybill W9001 was split", "W9001", "2000"))
        store.list("messages").add(message("M9", "1005", "Waybill W9002 is handed over to you", "W9002", "2000"))

        // the service Home binds starts the polling on message 1
        val service = Robolectric.buildService(NewMessageService::class.java).create().get()
        // The binder from onBind is wrapped in a Messenger and sent a message with what = 1.
        Messenger(service.onBind(Intent(app, NewMessageService::class.java))).send(Message.obtain(null, 1))
        HomeStart.runPolling()
        // The test waits for an event with code 407; the split of W9001 must then arrive as
        // exactly one event with code 3001 that carries W9001.
        waitFor { events.any { it.code == 407 } }
        assertEquals("W9001", events.single { it.code == 3001 }.message)
        // "android.text" is Notification.EXTRA_TEXT, the body text, so the handover message must
        // show as a notification.
        assertTrue(notifications().any { it.extras.getCharSequence("android.text")?.toString() == "Waybill W9002 is handed over to you" })
    }

    @Test
    fun aPushedNotificationOpensHomeOnItsScreen() {
        store.list("messages").add(message("M8", "1012", "GPS signal lost", "W9001", "2000"))
        store.list("messages").add(message("M9", "1004", "Waybill W9001 changed", "W9001", "2000"))
        store.list("messages").add(message("M10", "1009", "Orders are waiting to be scanned", "W9001", "2000"))
        store.list("messages").add(message("M11", "1010", "Collect task CT1001 is yours", "CT1001", ""))
        store.list("messages").add(message("M12", "1011", "Send task CT2001 is yours", "CT2001", ""))
        store.list("messages").add(message("M13", "1010", "Collect task CT1003 is done", "CT1003", ""))
        store.list("messages").add(message("M14", "1010", "Collect task CT1004 has a receipt to sign back", "CT1004", ""))
        HomeStart.open()
        // Seven messages were added, so the test waits for at least seven notifications.
        waitFor { notifications().size >= 7 }
        fun opened(text: String): HomeActivity {
            val n = notifications().single { it.extras.getCharSequence("android.text")?.toString() == text }
            // savedIntent is the intent inside the notification's PendingIntent; building Home
            // from it acts like tapping the notification.
            val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return home
        }
        assertTrue(opened("GPS signal lost").fragments().any { it is MessageListFragment })
        val task = opened("Waybill W9001 changed").fragments().filterIsInstance<CurrentTaskFragment>().single()
        assertEquals("W9001", task.getWaybillId())
        // the to-scan notice turns the task list to its to-scan tab a second after Home opens
        val toScan = opened("Orders are waiting to be scanned")
        // Advances the clock by one second, so that the delayed switch to the to-scan tab runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(toScan.fragments().filterIsInstance<ToScanTaskFragment>().single().isVisible)
        // a collect task's message opens the task to collect
        assertEquals("CT1001", opened("Collect task CT1001 is yours").fragments().filterIsInstance<CollectionTaskDetailFragment>().single().requireArguments().getString("TASK_ID"))
        // a send task's its delivery, a finished task's its preview, a return receipt's its sign-back
        assertTrue(opened("Send task CT2001 is yours").fragments().any { it is DeliveryTaskDetailControlFragment })
        assertTrue(opened("Collect task CT1003 is done").fragments().any { it is DeliveryPreviewFragment })
        assertTrue(opened("Collect task CT1004 has a receipt to sign back").fragments().any { it is DeliverySignBackFragment })
    }

    @Test
    fun aCourierWithWaybillTasksGetsTheCollectSendTabFirst() {
        // The account's driver_type is set to "2" before sign-in, so the user info loaded next
        // carries it; three tabs are then expected, with the collect/send tab first.
        store.account("13800000001").addProperty("driver_type", "2")
        DriverSession.setPolicyAgreed(true)
        val stoken = store.signIn("13800000001")
        LoginCache.stokenValue = stoken
        LoginCache.ussValue = store.uss[stoken]!!
        var loaded = false
        CacheManager.loadUserInfo { loaded = true }
        waitFor { loaded }
        // Home binds the message service, so a binder is handed in before Home is built, as
        // start() does in the other test class.
        shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, NewMessageService::class.java), Messenger(android.os.Handler(Looper.getMainLooper())).binder)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = home.fragments().filterIsInstance<MainFragment>().single().requireView().findViewById<TabLayout>(R.id.tab_layout)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.home_tab_text).text.toString() }
        assertEquals(listOf(R.string.collect_distribute_task, R.string.task_list, R.string.personal_center).map { app.getString(it) }, titles)
    }

    @Test
    fun homeBindsThisDeviceForPushAtThePushServer() {
        HomeStart.open()
        // the JPush token of this device, signed as the app signs it, is stored by the push server of the manifest's SF_PUSH_URL
        waitFor { store.list("devices").map { it.asJsonObject }.any { it["appid"].asString == "driver" && it["sdk"].asString == "3" && it["token"].asString.isNotEmpty() } }
    }

    @Test
    fun homeOnResumePromptsTheNewerVersionTheServerOffers() {
        // The upgrade reply now names 6.9.0, which the test expects to be newer than the running
        // build.
        store.data.getAsJsonObject("upgrade").addProperty("version_name", "6.9.0")
        // the app is in front; a reply an earlier test's Home left cached in this process is out of date
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, HomeActivity::class.java) }))
        UpgradeResponseStore.setTimestamp(0)
        HomeStart.open()
        var prompted = false
        // Each pass takes all recorded intents, so prompted stays true once set; a later pass
        // would no longer find UpgradeActivity.
        waitFor { prompted = prompted || generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == UpgradeActivity::class.java.name }; prompted }
    }
}
