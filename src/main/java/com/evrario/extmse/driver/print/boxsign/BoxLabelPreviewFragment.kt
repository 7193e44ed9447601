/*
 * Shows a swipeable preview of box labels for one order, with one page per box code. The fragment
 * reads its inputs from the arguments bundle in onViewCreated: the order as JSON, plus the print
 * type, print config, project and waybill id. It then fills the order-number texts, sizes the
 * ViewPager and hands it an adapter. The adapter draws a label view offscreen for each page and
 * shows a bitmap snapshot of it in an ImageView. A page-change listener keeps the "n/total"
 * counter in step with the page shown.
 */
package com.evrario.extmse.driver.print.boxsign

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.model.OrderTitleShowType
import com.evrario.extmse.driver.model.PrintConfig
import com.evrario.extmse.driver.model.PrintOrderBoxCodeItemModel
import com.evrario.extmse.driver.model.PrintOrderItemModel
import com.evrario.extmse.driver.model.PrintType
import com.evrario.extmse.driver.model.ProjectModel
import com.evrario.extmse.driver.print.boxsign.view.BoxLabelView
import com.evrario.extmse.driver.print.boxsign.view.WaybillLabelView
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.lib.common.util.deprecated.ScreenUtils
import app.resources.ResourceUtils
import app.toast.ToastFacade

class BoxLabelPreviewFragment : BaseTitleFragment() {
    private var printType: PrintType? = null
    private var waybillId: String? = null
    private var printConfig: PrintConfig? = null
    private var projectModel: ProjectModel? = null

    /**
     * Set only after the order JSON parses in onViewCreated. The adapter and the page listener
     * read it, so neither may run before that succeeds.
     */
    private lateinit var orderModel: PrintOrderItemModel

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_print_box_label_preview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setTitle(getString(R.string.view_box_label))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty string. Any exception thrown while parsing is caught
        // below, which shows a toast and pops the fragment before any view is filled.
        val orderJson = arguments?.getString("arg_order_item_model") ?: ""
        // A missing or wrong-typed value falls back to Default, which the adapter draws as the
        // generic box label.
        printType = arguments?.getSerializable("arg_print_type") as? PrintType ?: PrintType.Default
        waybillId = arguments?.getString("arg_waybill_id") ?: ""
        try {
            orderModel = Gson().fromJson(orderJson, PrintOrderItemModel::class.java)
        } catch (e: Exception) {
            ToastFacade.showInfo(getString(R.string.invalid_incoming_parameters))
            pop()
            return
        }
        printConfig = arguments?.getSerializable("arg_print_config") as? PrintConfig
        projectModel = arguments?.getSerializable("arg_project_model") as? ProjectModel

        // 设置单号
        val orderTitleShowType = printConfig?.orderTitleShowType ?: OrderTitleShowType.system
        // Without a print config, the prefix uses the system order-title show type.
        requireView().findViewById<TextView>(ViewIds.previewOrderIdTv).text = "${orderTitleShowType.showName}：${orderModel.orderId}"
        requireView().findViewById<TextView>(ViewIds.previewSubOrderIdTv).text = "${ResourceUtils.getString(R.string.sub_order_number)}：${orderModel.subOrderId}"

        // 纸张固定76*63
        val contentContainerWidth = ScreenUtils.getScreenWidth(mActivity) - dp2pxApp(60f)
        // Height is width × 76 / 63 in integer math, multiplied before dividing, plus an 80 dp
        // margin. For example, if the width is 900 px and dp2pxApp(80f) gives 240, then 900 × 76 =
        // 68400, 68400 / 63 = 1085 after truncation, and 1085 + 240 = 1325 px.
        val contentContainerHeight = contentContainerWidth * 76 / 63 + dp2pxApp(80f)
        requireView().findViewById<ViewPager>(ViewIds.previewPrintViewPager).layoutParams.height = contentContainerHeight
        requireView().findViewById<ViewPager>(ViewIds.previewPrintViewPager).adapter = BoxLabelPagerAdapter().apply {
            items.clear()
            // A null box code list becomes an empty adapter, so there are zero pages.
            items.addAll(orderModel.boxCodeList ?: arrayListOf())
        }
        requireView().findViewById<TextView>(ViewIds.printPreviewPageNumTv).text =
            "1/${orderModel.boxCodeList?.size ?: 0}"
        requireView().findViewById<ViewPager>(ViewIds.previewPrintViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The position is zero-based, so it is shown plus one against the total number of box
            // codes.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<TextView>(ViewIds.printPreviewPageNumTv).text =
                    "${position + 1}/${orderModel.boxCodeList?.size ?: 0}"
            }

        })
    }

    /**
     * An inner class, so each page can read the fragment's printType, waybillId, orderModel,
     * projectModel, printConfig and mActivity.
     */
    inner class BoxLabelPagerAdapter : PagerAdapter() {
        val items = arrayListOf<PrintOrderBoxCodeItemModel>()
        override fun getCount(): Int {
            return items.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A fresh preview container is inflated per page. The label view built below is never
            // attached; only its bitmap goes on screen.
            val rootView = LayoutInflater.from(mActivity).inflate(R.layout.view_print_preview_container, container, false)
            // The ChangSheng branch returns early from instantiateItem. Every other type falls
            // through to the generic BoxLabelView.
            when (printType) {
                // 长盛打印
                PrintType.ChangSheng -> WaybillLabelView(mActivity).apply {
                    // Fixed at 410 dp high so that the measure below sees a set height.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2pxApp(410f))
                    setData(waybillId ?: "", items[position], orderModel, "${position + 1}/${orderModel.boxCodeList?.size
                        ?: 0}", true)
                    // The view is detached, so it must be measured (unspecified in both
                    // dimensions) and laid out by hand before its drawing cache can hold anything.
                    measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    layout(0, 0, measuredWidth, measuredHeight)
                    buildDrawingCache()
                    // The snapshot is taken before destroyDrawingCache releases the cache below.
                    val bitmap: Bitmap = Bitmap.createBitmap(drawingCache)
                    rootView.findViewById<ImageView>(ViewIds.printPreviewIv).setImageBitmap(bitmap)
                    destroyDrawingCache()
                    // The returned rootView is the page key that isViewFromObject and destroyItem
                    // later receive.
                    container.addView(rootView)
                    return rootView
                }
                else -> {
                }
            }


            // 通用打印
            BoxLabelView(mActivity).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val clContainer = findViewById<ConstraintLayout>(R.id.boxLabelPrintViewContainerCl)
                // The inner container gets the same 410 dp height as the ChangSheng label, with
                // its padding removed, before data is set.
                clContainer.layoutParams.height = dp2pxApp(410f)
                clContainer.setPadding(0, 0, 0, 0)
                setData(items[position], "${position + 1}/${orderModel.boxCodeList?.size
                    ?: 0}", projectModel, printConfig)
                measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                layout(0, 0, measuredWidth, measuredHeight)
                buildDrawingCache()
                val bitmap: Bitmap = Bitmap.createBitmap(drawingCache)
                rootView.findViewById<ImageView>(ViewIds.printPreviewIv).setImageBitmap(bitmap)
                destroyDrawingCache()

                container.addView(rootView)
                return rootView
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Keys that are not Views are ignored. Those from instantiateItem are always the
            // inflated rootView.
            val view = obj as? View ?: return
            container.removeView(view)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Identity match, because instantiateItem uses the page view itself as its key.
            return view == obj
        }

    }

    companion object Factory {

        /**
         * Keys here must match those read in onViewCreated. The order travels as a Gson JSON
         * string and the other values as Serializable.
         */
        fun newInstance(orderModel: PrintOrderItemModel, config: PrintConfig?, projectModel: ProjectModel?, printType: PrintType, waybillId: String): BoxLabelPreviewFragment {
            val args = Bundle()
            return BoxLabelPreviewFragment().apply {
                val orderModelStr = Gson().toJson(orderModel)
                args.putString("arg_order_item_model", orderModelStr)
                args.putString("arg_waybill_id", waybillId)
                args.putSerializable("arg_print_config", config)
                args.putSerializable("arg_project_model", projectModel)
                args.putSerializable("arg_print_type", printType)
                arguments = args
            }
        }
    }
}
