/*
 * Fills the customer-info section of a collection task detail screen from a
 * CollectTaskDetailModel. Sender fields are written straight into their TextViews. Receiver fields
 * are first copied into the fragment's public properties and then rendered by bindReceiverViews.
 * bindData must run after onCreateView has inflated the layout, because every lookup goes through
 * view and does nothing while view is null. When the receiver block is editable, a click opens
 * ReceiverInfoEditFragment through the parent fragment, and its callback overwrites the receiver
 * properties and re-renders only the receiver views.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.ReceiverInfoEditFragment
import com.evrario.extmse.driver.collectsendtask.view.WaybillDialogHelper
import com.evrario.extmse.driver.home.view.PhoneCallDialog
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.model.deliveryandcollect.Station
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.formatPhone
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class CustomInfoFragment : BaseFragment() {

    /**
     * Receiver values, cached either from the model's end station or from an edit result;
     * bindReceiverViews reads only these, so they must be set before it runs. In bindData the text
     * fields become empty strings through orEmpty, while province, city and district stay null
     * when absent.
     */
    var receiverName: String? = null
    var receiverPhone: String? = null
    var receiverStationName: String? = null
    var receiverAddress: String? = null
    var stationAddress: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    /**
     * Current end station, handed to ReceiverInfoEditFragment as its starting data and replaced by
     * whatever Station the edit callback returns, which may be null.
     */
    private var station: Station? = null

    /**
     * Shows every customer order code in a dialog; it is reached only from the order row when
     * there is more than one code.
     */
    private fun openOrderList(customerOrderList: ArrayList<String>) {
        WaybillDialogHelper.showOrderIdDialog(
            customerOrderList,
            context
        )
    }

    /**
     * A null model is tolerated: every field falls back to empty text, the order count to zero,
     * and the receiver block to the editable branch, since both flags are then not true. Calling
     * it again registers listeners anew, replacing earlier ones on the same views.
     */
    fun bindData(model: CollectTaskDetailModel?) {
        station = model?.customerInfo?.endStation
        receiverName = model?.customerInfo?.endStation?.contactName.orEmpty()
        receiverPhone = model?.customerInfo?.endStation?.contactPhone.orEmpty()
        receiverStationName = model?.customerInfo?.endStation?.stationName.orEmpty()
        receiverAddress = model?.customerInfo?.endStation?.completeUserAddress.orEmpty()
        stationAddress = model?.customerInfo?.endStation?.stationAddress.orEmpty()
        province = model?.customerInfo?.endStation?.province()?.label
        city = model?.customerInfo?.endStation?.city()?.label
        district = model?.customerInfo?.endStation?.district()?.label


        view?.findViewById<TextView>(ViewIds.customInfo_bankNumTv)?.apply {
            model?.customerInfo?.custId.orEmpty().let { text = it }
        }

        // The count drives both the order row and receiver editability. Example: codes [A, B] give
        // size 2, so the expand icon shows, the row opens the dialog, and the text reads "A, B
        // (2)". A single code [A] shows just "A" with the icon hidden and no listener set on the
        // row.
        val customerOrderListSize = model?.customerInfo?.customerOrderCode?.size ?: 0
        if (customerOrderListSize > 1) {
            view?.findViewById<ImageView>(ViewIds.customInfo_moreCustomOrderIv)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(ViewIds.customInfo_customOrdersLl)?.setOnClickListener {
                val customerOrderList = model?.customerInfo?.customerOrderCode ?: arrayListOf()
                openOrderList(customerOrderList)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            view?.findViewById<TextView>(ViewIds.customInfo_customOrderTv)?.apply {
                text = "${model?.customerInfo?.customerOrderCode?.let { it.joinToString() }} (${customerOrderListSize})"
            }
        } else {
            view?.findViewById<ImageView>(ViewIds.customInfo_moreCustomOrderIv)?.visibility = View.GONE
            view?.findViewById<TextView>(ViewIds.customInfo_customOrderTv)?.apply {
                text = model?.customerInfo?.customerOrderCode?.let { it.joinToString() }
            }
        }

        view?.findViewById<TextView>(ViewIds.customInfo_senderNameTv)?.apply {
            text = model?.customerInfo?.startStation?.contactName.orEmpty()
        }
        view?.findViewById<TextView>(ViewIds.customInfo_senderPhoneTv)?.apply {
            text = formatPhone(model?.customerInfo?.startStation?.contactPhone.orEmpty())
        }
        view?.findViewById<TextView>(ViewIds.customInfo_senderAddressTv)?.apply {
            text = model?.customerInfo?.startStation?.stationAddress.orEmpty()
        }
        view?.findViewById<TextView>(ViewIds.customInfo_senderStationNameTv)?.apply {
            text = model?.customerInfo?.startStation?.stationName.orEmpty()
        }
        // The sender station name shows only when isStartCompanyEnable is exactly true; null
        // counts as false.
        view?.findViewById<TextView>(ViewIds.customInfo_senderStationNameTv)?.apply {
            visibility = if (model?.customerInfo?.isStartCompanyEnable == true) View.VISIBLE else View.GONE
        }
        // The call dialog gets the sender's raw contact phone rather than the formatted text shown
        // on screen, and an empty string when it is absent.
        view?.findViewById<LinearLayout>(ViewIds.customInfo_callLl)?.setOnClickListener {
            PhoneCallDialog(
                mActivity,
                model?.customerInfo?.startStation?.contactPhone ?: ""
            ).showDialog()
            StatLogger.logStat(
                context!!,
                "cllctdetailpg.client.callbt click \u6536\u4ef6\u8be6\u60c5-\u5ba2\u6237\u4fe1\u606f-\u6536\u5bc4\u7535\u8bdd\u6309\u94ae\u70b9\u51fb\uff08\u975e\u7b7e\u56de\u5355\uff09"
            )
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // The receiver properties were just filled from the model above, so this first render
        // shows the model's values.
        bindReceiverViews()
        view?.findViewById<TextView>(ViewIds.customInfo_remark)?.apply {
            text = model?.customerInfo?.remark.orEmpty()
        }
        // Merged or sign-back waybills hide the edit row and make the receiver row only track
        // clicks. Otherwise more than one customer order does the same, so only a task with zero
        // or one order code allows editing.
        if (model?.isMergeBill == true || model?.isSignBackWaybill == true) {
            view?.findViewById<LinearLayout>(ViewIds.customInfo_editReceiverLl)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(ViewIds.customInfo_receiverInfoLl)?.setOnClickListener(TrackOnlyClickListener)
        } else {
            if (customerOrderListSize > 1) {
                view?.findViewById<LinearLayout>(ViewIds.customInfo_editReceiverLl)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(ViewIds.customInfo_receiverInfoLl)?.setOnClickListener(TrackOnlyClickListener2)
            } else {
                view?.findViewById<LinearLayout>(ViewIds.customInfo_editReceiverLl)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(ViewIds.customInfo_receiverInfoLl)?.setOnClickListener {
                    StatLogger.logStat(
                        context!!,
                        "cllctdetailpg.client.receivebt click \u6536\u4ef6\u8be6\u60c5-\u6536\u65b9\u4fe1\u606f-\u70b9\u51fb\u4fee\u6539\u6536\u65b9\u4fe1\u606f\uff08\u975e\u7b7e\u56de\u5355\uff09"
                    )

                    (parentFragment as? BaseFragment)?.apply {
                        // Navigation goes through the parent fragment's start. If the parent is
                        // not a BaseFragment nothing opens, but the click is still tracked.
                        // Address editing defaults to true when the model or its product info is
                        // missing.
                        start(
                            ReceiverInfoEditFragment.newInstance(
                                station,
                                model?.productInfo?.isCanEditAddress ?: true
                            ) {
                                // Edit callback: it replaces the cached station so that a later
                                // edit starts from the updated data, then re-renders only the
                                // receiver views; the sender and order views keep what bindData
                                // wrote.
                                station = it
                                receiverName = it?.contactName
                                receiverPhone = it?.contactPhone.orEmpty()
                                receiverStationName = it?.stationName.orEmpty()
                                receiverAddress = it?.completeUserAddress.orEmpty()
                                stationAddress = it?.stationAddress.orEmpty()
                                province = it?.province()?.label
                                city = it?.city()?.label
                                district = it?.district()?.label
                                bindReceiverViews()
                            }
                        )
                    }

                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            }
        }

    }

    /**
     * Reads only the cached properties, never the model, so it serves both the initial bind and
     * the edit callback. A null phone is formatted as an empty string.
     */
    private fun bindReceiverViews() {
        view?.findViewById<TextView>(ViewIds.customInfo_receiverNameTv)?.apply {
            text = receiverName
        }
        view?.findViewById<TextView>(ViewIds.customInfo_receiverPhoneTv)?.apply {
            text = formatPhone(receiverPhone ?: "")
        }
        view?.findViewById<TextView>(ViewIds.customInfo_receiverAddressTv)?.apply {
            text = receiverAddress
        }
        view?.findViewById<TextView>(ViewIds.customInfo_receiverStationNameTv)?.apply {
            text = receiverStationName
        }
        // The station name row is hidden for a null or empty name, for example when an edit
        // returns a station without one.
        view?.findViewById<TextView>(ViewIds.customInfo_receiverStationNameTv)?.apply {
            visibility =
                if (receiverStationName.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Inflates without attaching to the container; all the view IDs that bindData looks up come
     * from this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_custom_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Takes no arguments; the data arrives later through bindData rather than through a Bundle.
     */
    companion object Factory {
        fun newInstance(): CustomInfoFragment {
            return CustomInfoFragment()
        }
    }

    /**
     * Stateless shared listener that records the click and does nothing else; it is installed on
     * the receiver row of merged or sign-back waybills.
     */
    private object TrackOnlyClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    /**
     * Same behavior as TrackOnlyClickListener, installed instead when the task has more than one
     * customer order.
     */
    private object TrackOnlyClickListener2 : View.OnClickListener {
        override fun onClick(view: View) {
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }
}
