/*
 * Builds an Android alert-style dialog fragment: a builder copies a title, a message, buttons and
 * flags into a new MessageDialog and gives it a host activity. `showDialog` then commits it under
 * the class-name tag. `onCreateDialog` inflates one of two layouts, depending on whether a title
 * exists, and adds one styled button view per wrapper to a MenuLayout. Button clicks and the close
 * icon either call the caller's lambda or dismiss the dialog, and each click is reported to the
 * view-tracking manager. Dismissal clears the host and buttons, and only removes the fragment if
 * it is the one registered under the tag.
 */
package com.evrario.lib.nxdesign.dialog.input

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogBuilder
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesign.dialog.R
import com.evrario.lib.nxdesign.dialog.html.HtmlDocument
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class MessageDialog : DialogFragment() {
    /**
     * A button with a delegate hands control to it and does not close anything itself, so the
     * delegate must dismiss if needed. A button without one closes the platform Dialog directly,
     * not through the fragment's dismiss override.
     */
    private class ButtonClickListener(private val button: ButtonMessageWrapper, private val owner: MessageDialog, private val dialog: Dialog): View.OnClickListener{
        override fun onClick(view: View) {
            button.btnClickDelegate?.run { invoke(owner) } ?: run { dialog.dismiss() }
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var closeView: ImageView
    private lateinit var menuLayout: MenuLayout
    private var title: CharSequence? = ""
    /**
     * These are filled only by a builder's build; after dismissAllowingStateLoss the list is
     * empty.
     */
    private val buttons = ArrayList<ButtonMessageWrapper>()
    private var message: CharSequence? = null
    private var centerContent = false
    private var onCloseListener: ((MessageDialog) -> Unit)? = null
    private var richContent: Boolean = false
    private var host: FragmentActivity? = null

    /**
     * Backgrounds depend on position. In a vertical list only the last button gets the bottom
     * drawable. In a two-wide row, index 0 gets the left drawable and index 1 the right one. For
     * example, with 3 buttons, indices 0 and 1 are white and index 2 is bottom.
     */
    private fun createButtonView(button: ButtonMessageWrapper, index: Int, buttonListSize: Int, convertButtons: Boolean): TextView {
        val tv = TextView(activity)
        // Buttons with Default status are drawn in fake bold; text color and enabled state come
        // from the status for every button.
        if (button.btnStatus is ButtonStatus.Default) tv.paint.isFakeBoldText = true
        tv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DialogHelper.dpToPx(45f))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        tv.gravity = Gravity.CENTER
        tv.text = button.name
        tv.isEnabled = button.btnStatus.isEnabled

        if (convertButtons) {
            if (index == buttonListSize-1) {
                tv.setBackgroundResource(R.drawable.lib_dialog_bottom_btn)
            } else {
                tv.setBackgroundColor(activity!!.resources.getColor(R.color.lib_dialog_white))
            }
        } else {
            if (index == 0) {
                tv.setBackgroundResource(R.drawable.lib_dialog_left_btn)
            } else if (index == buttonListSize-1) {
                tv.setBackgroundResource(R.drawable.lib_dialog_right_btn)
            } else {
                tv.setBackgroundColor(activity!!.resources.getColor(R.color.lib_dialog_white))
            }
        }
        tv.setTextColor(activity!!.resources.getColor(button.btnStatus.color))
        return tv
    }

    /**
     * True -> 每行一個button
     */
    private fun configureMenuLayout() : Boolean {
        // The return value is true, meaning one button per row, for any count except exactly 2. So
        // 0, 1 or 3 buttons stack vertically, while 2 sit side by side.
        menuLayout.removeAllViews()
        if (buttons.size == 2) {
            menuLayout.numberPerLine = 2
        } else {
           menuLayout.numberPerLine = 1
        }
        return !(buttons.size == 2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy recreated by the system has none of the builder fields, so it is closed at once.
        if (savedInstanceState != null && host == null) {
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog()
    }

    /**
     * Every dismiss goes through the state-loss variant, so closing after the activity saved state
     * does not throw.
     */
    override fun dismiss() {
       dismissAllowingStateLoss()
    }

    fun createDialog(): Dialog {
        val mainView : View
        // An empty or null title selects the simpler layout with no title view. In that case
        // centerContent is not applied.
        if (title.isNullOrEmpty()) {
            mainView = View.inflate(activity, R.layout.lib_dialog_simple_message_confirm, null)
            contentView = mainView.findViewById(R.id.tv_content)
            if (message.isNullOrEmpty()) {
                contentView.visibility = View.GONE
            } else {
                // Rich content casts the message to String before HTML parsing; otherwise the
                // CharSequence is shown unchanged.
                contentView.text = if (richContent) HtmlDocument().parseHtml(message as String) else message
                contentView.visibility = View.VISIBLE
            }
        } else {
            mainView = View.inflate(activity, R.layout.lib_dialog_message_confirm, null)
            titleView = mainView.findViewById(R.id.tv_title)
            titleView.apply {
                // A String title is always parsed as HTML, whatever richContent says. Any other
                // CharSequence, such as styled text, is shown as given.
                text = title.let{
                    when(it) {
                        is String-> HtmlDocument().parseHtml(it)
                        else -> it
                    }
                }
            }

            contentView = mainView.findViewById(R.id.tv_content)
            if (centerContent) contentView.gravity = Gravity.CENTER
            if (message.isNullOrEmpty()) {
                contentView.visibility = View.GONE
            } else {
                contentView.text = if (richContent) HtmlDocument().parseHtml(message as String) else message
                contentView.visibility = View.VISIBLE
            }
        }

        menuLayout = mainView.findViewById(R.id.menulayout)
        closeView = mainView.findViewById(R.id.iv_close)
        val dialog = Dialog(activity!!, R.style.NXDialogStyle)
        dialog.setContentView(mainView)
        dialog.window!!.attributes =  dialog.window!!.attributes.apply {
            // The dialog is 76% of the display width, truncated; a 1080 px display gives 820 px.
            width = (activity!!.window.windowManager.defaultDisplay.width * 0.76 ).toInt()
        }
        // Neither back nor an outside touch closes the dialog, so a button or the close icon is
        // the only way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The menu layout is reset and given its column count before any buttons are added.
        val convertButtons = configureMenuLayout()
        buttons.forEachIndexed { index, btnMsgWrapper ->
            createButtonView(btnMsgWrapper, index, buttons.size, convertButtons).also {
                it.setOnClickListener(ButtonClickListener(btnMsgWrapper, this@MessageDialog,dialog))
                menuLayout.addView(it)
            }
        }

        // The close icon is shown only when a close listener exists. Its click calls that listener
        // and does not dismiss by itself.
        if (onCloseListener == null) {
            closeView.visibility = View.GONE
        } else {
            closeView.visibility = View.VISIBLE
        }
        closeView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                onCloseListener?.run { invoke(this@MessageDialog) }
                UatuViewTrackingManager.trackViewOnClick(view)
            }
        })
        return dialog
    }

    override fun dismissAllowingStateLoss() {
        // Lookup uses the host, so it must run before host is nulled. Once the host is cleared, a
        // second call finds nothing and leaves the fragment alone.
        val dialogFragment = host?.supportFragmentManager?.findFragmentByTag(MessageDialog::class.java.name)
        host = null
        buttons.clear()
        // Only the instance registered under the shared tag removes itself. Another MessageDialog
        // holding the tag is not touched.
        if (dialogFragment == this) {
            super.dismissAllowingStateLoss()
        }
    }

    fun showDialog() {
        if (host?.supportFragmentManager == null) return
        val dialogFragment = host?.supportFragmentManager?.findFragmentByTag(MessageDialog::class.java.name)
        // The class name is the tag for every MessageDialog, so this skips re-showing the same
        // instance but still commits a different one. It also skips a finishing host.
        if (dialogFragment != this && host?.isFinishing != true) {
            // A commit after the manager saved its state would throw, so the dialog is silently
            // not shown.
            if (host?.supportFragmentManager?.isStateSaved == true) return
            show(host?.supportFragmentManager?.beginTransaction()!!, MessageDialog::class.java.name)
        }
    }

    fun show() = showDialog()

    /**
     * HostedBuilder mirrors Builder field for field. The only difference is that it does not
     * extend DialogBuilder.
     */
    class HostedBuilder(private val bHostedActivity: FragmentActivity) {
        private val buttons = ArrayList<ButtonMessageWrapper>()
        private var title: CharSequence = ""
        private var message: CharSequence? = null
        private var richContent = false
        private var centerContent = false
        private var onCloseListener: ((MessageDialog) -> Unit)? = null

        fun setTitle(title: CharSequence): HostedBuilder {
            this.title = title
            return this
        }

        fun setMessage(text: CharSequence?): HostedBuilder {
            this.message = text
            return this
        }

        fun addButton(btnMessageWrapper: ButtonMessageWrapper): HostedBuilder {
            buttons.add(btnMessageWrapper)
            return this
        }

        fun enableCenterContent(): HostedBuilder {
            centerContent = true
            return this
        }

        // The builder's button list is copied and then cleared, so a second build from the same
        // builder yields a dialog with no buttons.
        fun build(): MessageDialog {
            val dialog = MessageDialog()
            dialog.title = title
            dialog.message = message
            dialog.centerContent = centerContent
            dialog.richContent = richContent
            dialog.onCloseListener = onCloseListener
            dialog.buttons.addAll(buttons)
            buttons.clear()
            dialog.host = this.bHostedActivity
            // This marks the fragment non-cancelable as well, matching the flags set on the Dialog
            // in createDialog.
            dialog.setCancelable(false)
            return dialog
        }
    }

    class Builder(private val fragmentActivity: FragmentActivity) : DialogBuilder() {
        private val buttons = ArrayList<ButtonMessageWrapper>()
        private var title: CharSequence = ""
        private var message: CharSequence? = null
        private var richContent = false
        private var centerContent = false
        private var onCloseListener: ((MessageDialog) -> Unit)? = null

        fun setTitle(title: CharSequence): Builder {
            this.title = title
            return this
        }

        fun setMessage(text: CharSequence?): Builder {
            this.message = text
            return this
        }

        fun addButton(btnMessageWrapper: ButtonMessageWrapper): Builder {
            buttons.add(btnMessageWrapper)
            return this
        }

        fun enableCenterContent(): Builder {
            centerContent = true
            return this
        }

        /**
         * This produces the same result as HostedBuilder.build; the host passed to the constructor
         * is what showDialog and dismissal later use.
         */
        override fun build(): MessageDialog {
            val dialog = MessageDialog()
            dialog.title = title
            dialog.message = message
            dialog.centerContent = centerContent
            dialog.richContent = richContent
            dialog.onCloseListener = onCloseListener
            dialog.buttons.addAll(buttons)
            buttons.clear()
            dialog.host = fragmentActivity
            dialog.setCancelable(false)
            return dialog
        }
    }
}
