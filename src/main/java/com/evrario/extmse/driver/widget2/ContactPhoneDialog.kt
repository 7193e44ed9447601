/*
 * Shows a popup listing contact phone entries and hands the chosen number to a caller-supplied
 * callback. The init block sizes the content area from the list length, wires a RecyclerView to
 * PhoneAdapter and makes the close button and background dismiss the popup. Each row's bind stores
 * its position in the phone TextView's tag, and the row click listener reads that tag back to pick
 * the entry. Any tap ends with dismiss().
 */
package com.evrario.extmse.driver.widget2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BasePopupWindow
import com.evrario.extmse.driver.model.ContactPhoneModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.formatPhone
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlin.math.min

class ContactPhoneDialog(
    context: Context,
    val phoneList: ArrayList<ContactPhoneModel>,
    phoneClickListener: (String) -> Unit
) : BasePopupWindow(context) {

    private val adapter: PhoneAdapter
    private val contentView: View = View.inflate(context, R.layout.popup_contact_phone, null)

    init {
        // Up to five phone rows plus two extra rows, capped at 70% of the screen height
        val recyclerHeight = (ScreenUtils.getScreenHeight(context) * 0.7).toInt()
        // Only the first five rows count toward the height. With 3 phones the height is min(70% of
        // screen, 180dp + 120dp = 300dp); with 8 phones it is 300dp + 120dp = 420dp, and the extra
        // rows scroll.
        val itemHeight = dp2pxApp(60.0f) * min(5, phoneList.size)
        val contentHeight = min(recyclerHeight, itemHeight + dp2pxApp(60.0f) * 2)

        val contentCl = contentView.findViewById<ConstraintLayout>(R.id.contentCl)
        // The existing params are copied so the constraints from the layout file are kept and only
        // the height changes.
        val layoutParams = contentCl.layoutParams as ConstraintLayout.LayoutParams
        contentCl.layoutParams = ConstraintLayout.LayoutParams(layoutParams).apply {
            height = contentHeight
        }

        adapter = PhoneAdapter(phoneClickListener)
        val phoneRv = contentView.findViewById<RecyclerView>(R.id.phoneRv)
        phoneRv.layoutManager = LinearLayoutManager(context)
        phoneRv.adapter = adapter
        adapter.notifyDataSetChanged()

        setContentView(contentView)
        contentView.findViewById<TextView>(R.id.closeTv).setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // A tap on the root view that no child consumes also dismisses the popup.
        contentView.setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        setupPopup()
    }

    private inner class PhoneAdapter(private val phoneClickListener: (String) -> Unit) :
        RecyclerView.Adapter<PhoneViewHolder>() {
        /**
         * One listener is created per row view. It reads the tag at click time, so a recycled row
         * reports the position it was last bound to.
         */
        private inner class PhoneItemClickListener(private val itemView: View) : View.OnClickListener {
            override fun onClick(v: View) {
                // If the tag is missing or is not an Int, the first entry is used.
                val position = itemView.findViewById<TextView>(ViewIds.phoneTv).tag as? Int ?: 0
                val phone = phoneList[position].contactPhone
                // A null number is passed on as an empty string, so the callback always receives a
                // non-null value.
                if (phone != null) {
                    phoneClickListener(phone)
                } else {
                    phoneClickListener("")
                }
                dismiss()
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        }

        override fun onBindViewHolder(holder: PhoneViewHolder, position: Int) {
            holder.bind(phoneList[position], position)
        }

        override fun getItemCount(): Int {
            return phoneList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneViewHolder {
            val view = View.inflate(parent.context, R.layout.item_phone_number, null)
            // The fixed 60dp row height matches the per-row height used in the init sizing.
            view.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(60.0f))
            val viewHolder = PhoneViewHolder(view)
            view.setOnClickListener(PhoneItemClickListener(view))
            return viewHolder
        }
    }

    class PhoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(number: ContactPhoneModel, position: Int) {
            itemView.findViewById<TextView>(R.id.phoneTv).text = formatPhone(number.contactPhone ?: "")
            itemView.findViewById<TextView>(R.id.nameTv).text = number.contactName
            // This stored position is what PhoneItemClickListener reads to look up the tapped
            // entry.
            itemView.findViewById<TextView>(R.id.phoneTv).tag = position
        }
    }
}
