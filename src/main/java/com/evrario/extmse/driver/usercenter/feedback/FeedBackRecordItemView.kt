/*
 * Shows one feedback record as a card of labelled rows with an optional image strip below.
 * Assigning feedBackRecordViewModel redraws every row from its opinionListModel. Tapping an image
 * passes the full URL list and the tapped index to the model's onImgCallback, so the owner decides
 * what a tap does.
 */
package com.evrario.extmse.driver.usercenter.feedback

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.util.DateUtils
import kotlinx.android.synthetic.main.view_feed_back_item.view.*

class FeedBackRecordItemView: ConstraintLayout {
    // The layout is inflated into this view first, so the synthetic child references used in
    // updateViews resolve by the time a model is assigned.
    constructor(context: Context, attrs: AttributeSet? = null, def: Int = 0) : super(context, attrs, def) {
        inflate(context, R.layout.view_feed_back_item, this)
    }

    // Setting this, even to null, redraws the whole card at once; there is no separate bind call.
    var feedBackRecordViewModel: FeedBackRecordViewModel? = null
        set(value) {
            field = value
            updateViews()
        }
    private fun updateViews() {
        // The creation time is converted with toLong and back to a string before formatting; a
        // null record or time gives an empty string.
        val createTime = feedBackRecordViewModel?.opinionListModel?.createTime?.let {
            DateUtils.formatTimestamp(it.toLong().toString(), "yyyy-MM-dd HH:mm:ss")
        } ?: ""

        createTime.let {
            feedBackItemCreateTimeFbkvv.setKeyValue(
                "反馈时间：",
                it
            )
        }
        // Plain let, not ?.let, so each row is set on every update even when its value is null,
        // replacing whatever a reused view showed before.
        feedBackRecordViewModel?.opinionListModel?.type.let {
            feedBackItemTypeFbkvv.setKeyValue(
                "意见类型：",
                it
            )
        }
        feedBackRecordViewModel?.opinionListModel?.content.let {
            feedBackItemContentFbkvv.setKeyValue(
                "意见内容：",
                it
            )
        }
        feedBackRecordViewModel?.opinionListModel?.opinionStatusDesc.let {
            feedBackItemDealStatusFbkvv.setKeyValue(
                "处理状态：",
                it
            )
        }
        feedBackRecordViewModel?.opinionListModel?.dealTime.let {
            feedBackItemDealTimeFbkvv.setKeyValue(
                "处理时间：",
                it
            )
        }
        feedBackRecordViewModel?.opinionListModel?.dealName.let {
            feedBackItemDealPersonFbkvv.setKeyValue(
                "处理人：",
                it
            )
        }
        // The gallery and its divider line are shown only for a non-empty list and hidden
        // otherwise, because a recycled card may still hold a previous record's images.
        feedBackRecordViewModel?.opinionListModel?.imgList.takeIf {
            !it.isNullOrEmpty()
        }?.let {
            feedBackItemSiv.apply {
                visibility = View.VISIBLE
            }
            line.visibility = View.VISIBLE
            val mutableListOf = arrayListOf<ShowImgViewModel>()
            it.forEach { imgUrl ->
                ShowImgViewModel(
                    imgUrl,
                    onImgClickListener = {
                        feedBackRecordViewModel?.onImgCallback?.invoke(
                            feedBackRecordViewModel?.opinionListModel?.imgList,
                            it
                        )
                    }
                ).let { showImgViewModel ->
                    mutableListOf.add(showImgViewModel)
                }
            }
            feedBackItemSiv.imgList = mutableListOf
        } ?: kotlin.run {
            feedBackItemSiv.visibility = View.GONE
            line.visibility = View.GONE
        }
    }
}
