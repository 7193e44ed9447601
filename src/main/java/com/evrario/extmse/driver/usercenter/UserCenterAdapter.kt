/*
 * Feeds a list of menu entries into a RecyclerView. Each row shows the entry's icon and label and
 * runs the entry's own click listener. The list is read by position on every bind.
 */
package com.evrario.extmse.driver.usercenter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R

class UserCenterAdapter(
        private val datas: ArrayList<UserCenterFragment.MenuItem>
) : RecyclerView.Adapter<UserCenterAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is set on every bind, so a recycled row never keeps the previous entry's
        // action.
        holder.itemView.setOnClickListener(datas[position].onClickListener)
        holder.getNameView()?.text = datas[position].text
        holder.getIconView()?.setImageResource(datas[position].iconRes)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)?.inflate(R.layout.item_view_usercenter, null) as ViewGroup
        return ViewHolder(view)
    }

    class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent) {
        private var nameTv: TextView? = null
        private var iconIv: ImageView? = null
        fun getNameView() = nameTv
        fun getIconView() = iconIv
        /**
         * Child views are looked up once per holder and reused on every bind. Either may be null
         * if the layout lacks that id.
         */
        init {
            nameTv = parent.findViewById(R.id.user_item_name)
            iconIv = parent.findViewById(R.id.user_item_icon)

        }
    }

}
