/*
 * Shows a bottom-anchored dialog where the user types a cargo length, width and height, each
 * cleaned as it is typed, and hands the three strings to a callback. Builder fills an instance
 * with the stored activity, initial values and callback; showIfNotShown then adds it under the
 * class-name tag, and onCreateDialog builds the view through createDialog. Three text watchers
 * keep the length, width and height fields in step with their edit texts, and the OK button passes
 * those fields to onResult before dismissing. dismiss and showIfNotShown both compare the fragment
 * found under that tag with this instance.
 */
package com.evrario.extmse.driver.collectsendtask.view

import com.evrario.extmse.driver.util.dp2pxApp
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.lib.nxdesign.dialog.BaseDialogBuilder
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import android.view.inputmethod.InputMethodManager
import android.view.WindowManager

class LwhDialogFragment : DialogFragment() {

    /**
     * Set only by Builder; showIfNotShown and dismiss use it to reach the fragment manager, and
     * dismiss clears it to null.
     */
    private var activity: FragmentActivity? = null
    /**
     * Starts as the Builder's value and is then overwritten by its watcher with the edit text's
     * content; the OK handler reads these fields, not the views.
     */
    private var length: String? = null
    private var width: String? = null
    private var height: String? = null
    private lateinit var lengthEt: EditText
    private lateinit var widthEt: EditText
    private lateinit var heightEt: EditText
    private lateinit var okTv: TextView
    private var onResult: ((String, String, String) -> Unit)? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Copies the Builder's values into the edit texts, so it must run after Builder has set the
     * fields; it is called from onCreateDialog, and the Dialog constructor's getActivity()!!
     * throws if the fragment is not attached.
     */
    fun createDialog(): Dialog {
        // Inflated with the fragment's host activity, not the stored one
        val view = View.inflate(getActivity(), R.layout.dialog_type_lwh, null)
        lengthEt = view.findViewById(R.id.lengthEt)
        widthEt = view.findViewById(R.id.widthEt)
        heightEt = view.findViewById(R.id.heightEt)
        lengthEt.setText(length)
        widthEt.setText(width)
        heightEt.setText(height)
        lengthEt.requestFocus()
        (lengthEt.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(lengthEt, 0)
        okTv = view.findViewById(R.id.okTv)
        // The three watchers differ only in the edit text and field they touch, so any change to
        // the input rules has to be made in all three.
        lengthEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A leading zero followed by anything but a point is dropped, e.g. "05" becomes
                // "5"; setText fires this watcher again, so "007" goes to "07" and then "7", while
                // "0.5" is kept.
                if ((s?.length ?: 0) > 1) {
                    if (s!![0] == '0' && s[1] != '.') {
                        lengthEt.setText(s.subSequence(1, s.length).toString())
                    } else {
                        lengthEt.setSelection(s?.length ?: 0)
                    }
                } else {
                    lengthEt.setSelection(s?.length ?: 0)
                }
                if (s.toString().contains(".")) {
                    // Keep at most one digit after the decimal point
                    if ((s?.length ?: 0) - 1 - s.toString().indexOf(".") > 1) {
                        // Cuts the text one character after the point: for "12.34" there are 5 - 1
                        // - 2 = 2 digits after the point, more than one, so it keeps the first 4
                        // characters, "12.3".
                        val truncated = s.toString().subSequence(0, s.toString().indexOf(".") + 1 + 1).toString()
                        lengthEt.setText(truncated)
                        lengthEt.setSelection(truncated.length)
                    }
                    // A lone point becomes "0." so the value never starts with the point.
                    if (s.toString().trim().substring(0) == ".") {
                        val prefixed = "0$s"
                        lengthEt.setText(prefixed)
                        lengthEt.setSelection(prefixed.length)
                    }
                }
                // Read from the view rather than from s, since the setText calls above may have
                // replaced the contents.
                length = lengthEt.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Moves the cursor to the end of the current text before each change.
                lengthEt.setSelection(s?.length ?: 0)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        widthEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) > 1) {
                    if (s!![0] == '0' && s[1] != '.') {
                        widthEt.setText(s.subSequence(1, s.length).toString())
                    } else {
                        widthEt.setSelection(s?.length ?: 0)
                    }
                } else {
                    widthEt.setSelection(s?.length ?: 0)
                }
                if (s.toString().contains(".")) {
                    if ((s?.length ?: 0) - 1 - s.toString().indexOf(".") > 1) {
                        val truncated = s.toString().subSequence(0, s.toString().indexOf(".") + 1 + 1).toString()
                        widthEt.setText(truncated)
                        widthEt.setSelection(truncated.length)
                    }
                    if (s.toString().trim().substring(0) == ".") {
                        val prefixed = "0$s"
                        widthEt.setText(prefixed)
                        widthEt.setSelection(prefixed.length)
                    }
                }
                width = widthEt.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                widthEt.setSelection(s?.length ?: 0)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        heightEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) > 1) {
                    if (s!![0] == '0' && s[1] != '.') {
                        heightEt.setText(s.subSequence(1, s.length).toString())
                    } else {
                        heightEt.setSelection(s?.length ?: 0)
                    }
                } else {
                    heightEt.setSelection(s?.length ?: 0)
                }
                if (s.toString().contains(".")) {
                    if ((s?.length ?: 0) - 1 - s.toString().indexOf(".") > 1) {
                        val truncated = s.toString().subSequence(0, s.toString().indexOf(".") + 1 + 1).toString()
                        heightEt.setText(truncated)
                        heightEt.setSelection(truncated.length)
                    }
                    if (s.toString().trim().substring(0) == ".") {
                        val prefixed = "0$s"
                        heightEt.setText(prefixed)
                        heightEt.setSelection(prefixed.length)
                    }
                }
                height = heightEt.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                heightEt.setSelection(s?.length ?: 0)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        okTv.setOnClickListener {
            when {
                // Checks run in the order length, width, height, so only the first empty field
                // gets a warning and the dialog stays open; the tracking call below runs on every
                // click, whether or not the values were accepted.
                lengthEt.text.isNullOrEmpty() -> ToastFacade.showWarning(getString(R.string.type_cargo_length))
                widthEt.text.isNullOrEmpty() -> ToastFacade.showWarning(getString(R.string.type_cargo_width))
                heightEt.text.isNullOrEmpty() -> ToastFacade.showWarning(getString(R.string.type_cargo_height))
                else -> {
                    // Null fields are sent as empty strings.
                    onResult?.invoke(length ?: "", width ?: "", height ?: "")
                    dismiss()
                }
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        val dialog = Dialog(getActivity()!!)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The window spans the full screen width at the bottom, with a fixed height of 54 dp
        // converted by dp2pxApp, and keeps the soft keyboard shown.
        dialog.window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            val params = window.attributes
            params.gravity = Gravity.BOTTOM
            params.width = resources.displayMetrics.widthPixels
            params.height = dp2pxApp(54f)
            window.attributes = params
        }
        return dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog()
    }

    class Builder(
        private val activity: FragmentActivity,
        private val length: String,
        private val width: String,
        private val height: String,
        private val onResult: (String, String, String) -> Unit
    ) : BaseDialogBuilder() {
        /**
         * Values go straight into the fragment's fields rather than into a Bundle of arguments, so
         * they live only on this instance.
         */
        override fun build(): LwhDialogFragment {
            val fragment = LwhDialogFragment()
            fragment.activity = activity
            fragment.length = length
            fragment.width = width
            fragment.height = height
            fragment.onResult = onResult
            fragment.isCancelable = true
            return fragment
        }
    }

    override fun dismiss() {
        // Looks up the fragment under the class-name tag that showIfNotShown uses, through the
        // stored activity or else the host activity. super.dismiss runs only when that fragment is
        // this instance; on any other instance the call only clears activity.
        val fragment = (activity ?: getActivity())?.supportFragmentManager?.findFragmentByTag(LwhDialogFragment::class.java.name)
        // After this, showIfNotShown on the same instance returns at once, because it needs
        // activity.
        activity = null
        if (fragment === this) {
            super.dismiss()
        }
    }

    fun showIfNotShown() {
        val fragmentManager: FragmentManager? = activity?.supportFragmentManager
        fragmentManager ?: return
        // Returns when this same instance is already added under the tag; a different instance
        // under the tag does not stop a new show.
        activity?.supportFragmentManager?.findFragmentByTag(LwhDialogFragment::class.java.name)?.let {
            if (it === this) {
                return
            }
        }
        if (activity?.isFinishing != true) {
            // Once the fragment manager has saved its state, the commit inside show would throw
            // IllegalStateException, so the call returns instead.
            if (activity?.supportFragmentManager?.isStateSaved == true) {
                return
            }
            val transaction = activity?.supportFragmentManager?.beginTransaction()
            show(transaction!!, LwhDialogFragment::class.java.name)
        }
    }
}
