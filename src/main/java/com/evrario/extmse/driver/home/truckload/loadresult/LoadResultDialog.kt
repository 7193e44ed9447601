/*
 * Shows a load result message with action buttons in a dialog that neither back press nor an
 * outside touch can cancel. Builder copies its settings and the host activity into plain fields of
 * a new fragment, and showSafely adds that fragment under its class name tag through the
 * activity's fragment manager. When the fragment asks for its dialog, createDialog inflates the
 * layout, fills in the message, builds one TextView per button wired to ButtonClickListener, and
 * sizes the window. Both dismiss overrides clear the activity and the buttons, so a dismissed
 * instance cannot be shown again through showSafely.
 */
package com.evrario.extmse.driver.home.truckload.loadresult

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogBuilder
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesign.dialog.html.HtmlDocument
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class LoadResultDialog : DialogFragment() {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var titleVisible: Boolean = false
    private var onCloseListener: ((loadResultDialog: LoadResultDialog) -> Unit)? = null
    private var htmlMessage: Boolean = false
    /**
     * Set only by Builder.build. showSafely and both dismiss overrides reach the fragment manager
     * through it, and the dismiss overrides set it back to null.
     */
    private var activity: FragmentActivity? = null
    private val buttons = ArrayList<ButtonMessageWrapper>()

    private lateinit var tvContent: TextView
    private lateinit var scrollview: ScrollView
    private lateinit var menulayout: MenuLayout
    private lateinit var tvClose: ImageView

    // Two buttons share one row; any other count is laid out one per row (vertical menu).
    private fun layoutMenu(): Boolean {
        menulayout.removeAllViews()
        menulayout.setNumberPerLine(if (buttons.size == 2) 2 else 1)
        // True means a vertical menu: three buttons give one per line and true, while two buttons
        // give two per line and false.
        return buttons.size != 2
    }

    /**
     * The fragment must be attached, because getActivity() is unwrapped with !!. The method reads
     * the fields that Builder.build filled in.
     */
    fun createDialog(): Dialog {
        val dialogView = View.inflate(getActivity(), R.layout.dialog_load_result, null)
        tvContent = dialogView.findViewById(R.id.tv_content)
        scrollview = dialogView.findViewById(R.id.scrollview)

        if (!message.isNullOrEmpty()) {
            message?.run {
                // HTML mode casts the message to String, so it accepts only a plain String and not
                // another kind of CharSequence.
                if (htmlMessage){
                    val document = HtmlDocument().parseHtml(this as String)
                    tvContent.text = document
                } else {
                    tvContent.text = this
                }
            }
            tvContent.visibility = View.VISIBLE
        } else {
            tvContent.visibility = View.GONE
        }
        menulayout = dialogView.findViewById(R.id.menulayout)
        tvClose = dialogView.findViewById(R.id.iv_close)

        // Waits 100 ms so that tvContent has been measured, then caps the scroll view at 230 dp.
        // Content measuring 400 dp gets a 230 dp scrolling area, while 150 dp content keeps the
        // inflated layout.
        scrollview.postDelayed({
            val layoutParams = scrollview.layoutParams
            if (tvContent.height > DialogHelper.dpToPx(230f)) {
                layoutParams.height = DialogHelper.dpToPx(230f)
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                scrollview.layoutParams = layoutParams
            }
        }, 100)

        val dialog = Dialog(getActivity()!!, R.style.NXDialogStyle)
        dialog.setContentView(dialogView)
        val display = getActivity()!!.window.windowManager.defaultDisplay
        val lp = dialog.window?.attributes
        // The window is 76% of the display width, truncated: a 1080 px display gives 820 px.
        lp?.width = (display.width * 0.76).toInt()
        dialog.window?.attributes = lp
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val verticalMenu = layoutMenu()


        // Each listener gets this fragment and the raw Dialog. A button without a delegate
        // dismisses the raw Dialog rather than going through this fragment's dismiss override.
        buttons.forEachIndexed { index, buttonMessage ->
            val button = createButton(buttonMessage, index, buttons.size, verticalMenu)
            button.setOnClickListener(ButtonClickListener(buttonMessage, this, dialog))
            menulayout.addView(button)
        }

        // The icon appears only when onCloseListener is set. Tapping it just calls that listener,
        // which decides whether to dismiss.
        tvClose.visibility = if (onCloseListener == null) View.GONE else View.VISIBLE
        tvClose.setOnClickListener {
            onCloseListener?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        return dialog
    }

    private fun createButton(
        buttonMessage: ButtonMessageWrapper,
        index: Int,
        totalNumber: Int,
        verticalMenu: Boolean
    ): TextView {
        val textView = TextView(getActivity())
        if (buttonMessage.btnStatus is ButtonStatus.Default) {
            textView.paint.isFakeBoldText = true//加粗
        }
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DialogHelper.dpToPx(45f)
        )
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        textView.gravity = Gravity.CENTER
        textView.text = buttonMessage.name
        textView.isEnabled = buttonMessage.btnStatus.isEnabled
        // In a vertical menu only the last button gets the rounded bottom background; with three
        // buttons, indices 0 and 1 are white and index 2 uses the bottom drawable. In the
        // two-button row, index 0 gets the left drawable and index 1 gets the right one.
        when {
            verticalMenu -> {
                if (index == totalNumber - 1) {
                    textView.setBackgroundResource(R.drawable.lib_dialog_bottom_btn)
                } else {
                    textView.setBackgroundColor(getActivity()!!.resources.getColor(R.color.lib_dialog_white))
                }
            }
            index == 0 -> textView.setBackgroundResource(R.drawable.lib_dialog_left_btn)
            index == totalNumber - 1 -> textView.setBackgroundResource(R.drawable.lib_dialog_right_btn)
            else -> textView.setBackgroundColor(getActivity()!!.resources.getColor(R.color.lib_dialog_white))
        }
        textView.setTextColor(getActivity()!!.resources.getColor(buttonMessage.btnStatus.color))
        return textView
    }

    /**
     * The tag lookup must run before activity is cleared. The state is cleared in every case, but
     * super.dismiss runs only when the tagged fragment is this instance, so a second call finds no
     * activity and does nothing.
     */
    override fun dismiss() {
        val dialogFragment = activity?.supportFragmentManager
            ?.findFragmentByTag(LoadResultDialog::class.java.name)
        activity = null
        buttons.clear()
        if (dialogFragment == this) {
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        val dialogFragment = activity?.supportFragmentManager
            ?.findFragmentByTag(LoadResultDialog::class.java.name)
        activity = null
        buttons.clear()
        if (dialogFragment == this) {
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * Returns without showing when there is no activity (never built, or already dismissed), when
     * this instance is already under the tag, when the activity is finishing, or when state is
     * saved, since committing then would throw.
     */
    fun showSafely() {
        val fragmentManager = activity?.supportFragmentManager ?: return
        val dialogFragment = fragmentManager.findFragmentByTag(LoadResultDialog::class.java.name)
        if (dialogFragment == this) return
        if (activity?.isFinishing != true) {
            if (fragmentManager.isStateSaved) {
                return
            }
            show(fragmentManager.beginTransaction(), LoadResultDialog::class.java.name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Settings live in plain fields and are lost when the system restores this fragment, so a
        // restored instance is removed instead of shown empty.
        if (savedInstanceState != null) {
            // Calls super directly because the override finds no activity in a restored instance
            // and would skip the dismissal.
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog()
    }

    class Builder(private val activity: FragmentActivity) : DialogBuilder() {
        private var title: CharSequence = ""
        private var message: CharSequence? = null
        private var titleVisible: Boolean = false
        private var onCloseListener: ((loadResultDialog: LoadResultDialog) -> Unit)? = null
        private var htmlMessage: Boolean = false
        private val buttons = ArrayList<ButtonMessageWrapper>()

        fun addButton(btnMessageWrapper: ButtonMessageWrapper): Builder {
            buttons.add(btnMessageWrapper)
            return this
        }

        fun setMessage(message: CharSequence?): Builder {
            this.message = message
            return this
        }

        /**
         * Moves the buttons into the dialog and empties the builder's list. Building again from
         * the same builder gives a dialog with the same message but no buttons.
         */
        override fun build(): LoadResultDialog {
            val dialog = LoadResultDialog()
            dialog.title = title
            dialog.message = message
            dialog.titleVisible = titleVisible
            dialog.htmlMessage = htmlMessage
            dialog.onCloseListener = onCloseListener
            dialog.buttons.addAll(buttons)
            buttons.clear()
            dialog.activity = this.activity
            dialog.isCancelable = false
            return dialog
        }
    }


}
