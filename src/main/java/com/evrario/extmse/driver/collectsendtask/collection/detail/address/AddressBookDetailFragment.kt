/*
 * Edits one contact address (name, phone, company, region and street detail) and submits it
 * through CreateUpdateAddressTask. newInstance puts the optional existing model in the arguments
 * and stores the save callback and label mode in fields. onViewCreated then runs initView, which
 * fills the inputs, marks the current region in the cached region tree and builds a three-wheel
 * picker, and then runs initAction, which attaches the listeners. The province, city and district
 * fields are shared by the picker callback, the save request and the model handed back. After a
 * successful save, the callback receives a model built from the current inputs and the fragment
 * pops; the back icon and system back both ask for confirmation first.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.AddressBookListModel
import com.evrario.extmse.driver.collectsendtask.collection.detail.address.task.CreateUpdateAddressTask
import com.evrario.extmse.driver.manager.UserInfoManager
import com.evrario.extmse.driver.model.deliveryandcollect.AddressItemModel
import com.evrario.extmse.driver.model.deliveryandcollect.AddressListModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.picker.dialog.PickerViewDialogFragment
import app.ui.presenter.PresenterFactory
import app.toast.ToastFacade

class AddressBookDetailFragment : BaseFragment() {
    /**
     * Region tree from UserInfoManager; the picker's wheels and the selection marks both work on
     * this object.
     */
    private var userAddressModel: AddressListModel? = null

    /**
     * Region parts used in the save request; they start from the existing model and are replaced
     * by whatever the picker returns.
     */
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null

    /**
     * Stays null when the cached region list is null or empty, so tapping the region row then
     * opens nothing.
     */
    private var addressPicker: PickerViewDialogFragment<AddressItemModel>? = null

    /**
     * Null when creating a new address; its addressId is sent as address_id and also decides which
     * id is reported back after saving.
     */
    private var addressBook: AddressBookListModel? = null

    /**
     * Set only by newInstance; called once after a successful save, before the fragment pops.
     */
    private var onSaveCallback: ((AddressBookListModel) -> Unit)? = null

    /**
     * Only changes which label and title strings initView shows; saving behaves the same for every
     * value.
     */
    enum class FromType {
        RECEIVER,
        SENDER,
        NORMAL
    }

    private var fromType = FromType.NORMAL

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_address_book_detail, container, false)
    }


    private fun initAction() {
        // Keeps the "length/100" counter in step with the detail field; nothing here blocks input
        // past 100.
        getView()?.findViewById<EditText>(ViewIds.addressDetailEt)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the EditText again rather than s, so 37 typed characters show as "37/100".
                getView()?.findViewById<TextView>(ViewIds.addressDetailCountTv)
                    ?.text = "${getView()?.findViewById<EditText>(ViewIds.addressDetailEt)?.text?.length}/100"
            }

        })

        getView()?.findViewById<ImageView>(ViewIds.backIv)?.setOnClickListener { onBackClick(it) }
        getView()?.findViewById<TextView>(ViewIds.saveReceiverInfoTv)?.setOnClickListener {
            onSaveClick(it)
        }
        getView()?.findViewById<LinearLayout>(ViewIds.chooseAddLl)?.setOnClickListener { onChooseAddressClick(it) }
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        userAddressModel = UserInfoManager.getAddressList()
        // The key must match the one newInstance writes; a missing or differently typed value
        // yields null, which means "new address".
        addressBook = arguments?.getSerializable("addressModel") as? AddressBookListModel
        province = addressBook?.province
        city = addressBook?.city
        district = addressBook?.district
        val nameEditText = getView()?.findViewById<EditText>(ViewIds.nameEt)
        nameEditText?.setText(addressBook?.contactName ?: "")
        val phoneEditText = getView()?.findViewById<EditText>(ViewIds.phoneEt)
        phoneEditText?.setText(addressBook?.contactPhone ?: "")
        val companyEditText = getView()?.findViewById<EditText>(ViewIds.companyEt)
        companyEditText?.setText(addressBook?.company ?: "")
        // For a new address the region label keeps its layout text; for an existing one it is the
        // parts joined without separators, e.g. "A", "B", "C" gives "ABC".
        if (addressBook != null) {
            getView()?.findViewById<TextView>(ViewIds.addressTv)?.text =
                "${province}${city}${district}"
        }
        val addressDetailEditText = getView()?.findViewById<EditText>(ViewIds.addressDetailEt)
        addressDetailEditText?.setText(addressBook?.address ?: "")
        // Set by hand because the TextWatcher is attached later in initAction, so the setText
        // above does not trigger it.
        getView()?.findViewById<TextView>(ViewIds.addressDetailCountTv)?.text =
            "${addressDetailEditText?.text?.length}/100"
        userAddressModel = UserInfoManager.getAddressList()
        // 标记选中的地址
        markSelectedAddress()
        getView()?.findViewById<ImageView>(ViewIds.addressArrowIv)?.visibility = View.VISIBLE
        if (!userAddressModel?.addressList.isNullOrEmpty()) {
            // The context is cast to FragmentActivity, so this fragment must be hosted by one.
            addressPicker = PresenterFactory.createPresenter<AddressItemModel>(context as FragmentActivity).run {
                val addressPickerTitle = getString(R.string.picker_select_address)
                setTitleOptions(addressPickerTitle)
                setWheelCount(3)
                // Only the children of the first top-level entry feed the wheels; any further
                // top-level entries are not offered.
                setDataSets(userAddressModel?.addressList?.get(0)?.children)
                // Updates both the visible region text and the three fields that onSaveClick later
                // sends.
                setResultCallback { provinceItem, cityItem, districtItem, _ ->
                    getView()?.findViewById<TextView>(ViewIds.addressTv)?.text =
                        "${provinceItem?.label}${cityItem?.label}${districtItem?.label}"
                    try {
                        province = provinceItem?.label
                        city = cityItem?.label
                        district = districtItem?.label
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                build()
            }
        }

        // fromType is assigned in newInstance before the view exists, so it is already final here.
        when (fromType) {
            FromType.RECEIVER -> {
                getView()?.findViewById<TextView>(ViewIds.nameTv)
                    ?.text = getString(R.string.receiver_info_name)
                getView()?.findViewById<TextView>(ViewIds.phoneTv)
                    ?.text = getString(R.string.receiver_info_phone)
                getView()?.findViewById<TextView>(R.id.companyTv)
                    ?.text = getString(R.string.receiver_info_company)
                getView()?.findViewById<TextView>(R.id.addressTitleTv)
                    ?.text = getString(R.string.receiver_info_address)
                getView()?.findViewById<TextView>(ViewIds.titleTv)?.text =
                    getString(R.string.receiver_info)
            }
            FromType.SENDER -> {
                getView()?.findViewById<TextView>(ViewIds.nameTv)
                    ?.text = getString(R.string.sender_info_name)
                getView()?.findViewById<TextView>(ViewIds.phoneTv)
                    ?.text = getString(R.string.sender_info_phone)
                getView()?.findViewById<TextView>(R.id.companyTv)
                    ?.text = getString(R.string.sender_info_company)
                getView()?.findViewById<TextView>(R.id.addressTitleTv)
                    ?.text = getString(R.string.sender_info_address)
                getView()?.findViewById<TextView>(ViewIds.titleTv)?.text =
                    getString(R.string.sender_info)
            }
            FromType.NORMAL -> {
                getView()?.findViewById<TextView>(ViewIds.nameTv)
                    ?.text = getString(R.string.address_info_name)
                getView()?.findViewById<TextView>(ViewIds.phoneTv)
                    ?.text = getString(R.string.address_info_phone)
                getView()?.findViewById<TextView>(R.id.companyTv)
                    ?.text = getString(R.string.address_info_company)
                getView()?.findViewById<TextView>(R.id.addressTitleTv)
                    ?.text = getString(R.string.address_info_address)
                getView()?.findViewById<TextView>(ViewIds.titleTv)?.text =
                    getString(R.string.address_write)
            }
        }
    }

    private fun doubleCheckQuit() {
        // Cancel only closes the dialog; Confirm closes it and then pops, discarding any edits.
        NXDialog.createConfirmBuilder(mActivity).apply {
            setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
            useConfirmStyle()
            val cancelButtonText = getString(R.string.app_business_cancel)
            addButton(
                DialogButton(cancelButtonText, DialogButtonType.Cancel) {
                    it.dismissAllowingStateLoss()
                }
            )
            val confirmButtonText = getString(R.string.confirm)
            addButton(
                DialogButton(confirmButtonText, DialogButtonType.Confirm) {
                    it.dismissAllowingStateLoss()
                    pop()
                }
            )
        }.build().apply {
            show()
        }
    }

    private fun onBackClick(view: View) {
        doubleCheckQuit()
    }

    /**
     * Checks run in order (name, phone, detail, region text) and stop at the first empty one with
     * a toast. Only emptiness is tested, not format or whether the region parts are set.
     */
    private fun onSaveClick(view: View) {
        val name = getView()?.findViewById<EditText>(ViewIds.nameEt)?.text
        if (name.isNullOrEmpty()) {
            ToastFacade.showInfo("姓名不可为空")
            return
        }
        val phone = getView()?.findViewById<EditText>(ViewIds.phoneEt)?.text
        if (phone.isNullOrEmpty()) {
            ToastFacade.showInfo("电话不可为空")
            return
        }
        val addressDetail = getView()?.findViewById<EditText>(ViewIds.addressDetailEt)?.text
        if (addressDetail.isNullOrEmpty()) {
            ToastFacade.showInfo("地址不可为空")
            return
        }
        val address = getView()?.findViewById<TextView>(ViewIds.addressTv)?.text
        if (address.isNullOrEmpty()) {
            ToastFacade.showInfo("地址不完整")
            return
        }

        // Field values are read again at send time; is_default keeps the existing flag, or "0" for
        // a new address.
        MultiThreadManager.with(this)
            .execute(
                CreateUpdateAddressTask.Params(
                    address = getView()?.findViewById<EditText>(ViewIds.addressDetailEt)?.text.toString(),
                    address_id = addressBook?.addressId,
                    city = city,
                    company = getView()?.findViewById<EditText>(ViewIds.companyEt)?.text.toString(),
                    contact_name = getView()?.findViewById<EditText>(ViewIds.nameEt)?.text.toString(),
                    contact_phone = getView()?.findViewById<EditText>(ViewIds.phoneEt)?.text.toString(),
                    district = district,
                    is_default = addressBook?.isDefault ?: "0",
                    province = province
                ),
                CreateUpdateAddressTask::class.java,
                callback = { task ->
                    dismissLoadingDialog()
                    val taskResult = task.extStatus()
                    if (taskResult is ApiResult.Success) {
                        onSaveCallback?.run {
                            // A new address has no id yet, so the id is taken from the response's
                            // data; when editing, the known id is kept.
                            val addressId =
                                if (addressBook?.addressId.isNullOrEmpty()) {
                                    val model = task.response
                                    model?.data
                                } else {
                                    addressBook?.addressId
                                }
                            // The callback runs before pop(), while the view and its inputs are
                            // still available for building the model.
                            this(
                                AddressBookListModel(
                                    address = getView()?.findViewById<EditText>(ViewIds.addressDetailEt)?.text.toString(),
                                    addressId = addressId,
                                    city = city,
                                    company = getView()?.findViewById<EditText>(ViewIds.companyEt)?.text.toString(),
                                    contactName = getView()?.findViewById<EditText>(ViewIds.nameEt)?.text.toString(),
                                    contactPhone = getView()?.findViewById<EditText>(ViewIds.phoneEt)?.text.toString(),
                                    district = district,
                                    isDefault = addressBook?.isDefault ?: "0",
                                    province = province
                                )
                            )
                        }
                        pop()
                    } else {
                        // The server's errmsg is shown when present, otherwise a fixed fallback
                        // message.
                        ToastFacade.showInfo(task.response?.errmsg ?: "保存地址异常")
                    }
                })
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onChooseAddressClick(view: View) {
        // Returns early when no region list is cached; otherwise a null picker makes the show call
        // do nothing.
        UserInfoManager.getAddressList() ?: return
        addressPicker?.showFragment()
    }

    /**
     * Walks every top-level entry. A province whose value equals province is marked, and inside it
     * the city with the matching value is marked, as is the district matching district; every
     * other province and city, and all districts under them, are cleared. For example, with
     * province P and city C, a district D under C becomes chosen while all of P2's descendants
     * become false, so one path stays marked when values are unique.
     */
    private fun markSelectedAddress() {
        userAddressModel?.addressList?.forEach {
            it.children?.forEach { provinceModel ->
                if (provinceModel.value == province) {
                    provinceModel.isChoose = true
                    provinceModel.children?.forEach { cityModel ->
                        if (cityModel.value == city) {
                            cityModel.isChoose = true
                            cityModel.children?.forEach { districtModel ->
                                districtModel.isChoose =
                                    districtModel.value == district
                            }
                        } else {
                            cityModel.isChoose = false
                            cityModel.children?.forEach  { districtModel ->
                                districtModel.isChoose = false
                            }
                        }
                    }
                } else {
                    provinceModel.isChoose = false
                    provinceModel.children?.forEach { cityModel ->
                        cityModel.isChoose = false
                        cityModel.children?.forEach { districtModel ->
                            districtModel.isChoose = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Returning true tells the base class the back press is handled, leaving the confirmation
     * dialog to decide whether to pop.
     */
    override fun getOnBackPressSupport(): Boolean {
        doubleCheckQuit()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first: it fills the inputs and builds the picker that the click
        // handlers in initAction rely on.
        initView()
        initAction()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * A null model leaves the bundle empty, which opens the screen in create mode; the
         * callback and fromType are stored as plain fields, not in the bundle.
         */
        fun newInstance(
            model: AddressBookListModel?,
            fromType: FromType,
            onClickSave: (model: AddressBookListModel) -> Unit
        ): AddressBookDetailFragment {
            val detailFragment = AddressBookDetailFragment()
            val bundle = Bundle()
            model?.let {
                bundle.putSerializable("addressModel", model)
            }
            detailFragment.arguments = bundle
            detailFragment.onSaveCallback = onClickSave
            detailFragment.fromType = fromType
            return detailFragment
        }
    }
}
