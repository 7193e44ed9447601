/*
 * Process-wide entry point. init stores the application and a default duration, and each show call
 * builds a ToastContentView with the type's icon and shows it.
 */
package app.toast

import android.app.Application

object ToastFacade {

    /**
     * Any show call made before init throws a plain Exception here.
     */
    private fun ensureInited() {
        if (null == application) {
            throw Exception("NXToast is not inited!!!")
        }
    }

    fun init(application: Application, defaultDuration: Int) {
        this.application = application
        this.defaultDuration = defaultDuration
    }

    fun show(type: ToastType, content: String, duration: Int) {
        ensureInited()
        // Empty content is dropped silently, but only after the init check.
        if (content.isEmpty()) return
        val contentView = ToastContentView(application ?: throw NullPointerException(), type.iconRes, content)
        contentView.show(duration)
    }

    /**
     * The default argument is read at call time, so it uses the last value given to init, or 3000
     * before init.
     */
    fun showSuccess(content: String, duration: Int = defaultDuration) {
        show(ToastStyleNormal, content, duration)
    }

    fun showWarning(content: String, duration: Int = defaultDuration) {
        show(ToastStyleWarning, content, duration)
    }

    fun showError(content: String, duration: Int = defaultDuration) {
        show(ToastStyleError, content, duration)
    }

    fun showInfo(content: String, duration: Int = defaultDuration) {
        show(ToastStyleInfo, content, duration)
    }

    private var application: Application? = null

    private var defaultDuration: Int = 3000
}
