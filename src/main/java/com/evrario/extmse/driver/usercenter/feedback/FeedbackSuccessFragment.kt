/*
 * Confirmation page titled 意见反馈. Its back arrow pops only this page. The done button also closes
 * the OpinionFeedbackFragment underneath it.
 */
package com.evrario.extmse.driver.usercenter.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseTitleFragment
import kotlinx.android.synthetic.main.fragment_feedback_success.*

class FeedbackSuccessFragment : BaseTitleFragment() {
    companion object {
        fun newInstance(): FeedbackSuccessFragment = FeedbackSuccessFragment()
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_feedback_success,
            container,
            false
        )
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        titleView.setTitleText("意见反馈")
        titleView.setLeftClickListener {
            pop()
        }
    }

    // Done pops the form beneath first, then this page, going back past both.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast requires the previous fragment to be an OpinionFeedbackFragment, so this page
        // must be pushed directly on top of that form.
        completeTV.setOnClickListener {
            (preFragment as OpinionFeedbackFragment).pop()
            pop()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
