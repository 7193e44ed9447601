/*
 * Draws sticky group headers for a RecyclerView whose items are grouped by the label
 * mGroupListener returns for each adapter position. getItemOffsets opens a gap of headerHeight
 * above the first item of each group and a gap of itemOffset above every other item. onDrawOver
 * then paints over the children into those gaps. The first visible child of each group gets a
 * white header with its label, pinned to the top until the group's last item pushes it up, and
 * later children of the same group get a white divider strip.
 */
package com.evrario.extmse.driver.usercenter.history

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.util.px

class GroupHeaderDecoration(private val mGroupListener: IntLabelResolver) : RecyclerView.ItemDecoration() {
    private val headerBackgroundPaint = Paint()
    private val dividerPaint = Paint()
    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = 14f.px.toFloat()
        color = Color.parseColor("#666666")
        textAlign = Paint.Align.LEFT
    }
    private var headerHeight: Int = 50f.px
    private val itemOffset = 5f.px

    init {
        headerBackgroundPaint.color = Color.WHITE
        dividerPaint.color = Color.WHITE
    }

    private fun getGroupName(position: Int): String {
        return mGroupListener.getLabel(position)
    }

    /**
     * Only adjacent labels are compared, so a group is a run of consecutive positions with equal
     * labels, and a label that comes back after a different one starts a new group. Position 0
     * always starts a group.
     */
    private fun isGroupStart(position: Int): Boolean {
        return if (position != 0) {
            getGroupName(position - 1) != getGroupName(position)
        } else {
            true
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        outRect.top = if (isGroupStart(position)) {
            headerHeight
        } else {
            itemOffset
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        val totalItemCount = state.itemCount
        val left = parent.left + parent.paddingLeft
        val right = parent.right - parent.paddingRight
        val childCount = parent.childCount
        var lastGroupName = ""
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val currentGroupName = getGroupName(position)
            if (currentGroupName != lastGroupName) {
                // This pins the header, because bottom is at least headerHeight. For example, with
                // headerHeight taken as 50, paddingTop 0 and child.top -30, bottom is 50 and the
                // header is drawn from 0 to 50 even though the child has scrolled above the list.
                var bottom = Math.max(
                    headerHeight,
                    child.top + parent.paddingTop
                )
                // 下一项属于新分组时，分组头随当前项底部上移
                val nextPosition = position + 1
                if (nextPosition < totalItemCount) {
                    val nextGroupName = getGroupName(nextPosition)
                    // Worked case: a child.bottom of 20 against a pinned bottom of 50 gives a
                    // bottom of 20, so the header spans -30 to 20 and is partly pushed off the
                    // top.
                    if (currentGroupName != nextGroupName && child.bottom < bottom) {
                        bottom = child.bottom
                    }
                }
                canvas.drawRect(
                    left.toFloat(),
                    (bottom - headerHeight).toFloat(),
                    right.toFloat(),
                    bottom.toFloat(),
                    headerBackgroundPaint
                )
                val y = bottom - 10f.px
                canvas.drawText(currentGroupName, left.toFloat() + 15f.px, y.toFloat(), textPaint)
            } else {
                val top = child.top
                // Dividers whose top lies inside the pinned header area are skipped so they don't
                // paint over it. Skipping the lastGroupName update is harmless here because in
                // this branch the label already equals lastGroupName.
                if (top < headerHeight) {
                    continue
                }
                canvas.drawRect(
                    left.toFloat(),
                    (top - itemOffset).toFloat(),
                    right.toFloat(),
                    top.toFloat(),
                    dividerPaint
                )
            }
            lastGroupName = currentGroupName
        }
    }
}
