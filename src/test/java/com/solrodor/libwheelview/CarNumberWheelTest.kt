/*
 * Opens CarNumberPopup over three plates, drags its WheelView up by 2.2 rows, and checks the
 * selected index and the middle row's text and size. It then taps confirm and checks that the
 * callback receives the third plate. The test application subclass runs PollingHelper.init and
 * Uatu2.init from onMainProcessCreate, because clicks are logged to Uatu2.
 */
package com.solrodor.libwheelview

import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.base.BaseApplication
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.handover.scan.createtask.CarNumberPopup
import com.evrario.extmse.driver.model.PlateNumberModel
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.init.Uatu2Config
import com.solrodor.polling.PollingHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CarNumberWheelTest.App::class)
class CarNumberWheelTest {
    /** Clicks are logged to Uatu2, which the app starts at launch. */
    class App : BaseApplication() {
        override fun onMainProcessCreate() {
            PollingHelper.init(this)
            Uatu2.init(Uatu2Config(false, appId = "extmsedriver"))
        }
    }

    @Test
    fun turningTheWheelTwoRowsAndConfirmingPicksThatPlate() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val plates = arrayListOf(PlateNumberModel("v1", "粤A11111"), PlateNumberModel("v2", "粤B22222"), PlateNumberModel("v3", "粤C33333"))
        var chosen: PlateNumberModel? = null
        // The popup starts at index 0 and reports the confirmed plate through the lambda.
        val popup = CarNumberPopup(activity, plates, 0) { chosen = it }
        popup.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        // Idling lets the shown popup lay out its wheel before it is touched.
        shadowOf(Looper.getMainLooper()).idle()
        val wheel = popup.contentView.findViewById<WheelView>(R.id.carNumberWheelView)
        // One row is taken to be 40 dp, converted to pixels with the device density.
        val row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, activity.resources.displayMetrics)
        // The finger goes down at y 300 and moves up 2.2 rows, and the wheel settles on item 2,
        // the third plate.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f - row * 2.2f, MotionEvent.ACTION_UP to 300f - row * 2.2f)
            .forEach { (action, y) -> wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y, 0)) }
        assertEquals(2, wheel.currentItem)
        // the middle row shows the chosen plate, drawn large
        val middle = wheel.getChildAt(wheel.visibleItems / 2) as TextView
        assertEquals("粤C33333", middle.text.toString())
        // textSize is in pixels, and dividing by density gives 20 for the enlarged middle row.
        assertEquals(20f, middle.textSize / activity.resources.displayMetrics.density, 0.01f)
        popup.contentView.findViewById<TextView>(R.id.confirmTv).performClick()
        // Confirm passes the model at the current item, whose vehicleId is "v3".
        assertEquals("v3", chosen?.vehicleId)
    }
}
