package app.toast

/**
 * Shows the queued toast window.
 */
internal class ShowRunnable internal constructor(private val window: ToastQueue.ToastWindow) : Runnable {

    /**
     * Only sends a show message to the window's own handler.
     */
    override fun run() {
        window.show()
    }
}
