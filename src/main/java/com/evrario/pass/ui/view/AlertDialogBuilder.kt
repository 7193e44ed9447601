/*
 * Collects a title, a message, button texts and listeners through chained setters, then build()
 * inflates lib_pass_dialog_alert into a Dialog and configures it from whatever was set. The
 * setters only store values, so texts and content set after build() do not reach a dialog that is
 * already built, but the click handlers read the listener fields at click time. A button that has
 * text dismisses the dialog, then calls its listener with which set to 0, then reports the click
 * to UatuViewTrackingManager. A button without text is hidden, and the remaining button gets the
 * single-button background.
 */
package com.evrario.pass.ui.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.evrario.pass.ui.R
import com.evrario.pass.ui.ResourceIds
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class AlertDialogBuilder(private val mContext: Context) {
    private var cancelClickListener: ((Dialog, Int) -> Unit)? = null
    private var okClickListener: ((Dialog, Int) -> Unit)? = null
    /**
     * In build(), an empty title hides the title view instead of showing a blank line.
     */
    private var title: CharSequence = ""
    /**
     * A null button text hides that button in build(); a non-null text keeps the button visible,
     * even when the text is empty.
     */
    private var cancelText: CharSequence? = null
    private var okText: CharSequence? = null

    /**
     * This and the cancel listener below are attached to the dialog in build() only when they are
     * non-null.
     */
    private var keyListener: DialogInterface.OnKeyListener? = null

    private var cancelListener: DialogInterface.OnCancelListener? = null

    private var content: CharSequence? = null
    private var customContentView: View? = null// 自定义内容

    private var customTopView: View? = null// 自定义topView

    /**
     * 设置弹窗内容
     *
     * @param content 内容
     */
    fun setContent(content: CharSequence): AlertDialogBuilder {
        this.content = content
        return this
    }

    /**
     * 设置取消按钮
     *
     * @param text     取消按钮文字
     * @param listener 取消按钮监听
     */
    fun setCancelButton(text: CharSequence?, listener: (Dialog, Int) -> Unit): AlertDialogBuilder {
        this.cancelText = text
        this.cancelClickListener = listener
        return this
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    fun setTitle(title: CharSequence): AlertDialogBuilder {
        this.title = title
        return this
    }

    /**
     * 设置确认按钮
     *
     * @param text     确认按钮文字
     * @param listener 确认按钮点击事件
     */
    fun setOkButton(text: CharSequence?, listener: (Dialog, Int) -> Unit): AlertDialogBuilder {
        this.okText = text
        this.okClickListener = listener
        return this
    }

    /**
     * 创建弹窗
     *
     * @return Dialog
     */
    fun build(): Dialog {
        val dialog = Dialog(mContext, R.style.Dialog)
        dialog.setContentView(R.layout.lib_pass_dialog_alert)

        val dialogWindow = dialog.window
        // Makes the window wrap the inflated layout instead of taking the theme's default size;
        // the !! throws if the dialog has no window.
        dialogWindow!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Each lookup is cast without a null check, so the layout must define all four ids or
        // build() throws.
        val tvTitle = dialog.findViewById<View>(ResourceIds.tv_title) as TextView
        val tvContent = dialog.findViewById<View>(ResourceIds.tv_content) as TextView
        val btnCancel = dialog.findViewById<View>(ResourceIds.btn_cancel) as Button
        val btnOk = dialog.findViewById<View>(ResourceIds.btn_ok) as Button

        // The content is parsed as HTML, so any tags in it are rendered as markup; null content
        // gives an empty message.
        tvContent.text = Html.fromHtml(content?.toString() ?: "")
        // Without a title, the content takes the title's place and gets its own margins from
        // dimension resources: the horizontal value on both sides and the top value above and
        // below.
        if (title.isEmpty()) {
            tvTitle.visibility = View.GONE
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val top = mContext.resources.getDimensionPixelSize(R.dimen.lib_pass_30dp)
            val horizontal = mContext.resources.getDimensionPixelSize(R.dimen.lib_pass_25dp)
            params.setMargins(horizontal, top, horizontal, top)
            tvContent.layoutParams = params
        } else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }

        // A custom top view goes into ll_main and the scrolling message area is hidden, so the top
        // view takes the message's place.
        if (customTopView != null) {
            val llMain = dialog.findViewById<View>(ResourceIds.ll_main) as LinearLayout
            llMain.visibility = View.VISIBLE
            llMain.addView(customTopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val scrollView = dialog.findViewById<View>(ResourceIds.scrollView) as ScrollView
            scrollView.visibility = View.GONE
        }

        // ll_content is cleared first, so any views the layout put there are replaced, not kept.
        if (customContentView != null) {
            val llContent = dialog.findViewById<View>(ResourceIds.ll_content) as LinearLayout
            llContent.visibility = View.VISIBLE
            llContent.removeAllViews()
            llContent.addView(customContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // Cancel is set up before ok; if both texts are null, both buttons end up hidden, each one
        // after giving the other its background.
        if (cancelText != null) {
            btnCancel.text = cancelText
            // The dialog is dismissed before the listener runs, and the listener field is read at
            // the moment of the click.
            btnCancel.setOnClickListener { v ->
                dialog.dismiss()
                cancelClickListener?.invoke(dialog, 0)
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        } else {
            btnCancel.visibility = View.GONE
            // With only the ok button left, it takes the background used for a lone bottom button.
            btnOk.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.lib_pass_dialog_bottom_btn))
        }

        if (okText != null) {
            btnOk.text = okText
            btnOk.setOnClickListener { v ->
                dialog.dismiss()
                okClickListener?.invoke(dialog, 0)
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        } else {
            btnOk.visibility = View.GONE
            btnCancel.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.lib_pass_dialog_bottom_btn))
        }
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener)
        }
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener)
        }
        return dialog
    }
}
