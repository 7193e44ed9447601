package com.evrario.extmse.driver.handover.plate

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.home.tasklist.DragButtonView
import com.evrario.extmse.driver.model.UserInfoModel
import com.evrario.extmse.driver.util.PrefsHelper
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** The scan tab's handover page: scanned waybills of another driver are taken over onto the plate the driver confirms. */
@RunWith(RobolectricTestRunner::class)
class HandOverScanFragmentTest {
    private val store get() = BackendServer.store()

    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        val stoken = store.signIn("13800000001")
        LoginCache.ussKey = "USS"
        LoginCache.ussValue = store.uss[stoken]!!
        LoginCache.stokenKey = "STOKEN"
        LoginCache.stokenValue = stoken
        DialogHelper.init(RuntimeEnvironment.getApplication(), R.color.color_app_blue, R.drawable.inputbox_cursor_xxhdpi)
        // The scan beeps play through MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // The stat log the page writes goes through Uatu, which the app starts after the privacy consent.
        com.evrario.lib_android_uatu.Uatu.init(RuntimeEnvironment.getApplication(), com.evrario.lib_android_uatu.UatuConfig("extmsedriver", "127.0.0.1", "u1001", "driver",
                com.evrario.lib_android_uatu.model.Env.DEV, "https://log.example", uploadTriggerInterval = 3_600_000))
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun scannedWaybillsAreHandedOverOntoTheLastPlate() {
        // An own-fleet driver confirms the plate on the plate keyboard, which offers the last plate used.
        CacheManager.userInfo = Gson().fromJson("{\"is_interiorly\":\"1\"}", UserInfoModel::class.java)
        PrefsHelper.saveSettingValue("PLATE_NUM", "粤B12345")
        val activity = Robolectric.buildActivity(BaseActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.create().start().get()
        val page = HandOverScanFragment.create()
        activity.loadRootFragment(android.R.id.content, page)
        shadowOf(Looper.getMainLooper()).idle()

        page.scanWaybill("W9101")
        waitFor { page.scannedWaybills.size == 1 }
        assertEquals(View.VISIBLE, page.view!!.findViewById<TextView>(R.id.scannedWaybillCount).visibility)

        page.view!!.findViewById<DragButtonView>(R.id.dragButtonView).onScrollBtnToggle!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val plate = activity.supportFragmentManager.findFragmentByTag(PlateNumInputDialog::class.java.name) as PlateNumInputDialog
        plate.dialog!!.findViewById<View>(R.id.ok).performClick()
        waitFor { store.find("waybills", "waybill_id", "W9101")["driver_phone"].asString == "13800000001" }
        assertEquals("粤B12345", store.find("waybills", "waybill_id", "W9101")["plate_number"].asString)
    }
}
