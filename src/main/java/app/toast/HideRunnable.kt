package app.toast

/**
 * Hides the toast window, dropping it from the queue if its view is still attached.
 */
internal class HideRunnable internal constructor(private val window: ToastQueue.ToastWindow) : Runnable {

    override fun run() {
        val nextView = window.nextView
        // Drops the queue head only when this window's next view has a parent.
        if (nextView?.parent != null) {
            ToastQueue.queue.poll()
        }
        window.hide()
    }
}
