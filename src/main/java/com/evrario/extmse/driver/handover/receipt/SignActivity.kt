/*
 * Lets the user draw a signature, saves it as a PNG, and posts the file path together with the
 * caller's position through EventPoster. start first asks for storage permission and launches the
 * activity only on success; otherwise it shows a dialog with a cancel button and a button that
 * opens the app settings. onCreate reads the extras, ties the canvas's edit callback to the
 * confirm button's enabled state, and captures the canvas wrapper's drawing cache when confirm is
 * tapped. The activity finishes after a successful save, when closed, or at once when restored
 * from saved state.
 */
package com.evrario.extmse.driver.handover.receipt

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.util.PermissionUtils
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SignActivity : BaseActivity() {

    override fun finish() {
        super.finish()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored instance is not rebuilt; go back to the home screen instead
        if (savedInstanceState != null) {
            goHomeActivity()
            finish()
            return
        }

        val address = intent?.getStringExtra("station_address").orEmpty()
        val signDesc = intent?.getStringExtra("signature_role_desc").orEmpty()
        // Becomes -1 when the extra is missing or the intent is null, and is passed unchanged to
        // the posted event.
        val position = intent?.getIntExtra("position", -1) ?: -1

        setContentView(R.layout.activity_sign)
        // The cache is enabled on the wrapper, so the confirm handler captures everything the
        // wrapper renders, not just the canvas.
        findViewById<ConstraintLayout>(ViewIds.canvasWrapper).isDrawingCacheEnabled = true
        // The canvas reports true on every move and false on clear, so confirm stays enabled only
        // while something has been drawn.
        findViewById<SignCanvasView>(ViewIds.canvasView).onEditListener = { edit ->
            findViewById<TextView>(ViewIds.confirmTv).isEnabled = edit
        }
        val timeString = SimpleDateFormat(
            "MM-dd HH:mm",
            Locale.CHINA
        ).format(Date(System.currentTimeMillis()))
        // The label reads the role text, a full-width colon, the address, then the time as
        // month-day hour:minute.
        findViewById<TextView>(ViewIds.signDescInfoTv).text = "${signDesc}：$address $timeString"


        findViewById<TextView>(ViewIds.confirmTv).setOnClickListener {
            val canvasWrapperView = findViewById<ConstraintLayout>(ViewIds.canvasWrapper)
            // The bitmap may be null. If saving yields no existing file, nothing is posted and the
            // screen stays open.
            val bitmap: Bitmap? = canvasWrapperView.getDrawingCache(true)
            val externalStorage = ImageUtils.getExternalStoragePath()
            val pictureFile =
                ImageUtils.saveBitmap(externalStorage, "sign_bitmap_${System.currentTimeMillis()}.png", bitmap)
            if (pictureFile != null && pictureFile.exists()) {
                val path = pictureFile.absolutePath
                // Event code 6000 carries the saved file's absolute path and the position given to
                // start.
                EventPoster.postData(
                    6000,
                    path,
                    position
                )
                finish()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        with(findViewById<TextView>(ViewIds.confirmTv)) {
            // Confirm starts disabled until the canvas reports its first edit.
            isEnabled = false
        }
        findViewById<TextView>(ViewIds.reSignTv).setOnClickListener {
            // Clearing fires the edit callback with false, which disables confirm again.
            findViewById<SignCanvasView>(ViewIds.canvasView).clear()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            finish()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    companion object {
        fun start(context: Context, stationAddress: String, signatureRoleDesc: String, position: Int) {
            // Launching happens inside the permission result callback, so the activity opens only
            // after the request reports success.
            PermissionUtils.requestStoragePermissions(context) { result ->
                if (result) {
                    val intent = Intent(context, SignActivity::class.java)
                    intent.putExtra("station_address", stationAddress)
                    intent.putExtra("signature_role_desc", signatureRoleDesc)
                    intent.putExtra("position", position)
                    context.startActivity(intent)
                } else {
                    // Casts context to FragmentActivity, so callers that reach this branch must
                    // pass one.
                    val pickerParamsBuilder = DialogHelper.createPicker(context as FragmentActivity)
                    pickerParamsBuilder.setMessage(ResourceUtils.getString(R.string.please_turn_store_permission))
                    pickerParamsBuilder.enableCenterContent()
                    pickerParamsBuilder.addButton(
                        ButtonMessageWrapper(
                            ResourceUtils.getString(R.string.cancel),
                            ButtonStatus.Black,
                            DismissDialogLambda)
                    )
                    pickerParamsBuilder.addButton(ButtonMessageWrapper(
                        ResourceUtils.getString(R.string.go_turn_on),
                        ButtonStatus.Black
                    ) {
                        // Dismisses with state loss allowed before leaving for the system settings
                        // screen.
                        it.dismissAllowingStateLoss()
                        SFPermission.openAppSettings(context as FragmentActivity)
                    })
                    pickerParamsBuilder.build().showDialog()
                }
            }
        }

        private object DismissDialogLambda : (DialogFragment) -> Unit {
            override fun invoke(dialog: DialogFragment) {
                dialog.dismissAllowingStateLoss()
            }

        }
    }
}
