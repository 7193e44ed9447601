/*
 * Shows a paged list of messages from roughly the last 30 days and sends a tapped message to the
 * screen that matches its code and status. Each resume and each pull-down calls clearList, which
 * resets the cursor and the list and then loads the first page. Pull-up loads the next page only
 * while hasMore is set. loadMessages runs MessageListTask through MultiThreadManager, appends each
 * page to messageList and moves lastMessageId forward. onMessageClick dispatches on the message
 * code, and collect and send messages go through buildExtra and then handleExtra to reach task
 * screens.
 */
package com.evrario.extmse.driver.usercenter.message

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solrodor.commonui.widget.recyclerview.PullToRefreshLayout
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.setStatusBarTextColor
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.cache.MessageRepository
import com.evrario.extmse.driver.collectsendtask.collection.detail.CollectionTaskDetailFragment
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryTaskDetailControlFragment
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.evrario.extmse.driver.collectsendtask.signback.DeliverySignBackFragment
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurrentTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.UnStartTaskFragment
import com.evrario.extmse.driver.model.MessageListModel
import com.evrario.extmse.driver.model.MessageType
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.NewMsgExtExtra
import com.evrario.extmse.driver.model.NewMsgExtExtraTaskStatus
import com.evrario.extmse.driver.model.WaybillStatus
import com.evrario.extmse.driver.print.order.PrintOrderFragment
import com.evrario.extmse.driver.push.NewMessageType
import com.evrario.extmse.driver.usercenter.feedback.FeedbackRecordFragment
import com.evrario.extmse.driver.usercenter.history.detail.HistoryDetailActivity
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.activity_message_list.*
import java.util.ArrayList
import java.util.Calendar

/**
 * The fragment is its own adapter click listener, so every row tap arrives at onMessageClick.
 */
class MessageListFragment : BaseFragment(), MessageListAdapter.OnMessageClickListener {

  companion object {
    /**
     * Does nothing unless the activity is a BaseActivity, since only that type can host the
     * fragment.
     */
    fun start(activity: Activity) {
      if (activity is BaseActivity) {
        activity.startFragment(MessageListFragment())
      }
    }
  }

  private lateinit var messageListAdapter: MessageListAdapter
  /**
   * Set true only when the last page returned exactly 20 items, the page limit sent in
   * loadMessages.
   */
  private var hasMore: Boolean = false
  private val messageList = ArrayList<MessageListModel>()
  /**
   * The cursor sent as message_id; "0" is what the first page sends, and clearList puts it back.
   */
  private var lastMessageId = "0"
  /**
   * After each successful load, markMessagesRead runs while this is true; a false result from that
   * call keeps it true, so the next successful load tries again.
   */
  private var firstLoadPending = true

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.activity_message_list, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView()
    initAction()
    // Paired with onDestroyView, which sets the status bar text back with false.
    mActivity.setStatusBarTextColor(true)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    mActivity.setStatusBarTextColor(false)
  }

  override fun onResume() {
    super.onResume()
    StatLogger.logStat(mActivity, "messagecenterpg show 消息中心页面曝光")
    // Reloads from scratch on every resume, so coming back from a detail screen shows a fresh
    // first page.
    clearList()
  }

  override fun getOnBackPressSupport(): Boolean {
    // Pops this fragment and reports the back press as handled.
    pop()
    return true
  }

  private fun initView() {
    messageListRv.setAllowLoad(true)
    messageListRv.setAllowRefresh(true)
    val emptyView = LayoutInflater.from(mActivity)
        .inflate(R.layout.view_empty_history_list, null)
    messageListRv.setEmptyView(emptyView)
    // list state: 0 empty, 1 content, 2 error
    this.messageListRv.pullableRecyclerView.showState(1)
    messageListAdapter = MessageListAdapter(mActivity, this)
    this.messageListRv.setAdapter(messageListAdapter)
  }

  private fun initAction() {
    backIv.setOnClickListener {
      pop()
      UatuViewTrackingManager.trackViewOnClick(it)
    }
    closeIv.setOnClickListener {
      // Hides only the top notice bar; the list is untouched.
      topNotiCl.visibility = View.GONE
      UatuViewTrackingManager.trackViewOnClick(it)
    }
    messageListRv.setOnRefreshListener(object : PullToRefreshLayout.PullToRefreshListener {
      override fun onPullRefresh(layout: PullToRefreshLayout) {
        // Load-more callback: with no more pages it calls loadmoreFinish(0) on the list and sends no request.
        if (hasMore) {
          loadMessages()
        } else {
          messageListRv.loadmoreFinish(0)
        }
      }

      override fun onRefresh(layout: PullToRefreshLayout) {
        // A pull-down takes the same reset path as onResume.
        clearList()
      }
    })
    // Retry keeps the current cursor and list, so after an error it asks again for the page that
    // failed.
    messageListRv.pullableRecyclerView.setDefaultRetryClickListener(View.OnClickListener {
      loadMessages()
      UatuViewTrackingManager.trackViewOnClick(it)
    })
  }

  /**
   * The fields and the adapter are cleared before loading, so the first page goes into an empty
   * list and the request carries cursor "0".
   */
  private fun clearList() {
    hasMore = false
    lastMessageId = "0"
    messageList.clear()
    messageListAdapter.setMessageList(messageList)
    loadMessages()
  }

  private fun requestPermission() {
    // The callback result decides whether later loads repeat this call.
    MessageRepository.markMessagesRead(mActivity) {
      firstLoadPending = !it
    }
  }

  private fun loadMessages() {
    val calendar = Calendar.getInstance()
    // Current time in seconds, still as a Double.
    val currentTimeStamp = calendar.timeInMillis * 0.001
    calendar[Calendar.HOUR_OF_DAY] = 0
    // start of today minus 30 days, in seconds
    val createTimeGt = calendar.timeInMillis * 0.001 - 2592000
    showLoadingDialog()
    with(MultiThreadManager.with(this)) {
        // Both bounds are cut to whole seconds as Int, and limit 20 matches the page-size check
        // below.
        execute(MessageListTask.Params(start_date = createTimeGt.toInt(), end_date = currentTimeStamp.toInt(), message_id = lastMessageId, limit = 20), MessageListTask::class.java) { task ->
        dismissLoadingDialog()
        // Both the refresh and the load-more indicators stop whatever the result, because either
        // gesture may have started this load.
        messageListRv.refreshFinish(0)
        messageListRv.loadmoreFinish(0)
        when (task.toExtStatus()) {
          is ApiResult.Success -> {
            if (firstLoadPending) {
              requestPermission()
            }
            val motherResultModel = task.response
            // If data is not a List, list is null, nothing is appended and hasMore becomes false.
            val list = motherResultModel?.data as? List<MessageListModel>
            list?.let {
              // The last id of the latest page is the cursor sent on the next load.
              // clearList sets it back to "0" to start over.
              lastMessageId = list.lastOrNull()?.id ?: "0"
              messageList.addAll(list)
              messageListAdapter.setMessageList(messageList)
            }
            // For example, a page of 20 items allows another pull-up, and a page of 13 items ends
            // paging.
            hasMore = list != null && list.size == 20
            if (messageList.isEmpty()) {
              messageListRv.pullableRecyclerView.showState(0)
            } else {
              messageListRv.pullableRecyclerView.showState(1)
            }
          }
          is ApiResult.Failure -> {
            // The list and cursor stay as they were, so retry continues from the same place.
            messageListRv.pullableRecyclerView.showState(2)
          }
        }
      }
    }
  }

  override fun onMessageClick(message: MessageListModel) {
    StatLogger.logStat(context!!, "messagecenterpg.msgbt click 消息中心-消息内容点击")
    // Version-update messages return here, before event 407 is posted.
    if (message.type == MessageType.VersionUpdate) {
      return
    }
    when (message.code) {
      NewMessageType.GPS_SINGAL_LOSS,
      NewMessageType.DEVICE_LOW_BATTERY,
      NewMessageType.TEMPERATURE_ALARM,
      NewMessageType.FENCE_ALARM -> {
        // These device alarm codes also return early and skip event 407.
        return
      }
      NewMessageType.DELAY_ALARM, NewMessageType.INFO_CHANGE, NewMessageType.STATION_CHANGE -> {
        openMessageDetail(message)
      }
      NewMessageType.NEW_TASK -> {
        val messageId = message.messageInfo?.messageId
        // A null, empty or "0" id opens the home screen instead of a task page.
        if (messageId.isNullOrEmpty() || messageId == "0") {
          HomeActivity.start(mActivity)
        } else {
          openMessageDetail(message)
        }
      }
      NewMessageType.SPLIT_TASK -> {
        // Posts event 3001 with the message id, or with an empty string when there is none.
        EventPoster.postMessage(3001, message.messageInfo?.messageId
                ?: "")
      }
      NewMessageType.REASSIGN, NewMessageType.HANDOVER -> {
        HomeActivity.start(mActivity)
      }
      NewMessageType.FINISH, NewMessageType.DEPRECATE -> {
        HistoryDetailActivity.start(mActivity, message.messageInfo?.messageId ?: "")
      }
      NewMessageType.TO_BE_SCANNED_TASK -> {
        EventPoster.postMessage(410, "")
        // Posts event 410 and then leaves this screen.
        pop()
      }
      NewMessageType.COLLECT_TASK -> {
        val extra = buildExtra(message, true)
        handleExtra(extra)
      }
      NewMessageType.SEND_TASK -> {
        val extra = buildExtra(message, false)
        handleExtra(extra)
      }
      NewMessageType.FEED_BACK -> {
        start(FeedbackRecordFragment.newInstance())
      }
      else -> {

      }
    }
    // Runs for every code that has no early return, including codes that match no branch.
    EventPoster.postEvent(407)
  }

  /**
   * The status is parsed by message type: Waybill fills waybillStatus and CollectSendTask fills
   * taskStatus. Any other type leaves both null, so handleExtra stops without opening anything.
   * The message id is passed in both id positions. bizType is 1 for a collect task and 2 for a
   * send task. shouldReceipt is 1 only when isSignReceipt is true.
   */
  private fun buildExtra(msgModel: MessageListModel, isCollectTask: Boolean): NewMsgExtExtra {
    with(msgModel.messageInfo) {
      var waybillStatus: WaybillStatus? = null
      var taskStatus: NewMsgExtExtraTaskStatus? = null
      when (msgModel.type) {
        MessageType.Waybill -> waybillStatus = WaybillStatus.convertStatus(this?.status
                ?: "")
        MessageType.CollectSendTask -> taskStatus = NewMsgExtExtraTaskStatus.convertStatus(this?.status
                ?: "")
        else -> {
        }
      }
      val bizType = when {
        isCollectTask -> 1
        else -> 2
      }
      val shouldReceipt = when {
        this?.isSignReceipt == true -> 1
        else -> 0
      }
      return NewMsgExtExtra(this?.messageId, waybillStatus, this?.messageId, taskStatus, bizType, shouldReceipt)
    }
  }

  private fun handleExtra(msgExtra: NewMsgExtExtra) {
    // A null task id or a null status ends silently with no navigation.
    val taskId = msgExtra.taskId ?: return
    val taskStatus = msgExtra.taskStatus ?: return
    when (taskStatus) {
      //已送件
      NewMsgExtExtraTaskStatus.HasSent -> {
        // For a sent task, the screen depends on the collect and return-receipt checks. The
        // sign-back page gets a print callback that opens the print page for the same task.
        if(msgExtra.isCollectTask()){
          if(msgExtra.isReturnReceipt()){
          openPage(
              DeliverySignBackFragment.newInstance(taskId, onPrintCallBack = {
                return@newInstance openPrintPage(taskId)
              })
          )
          }else{
            openPage(
            CollectionTaskDetailFragment.create(taskId) {}
          )
          }
        }else{
          // Non-collect tasks open the delivery detail control page with no second argument.
          start(
            DeliveryTaskDetailControlFragment.newInstance(taskId, null)
          )
        }
      }
      //已签收
      NewMsgExtExtraTaskStatus.Finished -> {
        // A finished task opens the preview page whether it is a collect or a send task.
        openPage(
            DeliveryPreviewFragment.newInstance(taskId)
        )
      }
      else -> {
      }
    }
  }

  private fun openMessageDetail(message: MessageListModel) {
    val status = message.messageInfo?.status ?: ""
    val waybillStatus = WaybillStatus.convertStatus(status)
    val id = message.messageInfo?.messageId ?: ""
    // Unstarted waybills open the unstarted-task page, and started or partly finished ones open
    // the current-task page. Any other status opens the history activity and returns before
    // openPage.
    val targetFragment = when (waybillStatus) {
      WaybillStatus.unstarted -> {
        UnStartTaskFragment.newInstance(id)
      }
      WaybillStatus.started, WaybillStatus.partlyFinished -> {
        CurrentTaskFragment.newInstance(id)
      }
      else -> {
        HistoryDetailActivity.start(mActivity, id)
        return
      }
    }
    openPage(targetFragment)
  }

  private fun openPrintPage(taskId: String) {
    start(
      PrintOrderFragment.newInstance(taskId = taskId)
    )
  }

  /**
   * A thin wrapper over start, so task screens share one entry point.
   */
  private fun openPage(fragment: BaseFragment) {
    start(fragment)
  }
}
