/*
 * Full-screen dialog that lists SKU rows under a given title, with a close button. The init block
 * builds the content and a RecyclerView capped at 325 dp tall. show and dismiss are guarded so
 * repeated calls do nothing, and show sizes the window before displaying it.
 */
package com.evrario.extmse.driver.home.routedetail.view.finish

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.SkuInfo
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils
import kotlinx.android.synthetic.main.dialog_skulist.*

class SkuListDialog(activity: Activity, title: String, list: ArrayList<SkuInfo>?) : Dialog(activity, R.style.Dialog) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(activity, R.layout.dialog_skulist, null))
        titleTv.text = title
        skuListRv.setMaxHeight(DensityUtils.dp2pxApp(325f))
        skuListRv.layoutManager = LinearLayoutManager(activity)
        skuListRv.adapter = SkuAdapter(list)

        closeIv.setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    // Ignores the call when the dialog is not showing, so the close button and outside callers can
    // both call dismiss without a second dismiss reaching Dialog.
    override fun dismiss() {
        if (!isShowing)
            return
        super.dismiss()
    }

    override fun show() {
        if (isShowing)
            return
        // The window is centered and set to fill the screen before super.show, so the first
        // display uses this size. The attributes are written back through the setter so the window
        // applies the change.
        getWindow()!!.attributes.let {
            it.gravity = Gravity.CENTER
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            getWindow()!!.attributes = it
        }
        super.show()
    }

    class SkuAdapter(private val list: ArrayList<SkuInfo>?) : RecyclerView.Adapter<SkuViewHolder>() {
        override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
            holder.bind(list?.get(position))
        }

        /**
         * A null list gives zero rows, so onBindViewHolder is never called and its list?.get never
         * meets a null list.
         */
        override fun getItemCount(): Int = list?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
            return SkuViewHolder(View.inflate(parent.context, R.layout.item_sku, null).apply {
                // Inflating with a null parent leaves the row without layout params, so full width
                // and wrapped height are set here.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })
        }
    }

    class SkuViewHolder(private val contentView: View) : RecyclerView.ViewHolder(contentView) {
        @SuppressLint("SetTextI18n")
        fun bind(it: SkuInfo?) {
            contentView.findViewById<TextView>(R.id.skuNoTv).text = it?.skuNo
            contentView.findViewById<TextView>(R.id.skuNameTv).text = it?.skuName
            contentView.findViewById<TextView>(R.id.skuCountTv).text = "${it?.skuCount}${ResourceUtils.getString(R.string.case_unit)}"
            // The checked count line is only filled when skuNum is present; otherwise it is cleared.
            if (null != it?.skuNum) {
                contentView.findViewById<TextView>(R.id.skuNumTv).text = "${ResourceUtils.getString(R.string.have_check)}${it.skuNum}${ResourceUtils.getString(R.string.case_unit)}"
            } else {
                contentView.findViewById<TextView>(R.id.skuNumTv).text = ""
            }
        }
    }

}
