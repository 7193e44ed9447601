/*
 * Shows a privacy policy dialog that cannot be cancelled. Its title, content and deny/agree
 * handlers are set only through the nested Builder, which copies them, along with the host
 * activity, into a new fragment. showSafely adds the fragment under its class-name tag, and
 * dismiss closes it only when that tag resolves to this instance. dismiss also clears the host
 * reference, so a dismissed instance can never be shown again and a new one has to be built.
 */
package com.evrario.extmse.driver.home.policy

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.evrario.extmse.driver.R
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/***
 * 隐私协议弹窗
 */
class PrivacyPolicyDialog : DialogFragment() {

    /**
     * Set only by Builder.build; while null, showSafely returns at once.
     */
    private var activity: FragmentActivity? = null
    private var title: CharSequence? = ""
    private var content: CharSequence? = ""
    /**
     * Both callbacks receive this dialog, and clicks never close it themselves, so a handler must
     * call dismiss if the dialog should go away.
     */
    private var denyCallback: ((PrivacyPolicyDialog) -> Unit)? = null
    private var agreeCallback: ((PrivacyPolicyDialog) -> Unit)? = null

    /**
     * 防止多次弹出
     */
    fun showSafely() {
        if (activity?.supportFragmentManager == null) {
            return
        }
        // If the tag already resolves to this instance, it is already added and nothing happens.
        val dialog = activity?.supportFragmentManager?.findFragmentByTag(
            PrivacyPolicyDialog::class.java.name
        )
        if (dialog != this) {
            if (activity?.isFinishing == true) {
                return
            }
            // show commits the transaction, which would throw after onSaveInstanceState, so the
            // request is dropped rather than deferred.
            if (activity?.supportFragmentManager?.isStateSaved == true) {
                return
            }
            val transaction: FragmentTransaction? = activity?.supportFragmentManager?.beginTransaction()
            this.show(transaction!!, PrivacyPolicyDialog::class.java.name)
        }
    }

    /**
     * 防止多次dismiss
     */
    override fun dismiss() {
        // The lookup must come before activity is cleared, because it reads that same reference.
        val dialog = activity?.supportFragmentManager?.findFragmentByTag(
            PrivacyPolicyDialog::class.java.name
        )
        // Cleared even when the tag does not match, so this instance cannot be shown again through
        // showSafely.
        activity = null
        if (dialog == this) {
            // 仅当按标签找到的是本弹窗时才关闭
            super.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Settings live in plain fields and are lost when the system restores this fragment, so a
        // restored instance is removed; the login page shows a new one while the policy is open.
        if (savedInstanceState != null) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflating with a null parent means the layout params on the layout's root element are
        // not applied; the window width below sets the size instead.
        val layoutInflater =
            getActivity()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams") val rootView =
            layoutInflater.inflate(R.layout.dialog_privacy_policy, null)
        val titleTextView: TextView = rootView.findViewById(R.id.privacyPolicyTitleTv)
        val privacyPolicyContentTv: TextView = rootView.findViewById(R.id.privacyPolicyContentTv)
        val denyTv: TextView = rootView.findViewById(R.id.denyTv)
        val agreeTv: TextView = rootView.findViewById(R.id.agreeTv)

        titleTextView.setText(title)
        privacyPolicyContentTv.setText(content)

        //实现超链接点击
        privacyPolicyContentTv.setMovementMethod(LinkMovementMethod.getInstance())
        denyTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                denyCallback?.invoke(this@PrivacyPolicyDialog)
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        })
        agreeTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                agreeCallback?.invoke(this@PrivacyPolicyDialog)
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        })
        // The dialog is built by hand instead of using the fragment's own view, so the layout and
        // window sizing below control its appearance.
        val dialog = Dialog(getActivity()!!, R.style.NXDialogStyle)
        dialog.setContentView(rootView)
        val display = getActivity()!!.window.windowManager.defaultDisplay
        val params = if (dialog.window != null) {
            dialog.window!!.attributes
        } else null
        // Width is 76% of the display width, truncated toward zero: a 1080-pixel display gives 820
        // pixels. Height is left unchanged, and nothing is set if the dialog has no window.
        params?.width = (display.width * 0.76).toInt()
        if (dialog.window != null) {
            dialog.window!!.attributes = params
        }
        // Back presses and outside taps are both ignored, so the dialog closes only through a
        // callback that dismisses it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the settings until build. Each build call creates a separate dialog, and every dialog
     * built from it gets the same callbacks and activity.
     */
    class Builder(private val bActivity: FragmentActivity) {
        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private var denyCallback: ((PrivacyPolicyDialog) -> Unit)? = null
        private var agreeCallback: ((PrivacyPolicyDialog) -> Unit)? = null

        fun setTitle(title: CharSequence?): Builder {
            this.title = title
            return this
        }

        fun setContent(content: CharSequence?): Builder {
            this.content = content
            return this
        }

        fun setDenyCallback(denyCallback: (PrivacyPolicyDialog) -> Unit): Builder {
            this.denyCallback = denyCallback
            return this
        }

        fun setAgreeCallback(agreeCallback: (PrivacyPolicyDialog) -> Unit): Builder {
            this.agreeCallback = agreeCallback
            return this
        }

        fun build(): PrivacyPolicyDialog {
            return PrivacyPolicyDialog().apply {
                this.activity = this@Builder.bActivity
                this.title = this@Builder.title
                this.content = this@Builder.content
                this.denyCallback = this@Builder.denyCallback
                this.agreeCallback = this@Builder.agreeCallback
                // This fragment-level flag repeats the dialog's setCancelable(false), so the
                // fragment also treats the dialog as not cancellable.
                this.isCancelable = false
            }
        }
    }
}
