/*
 * Lets a driver edit a receiver's name, phone, company, region and street address, and hands the
 * edited Station back to the caller. newInstance puts the station and the edit-address flag into
 * the arguments and keeps the save callback on the instance. onViewCreated runs initView, which
 * reads the arguments, fills the fields, marks the address tree and builds the region picker, and
 * then initAction, which wires the listeners. Saving validates the inputs, writes them onto the
 * same Station, invokes the callback and pops. Back, by icon or by key, first asks for
 * confirmation.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.assist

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
import com.evrario.extmse.driver.manager.UserInfoManager
import com.evrario.extmse.driver.model.deliveryandcollect.AddressItemModel
import com.evrario.extmse.driver.model.deliveryandcollect.AddressListModel
import com.evrario.extmse.driver.model.deliveryandcollect.Position
import com.evrario.extmse.driver.model.deliveryandcollect.Station
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.ui.presenter.PresenterFactory
import app.picker.dialog.PickerViewDialogFragment
import app.toast.ToastFacade

class EditReceiverInfoFragment : BaseFragment() {

    companion object {
        /**
         * The callback is stored on the fragment field rather than in the Bundle, since a lambda
         * cannot go in the arguments.
         */
        fun newInstance(station: Station?, editAddress: Boolean, onClickSave: ((station: Station?) -> Unit)): EditReceiverInfoFragment {
            val fragment = EditReceiverInfoFragment()
            val bundle = Bundle()
            bundle.putParcelable("RECEIVER_INFO", station)
            bundle.putBoolean("EDIT_ADDRESS", editAddress)
            fragment.arguments = bundle

            fragment.onClickSave = onClickSave
            return fragment
        }
    }

    /**
     * Cancel only closes the dialog. Confirm closes it and pops without calling onClickSave, so
     * the text fields are never written to the station.
     */
    private fun showQuitConfirmDialog() {
        val dialogBuilder = NXDialog.createConfirmBuilder(mActivity)
        dialogBuilder.setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
        dialogBuilder.addButton(DialogButton(getString(R.string.app_business_cancel), DialogButtonType.Cancel) { dialog -> dialog.dismissAllowingStateLoss() })
        dialogBuilder.addButton(DialogButton(getString(R.string.confirm), DialogButtonType.Confirm) { dialog ->
            dialog.dismissAllowingStateLoss()
            pop()
        })
        dialogBuilder.build().show()
    }

    /**
     * A tree of address items. Each root's children are provinces, their children are cities, and
     * the cities' children are districts.
     */
    private var addressList: AddressListModel? = null

    private var station: Station? = null

    /**
     * Taken from the station once in initView. They drive the initial region label and the
     * marking, and a picker result does not update them.
     */
    private var province: Position? = null
    private var city: Position? = null
    private var district: Position? = null

    private var addressPicker: PickerViewDialogFragment<AddressItemModel>? = null
    /**
     * This is null when the arguments lack the flag. The chooser click tests "!= false" while
     * initView tests "== true", so with null no picker is built and clicking does nothing.
     */
    private var editAddress: Boolean? = null


    private var onClickSave: ((station: Station?) -> Unit)? = null


    private fun initAction() {

        requireView().findViewById<EditText>(ViewIds.addressDetailEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            // The counter is recomputed from the field's full length on each edit, for example 37
            // characters shows "37/100".
            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {

                requireView().findViewById<TextView>(ViewIds.addressDetailCountTv).text = requireView().findViewById<EditText>(ViewIds.addressDetailEt).text.length.toString() + "/100"

            }
        })

        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            showQuitConfirmDialog()
        }

        // The checks run in order: name, phone, street detail, then region label. The first empty
        // one shows its toast and nothing is saved. Company is not required.
        requireView().findViewById<TextView>(ViewIds.saveReceiverInfoTv).setOnClickListener {
            if (requireView().findViewById<EditText>(ViewIds.nameEt).text.isNullOrEmpty()) {
                ToastFacade.showInfo(getString(R.string.please_input_correct_receiver))
            } else if (requireView().findViewById<EditText>(ViewIds.phoneEt).text.isNullOrEmpty()) {
                ToastFacade.showInfo(getString(R.string.please_input_correct_receiver_phone))
            } else if (requireView().findViewById<EditText>(ViewIds.addressDetailEt).text.isNullOrEmpty()) {
                ToastFacade.showInfo(getString(R.string.please_input_correct_receiver_add))
            } else if (requireView().findViewById<TextView>(ViewIds.addressTv).text.isNullOrEmpty()){
                ToastFacade.showInfo(getString(R.string.please_input_whole_receiver_add))
            }else{
                // With a null station these writes are skipped, but onClickSave is still invoked,
                // with null, and the fragment pops.
                station?.contactName = requireView().findViewById<EditText>(ViewIds.nameEt).text.toString()
                station?.contactPhone = requireView().findViewById<EditText>(ViewIds.phoneEt).text.toString()
                station?.stationAddress = requireView().findViewById<EditText>(ViewIds.addressDetailEt).text.toString()
                station?.stationName = requireView().findViewById<EditText>(ViewIds.companyEt).text.toString()
                onClickSave?.invoke(this@EditReceiverInfoFragment.station)
                pop()
            }


        }

        // The picker opens only if the user's address list exists, editing is not disabled and
        // initView actually built a picker.
        requireView().findViewById<LinearLayout>(ViewIds.chooseAddLl).setOnClickListener {
            if (null != UserInfoManager.getAddressList() && editAddress != false) {
                addressPicker?.let {
                    it.showFragment()
                }
            }
        }
    }

    /**
     * Returning true consumes the back press, so leaving happens only through the dialog's confirm
     * button.
     */
    override fun getOnBackPressSupport(): Boolean {
        showQuitConfirmDialog()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_receiver_info, container, false)
    }

    /**
     * initView must run first. It fills the detail text before the watcher is attached, which is
     * why it sets the counter itself, and it builds the picker the chooser click uses.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        addressList = UserInfoManager.getAddressList()
        station = arguments?.getParcelable("RECEIVER_INFO")
        editAddress = arguments?.getBoolean("EDIT_ADDRESS")
        province = station?.province()
        city = station?.city()
        district = station?.district()
        requireView().findViewById<EditText>(ViewIds.nameEt).setText(station?.contactName ?: "")
        requireView().findViewById<EditText>(ViewIds.phoneEt).setText(station?.contactPhone ?: "")
        requireView().findViewById<EditText>(ViewIds.companyEt).setText(station?.stationName ?: "")
        // Missing parts become empty strings, for example labels "North", "River" and null give
        // "NorthRiver". The field stays empty only if all three are missing, which blocks saving.
        requireView().findViewById<TextView>(ViewIds.addressTv).text = "${province?.label ?: ""}${city?.label ?: ""}${district?.label ?: ""}"
        requireView().findViewById<EditText>(ViewIds.addressDetailEt).setText(station?.stationAddress ?: "")
        requireView().findViewById<TextView>(ViewIds.addressDetailCountTv).text = requireView().findViewById<EditText>(ViewIds.addressDetailEt).text.length.toString() + "/100"
        addressList = UserInfoManager.getAddressList()
        // Marks the tree from the station's current province, city and district before the picker
        // is built from it.
        markSelectedAddresses()
        // The arrow appears only when region editing is explicitly enabled.
        requireView().findViewById<ImageView>(ViewIds.addressArrowIv).visibility = if (editAddress == true) View.VISIBLE else View.GONE
        if (editAddress == true && !addressList?.addressList.isNullOrEmpty()) {
            // A three-wheel picker: province, city, district. Its data is the provinces under the
            // first root only.
            val pickerBuilder = PresenterFactory.createPresenter<AddressItemModel>(context as FragmentActivity)
            pickerBuilder.setTitleOptions(getString(R.string.picker_select_address))
            pickerBuilder.setWheelCount(3)
            pickerBuilder.setDataSets(addressList?.addressList?.get(0)?.children)
            // The fourth (street) value is ignored. The station's position list is rebuilt with
            // exactly three entries in province, city, district order, so the label shown and the
            // saved region match.
            pickerBuilder.setResultCallback { province: AddressItemModel?, city: AddressItemModel?, district: AddressItemModel?, street: AddressItemModel? ->
                requireView().findViewById<TextView>(ViewIds.addressTv).text = "${province?.label}${city?.label}${district?.label}"
                // Any exception while rebuilding the list is printed and swallowed, so the label
                // may already show the new region even if the positions were not all written.
                try {
                    station?.position?.clear()
                    station?.position?.add(Position(province?.value, province?.label))
                    station?.position?.add(Position(city?.value, city?.label))
                    station?.position?.add(Position(district?.value, district?.label))
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            addressPicker = pickerBuilder.build()
        }
    }

    // Marks the station's province, city and district as chosen in the address tree and clears all others.
    private fun markSelectedAddresses() {

        // Matching is by value, not label. A city can be chosen only under the chosen province,
        // and a district only under the chosen city, so a province mismatch clears its whole
        // subtree. If the province matches but the city does not, that city and all its districts
        // become false.
        addressList?.addressList?.forEach { item ->

            item.children?.forEach { itemProvince ->
                if (itemProvince.value == province?.value) {
                    itemProvince.isChoose = true
                    itemProvince.children?.forEach { itemCity ->
                        if (itemCity.value == city?.value) {
                            itemCity.isChoose = true
                            itemCity.children?.forEach { itemDistrict ->
                                itemDistrict.isChoose = itemDistrict.value == district?.value
                            }
                        } else {
                            itemCity.isChoose = false
                            itemCity.children?.forEach { itemDistrict ->
                                itemDistrict.isChoose = false
                            }
                        }
                    }
                } else {
                    itemProvince.isChoose = false
                    itemProvince.children?.forEach { itemCity ->
                        itemCity.isChoose = false
                        itemCity.children?.forEach { itemDistrict ->
                            itemDistrict.isChoose = false
                        }
                    }
                }
            }
        }
    }
}
