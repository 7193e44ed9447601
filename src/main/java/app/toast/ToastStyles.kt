/*
 * Four ToastType singletons that differ only in iconRes; ToastStyleNormal, the plain style, uses
 * the success drawable rather than a neutral one.
 */
package app.toast

/** The toast styles: each shows its own icon. */
object ToastStyleNormal : ToastType() {
    override val iconRes = R.drawable.lib_ui_toast_success
}

object ToastStyleInfo : ToastType() {
    override val iconRes = R.drawable.lib_ui_toast_info
}

object ToastStyleWarning : ToastType() {
    override val iconRes = R.drawable.lib_ui_toast_warning
}

object ToastStyleError : ToastType() {
    override val iconRes = R.drawable.lib_ui_toast_error
}
