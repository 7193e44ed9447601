/*
 * Shows the driver's submitted feedback as a pull-to-refresh list. initView connects the recycler
 * to feedBackRecordViewModels. loadOpinionList then runs OpinionListTask through
 * MultiThreadManager. On success it replaces that list with one view model per returned record and
 * notifies the recycler. Each view model carries a closure that opens a preview of the record's
 * images in this fragment, starting at the tapped image.
 */
package com.evrario.extmse.driver.usercenter.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtils
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import kotlinx.android.synthetic.main.fragment_feedback_record.*

class FeedbackRecordFragment : BaseTitleFragment() {
    companion object {
        fun newInstance(): FeedbackRecordFragment = FeedbackRecordFragment()
    }

    // Backing list for the recycler delegate; it is cleared and refilled only on a successful
    // load, so a failed refresh keeps the old rows.
    val feedBackRecordViewModels = ArrayList<FeedBackRecordViewModel>()

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_feedback_record,
            container,
            false
        )
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        titleView.setTitleText("反馈记录")
        titleView.setLeftClickListener {
            pop()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The delegate and refresh listener are set up before the first load, so the result has a
        // list source to notify.
        initView()
        loadOpinionList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    // Also called on every pull-to-refresh; each call reloads the full list rather than appending
    // to it.
    private fun loadOpinionList() {
        MultiThreadManager.with(this)
            .execute(
                OpinionListTask.Params(500),
                OpinionListTask::class.java
            ) {
                // Both success and failure end the refresh animation; other statuses do nothing.
                when (it.toExtStatus()) {
                    is ApiResult.Success -> {
                        nxRecyclerView.finishRefresh()
                        // Because the list is cleared before adding, a success with null data
                        // leaves the list empty.
                        feedBackRecordViewModels.clear()
                        val opinionListModelMotherResultModel = it.response
                        opinionListModelMotherResultModel?.data?.apply {
                            this.forEach { opinionListModel ->
                                val feedBackRecordViewModel = FeedBackRecordViewModel(
                                    opinionListModel,
                                    { imgUrlList, index ->
                                        // -1 means no image was picked, preview starts at the first one
                                        val selectedIndex = if (index == -1) 0 else index
                                        // The preview opens over android.R.id.content, wraps each
                                        // URL as SealedUri.Url and takes the status bar height,
                                        // which needs an attached fragment because of context!!.
                                        ImagePicker.showPreviewInFragment(
                                            this@FeedbackRecordFragment,
                                            android.R.id.content,
                                            selectedIndex,
                                            imgUrlList?.map {
                                                SealedUri.Url(it)
                                            } as ArrayList<out SealedUri>,
                                            StatusBarUtils.getStatusBarHeight(context!!)
                                        )
                                    }
                                )
                                feedBackRecordViewModels.add(feedBackRecordViewModel)
                            }
                        }
                        nxRecyclerView.notifyDataSetChanged()
                    }
                    is ApiResult.Failure -> {
                        nxRecyclerView.finishRefresh()
                        // The server's errmsg is preferred, with the generic network error string
                        // as the fallback.
                        ToastFacade.showWarning(it.response?.errmsg ?: getString(R.string.network_link_error))
                    }
                    else -> {

                    }
                }
            }
    }
    private fun initView() {
        nxRecyclerView.canRefresh = true
        // Load more is off, which is why onLoadMore below does nothing.
        nxRecyclerView.canLoadMore = false
        nxRecyclerView.setDelegate(object : RecyclerItemSource<FeedBackRecordItemView> {
            override fun update(itemView: FeedBackRecordItemView, position: Int) {
                // Rows are reused, so each bind reassigns the model and the item view redraws
                // itself through its setter.
                itemView.feedBackRecordViewModel = feedBackRecordViewModels[position]
            }

            override fun itemCount(): Int {
                return feedBackRecordViewModels.size
            }

            override fun itemView(position: Int, parent: ViewGroup): FeedBackRecordItemView {
                // Rows fill the width and wrap their height, since a card's length depends on its
                // text and on whether images are shown.
                return FeedBackRecordItemView(mActivity).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
        })
        nxRecyclerView.refreshListener = object : RefreshListener {
            override fun onRefresh(recyclerView: NXRecyclerView) {
                loadOpinionList()
            }

            override fun onLoadMore(recyclerView: NXRecyclerView) {

            }

        }
    }
}
