package backend

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (the app's calls to the backend stand-in answer on other threads), or fails. */
fun waitFor(done: () -> Boolean) {
    val until = System.currentTimeMillis() + 15000
    while (!done() && System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("timed out", done())
}
