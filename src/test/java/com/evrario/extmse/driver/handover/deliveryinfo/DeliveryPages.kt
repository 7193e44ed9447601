package com.evrario.extmse.driver.handover.deliveryinfo

import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import backend.waitFor
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.HomeStart.fragments
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.model.BoxCodeSet
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPaint

/** Test support for the delivery pages: their views laid out on a phone-sized screen, and a driver's taps. */
internal fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

internal fun <V : View> laid(v: V): V = v.apply {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

/** Taps [v], or the nearest of its parents that takes taps. */
internal fun tap(v: View) = assertTrue(generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick())

internal fun View.withText(text: String): View = views(this).first { it is TextView && it.text.toString() == text }

/** Taps the button reading [text] on the dialog Home shows last (a dialog fragment), once it is there. */
internal fun HomeActivity.answer(text: String) {
    waitFor { supportFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true } }
    tap(supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!.window!!.decorView.withText(text))
}

/** The scan page hands the page's boxes back with [codes] scanned (event 5000). */
internal fun scanned(page: DeliveryOrderCommitFragment, vararg codes: String) {
    val set = Gson().fromJson(Gson().toJson(page.boxCodeSet), BoxCodeSet::class.java)
    set.getAllDisplayItems().filter { it.scan_code in codes }.forEach { set.scanOneCode(it) }
    set.confirmScannedCode()
    EventPoster.postData(5000, "", Gson().toJson(set))
}

/** Robolectric's legacy graphics measure no text; the batch result dialog lays its reasons out by a character's width. */
@Implements(Paint::class)
class MeasuredPaint : ShadowPaint() {
    @Implementation
    protected fun getTextBounds(text: String, start: Int, end: Int, bounds: Rect) = bounds.set(0, 0, textSize.toInt() * (end - start), textSize.toInt())
}

/** The screens of [home] hear no more events: a later test's events would move them on. */
internal fun quiet(home: HomeActivity?) =
    home?.let { h -> (h.fragments() + h).filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) } }
