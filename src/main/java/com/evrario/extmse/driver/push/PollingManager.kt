/*
 * Polls the server for new messages, sending back the post_back cursor returned by the previous
 * successful reply. Each batch is deduplicated by a "type@mid" key and then dispatched by message
 * type to notification builders. Those notifications open HomeActivity with a scheme extra, or
 * open HistoryDetailActivity with the waybill id. Messages whose types change task lists are also
 * appended to pendingMessages, and event 407 is posted so listeners can read them through
 * getPendingMessages. The cursor, key cache and pending list are singleton state that persists
 * across polls.
 */
package com.evrario.extmse.driver.push

import android.content.Intent
import android.os.Bundle
import com.solrodor.polling.PollingClient
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.location.PeriodicTask
import com.evrario.extmse.driver.model.NewMsgBean
import com.evrario.extmse.driver.model.NewMsgExt
import com.evrario.extmse.driver.model.NewMsgExtExtra
import com.evrario.extmse.driver.model.WaybillStatus
import com.evrario.extmse.driver.network.GetNewMessageTask
import com.evrario.extmse.driver.usercenter.history.detail.HistoryDetailActivity
import com.evrario.extmse.driver.utils.NotificationHelper
import com.evrario.lib.multithreading.MultiThreadManager
import lib.common.resource.text.util.ResourceText

/**
 * PollingManager
 * 轮询请求消息处理
 */
object PollingManager {
    /**
     * Holds the keys of messages already handled; when addIfAbsent returns false, processMessages
     * skips the message entirely.
     */
    private val recentMessageKeys = RecentKeyCache<String>(100)
    /**
     * Starts empty and is replaced after each successful reply, becoming "" again when the reply
     * carries no post_back; a failed request leaves it unchanged, so the next poll resends the
     * same cursor.
     */
    private var postBack: String = ""
    /**
     * Grows across polls and is never cleared here; removing consumed entries is up to whoever
     * reads it.
     */
    private val pendingMessages: ArrayList<NewMsgBean> = ArrayList()

    /**
     * 拆分任务
     */
    private fun reportSplitTask(bean: NewMsgBean) {
        // Nothing is posted when ext, extra or waybillId is null, so event 3001 always carries a
        // waybill id.
        bean.ext?.extra?.waybillId?.let {
            EventPoster.postMessage(3001, it)
        }
    }

    /**
     * 发送消息中心通知
     */
    private fun sendMessageCenterNotice(bean: NewMsgBean) {
        NotificationHelper.show(
                SfApplication.instance,
                bean.content,
                null,
                null,
                intent = Intent(SfApplication.instance, HomeActivity::class.java).apply {
                    // The activity is started from the application context rather than from an
                    // activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK; every
                    // builder below sets it for the same reason.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("intent_home_to_message_center_scheme", "messageCenter")
                }
        )
    }

    /**
     * 发送收派通知
     */
    private fun sendCollectSendNotice(bean: NewMsgBean) {
        NotificationHelper.show(
                SfApplication.instance,
                bean.content,
                null,
                null,
                intent = Intent(SfApplication.instance, HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("intent_home_to_collect_send_scheme", Bundle().apply {
                        // The whole extra object is passed as a Serializable inside a nested
                        // Bundle, and it may be null when the message has no ext or extra.
                        putSerializable("bundle_key_collect_send", bean.ext?.extra)
                    })
                }
        )
    }

    /**
     * 发送New Task通知
     */
    private fun sendNewTaskNotice(bean: NewMsgBean) {
        // A waybill id of "0" counts as missing: id "0" gets the generic new-task text plus the
        // ext url, while id "123" goes on to sendWaybillStatusNotice.
        if (bean.ext?.extra?.waybillId.isNullOrEmpty() || bean.ext?.extra?.waybillId == "0") {
            // 无运单信息的新任务
            NotificationHelper.show(
                    SfApplication.instance,
                    ResourceText.getString(R.string.you_receive_a_new_transport_task),
                    null,
                    null,
                    intent = Intent(SfApplication.instance, HomeActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra("catic_native", bean.ext?.url)
                    }
            )
        } else {
            sendWaybillStatusNotice(bean)
        }
    }

    /**
     * 具有运单信息的状态变更通知
     */
    private fun sendWaybillStatusNotice(bean: NewMsgBean) {
        // The status picks the destination: unstarted opens the pending-task scheme, allFinished
        // or deprecated opens the history detail, and any other value, including null, opens the
        // current-task scheme with a possibly null id.
        when (bean.ext?.extra?.waybillStatus) {
            // 待处理
            WaybillStatus.unstarted -> {
                NotificationHelper.show(
                        SfApplication.instance,
                        bean.content,
                        null,
                        null,
                        intent = Intent(SfApplication.instance, HomeActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            putExtra("intent_home_to_un_start_task_scheme", bean.ext!!.extra!!.waybillId)
                        }
                )
            }
            // 完成或作废
            WaybillStatus.allFinished, WaybillStatus.deprecated -> {
                NotificationHelper.show(
                        SfApplication.instance,
                        bean.content,
                        null,
                        null,
                        intent = Intent(SfApplication.instance, HistoryDetailActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            putExtra("waybill_id", bean.ext!!.extra!!.waybillId)
                        }
                )
            }
            else -> {
                NotificationHelper.show(
                        SfApplication.instance,
                        bean.content,
                        null,
                        null,
                        intent = Intent(SfApplication.instance, HomeActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            putExtra("intent_home_to_current_task_scheme", bean.ext?.extra?.waybillId)
                        }
                )
            }
        }
    }

    /**
     * Used for FINISH and DEPRECATE messages, and opens the history detail without checking
     * waybillStatus.
     */
    private fun sendHistoryDetailNotice(bean: NewMsgBean) {
        NotificationHelper.show(
                SfApplication.instance,
                bean.content,
                null,
                null,
                intent = Intent(SfApplication.instance, HistoryDetailActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("waybill_id", bean.ext?.extra?.waybillId)
                }
        )
    }

    private fun sendHomeNotice(bean: NewMsgBean) {
        NotificationHelper.show(
                SfApplication.instance,
                bean.content,
                null,
                null,
                intent = Intent(SfApplication.instance, HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
        )
    }

    private fun sendToScanNotice(bean: NewMsgBean) {
        NotificationHelper.show(
                SfApplication.instance,
                bean.content,
                null,
                null,
                intent = Intent(SfApplication.instance, HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("intent_home_to_to_scan_task_scheme", "toScanTask")
                }
        )
    }

    /**
     * Only the first message per key is handled, and types matching no branch are still recorded
     * as seen. Example: a batch holding two HANDOVER messages and one FENCE_ALARM shows three
     * notifications, adds two entries to pendingMessages and posts event 407 once.
     */
    private fun processMessages(outList: ArrayList<NewMsgBean>) {
        val refresh = arrayListOf<NewMsgBean>()
        for (bean in outList) {
            // 已处理过的消息不再重复处理
            if (!recentMessageKeys.addIfAbsent("${bean.ext?.type}@${bean.ext?.mid}")) {
                continue
            }
            val type = bean.ext?.type
            when (type) {
                NewMessageType.NEW_TASK.typeCode -> {
                    sendNewTaskNotice(bean)
                }
                NewMessageType.SPLIT_TASK.typeCode -> {
                    reportSplitTask(bean)
                }
                NewMessageType.REASSIGN.typeCode, NewMessageType.HANDOVER.typeCode -> {
                    refresh += bean
                    sendHomeNotice(bean)
                }
                NewMessageType.INFO_CHANGE.typeCode, NewMessageType.STATION_CHANGE.typeCode -> {
                    refresh += bean
                    sendWaybillStatusNotice(bean)
                }
                NewMessageType.FINISH.typeCode, NewMessageType.DEPRECATE.typeCode -> {
                    refresh += bean
                    sendHistoryDetailNotice(bean)
                }
                NewMessageType.TO_BE_SCANNED_TASK.typeCode -> {
                    refresh += bean
                    sendToScanNotice(bean)
                }
                NewMessageType.COLLECT_TASK.typeCode, NewMessageType.SEND_TASK.typeCode -> {
                    refresh += bean
                    sendCollectSendNotice(bean)
                }
                NewMessageType.GPS_SINGAL_LOSS.typeCode,
                NewMessageType.DEVICE_LOW_BATTERY.typeCode,
                NewMessageType.TEMPERATURE_ALARM.typeCode,
                NewMessageType.FENCE_ALARM.typeCode -> {
                    sendMessageCenterNotice(bean)
                }
                NewMessageType.DELAY_ALARM.typeCode -> {
                    sendWaybillStatusNotice(bean)
                }
            }
        }
        // Appending the whole batch before posting means one 407 event covers all refresh messages
        // of this poll.
        if (refresh.isNotEmpty()) {
            pendingMessages.addAll(refresh)
            EventPoster.postEvent(407)
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect what later polls append
     * to.
     */
    fun getPendingMessages(): ArrayList<NewMsgBean> = pendingMessages

    fun requestNewMessages() {
        PollingManager.apply {
            val parameters = GetNewMessageTask.Parameters()
            parameters.post_back = postBack
            MultiThreadManager
                    .with(SfApplication.instance)
                    .execute(parameters, GetNewMessageTask::class.java) { task ->
                        if (task.response?.errno == 0) {
                            val model = task.response?.data ?: return@execute
                            postBack = model.post_back ?: ""
                            model.list?.let {
                                if (it.isNotEmpty()) {
                                    // Empty or null lists are not processed; the list is copied
                                    // into a new ArrayList before dispatch.
                                    processMessages(ArrayList(it))
                                }
                            }
                        }
                    }
        }
    }

    /**
     * 轮询请求任务
     */
    class PollingTimerTask : PeriodicTask(30000L) {
        /**
         * Its arguments are ignored; every firing simply triggers one request.
         */
        override fun onPoll(id: Int, action: String, time: Long) {
            PollingManager.requestNewMessages()
        }
    }

    /**
     * 开始定时轮询
     */
    fun startPolling() {
        // Stopping first means repeated calls leave only one timer running under id 1000.
        stopPolling()
        // Timer id 1000 is the same id that stopPolling cancels, so the two must stay in step.
        PollingClient.instance.startTimer(
                1000,
                "",
                PollingTimerTask(),
                0,
                30000L
        )
    }

    /**
     * 停止轮询
     */
    fun stopPolling() {
        try {
            // Any exception from stopTimer is printed and swallowed, so startPolling always goes
            // on to start the timer.
            PollingClient.instance.stopTimer(1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
