/*
 * Shows a full-screen dialog for entering a vehicle plate number with a custom PlateKeyboard, with
 * each character shown in its own cell of a MenuLayout grid. The Builder sets the title, the
 * starting text, the confirm callback and whether the plate is remembered. onCreateDialog calls
 * buildDialog, which inflates the layout, builds the cells, creates the keyboard and schedules it
 * to appear. Keyboard edits go through valueListener into plateNum and fillCells. OK confirms only
 * once plateNum has at least plateLength characters. hostActivity is set by the Builder and
 * cleared on dismiss, and both showing and dismissing check the fragment registered under the
 * class-name tag.
 */
package com.evrario.extmse.driver.handover.plate

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.util.PrefsHelper
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class PlateNumInputDialog : DialogFragment() {
    private var titleText: CharSequence? = ""
    private var saveEnabled: Boolean = true
    private var onConfirm: ((PlateNumInputDialog, String) -> Unit)? = null
    private var hostActivity: FragmentActivity? = null
    var plateNum: String = ""
    /**
     * Serves as the shortest length OK accepts, and as the keyboard's maximum length unless
     * plateNum is already longer.
     */
    private var plateLength = 7 // 车牌长度，默认为普通7位车牌，新能源为8位车牌
    private lateinit var tvTitle: TextView
    private lateinit var menulayout: MenuLayout
    private lateinit var dialogView: LinearLayout
    private lateinit var dialogParentView: ConstraintLayout

    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView
    private val layoutId: Int = R.layout.dialog_plate_num_input

    private var keyboard: PlateKeyboard? = null
    /**
     * The last of these cells starts as an add button unless the current plate already fills all
     * of them.
     */
    private var plateCount = 8 // 中文地名一格，车牌7个，预留中文空位+新能源 = 8格。

    /** 填充格子，并处理默认显示 */
    private fun buildCells(count: Int) {
        menulayout.removeAllViews()
        menulayout.numberPerLine = count
        for (i in 0 until count) {
            // With count 8, a 7-character plate gives seven text cells and one add cell at index
            // 7, while an 8-character plate gives eight text cells.
            if (i < count - 1 || plateNum.length == count) {
                addTextCell()
            } else {
                addAddCell()
            }
        }
    }

    /** 更新文字 */
    private fun fillCells(s: String) {
        // For "AB", cells 0 and 1 each get one character and are selected, and the rest are
        // cleared. The add ImageView, and any index past the child count (getChildAt returns
        // null), fail the TextView check and are skipped.
        for (i in 0 until plateCount) {
            val view = menulayout.getChildAt(i)
            if (i < s.length) {
                if (view is TextView) {
                    val text = s.substring(i, i + 1)
                    view.text = text
                    view.isSelected = true
                }
            } else {
                if (view is TextView) {
                    view.text = ""
                    view.isSelected = false
                }
            }
        }
    }

    private fun addAddCell() {
        val view = (View.inflate(getActivity(), R.layout.item_plate_num_add, null) as ImageView)
                .apply {
                    layoutParams = ViewGroup.LayoutParams(DialogHelper.dpToPx(28f), DialogHelper.dpToPx(40f))
                }
        view.setOnClickListener {
            // Tapping the add cell raises the keyboard limit to plateCount, which allows the extra
            // character.
            keyboard?.maxLength = plateCount
            // The add cell is always appended last by buildCells, so index plateCount - 1 is where
            // a text cell replaces it.
            menulayout.removeViewAt(plateCount - 1)
            addTextCell()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        this.menulayout.addView(view)
    }

    private fun addTextCell() {
        val view = (View.inflate(getActivity(), R.layout.item_plate_num_text, null) as TextView)
                .apply {
                    layoutParams = ViewGroup.LayoutParams(DialogHelper.dpToPx(28f), DialogHelper.dpToPx(40f))
                }
        this.menulayout.addView(view)
    }

    private fun setupKeyboard() {
        // Without a host activity, keyboard stays null, so every keyboard?. call in this class
        // does nothing.
        if (hostActivity == null) return
        // Example: "ABCDEFGH" (8) gives a limit of 8, while a plate of 7 or fewer characters gives
        // 7, so the eighth character needs the add cell.
        val newPlateCount: Int = if (plateNum.length > plateLength) plateNum.length else plateLength
        keyboard = PlateKeyboard(hostActivity!!, dialogParentView, dialogView, newPlateCount)
        keyboard?.valueListener = { value ->
            // on updated
            plateNum = value
            fillCells(value)
        }
    }

    fun buildDialog(): Dialog {
        // When remembering is on, the stored plate replaces the Builder's starting text. This has
        // to happen before buildCells, which chooses the cell layout from plateNum's length.
        if (saveEnabled) {
            plateNum = PrefsHelper.getSettingValue("PLATE_NUM", "")
        }

        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(layoutId, null)

        this.tvTitle = root.findViewById(R.id.title)
        this.menulayout = root.findViewById(R.id.menulayout)
        this.dialogView = root.findViewById(R.id.dialogView)
        this.dialogParentView = root.findViewById(R.id.dialogParentView)
        this.tvCancel = root.findViewById(R.id.cancel)
        this.tvOk = root.findViewById(R.id.ok)

        val dialog = Dialog(activity!!, R.style.Dialog_FullScreen)

        dialog.setContentView(root)

        val window = dialog.window
        val windowManager = activity!!.windowManager
        val display = windowManager.defaultDisplay
        val lp = window?.attributes
        // The window is sized to the whole display.
        lp?.height = display.height
        lp?.width = display.width
        window?.attributes = lp

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        if (!titleText.isNullOrEmpty()) {
            // A String title is parsed as HTML, and any other CharSequence is shown as it is.
            tvTitle.text = if (titleText is String) Html.fromHtml(titleText as String) else titleText
            tvTitle.visibility = View.VISIBLE
        } else {
            tvTitle.visibility = View.GONE
        }

        buildCells(plateCount)
        setupKeyboard()

        tvCancel.setOnClickListener {
            dismissAllowingStateLoss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        tvOk.setOnClickListener {
            // A click with a shorter plate does nothing except record tracking.
            if (plateNum.length >= plateLength) {
                // 车牌号个数达到min才可以点击确定按钮
                if (saveEnabled) {
                    PrefsHelper.saveSettingValue("PLATE_NUM", plateNum)
                }
                onConfirm?.invoke(this, plateNum)
                dismissAllowingStateLoss()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Tapping the cell grid reopens the keyboard if it is hidden.
        this.menulayout.setOnClickListener {
            showSoftInput(dialogView)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        return dialog
    }

    companion object {
    }

    override fun dismissAllowingStateLoss() {
        // hostActivity is cleared before the check, so a later call finds no fragment and returns
        // without dismissing.
        val fragment = hostActivity?.supportFragmentManager?.findFragmentByTag(PlateNumInputDialog::class.java.name)
        hostActivity = null

        // Only the instance registered under the class-name tag is dismissed, and its keyboard is
        // closed first.
        if (fragment != this) {
            return
        } else {
            hideSoftInput()
            super.dismissAllowingStateLoss()
        }
    }

    fun showSafely() {
        if (hostActivity?.supportFragmentManager == null) return
        val fragment = hostActivity?.supportFragmentManager?.findFragmentByTag(PlateNumInputDialog::class.java.name)
        if (fragment === this) {
            // This dialog is already being shown
            return
        }
        if (hostActivity?.isFinishing == true) return
        // show commits a transaction, which would fail once the fragment manager has saved its
        // state, so showing is skipped in that case.
        if (hostActivity?.supportFragmentManager?.isStateSaved == true) return
        val ft = hostActivity?.supportFragmentManager?.beginTransaction()
        show(ft!!, PlateNumInputDialog::class.java.name)
    }

    fun hideSoftInput() {
        keyboard?.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Restores the host when the Builder did not set it or a dismiss has cleared it, because
        // setupKeyboard needs it.
        if (hostActivity == null) hostActivity = activity
        return buildDialog()
                .apply {
                    // 弹出车牌号键盘
                    showSoftInput(dialogView)
                }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showSoftInput(view: View) {
        if (keyboard?.isShowing == true) return
        // plateNum is read when the delayed task runs, so the keyboard starts from the same text
        // the cells show.
        view.postDelayed({
            keyboard?.value = plateNum
            keyboard?.show()
        }, 200)
    }

    /**
     * Collects the options, and build copies them into a new dialog marked non-cancelable.
     * rememberPlate defaults to true, so the stored plate overrides originText unless it is turned
     * off.
     */
    class Builder(private val activity: FragmentActivity) {
        private var title: CharSequence? = ""
        private var originText = ""
        private var onConfirm: ((PlateNumInputDialog, String) -> Unit)? = null
        private var rememberPlate: Boolean = true

        fun setTitle(title: CharSequence?): Builder {
            this.title = title
            return this
        }

        fun setOriginText(originText: String): Builder {
            this.originText = originText
            return this
        }

        fun setOnConfirm(onConfirm: ((PlateNumInputDialog, String) -> Unit)?): Builder {
            this.onConfirm = onConfirm
            return this
        }

        fun setRememberPlate(rememberPlate: Boolean): Builder {
            this.rememberPlate = rememberPlate
            return this
        }

        fun build(): PlateNumInputDialog {
            val dialog = PlateNumInputDialog()
            dialog.titleText = title
            dialog.saveEnabled = rememberPlate
            dialog.plateNum = originText
            dialog.onConfirm = onConfirm
            dialog.hostActivity = activity
            dialog.isCancelable = false
            return dialog
        }
    }
}
