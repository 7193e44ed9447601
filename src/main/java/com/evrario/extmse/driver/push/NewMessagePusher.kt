/*
 * Asks the server for new driver messages every 30 seconds, drops repeated messages, and shows a
 * system notification for each remaining one, with a tap intent that opens the screen matching its
 * type. requestNewMessages sends the post_back token saved from the last good reply, stores the
 * new token, and passes the returned list to dispatch. dispatch routes each message by ext.type to
 * one of the notify or track methods. Some types are also added to pendingMessages, and event 407
 * is then posted. recentIds, postBack and pendingMessages persist across every poll for the life
 * of the process.
 */
package com.evrario.extmse.driver.push

import android.content.Intent
import android.os.Bundle
import com.solrodor.polling.PollingHelper
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.location.PollingIntervalListener
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.NewMsgBean
import com.evrario.extmse.driver.model.NewMsgModel
import com.evrario.extmse.driver.model.WaybillStatus
import com.evrario.extmse.driver.network.GetNewMessageTask
import com.evrario.extmse.driver.usercenter.history.detail.HistoryDetailActivity
import com.evrario.extmse.driver.util.LoginSession
import com.evrario.lib.multithreading.MultiThreadManager
import app.resources.ResourceUtils

/**
 * 推送辅助类
 */
object NewMessagePusher {

    // 最近收到的最多保留100条消息id
    private val recentIds = BoundedUniqueQueue<String>(100)
    // 接口定义的post_back
    private var postBack = ""
    // 缓存的未读消息
    private val pendingMessages = ArrayList<NewMsgBean>()

    /**
     * Returns the live list, not a copy, so a caller that clears or edits it changes the list that
     * later dispatch calls append to.
     */
    fun getPendingMessages(): ArrayList<NewMsgBean> {
        return pendingMessages
    }

    /**
     * 向通知栏分发通知
     */
    private fun dispatch(list: ArrayList<NewMsgBean>) {
        // 存储到消息中心的消息列表
        val msgList = ArrayList<NewMsgBean>()
        for (bean in list) {
            // The key joins type and mid, so one mid arriving under two types counts as two
            // messages. A message with a null ext gets the key "null@null", so all such messages
            // share one key.
            val uid = "${bean.ext?.type}@${bean.ext?.mid}"

            // 把新消息的id添加到之前的消息列表中，添加失败意味着未读消息列表中已存在该消息，跳过
            if (!recentIds.addUnique(uid)) {
                continue
            }

            // A type that matches no branch is still recorded in recentIds, but it produces no
            // notification and is not stored.
            when (bean.ext?.type) {
                // 新任务
                NewMessageType.NEW_TASK.typeCode -> {
                    notifyNewTask(bean)
                }
                // 拆单
                NewMessageType.SPLIT_TASK.typeCode -> {
                    // A split message shows no notification and is not kept in the pending list;
                    // it only forwards the waybill id.
                    trackSplitTask(bean)
                }
                // 改派
                NewMessageType.REASSIGN.typeCode, NewMessageType.HANDOVER.typeCode -> {
                    msgList.add(bean)
                    notifyReassign(bean)
                }
                // 信息变更
                NewMessageType.INFO_CHANGE.typeCode, NewMessageType.STATION_CHANGE.typeCode -> {
                    msgList.add(bean)
                    notifyCurrentTask(bean)
                }
                // 取消
                NewMessageType.FINISH.typeCode, NewMessageType.DEPRECATE.typeCode -> {
                    msgList.add(bean)
                    notifyHistoryDetail(bean)
                }
                /*
                 * 延误
                 */
                NewMessageType.DELAY_ALARM.typeCode -> {
                    // A delay alarm is shown the same way as an info change, but unlike that case
                    // it is not added to msgList.
                    notifyCurrentTask(bean)
                }
                /*
                 * 待扫描待办任务
                 */
                NewMessageType.TO_BE_SCANNED_TASK.typeCode -> {
                    msgList.add(bean)
                    notifyToScanTask(bean)
                }
                /**
                 * 指派揽件取件
                 * 指派派件任务
                 */
                NewMessageType.COLLECT_TASK.typeCode, NewMessageType.SEND_TASK.typeCode -> {
                    msgList.add(bean)
                    notifyCollectSend(bean)
                }
                /**
                 * GPS信号丢失预警
                 */
                NewMessageType.GPS_SINGAL_LOSS.typeCode -> {
                    // GPS, temperature, fence and low-battery alerts open the message center but
                    // are not stored in pendingMessages.
                    notifyMessageCenter(bean)
                }
                /**
                 * 温度预警
                 * 围栏预警
                 */
                NewMessageType.TEMPERATURE_ALARM.typeCode, NewMessageType.FENCE_ALARM.typeCode -> {
                    notifyMessageCenter(bean)
                }
                /**
                 * 设备低电报警
                 */
                NewMessageType.DEVICE_LOW_BATTERY.typeCode -> {
                    notifyMessageCenter(bean)
                }
            }
        }
        // Event 407 is posted at most once per batch, and only if a stored type arrived. It is
        // posted after addAll, so a listener reading getPendingMessages already sees the new
        // entries.
        if (msgList.isNotEmpty()) {
            pendingMessages.addAll(msgList)
            EventPoster.postEvent(407)
        }
    }

    /**
     * 拆单
     */
    private fun trackSplitTask(bean: NewMsgBean) {
        val waybillId = bean.ext?.extra?.waybillId
        // If there is no waybill id, nothing is posted.
        if (waybillId == null) {
            return
        }
        EventPoster.postMessage(3001, waybillId)
    }

    /**
     * 消息中心推送
     */
    private fun notifyMessageCenter(bean: NewMsgBean) {
        val text = bean.content
        val intent = Intent(SfApplication.instance, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("intent_home_to_message_center_scheme", "messageCenter")
        LoginSession.showNotification(SfApplication.instance, text, null, null, intent)
    }

    /**
     * 揽派任务推送
     */
    private fun notifyCollectSend(bean: NewMsgBean) {
        val text = bean.content
        val intent = Intent(SfApplication.instance, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val bundle = Bundle()
        bundle.putSerializable("bundle_key_collect_send", bean.ext?.extra)
        intent.putExtra("intent_home_to_collect_send_scheme", bundle)
        LoginSession.showNotification(SfApplication.instance, text, null, null, intent)
    }

    /**
     * 新任务推送
     */
    private fun notifyNewTask(bean: NewMsgBean) {
        // A waybill id that is missing, empty or "0" gets a fixed generic text and ext.url under
        // "catic_native". Any other id is routed by waybill status like a change message. For
        // example, waybillId "0" shows the generic text, while "123" goes to notifyCurrentTask.
        if (bean.ext?.extra?.waybillId.isNullOrEmpty() || bean.ext?.extra?.waybillId == "0") {
            val text = ResourceUtils.getString(R.string.you_receive_a_new_transport_task)
            val intent = Intent(SfApplication.instance, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("catic_native", bean.ext?.url)
            LoginSession.showNotification(SfApplication.instance, text, null, null, intent)
            return
        }
        notifyCurrentTask(bean)
    }

    /**
     * 修改任务推送到当前任务
     */
    private fun notifyCurrentTask(bean: NewMsgBean) {
        // An unstarted waybill opens its unstarted-task screen, and a finished or deprecated one
        // opens history detail. Any other status, including null, falls through to the
        // current-task intent below.
        when (bean.ext?.extra?.waybillStatus) {
            WaybillStatus.unstarted -> {
                val intent = Intent(SfApplication.instance, HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("intent_home_to_un_start_task_scheme", bean.ext?.extra?.waybillId)
                LoginSession.showNotification(SfApplication.instance, bean.content, null, null, intent)
                return
            }
            WaybillStatus.allFinished, WaybillStatus.deprecated -> {
                val intent = Intent(SfApplication.instance, HistoryDetailActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("waybill_id", bean.ext?.extra?.waybillId)
                LoginSession.showNotification(SfApplication.instance, bean.content, null, null, intent)
                return
            }
            else -> {
            }
        }
        val intent = Intent(SfApplication.instance, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("intent_home_to_current_task_scheme", bean.ext?.extra?.waybillId)
        LoginSession.showNotification(SfApplication.instance, bean.content, null, null, intent)
    }

    /**
     * Always opens history detail by waybill id, whatever the status; the id put into the intent
     * may be null.
     */
    private fun notifyHistoryDetail(bean: NewMsgBean) {
        val text = bean.content
        val intent = Intent(SfApplication.instance, HistoryDetailActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val waybillId = bean.ext?.extra?.waybillId
        intent.putExtra("waybill_id", waybillId)
        LoginSession.showNotification(SfApplication.instance, text, null, null, intent)
    }

    /**
     * 任务改派
     */
    private fun notifyReassign(bean: NewMsgBean) {
        val text = bean.content
        val intent = Intent(SfApplication.instance, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // No extras are added, so the tap opens HomeActivity without pointing at a particular
        // task.
        LoginSession.showNotification(SfApplication.instance, text, null, null, intent)
    }

    /**
     * 待扫描待办任务推送
     */
    private fun notifyToScanTask(bean: NewMsgBean) {
        val text = bean.content
        val intent = Intent(SfApplication.instance, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("intent_home_to_to_scan_task_scheme", "toScanTask")
        LoginSession.showNotification(SfApplication.instance, text, null, null, intent)
    }

    /**
     * 向服务器请求新消息
     */
    fun requestNewMessages() {
        // On the first request postBack is still empty. After that it carries the token from the
        // last successful reply.
        val paraBean = GetNewMessageTask.Parameters()
        paraBean.post_back = postBack
        MultiThreadManager
                .with(SfApplication.instance)
                .execute(paraBean, GetNewMessageTask::class.java) { task: GetNewMessageTask ->
                    val result = task.response as MotherResultModel<NewMsgModel>?
                    if (result?.errno == 0) {
                        // If errno is not 0 or the response is null, postBack is left as it was,
                        // so the next poll resends the same token.
                        val data = result?.data
                        if (data != null) {
                            // 记录这次请求的postBack值
                            postBack = data.post_back ?: ""

                            val msgList = data.list
                            if (msgList?.isNotEmpty() == true) {
                                // 有未读消息，把消息分发
                                dispatch(ArrayList(msgList))
                            }
                        }
                    }
                }
    }

    /**
     * 启动轮询
     */
    fun startPolling() {
        // 防止重复启动，导致多套俩循环同时执行
        stopPolling()
        // The callback ignores id, action and elapsed time. Each tick simply issues one request.
        val intervalTask = object : PollingIntervalListener(30000L) {
            override fun onIntervalElapsed(id: Int, action: String, elapsedMillis: Long) {
                requestNewMessages()
            }
        }
        // 1000 is the same value that stopPolling passes to PollingHelper.stopPolling.
        PollingHelper.startPollingWithDelay(1000, "", intervalTask, 0L, 30000L)
    }

    /**
     * 停止轮询
     */
    fun stopPolling() {
        try {
            // Exceptions are printed and swallowed, so stopping when nothing is running, as
            // happens on the first start, does not abort startPolling.
            PollingHelper.stopPolling(1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
