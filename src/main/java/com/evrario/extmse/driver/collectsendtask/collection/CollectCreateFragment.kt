/*
 * Collects the sender and receiver addresses, product type, payment method, a monthly account
 * number, temperature zone, cargo details and a pickup slot, then submits them to create a
 * collection order. Each input handler writes one field of state and then calls
 * updateConfirmButton, which enables the submit button only when the required fields are filled.
 * Three background tasks run through MultiThreadManager, and each is wrapped in a loading dialog.
 * Pickup slots are fetched for the sender address, temperature zones depend on the payment method
 * and account number, and the final create call reads every field. Changing the sender region
 * clears the chosen slot, and changing the payment method or account number clears the chosen
 * zone.
 */
package com.evrario.extmse.driver.collectsendtask.collection

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.AddressBookDetailFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.AddressBookListFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.AddressBookListModel
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.CreateCollectOrderTask
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.GetTempByCustIDTask
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.SfGetOrderTimeTask
import com.evrario.extmse.driver.paging.setOnClickListenerEx
import com.evrario.extmse.driver.manager.UserInfoManager
import com.evrario.extmse.driver.model.DriverPickerModel
import com.evrario.extmse.driver.model.deliveryandcollect.AddressItemModel
import com.evrario.extmse.driver.model.deliveryandcollect.TemperatureType
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesignx.stepper.NXStepperView
import app.toast.ToastFacade
import app.picker.dialog.PickerViewDialogFragment
import app.ui.presenter.PresenterFactory
import kotlinx.android.synthetic.main.fragment_collection_create.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Created through newInstance. All form state lives in the fields below and is read back when the
 * order is submitted.
 */
class CollectCreateFragment : BaseFragment() {
    companion object {
        fun newInstance() = CollectCreateFragment()
    }

    /**
     * Start of the chosen pickup slot in epoch seconds, or null while no slot is picked. It is
     * reset when the sender's province, city or district changes.
     */
    private var orderTime: Long? = null
    /**
     * Both addresses are set only through fillSenderAddress and fillReceiverAddress, which also
     * refresh the matching text views.
     */
    private var senderAddress: AddressBookListModel? = null
    private var receiverAddress: AddressBookListModel? = null

    /**
     * Assigned only inside a successful loadOrderTimes response. It is shown only from that
     * request's callback, so it is not read before assignment.
     */
    private lateinit var orderVisitTimePicker: PickerViewDialogFragment<AddressItemModel>
    private lateinit var productTypePicker: PickerViewDialogFragment<DriverPickerModel>
    private lateinit var payMethodPicker: PickerViewDialogFragment<DriverPickerModel>
    /**
     * Replaced by each successful fetchTempZones call, with an empty list stored when the response
     * has no data. Each entry's isSelect flag is updated when the user picks a zone.
     */
    private var temperatureTypes: List<TemperatureType>? = null

    /**
     * Pairs of code and label. The code is sent as express_type, and the label is only shown in
     * the picker.
     */
    private val productTypeItems = arrayListOf(
        "389" to "精温特快",
        "223" to "精温定航",
        "224" to "精温整车",
        "12" to "精温专递",
        "386" to "样本安心递"
    )

    /**
     * Codes "1" and "3" count as monthly in isMonthlyPayment and need an account number. Codes "2"
     * and "4" are refused for users whose can_scatter is not "1".
     */
    private val payMethodItems = arrayListOf(
        "1" to "寄付月结",
        "2" to "到付",
        "3" to "寄付转三方",
        "4" to "寄付现结"
    )

    /**
     * An empty string means nothing is chosen, and updateConfirmButton treats empty as incomplete.
     */
    private var productType = ""
    private var payMethod = ""

    /**
     * Zone code from the zone picker. It is cleared whenever the payment method or account number
     * changes, because the zone list is fetched per account.
     */
    private var tempZoneCode = ""

    /**
     * Two-level picker data: one entry per day that has slots, each holding that day's slots as
     * children. It is cleared and rebuilt on every successful slot request.
     */
    private var orderVisitTimeOptions = arrayListOf<AddressItemModel>()

    /**
     * Requires a slot, product type, payment method, a non-empty goods name and a temperature
     * zone, then an account number for monthly payment, then both addresses. Cargo count, weight
     * and notes are not checked here. For example, if everything is filled but payMethod is "3"
     * and the account field is empty, the button stays disabled.
     */
    private fun updateConfirmButton() {
        if (orderTime != null && productType.isNotEmpty() && payMethod.isNotEmpty() && consignmentEt.text.toString()
                .isNullOrEmpty()
                .not() && tempZoneCode.isNotEmpty()

        ) {
            // This early return keeps the button disabled even when both addresses are present.
            if (isMonthlyPayment() && bankNumEt.text.toString().isNullOrEmpty()) {
                rightBtn.isEnabled = false
                return
            }
            if (receiverAddress != null && senderAddress != null) {
                rightBtn.isEnabled = true
                return
            }
        }
        rightBtn.isEnabled = false
    }

    /**
     * Formats in the device time zone, e.g. a slot starting at 9:05 gives "09:05". A new formatter
     * is created on each call.
     */
    private fun formatTime(date: Date): String {
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
    }

    /**
     * On success the list is stored and callback runs. On failure only a warning toast appears,
     * temperatureTypes keeps its old value and callback does not run. Callers pass null as the
     * code for non-monthly payment.
     */
    private fun fetchTempZones(code: String?, callback: () -> Unit) {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(GetTempByCustIDTask.Params(code), GetTempByCustIDTask::class.java) {
            dismissLoadingDialog()
            when (it.extStatus()) {
                is ApiResult.Success<*> -> {
                    temperatureTypes = it.response?.data ?: arrayListOf()
                    callback()
                }

                else -> {
                    ToastFacade.showWarning(it.response?.errmsg ?: "获取温区列表异常")
                }
            }
        }
    }

    /**
     * An empty payMethod gives false.
     */
    private fun isMonthlyPayment(): Boolean = payMethod == "1" || payMethod == "3"

    /**
     * Sends every form field as one request, and callback runs only on success. The sender and
     * receiver fields come from the stored address models. The account number is sent as cust_id
     * only for monthly payment and is null otherwise.
     */
    private fun submitCreateOrder(callback: () -> Unit) {
        showLoadingDialog()
        // sku_count is sent only when the stepper reports a Valid input and is null otherwise.
        // order_etd carries the slot start in seconds.
        MultiThreadManager.with(this).execute(
            CreateCollectOrderTask.Params(
                pay_method = payMethod,
                cust_id = if (isMonthlyPayment()) bankNumEt.text.toString() else null,
                start_contact_name = senderAddress?.contactName,
                start_contact_phone = senderAddress?.contactPhone,
                start_province = senderAddress?.province,
                start_city = senderAddress?.city,
                start_district = senderAddress?.district,
                start_address = senderAddress?.address,
                end_contact_name = receiverAddress?.contactName,
                end_contact_phone = receiverAddress?.contactPhone,
                end_province = receiverAddress?.province,
                end_city = receiverAddress?.city,
                end_district = receiverAddress?.district,
                end_address = receiverAddress?.address,
                // 目的温区
                temperature = tempZoneCode,
                sku_count = (cargoNumberEt.getInputValue() as? NXStepperView.InputValue.Valid)?.value?.toString(),
                sku_weight = weightEt.text.toString(),
                sku_name = consignmentEt.text.toString(),
                express_type = productType,
                remark = notesEt.text.toString(),
                order_etd = orderTime
            ), CreateCollectOrderTask::class.java
        ) {
            // The loading dialog is dismissed before the result is inspected, so it closes on both
            // success and failure.
            dismissLoadingDialog()
            when (it.extStatus()) {
                is ApiResult.Success<*> -> {
                    // The response data is placed into the success message, or nothing is inserted
                    // if it is null.
                    ToastFacade.showSuccess("运单${it.response?.data ?: ""}已创建，请稍等30秒后在待收件列表刷新查看")
                    callback()
                }

                else -> {
                    ToastFacade.showError(it.response?.errmsg ?: "创建揽收任务失败")
                }
            }
        }
    }

    /**
     * Requests pickup slots for the sender's full address, built by joining province, city,
     * district and street with no separator. Each returned slot is sorted into today, tomorrow or
     * the day after, and days with no slots are left out. A new two-wheel picker is then built
     * over the result before callback runs.
     */
    private fun loadOrderTimes(callback: () -> Unit) {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            SfGetOrderTimeTask.Params("${senderAddress?.province}${senderAddress?.city}${senderAddress?.district}${senderAddress?.address}"),
            SfGetOrderTimeTask::class.java
        ) {
            dismissLoadingDialog()
            when (it.extStatus()) {
                is ApiResult.Success<*> -> {
                    // A null list leaves all three day lists empty, so orderVisitTimeOptions ends
                    // empty and the caller does not show the picker.
                    val list = it.response?.data?.timeList
                    val timeListToday = arrayListOf<AddressItemModel>()
                    val timeListTomorrow = arrayListOf<AddressItemModel>()
                    val timeListAfterTomorrow = arrayListOf<AddressItemModel>()
                    // Cleared before rebuilding so that repeated taps on the slot row do not
                    // duplicate days.
                    orderVisitTimeOptions.clear()
                    list?.forEach { listBean ->
                        val beginMillis = listBean.getOrderBeginTimeMillis().toLongOrNull() ?: return@forEach
                        // Today is read fresh for every slot. A slot whose start cannot be parsed
                        // as a number has already been skipped at this point.
                        val today = Calendar.getInstance()
                        val targetDate = Calendar.getInstance().apply { time = Date(beginMillis) }
                        // Slots grouped by calendar day offset from today, across year ends
                        val dayOffset = (0..2).firstOrNull { offset ->
                            val day = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, offset) }
                            // Both year and day of year must match. Matching day of year alone
                            // would put a slot on 1 January of next year into today's group when
                            // today is 1 January.
                            day[Calendar.YEAR] == targetDate[Calendar.YEAR] && day[Calendar.DAY_OF_YEAR] == targetDate[Calendar.DAY_OF_YEAR]
                        }
                        if (dayOffset != null) {
                            // The slot's value is its start in milliseconds as text, which the
                            // picker callback converts back. The label joins start and end times,
                            // e.g. "09:00 - 11:00 " with a trailing space.
                            val timeItem = AddressItemModel(
                                beginMillis.toString(),
                                "${formatTime(Date(beginMillis))} - ${formatTime(Date(listBean.getOrderEndTimeMillis().toLong()))} ",
                                arrayListOf(),
                                false
                            )
                            // This is the calendar day offset from today, e.g. a slot on the next
                            // day gives 1, which is tomorrow.
                            // Offsets other than 0, 1 or 2, including past days, are dropped.
                            when (dayOffset) {
                                0 -> timeListToday.add(timeItem)
                                1 -> timeListTomorrow.add(timeItem)
                                2 -> timeListAfterTomorrow.add(timeItem)
                            }
                        }
                    }
                    // Day entries use "0", "1" and "2" as values, matching the offsets. The result
                    // callback uses only the day label and the slot label and value.
                    if (timeListToday.isNotEmpty()) {
                        orderVisitTimeOptions.add(AddressItemModel("0", "今天", timeListToday, false))
                    }
                    if (timeListTomorrow.isNotEmpty()) {
                        orderVisitTimeOptions.add(AddressItemModel("1", "明天", timeListTomorrow, false))
                    }
                    if (timeListAfterTomorrow.isNotEmpty()) {
                        orderVisitTimeOptions.add(AddressItemModel("2", "后天", timeListAfterTomorrow, false))
                    }
                    // Rebuilt on every successful request. Because it is made non-cancelable, it
                    // cannot be dismissed by pressing back or touching outside.
                    orderVisitTimePicker =
                        PresenterFactory.createPresenter<AddressItemModel>(context as FragmentActivity).setTitleOptions("预约上门时间")
                            .setWheelCount(2).setDataSets(orderVisitTimeOptions)
                            .setResultCallback { day, slot, _, _ ->
                                orderVisitTimeTv.text = "${day?.label} ${slot?.label}"
                                // Converts milliseconds to seconds, e.g. the value "1700000000000"
                                // gives 1700000000.
                                orderTime = (slot?.value?.toLongOrNull() ?: 0L) / 1000
                                updateConfirmButton()
                            }.build().apply { isCancelable = false }
                    callback()
                }

                else -> {
                    // On failure, orderVisitTimeOptions and the picker from any earlier request
                    // stay unchanged, and callback does not run.
                    ToastFacade.showError(it.response?.errmsg ?: "预约上门时间获取失败")
                }
            }
        }
    }


    /**
     * Stores the receiver and shows its contact, company and full address. The company line is
     * hidden when the company is null or empty.
     */
    private fun fillReceiverAddress(model: AddressBookListModel) {
        receiverAddress = model
        receiptNamePhoneTv.text = "${model.contactName}    ${model.contactPhone}"
        receiptCompanyTv.text = model.company
        receiptCompanyTv.visibility = if (model.company.isNullOrEmpty()) View.GONE else View.VISIBLE
        receiptAddressTv.text = "${model.province}${model.city}${model.district}${model.address}"
        updateConfirmButton()
    }

    @SuppressLint("SetTextI18n")
    private fun fillSenderAddress(model: AddressBookListModel) {
        // The chosen slot is cleared when province, city or district differs from the previous
        // sender, because slots were fetched for that region. A change only in the street address
        // keeps the slot.
        if (senderAddress?.province != model.province) {
            orderVisitTimeTv.text = ""
            orderTime = null
        } else {
            if (senderAddress?.city != model.city) {
                orderVisitTimeTv.text = ""
                orderTime = null
            } else {
                if (senderAddress?.district != model.district) {
                    orderVisitTimeTv.text = ""
                    orderTime = null
                }
            }
        }
        // Assigned only after the comparison above, which needs the previous sender.
        senderAddress = model
        sendNamePhoneTv.text = "${model.contactName}    ${model.contactPhone}"
        sendCompanyTv.text = model.company
        sendCompanyTv.visibility = if (model.company.isNullOrEmpty()) View.GONE else View.VISIBLE
        sendAddressTv.text = "${model.province}${model.city}${model.district}${model.address}"
        updateConfirmButton()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        backIv.setOnClickListenerEx {
            pop()
        }

        // The picker title falls back to an empty string when the text view has no hint. The
        // selected item's id becomes productType and its text is shown.
        productTypePicker =
            PresenterFactory.createPresenter<DriverPickerModel>(context as FragmentActivity).setTitleOptions(productTypeTv.hint ?: "")
                .setWheelCount(1)
                .setDataSets(productTypeItems.map { DriverPickerModel(it.first, it.second) })
                .setResultCallback { selected, _, _, _ ->
                    productType = selected?.id ?: ""
                    productTypeTv.text = selected?.showText ?: ""
                    updateConfirmButton()
                }.build()

        payMethodPicker =
            PresenterFactory.createPresenter<DriverPickerModel>(context as FragmentActivity).setTitleOptions(payMethodTypeTv.hint ?: "")
                .setWheelCount(1)
                .setDataSets(payMethodItems.map { DriverPickerModel(it.first, it.second) })
                .setResultCallback { selected, _, _, _ ->
                    if (selected?.id == "2" || selected?.id == "4") {
                        // Without permission the choice is rejected and payMethod is emptied. That
                        // also hides the account number row, because isMonthlyPayment becomes
                        // false.
                        if (UserInfoManager.getUserInfo()?.can_scatter != "1") {
                            ToastFacade.showError(getString(R.string.no_order_permission_tip))
                            payMethod = ""
                            payMethodTypeTv.text = ""
                            bankNumLl.isVisible = isMonthlyPayment()
                            bankNumLine.isVisible = bankNumLl.isVisible
                            updateConfirmButton()
                            return@setResultCallback
                        }
                    }

                    // A null selection empties the method. The account row is shown only for
                    // monthly codes. The zone is cleared because the zone list depends on the
                    // payment method.
                    payMethod = selected?.id ?: ""
                    payMethodTypeTv.text = selected?.showText ?: ""
                    bankNumLl.isVisible = isMonthlyPayment()
                    bankNumLine.isVisible = bankNumLl.isVisible
                    tempZoneCode = ""
                    tempZoneTv.text = ""
                    updateConfirmButton()
                }.build()

        cargoNumberEt.configure(1, 999, 1)

        // The goods name is the only free-text field watched here. Weight and notes are read only
        // at submit.
        consignmentEt.doAfterTextChanged {
            updateConfirmButton()
        }

        // Any edit of the account number clears the chosen zone, since zones are fetched for that
        // account.
        bankNumEt.doAfterTextChanged {
            tempZoneCode = ""
            tempZoneTv.text = ""
            updateConfirmButton()
        }

        productTypeLl.setOnClickListenerEx {
            productTypePicker.showFragment()
        }
        payMethodTypeLl.setOnClickListenerEx {
            payMethodPicker.showFragment()
        }

        // Slots are requested again on every tap. The picker is shown only when at least one day
        // has slots.
        orderVisitTimeLl.setOnClickListenerEx {
            if (senderAddress != null && receiverAddress != null) {
                loadOrderTimes { if (orderVisitTimeOptions.isNotEmpty()) orderVisitTimePicker.showFragment() }
            } else {
                ToastFacade.showError("请填写完整的收寄人信息")
            }
        }
        // The list and detail screens return the chosen or edited model through the lambda, which
        // passes it to the matching fill method.
        senderAddressBookTv.setOnClickListenerEx {
            start(AddressBookListFragment.create {
                fillSenderAddress(it)
            })
        }
        receiptAddressBookTv.setOnClickListenerEx {
            start(AddressBookListFragment.create {
                fillReceiverAddress(it)
            })
        }
        // The name, company and address rows all open the same detail screen with the current
        // sender, which may be null if none has been chosen yet.
        sendNamePhoneTv.setOnClickListenerEx {
            start(AddressBookDetailFragment.newInstance(senderAddress, AddressBookDetailFragment.FromType.SENDER) {
                fillSenderAddress(it)
            })
        }
        sendCompanyTv.setOnClickListenerEx {
            start(AddressBookDetailFragment.newInstance(senderAddress, AddressBookDetailFragment.FromType.SENDER) {
                fillSenderAddress(it)
            })
        }
        sendAddressTv.setOnClickListenerEx {
            start(AddressBookDetailFragment.newInstance(senderAddress, AddressBookDetailFragment.FromType.SENDER) {
                fillSenderAddress(it)
            })
        }

        receiptNamePhoneTv.setOnClickListenerEx {
            start(
                AddressBookDetailFragment.newInstance(
                    receiverAddress,
                    AddressBookDetailFragment.FromType.RECEIVER
                ) {
                    fillReceiverAddress(it)
                })
        }
        receiptCompanyTv.setOnClickListenerEx {
            start(
                AddressBookDetailFragment.newInstance(
                    receiverAddress,
                    AddressBookDetailFragment.FromType.RECEIVER
                ) {
                    fillReceiverAddress(
                        it
                    )
                })
        }
        receiptAddressTv.setOnClickListenerEx {
            start(
                AddressBookDetailFragment.newInstance(
                    receiverAddress,
                    AddressBookDetailFragment.FromType.RECEIVER
                ) {
                    fillReceiverAddress(
                        it
                    )
                })
        }

        // For monthly payment an account number must be entered first, and it is sent as the
        // lookup code. Other payment methods send null.
        tempZoneLl.setOnClickListenerEx {
            if (isMonthlyPayment()) {
                if (bankNumEt.text.isNullOrEmpty()) {
                    ToastFacade.showWarning("请输入月结卡号")
                    return@setOnClickListenerEx
                }
            }
            fetchTempZones(if (isMonthlyPayment()) bankNumEt.text.toString() else null) {
                val list = temperatureTypes
                // A new zone picker is built on each tap from the list just fetched. If the list
                // is empty, nothing is shown.
                if (!list.isNullOrEmpty()) {
                    val tempZonePicker = PresenterFactory.createPresenter<TemperatureType>(mActivity)
                        .setTitleOptions(getString(R.string.sel_temp_zone)).setWheelCount(1)
                        .setDataSets(list)
                        .setResultCallback { selected, _, _, _ ->
                            tempZoneCode = selected?.code ?: ""
                            // Marks as selected each stored entry whose code equals the chosen
                            // code, and clears the flag on the rest.
                            temperatureTypes?.forEach { t ->
                                t.isSelect = selected?.code == t.code
                            }
                            tempZoneTv.text = selected?.message ?: ""
                            updateConfirmButton()
                        }.build()
                    tempZonePicker.showFragment()
                }
            }
        }
        // Asks for confirmation before leaving. The cancel button only closes the dialog.
        leftBtn.setOnClickListenerEx {
            val builder = NXDialog.createConfirmBuilder(mActivity)
            builder.setTitle("取消创建揽收任务？")
            builder.setMessage(null)
            builder.addButton(
                DialogButton(
                    getString(R.string.app_business_cancel),
                    DialogButtonType.Cancel
                ) { fragment -> fragment.dismissAllowingStateLoss() })
            // The confirm button closes the dialog and then leaves this screen, discarding
            // everything entered.
            builder.addButton(DialogButton("确认删除", DialogButtonType.Confirm) { fragment ->
                fragment.dismissAllowingStateLoss()
                pop()
            })
            builder.build().show()
        }
        // The screen is left only after a successful create. On failure the form stays filled so
        // it can be submitted again.
        rightBtn.setOnClickListener {
            submitCreateOrder { pop() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_collection_create, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic view references used in initView resolve against the layout inflated in
        // onCreateView, so initView runs here rather than earlier.
        initView()
    }
}
