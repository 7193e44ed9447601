/*
 * Collects a driver's name and supplier code after sign-in and registers the user. The commit
 * button is enabled only while both fields hold text. Tapping it verifies the code through
 * checkSupplierCode, shows the returned supplier for confirmation, and only then calls addUser.
 * Both background tasks run through MultiThreadManager, bracketed by showLoading and
 * dismissLoading. Leaving by back press or the title's left button asks first, then finishes the
 * page and logs the session out.
 */
package com.evrario.extmse.driver.pass

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import app.toast.ToastFacade
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.model.CarrierModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonAction
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.pass.ui.PassManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class RegistNameActivity : BaseActivity() {
    lateinit var titleView: TitleView


    /**
     * Opens the page from any Context with no extras or flags.
     */
    companion object Launcher{
        fun start(context: Context) {
            val intent = Intent(context, RegistNameActivity::class.java)
            context.startActivity(intent)
        }
    }



    /**
     * On success it shows a toast, posts event 400 and closes the page. On failure it shows the
     * server's message. Any other result only hides the loading indicator.
     */
    private fun addUser(name:String,supplierId:String){
        showLoading()
        MultiThreadManager.with(this@RegistNameActivity).execute(AddUserTask.Params(name, supplierId), AddUserTask::class.java, {
            dismissLoading()
            val result = it.toExtStatus()
            if(result is ApiResult.Success){
                ToastFacade.showSuccess(getString(R.string.submit_successfully))
                EventPoster.postEvent(400)
                this@RegistNameActivity.finish()
            }else if(result is ApiResult.Failure){
                ToastFacade.showWarning(result.errMsg)
            }
        })
    }


    /**
     * Dismisses the loading indicator before handing the converted result to callback, so the
     * caller's dialogs never appear over the spinner. All branching is left to the caller.
     */
    private fun checkSupplierCode(supplierId:String , callback:(ApiResult<MotherResultModel<CarrierModel>>)->Unit){
        showLoading()
        MultiThreadManager.with(this@RegistNameActivity).execute(CheckSupplierCodeTask.Params(supplierId), CheckSupplierCodeTask::class.java, {
            dismissLoading()
            callback.invoke(it.toExtStatus())
        })
    }


    /**
     * Replaces the default back behaviour with a confirm dialog, so the page closes only on
     * Confirm. The same dialog is built again for the title's left button.
     */
    override fun onBackPressed() {
        DialogHelper.showConfirm(this, getString(R.string.give_up), getString(R.string.exit),getString(R.string.app_business_cancel)){dialog, action ->
            if(action == ButtonAction.Confirm){
                dialog.dismissAllowingStateLoss()
                this@RegistNameActivity.finish()
                // logout still runs after finish, because finish only schedules the close and does
                // not end this block.
                DriverSession.logout()
            }else if(action == ButtonAction.Cancel){
                dialog.dismissAllowingStateLoss()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatLogger.logStat(this,"registerpg" +" show 注册补全姓名页面曝光")
        setContentView(R.layout.activity_registname)
        titleView = findViewById(R.id.view_title)

        findViewById<TextView>(ViewIds.registPhoneTv).text = getString(R.string.mobile_phone_number) +"："+ PassManager.instance.getSavedLoginPhone()

        // The line under each field turns blue while it has focus and returns to the divider
        // colour when focus leaves.
        findViewById<QuickDelEditView>(ViewIds.nameEt).setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                findViewById<View>(ViewIds.nameEtBottomline).setBackgroundColor(resources.getColor(R.color.app_blue))
            }else {
                findViewById<View>(ViewIds.nameEtBottomline).setBackgroundColor(resources.getColor(R.color.app_devider))
            }
        }

        findViewById<QuickDelEditView>(ViewIds.supplierEt).setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                findViewById<View>(ViewIds.supplierEtBottomline).setBackgroundColor(resources.getColor(R.color.app_blue))
            }else {
                findViewById<View>(ViewIds.supplierEtBottomline).setBackgroundColor(resources.getColor(R.color.app_devider))
            }
        }



        // Each watcher recomputes the commit button's state from both fields, reading the other
        // field's current text. So the button stays enabled only while the name and the supplier
        // code are both non-empty.
        findViewById<QuickDelEditView>(ViewIds.nameEt).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(ViewIds.commitTv).isEnabled = (s?.isNotEmpty() == true && findViewById<QuickDelEditView>(ViewIds.supplierEt)?.text?.toString()?.isNotEmpty() == true)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })


        findViewById<QuickDelEditView>(ViewIds.supplierEt).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(ViewIds.commitTv).isEnabled = (s?.isNotEmpty() == true && findViewById<QuickDelEditView>(ViewIds.nameEt)?.text?.toString()?.isNotEmpty() == true)

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

        })


        findViewById<TextView>(ViewIds.commitTv).apply {
            // The watchers fire only on a text change, so the button is disabled here until the
            // first edit.
            isEnabled = false
            setOnClickListener {
                val username = this@RegistNameActivity.findViewById<QuickDelEditView>(ViewIds.nameEt).text.toString()
                val supplierId = this@RegistNameActivity.findViewById<QuickDelEditView>(ViewIds.supplierEt).text?.toString()

                //check supplierId
                if(supplierId.isNullOrEmpty()){
                    ToastFacade.showWarning(this@RegistNameActivity.getString(R.string.register_pass_supplier_empty))
                }else{
                    // The username read above is captured by the nested callbacks. Edits made
                    // while the check or the dialog is open are therefore not submitted.
                    checkSupplierCode(supplierId){
                        if(it is ApiResult.Failure){
                            DialogHelper.showAlert(this@RegistNameActivity, it.errMsg, this@RegistNameActivity.getString(R.string.confirm)){dialog ->
                                dialog.dismissAllowingStateLoss()
                            }
                        }else if(it is ApiResult.Success){
                            //build supplier information
                            val supplierCode = it.data?.data?.supplier_code ?: ""
                            val supplierName = it.data?.data?.supplier_name ?: ""
                            // The supplier code and name are appended with no separator between
                            // them. For example, code C01 and name North show as "C01North" after
                            // the carrier label.
                            val info = this@RegistNameActivity.getString(R.string.confirm_supplier_info_and_finish_registing) + "\n" + this@RegistNameActivity.getString(R.string.carrier) + ":" + supplierCode + supplierName

                            //show alert
                            DialogHelper.showConfirm(this@RegistNameActivity,info){dialog, action ->
                                if(action == ButtonAction.Confirm){
                                    dialog.dismissAllowingStateLoss()
                                    // The code registered is the one from the server response, not
                                    // the typed text. It is empty if the response carried no code.
                                    addUser(username,supplierCode)
                                }else if(action == ButtonAction.Cancel){
                                    dialog.dismissAllowingStateLoss()
                                }
                            }
                        }
                    }

                }
                // Tracking sits outside the validation branch, so it records every tap, including
                // ones rejected for an empty supplier code.
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
        titleView.setLeftClickListener{
            DialogHelper.showConfirm(this@RegistNameActivity, getString(R.string.give_up), getString(R.string.exit),getString(R.string.app_business_cancel)){dialog, action ->
                if(action == ButtonAction.Confirm){
                    dialog.dismissAllowingStateLoss()
                    this@RegistNameActivity.finish()
                    DriverSession.logout()
                }else if(action == ButtonAction.Cancel){
                    dialog.dismissAllowingStateLoss()
                }
            }
            // This records the click as soon as the dialog is shown, before the user picks either
            // button.
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }





}
