/*
 * Shows a full-screen dialog that lists batch delivery tasks grouped by reason, with a sticky
 * group header drawn over the list. The constructor flattens the map into row label strings for
 * BatchResultAdapter. In the same pass it builds a parallel list of SectionInfo entries, one per
 * row, so one adapter position indexes both. Header sizes are worked out ahead of time from the
 * width of a single character, measured with the shared Paint. An ItemDecoration then reserves
 * space above each group's first row and, in onDrawOver, paints headers through drawSectionText:
 * either the pinned header of the topmost group or the header of a group arriving below it.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.app.Activity
import android.app.Dialog
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.lib.common.util.deprecated.ScreenUtils
import app.resources.ResourceUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * Takes a map from reason text to the waybill ids handled under that reason; each key becomes one
 * section header and each id one row, in the map's iteration order.
 */
class BatchDeliveryResultDialog(
    activity: Activity,
    batchDeliveryInfoMap: Map<String, List<String>>
) : Dialog(activity, R.style.Dialog) {
    /**
     * Top offset given to every row that is not the first of its group, so rows inside a group sit
     * this far apart.
     */
    private val sectionSpacing = dp2pxApp(5f)
    /**
     * Shared between measuring one character in init and drawing headers; drawSectionText sets
     * color and text size again on each call because both steps change them.
     */
    private val paint = Paint()

    //标题区域宽度
    private val contentWidth =
        ScreenUtils.getScreenWidth(activity) - dp2pxApp(45f) * 2 - dp2pxApp(15f) * 2

    //标题区域垂直方向起始点到文字起始点的距离
    private val textTopPadding = dp2pxApp(5f)

    //标题文本行间距
    private val lineGap = dp2pxApp(5f)

    //标题文本大小
    private val textSizePx = dp2pxApp(14f)

    //默认文本宽度
    private val labelWidth: Int

    //一行最多容纳的字数
    private val charsPerLine: Int

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(activity, R.layout.dialog_batch_delivery_result, null))
        findViewById<TextView>(ViewIds.closeTv).setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Fills the row texts and the SectionInfo list together, one entry each per id, so adapter
        // position i always reads sectionInfoList[i].
        val taskTexts = ArrayList<String>().also { list ->
            //保留标题及其内容展示需要的信息
            val sectionInfoList = ArrayList<SectionInfo>()
            //渲染分组标题文本时需要测量一下文本大小
            paint.textSize = dp2pxApp(14f).toFloat()
            //用于预计算标题文本有多少行
            val textBounds = Rect()
            //测量单个字符的大小
            paint.getTextBounds(ResourceUtils.getString(R.string.orders), 0, 1, textBounds)
            //默认单字宽度
            labelWidth = textBounds.width()
            //预留一个字的位置，避免文本切换行时字符拥挤
            charsPerLine = contentWidth / labelWidth - 1
            // Line count is a ceiling division: with, say, contentWidth 720 px and a measured
            // character width of 42 px, charsPerLine is 720 / 42 - 1 = 16, and a 20-character
            // title needs (20 + 15) / 16 = 2 lines.
            batchDeliveryInfoMap.asIterable().forEach { batchDeliveryInfo ->
                val batchSize = batchDeliveryInfo.value.size
                // For a group with one id this is 0, so that single row is both first and last.
                val lastNodeIndex = batchSize - 1
                //以分组原因为title
                val sectionTitle =
                    "${ResourceUtils.getString(R.string.reason_colon)}${batchDeliveryInfo.key}"
                //计算需要预留的高度
                val titleLength: Int = sectionTitle.length
                //预计算理应占用的行数（加charsPerLine - 1实现上取整）
                val lines = (titleLength + charsPerLine - 1) / charsPerLine
                batchDeliveryInfo.value.forEachIndexed { index, waybillId ->
                    list.add("${ResourceUtils.getString(R.string.task)}${list.size + 1}  ${waybillId}")
                    // With textSizePx 42 and padding and gap of 15 each, a 2-line title gives (2 +
                    // 1) * 42 + 15 + 15 = 156 px; every row of the group carries this value.
                    val height =
                        //+1为了让标题下方留点空白
                        (lines + 1) * textSizePx + textTopPadding + lineGap

                    //分组内第一个Item，需在其上方预留标题空间
                    val isFirst = index == 0
                    //分组内最后一个Item，滚动时据此裁剪标题实现滚出视图范围
                    val isLast = index == lastNodeIndex

                    // Each row carries the group's title, so the header can be drawn from
                    // whichever row is topmost.
                    SectionInfo(
                        isFirst, isLast, sectionTitle, height, lines
                    ).let {
                        sectionInfoList.add(it)
                    }
                }
            }
            findViewById<RecyclerView>(ViewIds.batchResultInfoRv).run {
                layoutManager = LinearLayoutManager(activity)
                adapter = BatchResultAdapter(list)
            }
            // The decoration reads only child.top and child.bottom, matching the vertical linear
            // layout set above.
            findViewById<RecyclerView>(ViewIds.batchResultInfoRv).addItemDecoration(object :
                RecyclerView.ItemDecoration() {
                // Reserves exactly sectionHeight above a group's first row; that gap is where
                // onDrawOver paints the group's header while it is not pinned.
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val currentPosItem =
                        sectionInfoList[parent.getChildAdapterPosition(view)]
                    //仅当前为当前分组第一个Item才需要预留添加分组标题的空间
                    outRect.top = if (currentPosItem.isFirst)
                    //在分组第一个Item上方添加空间以渲染分组标题
                        currentPosItem.sectionHeight
                    else sectionSpacing
                }

                // Runs after rows are drawn, so headers cover row content; the group of the first
                // attached child is the current group, whose header is pinned at the top.
                override fun onDrawOver(
                    canvas: Canvas,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.onDrawOver(canvas, parent, state)
                    val lineCount = parent.childCount
                    //没有可见的Item时无需绘制标题
                    if (lineCount == 0) {
                        return
                    }
                    val currentShowSectionItem = sectionInfoList[parent.getChildAdapterPosition(
                        parent.getChildAt(0)
                    )]
                    // Visits every attached child; for rows of the current group the pinned header
                    // is drawn again at the same place, and later draws paint over earlier ones.
                    for (i in 0 until lineCount) {
                        val child = parent.getChildAt(i)
                        val currentPosItem =
                            sectionInfoList[parent.getChildAdapterPosition(child)]
                        var aboveSectionInfo: SectionInfo? = null
                        val top: Int
                        val bottom: Int
                        // Groups are told apart by title text; map keys are distinct and share the
                        // same prefix, so titles are distinct too.
                        if (currentPosItem.belongingToTitle != currentShowSectionItem.belongingToTitle) {
                            //新分组的第一个Item出现时，渲染新的标题
                            if (currentPosItem.isFirst) {
                                aboveSectionInfo = currentPosItem
                                // A later group's header fills the offset reserved above its first
                                // row, so it scrolls along with that row.
                                top = child.top - aboveSectionInfo.sectionHeight
                                bottom = child.top
                            } else {
                                continue
                            }
                        } else {
                            //分组下方还有一个分组的Item，当前分组对应的Item继续向上移动超出可视范围时，进行裁剪
                            if (currentPosItem.isLast) {
                                //第一个条件是为了解决 当前选中分组在此分组最后一个Item向上移出屏幕时，底部分组跟着向上移动并把当前分组顶下去的问题，把这种情况裁剪掉
                                if (child.bottom <= currentShowSectionItem.sectionHeight) {
                                    // When the current group's last row has its bottom within
                                    // sectionHeight of the top, the header follows that bottom
                                    // edge upward; bottom 100 with height 156 draws from -56 to
                                    // 100.
                                    aboveSectionInfo = currentShowSectionItem
                                    top =
                                        child.bottom - aboveSectionInfo.sectionHeight
                                    bottom = child.bottom
                                } else {
                                    // Otherwise the header stays pinned from 0 to sectionHeight.
                                    aboveSectionInfo = currentShowSectionItem
                                    top = 0
                                    bottom =
                                        aboveSectionInfo.sectionHeight
                                }
                            } else {
                                //普通情况，不会出现顶飞其他分组的问题，不需要裁剪
                                aboveSectionInfo = currentShowSectionItem
                                top = 0
                                bottom =
                                    aboveSectionInfo.sectionHeight
                            }
                        }
                        // Every path that reaches here has set aboveSectionInfo; rows that are not
                        // headed were skipped by continue.
                        aboveSectionInfo?.apply {
                            drawSectionText(
                                canvas,
                                parent,
                                state,
                                top,
                                bottom,
                                this
                            )
                        }
                    }
                }
            })

            (findViewById<RecyclerView>(ViewIds.batchResultInfoRv).adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()
        }
    }

    //绘制合适行数的标题文本（自动换行实现）
    private fun drawSectionText(
        canvas: Canvas,
        view: RecyclerView,
        state: RecyclerView.State,
        top: Int,
        bottom: Int,
        sectionInfo: SectionInfo,
    ) {
        // Paints a white band across the list's full measured width first, so rows beneath the
        // header do not show through the text.
        paint.color = "#ffffff".toColorInt()
        canvas.drawRect(0F, top.toFloat(), findViewById<RecyclerView>(ViewIds.batchResultInfoRv).measuredWidth.toFloat(), bottom.toFloat(), paint)
        paint.color = "#333333".toColorInt()
        paint.textSize = textSizePx.toFloat()

        // Wraps by character count, not measured width, taking charsPerLine characters per line;
        // the last slice is clamped to the title length.
        val content: String = sectionInfo.belongingToTitle

        //按每行可容纳的字数逐行绘制
        (0 until sectionInfo.lineCount).forEach {
            val startIndex = it * charsPerLine
            val endIndex =
                if (startIndex + charsPerLine >= content.length) {
                    content.length
                } else {
                    startIndex + charsPerLine
                }

            val string: String = content.substring(startIndex, endIndex)
            // The baseline of line n (counting from 0) is top + textTopPadding + textSizePx * (n +
            // 1) + lineGap; with 42 px text and 15 px padding and gap, lines sit at top + 72 and
            // top + 114, inside the 156 px band.
            canvas.drawText(
                string,
                0f,
                top.toFloat() + textTopPadding + textSizePx * (it + 1) + lineGap,
                paint
            )
        }
    }

    /**
     * Returns early when not showing, so repeated calls do nothing.
     */
    override fun dismiss() {
        if (!isShowing) {
            return
        }
        super.dismiss()
    }

    /**
     * Ignores repeat calls while visible; otherwise sets the window to match the parent in both
     * directions, centered, and then shows it.
     */
    override fun show() {
        if (isShowing) {
            return
        }
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
        super.show()
    }

    /**
     * Holds one label string per row; positions line up with the SectionInfo list built alongside
     * it.
     */
    class BatchResultAdapter(
        private val taskTexts: ArrayList<String>
    ) :
        RecyclerView.Adapter<WaybillViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): WaybillViewHolder =
            WaybillViewHolder(
                View.inflate(
                    parent.context,
                    R.layout.view_item_batchdelivery_result_taskid,
                    null
                ).apply {
                    // Fixed 40 dp row height; the decoration's top offsets are added outside it.
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2pxApp(40f)
                    )
                })

        override fun onBindViewHolder(holder: WaybillViewHolder, position: Int) {
            holder.bindWaybillText(taskTexts[position])
        }

        override fun getItemCount(): Int = taskTexts.size

    }

    class WaybillViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Draws the part before the first double space, meaning the task label and its number, in
         * gray at 12 dp, while the waybill id keeps the TextView's own style.
         */
        fun bindWaybillText(waybillText: String) {
            itemView.findViewById<TextView>(R.id.waybillIdTv).apply {
                val string = SpannableString(waybillText)
                // If the text holds no double space, split returns the whole string and the spans
                // cover all of it.
                val textLabel = waybillText.split("  ")[0].length
                string.setSpan(
                    ForegroundColorSpan("#999999".toColorInt()),
                    0,
                    textLabel,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                string.setSpan(
                    AbsoluteSizeSpan(dp2pxApp(12f)),
                    0,
                    textLabel,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text = string
            }
        }
    }
}
