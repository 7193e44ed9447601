/*
 * Shows a delivery screen with one DeliveryOrderCommitFragment page per delivery option, in a
 * ViewPager whose position stays in step with the DeliveryCommitTitleView tabs in both directions.
 * onViewCreated reads the arguments packed by newInstance, registers for events and builds the
 * pages; onDestroyView unregisters. Incoming events close the screen, push refreshed options into
 * the existing pages, or hand data to whichever page is showing. Both back presses and the title's
 * back button go through a confirmation dialog before the screen pops.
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
import app.toast.ToastFacade
import com.google.gson.Gson
import com.solrodor.commonui.dialog.DialogUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.setStatusBarTextColor
import com.evrario.extmse.driver.cache.DeliveryOptionHolder
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.CurTaskModel
import com.evrario.extmse.driver.model.DeliveryOption
import com.evrario.extmse.driver.push.NewMessagePusher
import com.evrario.extmse.driver.util.Logger
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import org.greenrobot.eventbus.Subscribe

class DeliveryInfoFragment : BaseFragment() {

    /**
     * Pages in the same order as the delivery options and pager positions. Event handling relies
     * on page i belonging to option i.
     */
    private val fragments = arrayListOf<DeliveryOrderCommitFragment>()
    private var deliveryType: DeliveryType = DeliveryType.normal
    /**
     * Filled from the DeliveryOptionHolder singleton, not from the arguments.
     */
    private var deliveryOptions: ArrayList<DeliveryOption> = arrayListOf()
    private var taskDetailJson: String? = null
    private var fromPage: String? = null

    private var stationAddress: String? = null

    companion object Factory {
        /**
         * These keys must match the ones read in onViewCreated, or the values silently fall back
         * to defaults there. A null waybillInfoListJson is later read as an empty string.
         */
        fun newInstance(deliveryType: DeliveryType, waybillInfoListJson: String?, taskDetailJson: String?, stationAddress:String?, fromPage: String?): DeliveryInfoFragment {
            val fragment = DeliveryInfoFragment()
            val bundle = Bundle()
            bundle.putSerializable("delivery_type", deliveryType)
            bundle.putString("waybill_info_list_json", waybillInfoListJson)
            bundle.putString("task_detail_json", taskDetailJson)
            bundle.putString("station_address", stationAddress)
            bundle.putString("from_page",fromPage)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery, container, false)
    }

    /**
     * Balances the register call in onViewCreated, so each created view registers once and
     * unregisters once.
     */
    override fun onDestroyView() {
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    /**
     * Events whose type is not matched below are ignored.
     */
    @Subscribe
    fun onReceiveMessage(eventBean: EventBean) {
        when (eventBean.type) {
            601 -> {
                pop()
            }
            602 -> {
                // 刷新当前运单数据
                val curTaskJson = eventBean.message
                // A message that fails to parse gives null, which sends control to the else
                // branch: a toast, then the screen pops.
                val curTaskModel = try {
                    Gson().fromJson(curTaskJson, CurTaskModel::class.java)
                } catch (e: Exception) {
                    null
                }

                // Runs before detail is read, so pages receive the model after this binding step.
                curTaskModel?.bindWaybillIdForOrderAndBox()
                val taskDetail = curTaskModel?.detail
                val newDeliveryOptions = curTaskModel?.curStation?.deliveryOptions ?: arrayListOf()

                // Pages are refreshed in place only when the option count still equals the page
                // count, because options are matched to pages by index. For example, with 3 pages
                // and 2 new options, the screen shows a toast and pops.
                if (taskDetail != null && newDeliveryOptions.size == fragments.size) {
                    val vp = requireView().findViewById<ViewPager>(ViewIds.deliveryFragmentVp)
                    val currentIndex = vp.currentItem

                    var isCurrentChanged = false
                    for ((index, option) in newDeliveryOptions.withIndex()) {
                        val fragment = fragments[index]
                        // Only pages whose orders changed are updated. isCurrentChanged records
                        // whether the visible page was one of them.
                        if (fragment.hasOrderChanged(option)) {
                            fragment.updateDeliveryOption(option, taskDetail)
                            if (index == currentIndex) {
                                isCurrentChanged = true
                            }
                        }
                    }

                    // 当前页的订单列表变为空时，切到第一个有订单的页
                    if (isCurrentChanged && newDeliveryOptions[currentIndex].optionOrderList?.isEmpty() == true) {
                        val newCodeFreeIndex = newDeliveryOptions.indexOfFirst { it.optionOrderList.isNullOrEmpty().not() }
                        if (newCodeFreeIndex != -1) {
                            vp.currentItem = newCodeFreeIndex
                        }
                    }

                } else {
                    // 网点操作已经变了，返回
                    ToastFacade.showInfo(getString(R.string.the_type_of_operation_in_the_site_has_changed))
                    pop()
                }
            }
            800 -> {
                val vp = requireView().findViewById<ViewPager>(ViewIds.deliveryFragmentVp)
                val abnormalList = eventBean.data as String
                // The value goes to the page showing now. If no page exists at that index,
                // getOrNull returns null and nothing happens.
                fragments.getOrNull(vp.currentItem)?.abnormalList = abnormalList
            }
            5000 -> {
                val vp = requireView().findViewById<ViewPager>(ViewIds.deliveryFragmentVp)
                val boxCodeSetJson = eventBean.data as String
                // JSON that fails to parse gives null, and the event is then dropped without
                // touching any page.
                val boxCodeSet = try {
                    Gson().fromJson(boxCodeSetJson, BoxCodeSet::class.java)
                } catch (e: Exception) {
                    null
                }
                if (boxCodeSet != null) {
                    fragments.getOrNull(vp.currentItem)?.boxCodeSet = boxCodeSet
                }
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Asks for new messages each time this screen becomes visible, not only on the first
        // display.
        NewMessagePusher.requestNewMessages()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mActivity.setStatusBarTextColor(false)
        EventPoster.register(this)
        // If the argument is missing or not a DeliveryType, the type falls back to normal.
        deliveryType = arguments?.getSerializable("delivery_type") as? DeliveryType ?: DeliveryType.normal
        val waybillInfoListJson = arguments?.getString("waybill_info_list_json") ?: ""
        taskDetailJson = arguments?.getString("task_detail_json")
        fromPage = arguments?.getString("from_page")
        // A null holder value gives an empty list, so no tabs and no pages are built.
        deliveryOptions = DeliveryOptionHolder.instance.deliveryOptions ?: arrayListOf()
        stationAddress = arguments?.getString("station_address")

        requireView().findViewById<DeliveryCommitTitleView>(ViewIds.deliveryTitleView).apply {
            // A tab click moves the pager. The pager's onPageSelected then selects that same tab,
            // so the two stay in step.
            onTabClickListener = {
                requireView().findViewById<ViewPager>(ViewIds.deliveryFragmentVp).currentItem = it
            }
            onBackClickListener = {
                showExitDialog()
            }
        }

        Logger.log(msg = "$deliveryType,$waybillInfoListJson,$taskDetailJson,$fromPage,$deliveryOptions,$stationAddress")
        // Options are bound before tab 0 is selected and before the pager is built, so the tabs
        // exist when the pager listener starts selecting them.
        requireView().findViewById<DeliveryCommitTitleView>(ViewIds.deliveryTitleView).bindDeliveryOptions(deliveryOptions)
        requireView().findViewById<DeliveryCommitTitleView>(ViewIds.deliveryTitleView).selectTab(0)
        setupPager(deliveryType, deliveryOptions, waybillInfoListJson, taskDetailJson, stationAddress,fromPage)
    }

    private fun setupPager(deliveryType: DeliveryType, deliveryOptions: ArrayList<DeliveryOption>, waybillInfoListJson: String, taskDetailJson: String?, stationAddress: String?, fromPage: String?) {
        // Builds one page per option in list order, each holding its own option. Pages kept from
        // an earlier view of this fragment are reused, as the child fragment manager still holds them.
        if (fragments.isEmpty()) deliveryOptions.forEach {
            // The option's load type goes into the page's arguments, but the option object itself
            // is set on the instance after creation.
            DeliveryOrderCommitFragment.newInstance(deliveryType, waybillInfoListJson, taskDetailJson, stationAddress, fromPage,it.optionLoadType?.value).apply {
                deliveryOption = it
                fragments.add(this)
            }
        }

        requireView().findViewById<ViewPager>(ViewIds.deliveryFragmentVp).apply {
            // Uses the child fragment manager, so the pages belong to this fragment and are
            // reattached when its view is rebuilt.
            adapter = object : FragmentPagerAdapter(this@DeliveryInfoFragment.childFragmentManager) {
                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }
            }
            // Keeps as many pages on each side as there are pages, so every page stays created.
            // Event updates for pages that are not showing then reach live pages.
            offscreenPageLimit = fragments.size
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Covers page changes made by swiping, so the tab highlight follows the pager.
                override fun onPageSelected(position: Int) {
                    requireView().findViewById<DeliveryCommitTitleView>(ViewIds.deliveryTitleView).selectTab(position)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }

    private fun showExitDialog() {
        val appCompatActivity = activity as AppCompatActivity
        // If the image picker consumes the back press, no dialog is shown.
        if (ImagePicker.handleBackPress(appCompatActivity)) return
        DialogUtils.createConfirmDialog(context, getString(R.string.confirm_to_exit_delivery_information_page),
                getString(R.string.exit), R.color.blue, getString(R.string.app_business_cancel), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            // Only the exit button leaves the screen. The cancel button just dismisses the dialog.
            pop()
        }, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }).show()
    }

    /**
     * Always reports the back press as handled. The screen then closes only through the dialog's
     * exit button or through events that call pop.
     */
    override fun getOnBackPressSupport(): Boolean {
        showExitDialog()
        return true
    }
}
