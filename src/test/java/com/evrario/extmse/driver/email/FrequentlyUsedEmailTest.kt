package com.evrario.extmse.driver.email

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrequentlyUsedEmailTest {
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        LoginCache.stokenValue = BackendServer.store().signIn("13800000001")
        LoginCache.ussValue = "13800000001"
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun addressesAddedAndDeletedAreSavedWhenLeaving() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.rootcontainerFl })
        val page = FrequentlyUsedEmailFragment.createFragment()
        activity.loadRootFragment(R.id.rootcontainerFl, page)
        shadowOf(Looper.getMainLooper()).idle()
        val view = page.requireView()
        val list = view.findViewById<RecyclerView>(R.id.emailRv)
        fun add(text: String) {
            view.findViewById<EditText>(R.id.inputEt).setText(text)
            view.findViewById<View>(R.id.addTv).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        add("a@example.com")
        add("b@example.com")
        add("a@example.com")
        add("not-an-address")
        assertEquals(2, list.adapter!!.itemCount)

        // The newest address is on top; its delete button removes it.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.deleteIv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)

        view.findViewById<View>(R.id.backIv).performClick()
        val me = BackendServer.store().account("13800000001")
        waitFor { me.getAsJsonArray("contact_email_list")?.size() == 1 }
        assertEquals("a@example.com", me.getAsJsonArray("contact_email_list")[0].asString)
    }
}
