/*
 * Base for toast styles. Each subtype supplies an icon resource, and 0 means the toast shows no
 * icon.
 */
package app.toast

sealed class ToastType {

    abstract val iconRes: Int
}
