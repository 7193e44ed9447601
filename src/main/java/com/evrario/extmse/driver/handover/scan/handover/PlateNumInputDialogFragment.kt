/*
 * Shows a full-screen dialog for entering a vehicle plate: a MenuLayout row of character slots,
 * with a CarNumberInputPopWindow as its keyboard. Builder fills the fields, showIfNotShown adds
 * the fragment under its class-name tag, and onCreateDialog builds the views and creates the
 * popup. After a short delay, onCreateDialog opens the popup with the current plate. Every popup
 * change is copied into plateNum and drawn into the slots. OK accepts only a plate of at least
 * plateNumLength characters, optionally stores it under PLATE_NUM and passes it to onConfirm.
 */
package com.evrario.extmse.driver.handover.scan.handover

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
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib_ui_view_menulayout.MenuLayout

class PlateNumInputDialogFragment : DialogFragment() {
	/**
	 * The minimum length OK accepts, and the popup's default maximum.
	 */
	private var plateNumLength = 7
	private val layoutId: Int = R.layout.dialog_plate_num_input
	private lateinit var tvTitle: TextView
	private lateinit var menulayout: MenuLayout
	private lateinit var dialogView: LinearLayout
	private lateinit var dialogParentView: ConstraintLayout
	private lateinit var tvCancel: TextView
	private lateinit var tvOk: TextView
	private var rememberPlate = true
	var plateNum: String = ""


	/**
	 * Number of slots; the last one starts as a "+" button unless the plate already fills all of
	 * them.
	 */
	private var itemCount = 8

	private var onConfirm: ((dialog: PlateNumInputDialogFragment, sn: String) -> Unit)? = null
	private var title: CharSequence? = ""
	private var popWindow: CarNumberInputPopWindow? = null

	/**
	 * Example: text "AB" puts A and B in slots 0 and 1 and marks them selected, then clears the
	 * rest. The "+" item is an ImageView, so the TextView check leaves it alone.
	 */
	private fun fillPlateText(text: String) {
		for (i in 0 until itemCount) {
			val itemView = menulayout.getChildAt(i)
			if (i < text.length) {
				if (itemView is TextView) {
					itemView.text = text.substring(i, i + 1)
					itemView.isSelected = true
				}
			} else {
				if (itemView is TextView) {
					itemView.text = ""
					itemView.isSelected = false
				}
			}
		}
	}

	private fun createDialog(): Dialog {
		// A remembered plate replaces any originText passed to Builder.
		if (rememberPlate)
			plateNum = PrefsHelper.getSettingValue("PLATE_NUM", "")
		val ctx = activity!!
		val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val contentView = inflater.inflate(layoutId, null)
		tvTitle = contentView.findViewById(R.id.title)
		menulayout = contentView.findViewById(R.id.menulayout)
		dialogView = contentView.findViewById(R.id.dialogView)
		dialogParentView = contentView.findViewById(R.id.dialogParentView)
		tvCancel = contentView.findViewById(R.id.cancel)
		tvOk = contentView.findViewById(R.id.ok)
		val dialog = Dialog(ctx, R.style.Dialog_FullScreen)
		dialog.setContentView(contentView)
		val window = dialog.window
		val display = ctx.windowManager.defaultDisplay // 获取屏幕宽、高用
		val params = window?.attributes // 获取对话框当前的参数值
		params?.height = display.height
		params?.width = display.width
		window?.attributes = params
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(false)
		if (!title.isNullOrEmpty()) {
			// A String title is parsed as HTML; any other CharSequence is shown unchanged.
			tvTitle.text = if (title is String) Html.fromHtml(title as String) else title
			tvTitle.visibility = View.VISIBLE
		} else {
			tvTitle.visibility = View.GONE
		}
		// The slots are built before the popup exists; the "+" click only reads popWindow when
		// pressed.
		setupMenu(itemCount)
		initPopWindow()

		tvCancel.setOnClickListener {
			dismissAllowingStateLoss()
		}
		tvOk.setOnClickListener {
			// A shorter plate makes OK do nothing, and the dialog stays open.
			if (plateNum.length >= plateNumLength) {
				if (rememberPlate)
					PrefsHelper.saveSettingValue("PLATE_NUM", plateNum)
				onConfirm?.invoke(this, plateNum)
				dismissAllowingStateLoss()
			}
		}

		menulayout.setOnClickListener {
			showSoftInput(dialogView)
		}
		return dialog
	}

	private fun initPopWindow() {
		val ctx = hostActivity ?: return
		// The cap is the larger of plateNumLength and the current plate, so an 8-character
		// remembered plate is not cut off.
		var length = plateNumLength
		if (plateNum.length > plateNumLength)
			length = plateNum.length
		popWindow = CarNumberInputPopWindow(ctx, dialogParentView, dialogView, length)
		popWindow?.setValueListener {
			plateNum = it
			fillPlateText(it)
		}
	}

	// The last slot is a "+" button unless the plate already fills every slot
	private fun setupMenu(itemCount: Int) {
		menulayout.removeAllViews()
		menulayout.setNumberPerLine(itemCount)
		for (i in 0 until itemCount) {
			// Example with itemCount 8: a 7-character plate gets seven text slots plus a "+" in
			// slot 7. An 8-character plate gets eight text slots.
			if (i >= itemCount - 1 && plateNum.length != itemCount) {
				addPlusItem()
				break
			} else {
				addTextItem()
			}
		}
	}

	private fun addPlusItem() {
		val view = View.inflate(activity, R.layout.item_plate_num_add, null) as ImageView
		val params = ViewGroup.LayoutParams(NXDialog.dpToPx(28f), NXDialog.dpToPx(40f))
		view.layoutParams = params
		// Raises the popup cap to itemCount and replaces the "+" with an empty text slot that
		// fillPlateText can fill next time.
		view.setOnClickListener {
			popWindow?.setMaxLength(itemCount)
			menulayout.removeViewAt(itemCount - 1)
			addTextItem()
		}
		menulayout.addView(view)
	}

	private fun addTextItem() {
		val view = View.inflate(activity, R.layout.item_plate_num_text, null) as TextView
		val params = ViewGroup.LayoutParams(NXDialog.dpToPx(28f), NXDialog.dpToPx(40f))
		view.layoutParams = params
		menulayout.addView(view)
	}


	override fun dismissAllowingStateLoss() {
		// Uses the same tag as showIfNotShown. hostActivity is cleared first, so later
		// showIfNotShown calls on this instance return at once. If another fragment holds the tag,
		// nothing is dismissed.
		val fragment = hostActivity?.supportFragmentManager?.findFragmentByTag(this::class.java.name)
		hostActivity = null
		if (fragment != this) {
			return
		}
		hideSoftInput()
		super.dismissAllowingStateLoss()
	}

	fun hideSoftInput() {
		popWindow?.dismiss()
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Falls back to the fragment's own activity when Builder set none.
		if (hostActivity == null) hostActivity = activity
		val dialog = createDialog()
		showSoftInput(dialogView)
		return dialog
	}

	private var hostActivity: FragmentActivity? = null

	override fun onDestroyView() {
		super.onDestroyView()
	}

	fun showSoftInput(view: View) {
		// Only skips while the popup is visible. Otherwise it waits 200 ms, then loads plateNum,
		// which refreshes the slots and picks the key set, and shows the popup.
		if (popWindow?.isShowing == true)
			return
		view.postDelayed({
			popWindow?.setInputText(plateNum)
			popWindow?.showAtBottom()
		}, 200)
	}

	fun showIfNotShown() {
		val supportFragmentManager = hostActivity?.supportFragmentManager ?: return
		val fragment = supportFragmentManager.findFragmentByTag(this::class.java.name)
		if (fragment == this) {
			return
		}

		// Showing is skipped while the activity finishes or after its state is saved, when
		// committing a fragment transaction would throw.
		if (hostActivity?.isFinishing != true) {
			if (hostActivity?.supportFragmentManager?.isStateSaved != true) {
				show(hostActivity?.supportFragmentManager
						?.beginTransaction()!!, this::class.java.name)
			}
		}
	}

	/**
	 * Copies its settings into a new fragment that is never cancelable; rememberPlate defaults to
	 * true.
	 */
	class Builder(private val bActivity: FragmentActivity) {
		private var title: CharSequence? = ""
		private var originText: String = ""
		private var rememberPlate = true
		private var onConfirm: ((dialog: PlateNumInputDialogFragment, sn: String) -> Unit)? = null

		fun setTitle(title: CharSequence?): Builder {
			this.title = title
			return this
		}

		fun setOnConfirm(onConfirm: ((dialog: PlateNumInputDialogFragment, sn: String) -> Unit)?): Builder {
			this.onConfirm = onConfirm
			return this
		}

		fun setOriginText(originText: String): Builder {
			this.originText = originText
			return this
		}

		fun build(): PlateNumInputDialogFragment {
			val dialog = PlateNumInputDialogFragment()
			dialog.title = title
			dialog.rememberPlate = rememberPlate
			dialog.plateNum = originText
			dialog.onConfirm = onConfirm
			dialog.hostActivity = bActivity
			dialog.isCancelable = false
			return dialog
		}

		fun setRememberPlate(rememberPlate: Boolean): Builder {
			this.rememberPlate = rememberPlate
			return this
		}
	}
}
