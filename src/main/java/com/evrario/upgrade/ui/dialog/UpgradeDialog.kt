/*
 * Shows an upgrade prompt whose buttons, progress bar and texts are switched between four states
 * by the public show methods: confirm, download progress, download failed and install prompt. The
 * constructor fills the texts from the optional Upgrade, sizes and places the window from measured
 * content, then tints the version tag and buttons. Each show method rebinds click listeners that
 * pass this dialog to a callback and then report the click to UatuViewTrackingManager. When the
 * upgrade is forced, the cancel button stays hidden in every state.
 */
package com.evrario.upgrade.ui.dialog

import com.evrario.upgrade.R
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import com.evrario.upgrade.ResourceIds
import com.evrario.upgrade.network.model.Upgrade
import com.evrario.upgrade.ui.SpringScrollView
import com.evrario.upgrade.ui.UpgradeManager
import com.evrario.upgrade.ui.UpgradeProgressBar
import com.evrario.upgrade.util.dpToPx

class UpgradeDialog : Dialog {

    /**
     * Optional upgrade data; null means the default title and version are shown and the upgrade is
     * treated as not forced.
     */
    private var upgrade: Upgrade? = null
    private var contentScrollView: SpringScrollView
    private var contentText: TextView

    /**
     * Each callback receives this dialog and may be null, in which case the click only gets
     * tracked.
     */
    val cancelCallback: ((Dialog) -> Unit)?
    val retryCallback: ((Dialog) -> Unit)?
    val backgroundCallback: ((Dialog) -> Unit)?
    val installCallback: ((Dialog) -> Unit)?

    companion object {
        // Shown as the version label when there is no upgrade or it has no r_version.
        private const val DEFAULT_VERSION_NAME = "1.8.2"
    }

    constructor(context: Activity,
                upgrade: Upgrade?,
                cancelCallback: ((Dialog) -> Unit)?,
                retryCallback: ((Dialog) -> Unit)?,
                backgroundCallback: ((Dialog) -> Unit)?,
                installCallback: ((Dialog) -> Unit)?) : super(context, R.style.LibUpgradeDialog) {

        this.upgrade = upgrade
        this.cancelCallback = cancelCallback
        this.retryCallback = retryCallback
        this.backgroundCallback = backgroundCallback
        this.installCallback = installCallback

        val contentView = LayoutInflater.from(context).inflate(R.layout.lib_upgrade_dialog_has_content, null, false)

        setContentView(contentView)

        contentScrollView = contentView.findViewById(ResourceIds.slContentWrapper)
        contentText = contentView.findViewById(ResourceIds.tvContent)
        // A null upgrade or content renders as empty text rather than failing.
        contentText.text = Html.fromHtml(upgrade?.r_content ?: "")
        findViewById<TextView>(ResourceIds.tvVersionName)?.text =
            "v${upgrade?.r_version ?: DEFAULT_VERSION_NAME}"
        findViewById<TextView>(ResourceIds.tvTitle)?.text =
            upgrade?.r_title ?: context.resources.getString(R.string.lib_android_upgrade_receive_new_version)

        setCanceledOnTouchOutside(false)
        // With both flags off, neither outside touches nor the back key dismiss the dialog, so it
        // only closes through the callbacks.
        setCancelable(false)

        val window = this.window!!

        @Suppress("DEPRECATION")
        val windowDisplay = context.windowManager.defaultDisplay
        @Suppress("DEPRECATION")
        val displayWidth = windowDisplay.width
        @Suppress("DEPRECATION")
        val displayHeight = windowDisplay.height

        window.attributes = window.attributes.apply {
            // Example: a 1080px-wide display gives 1080 * 0.76 = 820.8, truncated to 820px.
            width = (displayWidth * 0.76f).toInt()
        }
        window.setWindowAnimations(R.style.lib_upgrade_upgradeDialogAnim)
        var layoutParams = (contentScrollView.layoutParams as ConstraintLayout.LayoutParams)
        // Before API 17 the relative start and end margins are not available, so the left and
        // right margins are read instead.
        val marginStart = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            (contentScrollView.layoutParams as ConstraintLayout.LayoutParams).marginStart
        } else {
            (contentScrollView.layoutParams as ConstraintLayout.LayoutParams).leftMargin
        }
        val marginEnd = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            (contentScrollView.layoutParams as ConstraintLayout.LayoutParams).marginEnd
        } else {
            (contentScrollView.layoutParams as ConstraintLayout.LayoutParams).rightMargin
        }
        // Measures the text at the exact width it will get inside the window, minus the scroll
        // view's margins, with unbounded height, so measuredHeight is the full wrapped height of
        // the release notes.
        contentText.measure(
            View.MeasureSpec.makeMeasureSpec(window.attributes.width - marginStart - marginEnd,
                View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        // Caps the scroll area at dpToPx(140f). Example: if that cap is 420px, 300px of text gives
        // a 300px area, while 900px of text gives 420px with the rest scrollable.
        var scrollViewHeight = if (contentText.measuredHeight < context.dpToPx(140f)) {
            contentText.measuredHeight
        } else {
            context.dpToPx(140f)
        }

        layoutParams = contentScrollView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = scrollViewHeight
        contentScrollView.layoutParams = layoutParams
        // Pull-down and the mask are enabled only when the text reached the cap, so short notes
        // neither bounce nor get a fade overlay.
        contentScrollView.enablePullDown = contentText.measuredHeight >= context.dpToPx(140f)
        val viewMask = findViewById<View>(ResourceIds.viewMask)
        viewMask?.visibility = if (contentText.measuredHeight >= context.dpToPx(140f)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Measures the whole content view after the scroll height is fixed, so its measured height
        // reflects the capped area.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        // measuredHeight / 2 is integer division done before the float subtraction. Example:
        // display height 1920 and content 601px gives 844.8 - 300 = 544.8, so y becomes 544.
        val windowOffset: Float = displayHeight * 0.44f - contentView.measuredHeight / 2

        window.attributes = window.attributes.apply {
            // With TOP gravity, y is an offset from the top, which places the content's centre
            // near 44% of the display height.
            gravity = Gravity.TOP
            y = windowOffset.toInt()
            width = this@UpgradeDialog.window!!.attributes.width
        }

        // set style
        applyButtonStyles()
    }

    @SuppressLint("ResourceType")
    private fun applyButtonStyles() {
        findViewById<TextView>(ResourceIds.tvVersionName)?.setTextColor(context.resources.getColor(UpgradeManager.notificationColors.tipTextColorRes))
        val versionNameDrawable = RoundRectDrawable(
            context.dpToPx(3f).toFloat(),
            context.resources.getColor(UpgradeManager.notificationColors.tipBackgroundColorRes))
        val buttonFirstDrawable = RoundRectDrawable(
            context.dpToPx(3f).toFloat(),
            context.resources.getColor(UpgradeManager.notificationColors.themeColorRes))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            findViewById<TextView>(ResourceIds.tvVersionName)?.background = versionNameDrawable
            findViewById<TextView>(ResourceIds.btnConfirmFirst)?.background = buttonFirstDrawable
        } else {
            // On older API levels the deprecated setter applies the same drawables.
            @Suppress("DEPRECATION")
            findViewById<TextView>(ResourceIds.tvVersionName)?.setBackgroundDrawable(versionNameDrawable)
            @Suppress("DEPRECATION")
            findViewById<TextView>(ResourceIds.btnConfirmFirst)?.setBackgroundDrawable(buttonFirstDrawable)
        }

        findViewById<TextView>(ResourceIds.btnConfirmFirst)?.setTextColor(context.resources.getColor(UpgradeManager.notificationColors.themeTextColorRes))
        findViewById<TextView>(ResourceIds.btnConfirmSecond)?.setTextColor(context.resources.getColor(UpgradeManager.notificationColors.themeColorRes))
    }

    @SuppressLint("SetTextI18n", "ResourceType")
    fun showDownloadProgress(progress: Int) {

        findViewById<TextView>(ResourceIds.btnConfirmFirst)?.apply {
            visibility = View.GONE
        }

        findViewById<TextView>(ResourceIds.btnConfirmSecond)?.apply {
            // The background-download button is only offered when the upgrade is not forced.
            visibility = if (upgrade != null && upgrade!!.isForce()) View.GONE else View.VISIBLE
            text = context.getString(R.string.lib_android_upgrade_background_download)

            setOnClickListener {
                backgroundCallback?.invoke(this@UpgradeDialog)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        // Cancel is always hidden while downloading, whether or not the upgrade is forced.
        findViewById<TextView>(ResourceIds.btnCancel)?.visibility = View.GONE

        findViewById<UpgradeProgressBar>(ResourceIds.progressBar)?.apply {
            visibility = View.VISIBLE
            progressColorRes = UpgradeManager.notificationColors.themeColorRes
            setProgress(progress)
        }

        findViewById<TextView>(ResourceIds.tvProgress)?.apply {
            visibility = View.VISIBLE
            text = "$progress%"
            setTextColor(context.resources.getColor(UpgradeManager.notificationColors.themeColorRes))
        }
    }

    @SuppressLint("ResourceType")
    fun showDownloadFailed() {
        findViewById<TextView>(ResourceIds.btnConfirmFirst)?.apply {
            visibility = View.GONE
        }

        // The second button becomes the retry action and is shown even for a forced upgrade, so a
        // forced update still has a way to continue.
        findViewById<TextView>(ResourceIds.btnConfirmSecond)?.apply {
            visibility = View.VISIBLE
            text = context.getString(R.string.lib_android_upgrade_download_again)

            setOnClickListener {
                retryCallback?.invoke(this@UpgradeDialog)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        findViewById<TextView>(ResourceIds.btnCancel)?.apply {
            visibility =  if (upgrade != null && upgrade!!.isForce()) View.GONE else View.VISIBLE
            text = context.getString(R.string.lib_android_upgrade_cancel)

            setOnClickListener {
                cancelCallback?.invoke(this@UpgradeDialog)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        findViewById<UpgradeProgressBar>(ResourceIds.progressBar)?.apply {
            visibility = View.VISIBLE
            progressColorRes = R.color.lib_upgrade_color_progress_error
        }

        findViewById<TextView>(ResourceIds.tvProgress)?.apply {
            visibility = View.VISIBLE
            text = context.getString(R.string.lib_android_upgrade_download_failed)
            setTextColor(context.resources.getColor(R.color.lib_upgrade_color_progress_error))
        }
    }

    @SuppressLint("ResourceType")
    fun showUpgradeConfirm() {

        findViewById<TextView>(ResourceIds.btnConfirmFirst)?.apply {
            visibility = View.VISIBLE
            text = context.getString(R.string.lib_android_upgrade_upgrade_right_now)

            // Upgrade-now uses retryCallback, the same callback as retry after a failure, so
            // starting and restarting a download take one path.
            setOnClickListener {
                retryCallback?.invoke(this@UpgradeDialog)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        findViewById<TextView>(ResourceIds.btnConfirmSecond)?.apply {
            visibility = View.GONE
        }

        findViewById<TextView>(ResourceIds.btnCancel)?.apply {
            visibility = if (upgrade != null && upgrade!!.isForce()) View.GONE else View.VISIBLE
            text = context.getString(R.string.lib_android_upgrade_do_not_upgrade)

            setOnClickListener {
                cancelCallback?.invoke(this@UpgradeDialog)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        findViewById<UpgradeProgressBar>(ResourceIds.progressBar)?.visibility = View.GONE

        findViewById<TextView>(ResourceIds.tvProgress)?.visibility = View.GONE
    }

    /**
     * Final state after a download: the title is replaced with the success text, and the primary
     * button hands off to installCallback.
     */
    fun showInstallPrompt() {
        findViewById<TextView>(ResourceIds.tvTitle)?.text =
            context.getString(R.string.lib_android_upgrade_new_version_download_success)

        findViewById<TextView>(ResourceIds.btnConfirmFirst)?.apply {
            visibility = View.VISIBLE
            text = context.getString(R.string.lib_android_upgrade_install_now)

            setOnClickListener {
                installCallback?.invoke(this@UpgradeDialog)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        findViewById<TextView>(ResourceIds.btnConfirmSecond)?.apply {
            visibility = View.GONE
        }

        findViewById<TextView>(ResourceIds.btnCancel)?.apply {
            text = context.getString(R.string.lib_android_upgrade_do_not_install)
            visibility = if (upgrade != null && upgrade!!.isForce()) View.GONE else View.VISIBLE

            setOnClickListener {
                cancelCallback?.invoke(this@UpgradeDialog)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        // Progress views are hidden here, so their last values stay set but are not shown.
        findViewById<UpgradeProgressBar>(ResourceIds.progressBar)?.visibility = View.GONE

        findViewById<TextView>(ResourceIds.tvProgress)?.visibility = View.GONE
    }
}
