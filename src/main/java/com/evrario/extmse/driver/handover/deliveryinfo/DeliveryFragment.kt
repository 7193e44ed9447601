/*
 * Shows a paged delivery screen with one DeliveryOrderCommitFragment page for each delivery option
 * held in DeliveryOptionHolder when the view is created. The arguments written by newInstance are
 * read in onViewCreated and passed on to every page. The title view's tabs and the ViewPager
 * follow each other in both directions. While the view exists, the fragment is registered with
 * EventPoster: code 602 refreshes pages from pushed task JSON, codes 800 and 5000 hand scan
 * results to the visible page, and code 601 closes the screen. Back presses go through an exit
 * confirmation dialog.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.solrodor.commonui.dialog.DialogUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.cache.DeliveryOptionHolder
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.CurTaskModel
import com.evrario.extmse.driver.model.DeliveryOption
import com.evrario.extmse.driver.push.NewMessagePusher
import com.evrario.extmse.driver.base.setStatusBarTextColor
import com.evrario.extmse.driver.util.Logger
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import kotlinx.android.synthetic.main.fragment_delivery.*
import app.toast.ToastFacade
import org.greenrobot.eventbus.Subscribe

class DeliveryFragment : BaseFragment() {

    /**
     * Returning true consumes the back press. The dialog then decides whether the screen closes.
     */
    override fun getOnBackPressSupport(): Boolean {
        showExitDialog()
        return true
    }

    /**
     * Index i holds the page for option i. The 602 handler depends on this order matching the
     * pushed option list.
     */
    private var fragments = ArrayList<DeliveryOrderCommitFragment>()
    private var stationAddress: String? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery, container, false)
    }

    private var deliveryType: DeliveryType = DeliveryType.normal
    private var taskDetailJson: String? = null
    private var fromPage: String? = null
    private var deliveryOptions = ArrayList<DeliveryOption>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mActivity.setStatusBarTextColor(false)
        EventPoster.register(this)
        // A missing argument, or one that is not a DeliveryType, falls back to normal.
        deliveryType = arguments?.getSerializable("delivery_type") as? DeliveryType
                ?: DeliveryType.normal
        val waybillInfoJson = arguments?.getString("waybill_info_list_json") ?: ""
        taskDetailJson = arguments?.getString("task_detail_json")
        fromPage = arguments?.getString("from_page")
        // The options come from the shared holder rather than from the arguments. A null list
        // gives no pages at all.
        deliveryOptions = DeliveryOptionHolder.instance.deliveryOptions ?: ArrayList()
        stationAddress = arguments?.getString("station_address")
        deliveryTitleView.onTabClickListener = { index ->
            deliveryFragmentVp.setCurrentItem(index)
        }
        deliveryTitleView.onBackClickListener = {
            showExitDialog()
        }
        Logger.log(msg = "$deliveryType,$waybillInfoJson,$taskDetailJson,$fromPage,$deliveryOptions,$stationAddress")
        deliveryTitleView.bindDeliveryOptions(deliveryOptions)
        deliveryTitleView.selectTab(0)

        // The title tabs are bound from the same list that builds the pages, so tab index and page
        // index match.
        initPager(deliveryType, deliveryOptions, waybillInfoJson, taskDetailJson, stationAddress, fromPage)
    }

    private fun initPager(
            deliveryType: DeliveryType,
            deliveryOptions: ArrayList<DeliveryOption>,
            waybillInfoListJson: String,
            taskDetailJson: String?,
            stationAddress: String?,
            fromPage: String?
    ) {
        deliveryOptions.forEach { deliveryOption ->
            val commitFragment = DeliveryOrderCommitFragment.newInstance(
                deliveryType = deliveryType,
                waybillInfoListJson = waybillInfoListJson,
                taskDetailJson = taskDetailJson,
                stationAddress = stationAddress,
                fromPage = fromPage,
                deliveryOptionType = deliveryOption.optionLoadType?.value
            )
            // The option is set on the page instance after it is created, not through its
            // arguments.
            commitFragment.deliveryOption = deliveryOption
            fragments.add(commitFragment)
        }
        deliveryFragmentVp.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        // All pages are kept alive, so updates and scan data sent to pages that are not on screen
        // still reach live fragments.
        deliveryFragmentVp.offscreenPageLimit = fragments.size
        deliveryFragmentVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Swipes update the title tab. Tab clicks move the pager through
                // onTabClickListener.
                deliveryTitleView.selectTab(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
    }

    override fun onDestroyView() {
        // This undoes the registration made in onViewCreated, so events stop arriving once the
        // view is gone.
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(msg: EventBean) {
        when (msg.code) {
            // task data pushed as JSON
            602 -> {
                // Malformed JSON gives null. That leads to the else branch, which shows a toast
                // and closes the screen.
                val curTaskModel = try {
                    Gson().fromJson(msg.message, CurTaskModel::class.java)
                } catch (e: Exception) {
                    null
                }
                curTaskModel?.bindWaybillIdForOrderAndBox()
                val curTaskDetailModel = curTaskModel?.detail
                val newDeliveryOptions = curTaskModel?.curStation?.deliveryOptions ?: ArrayList()
                // The pages are only reused when the option count is unchanged. For example, with
                // 3 pages and a push of 2 options, the screen shows a toast and closes.
                if (curTaskDetailModel != null && newDeliveryOptions.size == fragments.size) {
                    val nowChosenIndex = deliveryFragmentVp.currentItem
                    var needUpdate = false
                    // Only pages that report a changed order list are updated. needUpdate records
                    // whether the visible page was one of them.
                    newDeliveryOptions.forEachIndexed { index, deliveryOption ->
                        fragments[index].apply {
                            if (this.hasOrderChanged(deliveryOption)) {
                                this.updateDeliveryOption(deliveryOption, curTaskDetailModel)
                                if (index == nowChosenIndex) {
                                    needUpdate = true
                                }
                            }
                        }
                    }
                    // update ui
                    if (needUpdate) {
                        val nowChosenOrderList = newDeliveryOptions[nowChosenIndex].optionOrderList
                        // If the visible page's orders became empty, the pager jumps to the first
                        // option that has orders. For example, with options [empty, 2 orders, 1
                        // order] while showing page 0, it moves to page 1. If every option is
                        // empty, the pager stays where it is.
                        if (nowChosenOrderList?.isEmpty() == true) {
                            newDeliveryOptions.indexOfFirst { it.optionOrderList?.isNotEmpty() == true }.let { newChosenIndex ->
                                if (newChosenIndex != -1) {
                                    deliveryFragmentVp.setCurrentItem(newChosenIndex)
                                }
                            }
                        }
                    }
                } else {
                    ToastFacade.showInfo(getString(R.string.the_type_of_operation_in_the_site_has_changed))
                    pop()
                }
            }
            // scanned order code for the current page
            800 -> {
                // The scanned string goes to the page on screen. getOrNull does nothing when there
                // are no pages.
                deliveryFragmentVp.currentItem.let { index ->
                    fragments.getOrNull(index)?.abnormalList = msg.data as String
                }
            }
            // scanned box codes as JSON for the current page
            5000 -> {
                deliveryFragmentVp.currentItem.let { index ->
                    (msg.data as String).let {
                        // Box JSON that cannot be parsed is dropped without changing any page.
                        val boxSet = try {
                            Gson().fromJson(it, BoxCodeSet::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        boxSet?.let { fragments.getOrNull(index)?.boxCodeSet = boxSet }
                    }
                }
            }
            // Code 601 closes the screen directly, without the confirmation dialog.
            601 -> pop()
        }

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // New messages are requested every time this screen becomes visible again.
        NewMessagePusher.requestNewMessages()
    }

    private fun showExitDialog() {
        // If the image picker handles the back press itself, no dialog is shown.
        if (ImagePicker.handleBackPress(activity as AppCompatActivity)) {
            return
        }
        val exitDialog = DialogUtils.createConfirmDialog(
                context,
                getString(R.string.confirm_to_exit_delivery_information_page),
                getString(R.string.exit),
                R.color.blue,
                getString(R.string.app_business_cancel),
                { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    // The screen closes only when the exit button is pressed. Cancel just
                    // dismisses the dialog.
                    pop()
                },
                { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
        )
        exitDialog.show()
    }

    companion object factory {
        fun newInstance(
                deliveryType: DeliveryType?,
                waybillInfoListJson: String?,
                taskDetailJson: String?,
                stationAddress: String?,
                fromPage: String?
        ): DeliveryFragment {
            // These bundle keys must match the ones read in onViewCreated. Null values are stored
            // as is and fall back to defaults when read.
            return DeliveryFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("delivery_type", deliveryType)
                bundle.putString("waybill_info_list_json", waybillInfoListJson)
                bundle.putString("task_detail_json", taskDetailJson)
                bundle.putString("station_address", stationAddress)
                bundle.putString("from_page", fromPage)
                arguments = bundle
            }
        }
    }
}
