/*
 * Checks that a FragmentResult stored in a Bundle survives being written to a Parcel and read
 * back, as saved instance state is, keeping both its request code and its data bundle.
 */
package com.evrario.lib.navigation

import android.app.Activity
import android.app.Application
import android.os.Parcel
import androidx.core.os.bundleOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FragmentResultTest {

    @Test
    fun aResultKeptInSavedStateComesBackWithItsData() {
        val saved = bundleOf("result" to FragmentResult("RelateOrderFragment", 7, Activity.RESULT_OK, bundleOf("waybill" to "SF1001")))
        // saved state leaves the process written into a Parcel
        val parcel = Parcel.obtain()
        parcel.writeBundle(saved)
        parcel.setDataPosition(0)
        // readBundle is given FragmentResult's class loader so the nested object can be recreated;
        // get unparcels it.
        val restored = parcel.readBundle(FragmentResult::class.java.classLoader)!!.get("result") as FragmentResult
        parcel.recycle()
        assertEquals(7, restored.reqCode)
        assertEquals("SF1001", restored.data.getString("waybill"))
    }
}
