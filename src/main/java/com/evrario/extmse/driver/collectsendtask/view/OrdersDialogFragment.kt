/*
 * Shows a non-cancelable dialog with a title, a scrollable list of strings and a set of action
 * buttons. Builder copies its settings and the host activity into a new fragment, showSafely adds
 * that fragment under its class-name tag, and onCreateDialog then builds the Dialog from those
 * fields. Both dismiss overrides clear the host and the buttons, and they reach the framework only
 * when this instance holds that tag.
 */
package com.evrario.extmse.driver.collectsendtask.view

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogBuilder
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.lib_ui_view_menulayout.MenuLayout

class OrdersDialogFragment : DialogFragment() {
    private var callback: ((OrdersDialogFragment) -> Unit)? = null
    /**
     * Set only by Builder.build and cleared on dismiss. While it is null, showSafely does nothing
     * and neither dismiss override reaches the superclass.
     */
    private var hostActivity: FragmentActivity? = null
    private lateinit var ordersRv: NXRecyclerView
    private lateinit var scrollView: ScrollView
    private lateinit var menuLayout: MenuLayout
    private var title: CharSequence = ""
    private lateinit var titleTv: TextView
    /**
     * Backs the recycler: itemCount is its size, and update puts the entry at each row position
     * into itemTv. Builder assigns its own list here without copying it.
     */
    private var data: ArrayList<String> = arrayListOf()
    private val buttons: ArrayList<ButtonMessageWrapper> = arrayListOf()

    fun createDialog(): Dialog {
        val contentView = View.inflate(activity, R.layout.dialog_orders, null)
        scrollView = contentView.findViewById(R.id.scrollview);
        ordersRv = contentView.findViewById(R.id.ordersRv)
        menuLayout = contentView.findViewById(R.id.menulayout)
        titleTv = contentView.findViewById(R.id.tv_title)
        titleTv.text = title
        ordersRv.canRefresh = false
        ordersRv.canLoadMore = false
        ordersRv.setDelegate(object : RecyclerItemSource<View> {
            override fun update(itemView: View, position: Int) {
                itemView.findViewById<TextView>(R.id.itemTv).text = data.get(position)
            }

            override fun itemClicked(position: Int) {

            }

            override fun itemCount(): Int {
                return data.size
            }

            override fun itemView(position: Int, parent: ViewGroup): View {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_common, parent, false)
                return view
            }
        })
        ordersRv.notifyDataSetChanged()
        // Runs 100 ms later so that ordersRv has been laid out and has a height. A list taller
        // than 230 dp caps the scroll view at 230 dp tall and full width, while a shorter one
        // leaves the scroll view's params as they are.
        scrollView.postDelayed({
            val layoutParams = scrollView.layoutParams
            if (ordersRv.height > DialogHelper.dpToPx(230f)){
                layoutParams.height = DialogHelper.dpToPx(230f)
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                scrollView.layoutParams = layoutParams
            }
        }, 100)
        val dialog = Dialog(activity!!, R.style.NXDialogStyle)
        dialog.setContentView(contentView)
        val activityWindow: Window = activity!!.getWindow()
        val display: Display = activityWindow.getWindowManager().getDefaultDisplay()
        val layoutParams: WindowManager.LayoutParams? = dialog.window?.attributes
        // The width is 76% of the display, e.g. 1080 px gives (1080 × 0.76).toInt() = 820 px.
        layoutParams?.width = (display.width.toDouble() * 0.76).toInt()
        dialog.window?.attributes = layoutParams
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Must run before the loop, because it removes earlier button views and returns the layout
        // mode that createButton needs to pick each background.
        val oneLineBtns = setupMenuLayout()
        buttons.forEachIndexed { index, btnMsg ->
            val btnView = createButton(btnMsg, index, buttons.size, oneLineBtns)
            btnView.setOnClickListener(ButtonClickListener(btnMsg, this, dialog))
            menuLayout.addView(btnView)
        }
        return dialog
    }

    /**
     * Makes a 45 dp centred button. In one-per-line mode only the last button gets the bottom
     * drawable; with two side by side, index 0 gets the left drawable and index 1 the right one,
     * and any other button gets a white background. Text colour and enabled state come from
     * btnStatus, and the Default status is drawn in fake bold.
     */
    private fun createButton(
        data: ButtonMessageWrapper,
        index: Int,
        size: Int,
        oneLineBtns: Boolean
    ): TextView {
        val btn = TextView(activity)
        if (data.btnStatus is ButtonStatus.Default) {
            btn.paint.apply {
                this.isFakeBoldText = true
            }
        }
        btn.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DialogHelper.dpToPx(45f)
        )
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        btn.gravity = Gravity.CENTER
        btn.text = data.name
        btn.isEnabled = data.btnStatus.isEnabled
        when {
            oneLineBtns && index == size - 1 -> btn.setBackgroundResource(R.drawable.lib_dialog_bottom_btn)
            (!oneLineBtns) && (index == 0) -> btn.setBackgroundResource(R.drawable.lib_dialog_left_btn)
            (!oneLineBtns) && (index == size - 1) -> btn.setBackgroundResource(R.drawable.lib_dialog_right_btn)
            else -> btn.setBackgroundColor(activity!!.resources.getColor(R.color.lib_dialog_white))
        }
        btn.setTextColor(activity!!.resources.getColor(data.btnStatus.color))
        return btn
    }

    /**
     * Puts exactly two buttons on one line and any other count, zero included, one per line. It
     * returns true for one per line, e.g. 2 buttons gives false and 3 gives true.
     */
    private fun setupMenuLayout(): Boolean {
        menuLayout.removeAllViews()
        if (buttons.size == 2) {
            menuLayout.setNumberPerLine(2)
        } else {
            menuLayout.setNumberPerLine(1)
        }
        return (buttons.size != 2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance has lost its title, list and button actions, so it is removed
        // instead of being shown.
        if (savedInstanceState != null) {
            // Clearing showsDialog keeps a Dialog from being shown. The super call bypasses this
            // class's override, which would do nothing here because hostActivity is null.
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog()
    }

    /**
     * The tag lookup happens before hostActivity is cleared. If another instance holds the tag or
     * the host is already null, only local state is cleared, so a second call does nothing.
     */
    override fun dismiss() {
        val currentFragment = hostActivity?.supportFragmentManager?.findFragmentByTag(OrdersDialogFragment::class.java.name)
        hostActivity = null
        buttons.clear()
        if (currentFragment == this){
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        val currentFragment = hostActivity?.supportFragmentManager?.findFragmentByTag(OrdersDialogFragment::class.java.name)
        hostActivity = null
        buttons.clear()
        if (currentFragment == this) {
            super.dismissAllowingStateLoss()
        }
    }

    /**
     *   安全显示 fragment
     *
     */
    fun showSafely(){
        // Returns without showing when no host is set, when this instance is already under the
        // tag, when the activity is finishing, or when the manager has saved its state, since
        // committing then would throw.
        val fm = hostActivity?.supportFragmentManager ?: return
        val fragmentByTag = fm.findFragmentByTag(OrdersDialogFragment::class.java.name)
        if (fragmentByTag == this || hostActivity?.isFinishing == true) {
            return
        }
        if (fm.isStateSaved) return
        show(fm.beginTransaction(), OrdersDialogFragment::class.java.name)
    }

    /**
     * build moves the collected buttons into the fragment and empties this list, so a second build
     * gets no buttons. The title and the same data list are reused.
     */
    class Builder(private val fragmentActivity: FragmentActivity) : DialogBuilder() {
        private var callback: ((OrdersDialogFragment) -> Unit)? = null
        private val buttons: ArrayList<ButtonMessageWrapper> = arrayListOf()
        private var title: CharSequence = ""
        private var data: ArrayList<String> = arrayListOf()
        fun addButton(btnMessageWrapper: ButtonMessageWrapper) = apply {
            buttons.add(btnMessageWrapper)
        }

        fun setTitle(title: CharSequence) = apply {
            this.title = title
        }

        fun setData(data: ArrayList<String>) = apply {
            this.data = data
        }


        override fun build(): OrdersDialogFragment {
            val fragment = OrdersDialogFragment()
            fragment.title = title
            fragment.data = data
            fragment.callback = callback
            fragment.buttons.addAll(this.buttons)
            buttons.clear()
            fragment.hostActivity = fragmentActivity
            fragment.isCancelable = false
            return fragment
        }
    }
}
