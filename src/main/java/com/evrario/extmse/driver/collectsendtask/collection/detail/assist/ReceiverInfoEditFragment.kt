/*
 * Shows a form for editing a station's receiver details: name, phone, company, region and detailed
 * address. The factory puts the station and an edit-address flag into the arguments and keeps the
 * save callback on the instance. When the view is created, the fields are filled from the station,
 * and the cached region tree is marked to match the station's province, city and district. If
 * editing is allowed and the tree is non-empty, a three-wheel picker is built, and its result
 * rewrites the station's position list. Save checks the required fields, writes the text into the
 * station, hands it to the callback and pops; both back paths ask for confirmation first.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.assist

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.ui.presenter.PresenterFactory
import app.picker.dialog.PickerViewDialogFragment
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.model.deliveryandcollect.AddressItemModel
import com.evrario.extmse.driver.model.deliveryandcollect.AddressListModel
import com.evrario.extmse.driver.model.deliveryandcollect.Position
import com.evrario.extmse.driver.model.deliveryandcollect.Station
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_edit_receiver_info.*

class ReceiverInfoEditFragment: BaseFragment() {
    companion object {
        private const val BUNDLE_DATA = "RECEIVER_INFO"
        private const val BUNDLE_EDIT_ADDRESS = "EDIT_ADDRESS"

        /**
         * The station and flag go into the bundle and are read back in initView; the callback is
         * assigned straight to the field rather than passed through arguments.
         */
        fun newInstance(station: Station?, editAddress: Boolean, onClickSave: (Station?) -> Unit): ReceiverInfoEditFragment {
            val fragment = ReceiverInfoEditFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(BUNDLE_DATA, station)
                putBoolean(BUNDLE_EDIT_ADDRESS, editAddress)
            }
            fragment.onClickSave = onClickSave
            return fragment
        }
    }

    private var station: Station? = null
    // Nullable: it stays null if arguments are missing, and the code compares it with true or
    // false explicitly, so null counts as neither.
    private var editAddress: Boolean?= null
    private var addressListModel: AddressListModel? = null

    // Read once from the station in initView and used only for the initial label and for marking
    // the tree; picker results do not update them.
    private var province: Position? = null
    private var city: Position? = null
    private var district: Position? = null

    // Built only when editAddress is true and the cached list is non-empty; otherwise it stays
    // null, and showFragment is skipped by the safe call.
    private var picker: PickerViewDialogFragment<AddressItemModel>? = null
    private var onClickSave: ((Station?) -> Unit)? = null

    // Returns true so the back press is consumed; the dialog then decides whether to pop.
    override fun getOnBackPressSupport(): Boolean {
        showDiscardDialog()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_receiver_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because it sets station, editAddress and picker, which the
        // listeners read.
        initView()
        initAction()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showDiscardDialog(){
        val dialog = DialogHelper.createBuilder(mActivity)
            .setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
            .enableCenterContent()
            .addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black){ btn->
                btn.dismissAllowingStateLoss()
            })
            .addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default){ btn->
                btn.dismissAllowingStateLoss()
                // Confirm pops without invoking onClickSave, so the typed text never reaches the
                // caller.
                this.pop()
            })
            .build()
        dialog.showDialog()
    }

    /**
     * 修改选择状态
     */
    private fun updateChooseState(){
        // Walks three levels under each top item: provinces, then cities, then districts. A node
        // is chosen only if its value matches and its parent matched; every node under an
        // unmatched parent is cleared. For example, with province P and city C, P and C are
        // chosen, only the district matching the station is chosen under C, and all other
        // provinces and cities are cleared together with their children.
        addressListModel?.addressList?.forEachIndexed { i, addressItemModel ->
            addressItemModel.children?.forEachIndexed{ j, provinceContentBean ->
                if(provinceContentBean.value == province?.value){
                    provinceContentBean.isChoose = true
                    provinceContentBean.children?.forEachIndexed{ k, cityContentBean ->
                        if(cityContentBean.value == city?.value){
                            cityContentBean.isChoose = true
                            cityContentBean.children?.forEachIndexed { m, districtContentBean ->
                                districtContentBean.isChoose = districtContentBean.value == district?.value
                            }
                        }
                        else{
                            cityContentBean.isChoose = false
                            cityContentBean.children?.forEachIndexed { m, districtContentBean ->
                                districtContentBean.isChoose = false
                            }
                        }
                    }
                }
                else{
                    provinceContentBean.isChoose = false
                    provinceContentBean.children?.forEachIndexed{ k, cityContentBean ->
                        cityContentBean.isChoose = false
                        cityContentBean.children?.forEachIndexed { m, districtContentBean ->
                            districtContentBean.isChoose = false
                        }
                    }
                }
            }
        }
    }

    private fun initAction(){
        addressDetailEt.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length over a fixed 100; this watcher does not enforce the
                // limit.
                addressDetailCountTv.text = "${addressDetailEt.text.length}" + "/100"
            }

        })

        backIv.setOnClickListener {
            showDiscardDialog()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Checks run in order: name, phone, detail, then region label. The first empty one warns
        // and stops. Company may be left empty.
        saveReceiverInfoTv.setOnClickListener {
            if(nameEt.text.isNullOrEmpty()){
                ToastFacade.showWarning(getString(R.string.please_input_correct_receiver))
                UatuViewTrackingManager.trackViewOnClick(it)
                return@setOnClickListener
            }
            if(phoneEt.text.isNullOrEmpty()){
                ToastFacade.showWarning(getString(R.string.please_input_correct_receiver_phone))
                UatuViewTrackingManager.trackViewOnClick(it)
                return@setOnClickListener
            }
            if(addressDetailEt.text.isNullOrEmpty()){
                ToastFacade.showWarning(getString(R.string.please_input_correct_receiver_add))
                UatuViewTrackingManager.trackViewOnClick(it)
                return@setOnClickListener
            }
            // addressTv is joined from labels, so it is empty only when all three labels are
            // missing or empty.
            if(addressTv.text.isNullOrEmpty()){
                ToastFacade.showWarning(getString(R.string.please_input_whole_receiver_add))
                UatuViewTrackingManager.trackViewOnClick(it)
                return@setOnClickListener
            }

            // If station is null these assignments are skipped and the callback receives null.
            station?.contactName = nameEt.text.toString()
            station?.contactPhone = phoneEt.text.toString()
            station?.stationAddress = addressDetailEt.text.toString()
            station?.stationName = companyEt.text.toString()

            onClickSave?.invoke(station)
            this.pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        chooseAddLl.setOnClickListener {
            // Does nothing without a cached list or when the flag is false. A null flag passes
            // this check, but picker is then null, so nothing opens.
            if(CacheManager.addressList==null || (editAddress == false)){
                UatuViewTrackingManager.trackViewOnClick(it)
                return@setOnClickListener
            }
            picker?.showFragment()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    // 初始化通用界面
    private fun initView() {
        // 获取页面使用到的数据
        addressListModel = CacheManager.addressList

        // Arguments are read here rather than in onCreate, so station is null until the view is
        // created.
        station = arguments?.getParcelable(BUNDLE_DATA)
        editAddress = arguments?.getBoolean(BUNDLE_EDIT_ADDRESS)

        province = station?.province()
        city = station?.city()
        district = station?.district()

        // 给每个元素赋值
        nameEt.setText(station?.contactName?:"")
        phoneEt.setText(station?.contactPhone?:"")
        companyEt.setText(station?.stationName?:"")
        // Missing labels become empty strings, so no region gives an empty label.
        addressTv.text = StringBuilder().append(province?.label ?: "").append(city?.label ?: "").append(district?.label ?: "").toString()
        addressDetailEt.setText(station?.stationAddress?:"")
        // Set by hand because the watcher is attached later in initAction, and the setText calls
        // above do not update the counter.
        addressDetailCountTv.text = "${addressDetailEt.text.length}" + "/100"

        // 设置列表内容
        addressListModel = CacheManager.addressList
        updateChooseState()

        // The arrow is visible only when the flag is exactly true.
        addressArrowIv.visibility =  if(editAddress == true) View.VISIBLE else View.GONE

        // The data set is the children of the first top-level item only, so the picker offers just
        // the provinces under addressList[0]. The three wheels give province, city and district;
        // the fourth callback value is unused.
        if(editAddress==true &&
            (!addressListModel?.addressList.isNullOrEmpty())){
            // 设置地址选择器
            picker = PresenterFactory
                .createPresenter<AddressItemModel>(context as FragmentActivity)
                .setTitleOptions(getString(R.string.picker_select_address))
                .setWheelCount(3)
                .setDataSets(addressListModel?.addressList?.get(0)?.children)
                .setResultCallback { province, city, country, state ->

                    addressTv.text = StringBuilder().append(province?.label).append(city?.label).append(country?.label).toString()

                    // Replaces the position list with three entries in province, city, district
                    // order. If position is null nothing is stored, while the new label shown
                    // above stays. Exceptions are only printed.
                    try {
                        station?.position?.clear()
                        station?.position?.add(Position(province?.value, province?.label))
                        station?.position?.add(Position(city?.value, city?.label))
                        station?.position?.add(Position(country?.value, country?.label))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .build()
        }
    }
}
