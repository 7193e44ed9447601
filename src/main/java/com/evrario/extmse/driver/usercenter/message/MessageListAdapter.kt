/*
 * Shows message entries in a RecyclerView. setMessageList swaps in the data and triggers a full
 * rebind, and onCreateViewHolder inflates a card whose subviews MessageViewHolder looks up once.
 * onBindViewHolder fills the title, content, arrow visibility and a formatted time, then sends
 * taps to the supplied OnMessageClickListener and to click tracking.
 */
package com.evrario.extmse.driver.usercenter.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.MessageListModel
import com.evrario.extmse.driver.model.MessageType
import com.evrario.extmse.driver.push.NewMessageType
import com.evrario.extmse.driver.util.formatMillis
import com.evrario.extmse.driver.util.parseMillis
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.util.ArrayList
import java.util.Date

class MessageListAdapter(private val activity: FragmentActivity, private val onClickListener: OnMessageClickListener) :
    RecyclerView.Adapter<MessageListAdapter.MessageViewHolder>() {

    interface OnMessageClickListener {
        fun onMessageClick(newMessage: MessageListModel)
    }

    /**
     * Starts empty, so getItemCount returns 0 until setMessageList is called; the list is replaced
     * as a whole rather than edited.
     */
    private var messageList = arrayListOf<MessageListModel>()

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val model = messageList[position]

        holder.getTitleView().text = model.title.orEmpty()
        holder.getContentView().text = model.content.orEmpty()
        // The arrow is hidden for version-update messages and for alarms, except alarms whose code
        // is DELAY_ALARM, which keep it like every other type.
        holder.getArrowView().visibility = when {
            model.type == MessageType.VersionUpdate -> View.GONE
            model.type == MessageType.Alarm && model.code != NewMessageType.DELAY_ALARM -> View.GONE
            else -> View.VISIBLE
        }

        // The listener is set again on each bind, so a recycled view reports the model at its
        // current position and not an earlier one.
        holder.itemView.setOnClickListener { v ->
            onClickListener.onMessageClick(model)
            UatuViewTrackingManager.trackViewOnClick(v)
        }

        // A null or shorter-than-10-character createTime cannot hold a full yyyy-MM-dd date, so
        // the time is cleared before returning; recycled views would otherwise keep old text.
        if ((model.createTime?.length ?: 0) < 10) {
            holder.getTimeView().text = ""
            return
        }

        // Messages from today show only the time, older ones only the date
        val cal = parseMillis("yyyy-MM-dd HH:mm:ss", model.createTime ?: "0")
        val dateStr = formatMillis("yyyy-MM-dd", cal)
        val nowYYYYMMDD = formatMillis("yyyy-MM-dd", Date().time)
        // The two days are compared as yyyy-MM-dd strings; today's messages get a fixed prefix
        // plus HH:mm, older ones just the date.
        if (nowYYYYMMDD == dateStr) {
            val hhMM = formatMillis("HH:mm", cal)
            holder.getTimeView().text = "今天 $hhMM"
        } else {
            holder.getTimeView().text = dateStr
        }
    }

    fun setMessageList(group: ArrayList<MessageListModel>) {
        // The caller's list is kept by reference, so later changes to it appear only after another
        // notify call.
        messageList = group
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.item_message_card, parent, false)
        return MessageViewHolder(itemView)
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(ViewIds.titleTv)
        private val contentView: TextView = itemView.findViewById(ViewIds.contentTv)
        private val timeView: TextView = itemView.findViewById(ViewIds.timeTv)
        private val arrowView: ImageView = itemView.findViewById(ViewIds.arrowIv)

        fun getTitleView(): TextView {
            return titleView
        }

        fun getContentView(): TextView {
            return contentView
        }

        fun getTimeView(): TextView {
            return timeView
        }

        fun getArrowView(): ImageView {
            return arrowView
        }
    }
}
